/*
 * Drives AppSettings and ListPairedDevicesActivity under Robolectric and checks what lands in the
 * "app_settings" preferences, the message log and the sent broadcasts. Checkbox and radio choices
 * are stored under keys named like their view ids. The log shows each "toActivityFullMsg" message
 * as its fields, each followed by ',', and then a newline.
 */
package com.galrevex.insignia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("app_settings", 0);

	@Test
	public void checkboxesAndConnectionTypePersist() {
		AppSettings settings = Robolectric.setupActivity(AppSettings.class);
		settings.findViewById(R.id.keyboard).performClick();
		settings.findViewById(R.id.IsStartService).performClick();
		settings.findViewById(R.id.rb_connectTypeUsb).performClick();
		assertTrue(prefs.getBoolean("keyboard", false));
		assertTrue(prefs.getBoolean("IsStartService", false));
		assertTrue(prefs.getBoolean("rb_connectTypeUsb", false));
		// Choosing USB must also store the Bluetooth option as false; with a default of true here,
		// a missing key fails.
		assertFalse(prefs.getBoolean("rb_connectTypeBt", true));

		AppSettings reopened = Robolectric.setupActivity(AppSettings.class);
		assertTrue(((CheckBox) reopened.findViewById(R.id.keyboard)).isChecked());
		assertFalse(((CheckBox) reopened.findViewById(R.id.autoPlayMusic)).isChecked());
		assertTrue(((RadioButton) reopened.findViewById(R.id.rb_connectTypeUsb)).isChecked());
		assertFalse(((RadioButton) reopened.findViewById(R.id.rb_connectTypeBt)).isChecked());
	}

	@Test
	public void logShowsMessagesWhenOnAndFiltered() {
		ActivityController<AppSettings> controller = Robolectric.buildActivity(AppSettings.class).setup();
		AppSettings settings = controller.get();
		TextView log = (TextView) settings.findViewById(R.id.tvLog);
		log.setText("");
		message("1", "2");
		// While showMessages is off, messages are not shown.
		assertEquals("", log.getText().toString());

		settings.findViewById(R.id.showMessages).performClick();
		message("1", "2");
		assertEquals("1,2,\n", log.getText().toString());

		((EditText) settings.findViewById(R.id.etFilter)).setText("5");
		settings.findViewById(R.id.bSet).performClick();
		message("1", "3");
		message("5", "4");
		// After the filter "5" is set, the frame 1,3 is dropped and 5,4 is shown.
		assertEquals("1,2,\n5,4,\n", log.getText().toString());

		settings.findViewById(R.id.bClear).performClick();
		controller.pause().stop().restart().start().resume();
		message("1", "6");
		// After bClear the earlier lines remain and a frame starting with 1 shows again, so bClear
		// resets the filter, not the text. The stop and restart round trip checks that messages
		// still arrive afterwards.
		assertEquals("1,2,\n5,4,\n1,6,\n", log.getText().toString());
	}

	@Test
	public void sendBroadcastsTheTypedFrame() {
		AppSettings settings = Robolectric.setupActivity(AppSettings.class);
		((EditText) settings.findViewById(R.id.etFilter)).setText(Messages.DOOR_LOCK_ALL);
		settings.findViewById(R.id.bSend).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("toBusAction", last.getAction());
		// The action and the extra match what BluetoothInterfaceService registers for and writes.
		assertEquals(Messages.DOOR_LOCK_ALL, last.getStringExtra("toBusActionVal"));
	}

	@Test
	public void pickedPairedDeviceIsKeptForTheBluetoothLink() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:AA:BB");
		shadowOf(adapter).setEnabled(true);
		// With the adapter on and one bonded device, the picker button is expected to be enabled.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		AppSettings settings = Robolectric.setupActivity(AppSettings.class);
		assertTrue(settings.findViewById(R.id.listpaireddevices).isEnabled());
		settings.findViewById(R.id.listpaireddevices).performClick();

		Intent started = shadowOf(settings).getNextStartedActivity();
		// The activity is built from the intent AppSettings started, so it runs as that button
		// launched it.
		Activity list = Robolectric.buildActivity(ListPairedDevicesActivity.class, started).setup().get();
		ListView view = ((ListPairedDevicesActivity) list).getListView();
		assertEquals(1, view.getAdapter().getCount());
		shadowOf(view).performItemClick(0);
		assertEquals("00:11:22:33:AA:BB", prefs.getString(ListPairedDevicesActivity.DEVICE_ADDRESS, null));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	@Test
	public void withNoPairedDeviceTheListIsEmpty() {
		ListPairedDevicesActivity list = Robolectric.setupActivity(ListPairedDevicesActivity.class);
		assertEquals(0, list.getListView().getAdapter().getCount());
		// Robolectric gives each test a fresh application, so no address is stored until a pick is
		// made.
		assertNull(prefs.getString(ListPairedDevicesActivity.DEVICE_ADDRESS, null));
	}

	private void message(String... fields) {
		app.sendBroadcast(new Intent("toActivityFullMsg").putExtra("action", fields));
		// Runs the broadcast's receivers before the caller checks the log.
		ShadowLooper.idleMainLooper();
	}
}
