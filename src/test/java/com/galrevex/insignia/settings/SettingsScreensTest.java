/*
 * Tests the car settings screens. The hub list must open the chosen screen, and clicking a radio
 * button or switch must broadcast a frame, store the new checked state in a named
 * SharedPreferences file and show that state again when the screen is opened anew.
 * changeIsSavedSentAndRestored runs this click, send, save and reopen cycle for one button and
 * reads the newest broadcast through lastBroadcast. Preference files persist across activities
 * within a test, so later calls see what earlier ones wrote.
 */
package com.galrevex.insignia.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.galrevex.insignia.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	/**
	 * Every helper uses this one application, so preferences and recorded broadcasts are read from
	 * the same place the activities write to.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void carConfigListsTheSevenScreensAndOpensThePickedOne() {
		SettingsActivity hub = Robolectric.setupActivity(SettingsActivity.class);
		ListView list = hub.getListView();
		// The hub adapter must hold seven entries with "Language" at position 3, and clicking that
		// position must start LanguageActivity.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Language", list.getAdapter().getItem(3));
		shadowOf(list).performItemClick(3);
		assertEquals(LanguageActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void radioChoicesAreSavedSentAndRestored() {
		changeIsSavedSentAndRestored(ClimatAndAirQuality.class, R.id.rbgAirFanSpeed_b3, "ClimatAirQuality", "_rbgAirFanSpeed_b3", "DEMO");
		// After choosing fan speed b3, the sibling key _rbgAirFanSpeed_b2 must be stored as false;
		// the default of true makes the check fail if that key was never written.
		assertEquals(false, app.getSharedPreferences("ClimatAirQuality", 0).getBoolean("_rbgAirFanSpeed_b2", true));
		changeIsSavedSentAndRestored(ExteriorAmbientLighting.class, R.id.rb_setDuration_b4, "ExteriorAmbientLight", "_rb_setDuration_b4", "DEMO");
		changeIsSavedSentAndRestored(LockUnlockStartbyRemote.class, R.id.rb_ard_b1, "LockUnlockStartbyRemote", "_rb_ard_b1", "DEMO");
		changeIsSavedSentAndRestored(PowerDoorActivity.class, R.id.rb_adu_b1, "PowerDoor", "_rb_adu_b1", "DEMO");
		// The language screen's expected frame differs from the plain string the other screens
		// send, and it is compared verbatim.
		changeIsSavedSentAndRestored(LanguageActivity.class, R.id.rb_langRu, "Language", "_rb_langRu", "275972224,23;");
		// a second choice replaces the first one when the screen opens again
		changeIsSavedSentAndRestored(LanguageActivity.class, R.id.rb_langEn, "Language", "_rb_langEn", "275972224,19;");
	}

	@Test
	public void switchesAreSavedSentAndRestored() {
		changeIsSavedSentAndRestored(ClimatAndAirQuality.class, R.id.sw_pdlwdo, "ClimatAirQuality", "_autoRearDemist", "DEMO");
		changeIsSavedSentAndRestored(ExteriorAmbientLighting.class, R.id.sw_extLigUlck, "ExteriorAmbientLight", "_sw_extLgt", "DEMO");
		changeIsSavedSentAndRestored(PowerDoorActivity.class, R.id.sw_adl, "PowerDoor", "_sw_adl", "DEMO");
		// the door lock switch stays hidden while the switch it depends on is off
		changeIsSavedSentAndRestored(PowerDoorActivity.class, R.id.sw_pdlwdo, "PowerDoor", "_sw_pdlwdo", "DEMO");
		assertEquals(View.GONE, Robolectric.setupActivity(PowerDoorActivity.class).findViewById(R.id.sw_ddl).getVisibility());
		changeIsSavedSentAndRestored(ParkAssistAndCollisionDetetection.class, R.id.sw_ParkAssist, "ParkAssist", "_sw_ParkAssist", "DEMO");
	}

	@Test
	public void withUsbChosenTheScreensSendOverUsb() {
		// commit writes synchronously, so the USB choice is stored before the language screen is
		// created.
		app.getSharedPreferences("app_settings", 0).edit().putBoolean("rb_connectTypeUsb", true).commit();
		Activity language = Robolectric.setupActivity(LanguageActivity.class);
		language.findViewById(R.id.rb_langGe).performClick();
		Intent sent = lastBroadcast();
		// With USB chosen, the frame goes out under a different action and as a byte array extra
		// instead of the toBusActionVal string.
		assertEquals("primavera.arduino.intent.action.SEND_DATA", sent.getAction());
		assertArrayEquals("275972224,1;".getBytes(), sent.getByteArrayExtra("primavera.arduino.intent.extra.DATA"));
	}

	private void changeIsSavedSentAndRestored(Class<? extends Activity> screen, int id, String prefs, String key, String frame) {
		CompoundButton button = (CompoundButton) Robolectric.setupActivity(screen).findViewById(id);
		// The expected state is the opposite of whatever the button shows when the screen opens,
		// so the helper does not depend on the layout default or on earlier stored values.
		boolean changed = !button.isChecked();
		button.performClick();
		Intent sent = lastBroadcast();
		assertEquals("toBusAction", sent.getAction());
		assertEquals(frame, sent.getStringExtra("toBusActionVal"));
		// The default of !changed means a missing key fails the check, so the value must really
		// have been written.
		assertEquals(changed, app.getSharedPreferences(prefs, 0).getBoolean(key, !changed));
		// A fresh activity is built, so the checked state here must come from storage and not from
		// the old view.
		CompoundButton reopened = (CompoundButton) Robolectric.setupActivity(screen).findViewById(id);
		assertTrue(reopened.isChecked() == changed);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is checked and earlier ones are ignored; if nothing was sent,
		// get(-1) throws and the test fails.
		return sent.get(sent.size() - 1);
	}
}
