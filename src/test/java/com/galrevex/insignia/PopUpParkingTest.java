/*
 * Tests the parking popup by broadcasting "toActvity" intents that carry a four-string array of
 * service name, front distance, rear distance and state, then checking the labels, their colours,
 * the stop image and whether the popup finishes. park sends one frame, and assertWarning checks
 * both label colours and the image together. The popup field must be set up before either helper
 * runs.
 */
package com.galrevex.insignia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopUpParkingTest {
	private PopUpParking popup;

	@Test
	public void showsDistancesWarnsWhenCloseAndClosesWhenStateLeaves16() {
		popup = Robolectric.setupActivity(PopUpParking.class);
		// Both distances are far enough away that neither side warns, and each label shows its
		// number followed by " cm".
		park("120", "90", "16");
		assertEquals("120 cm", text(R.id.frontTxt).getText().toString());
		assertEquals("90 cm", text(R.id.rearTxt).getText().toString());
		assertWarning(false, false);

		// A front distance of 35 warns only the front label; going back to 120 on both sides
		// clears it again, so the warning is worked out afresh for each broadcast.
		park("35", "90", "16");
		assertWarning(true, false);
		park("35", "20", "16");
		assertWarning(true, true);
		park("120", "120", "16");
		assertWarning(false, false);
		park("120", "30", "16");
		assertWarning(false, true);

		assertFalse(popup.isFinishing());
		// A state other than "16" must make the popup finish.
		park("120", "120", "0");
		assertTrue(popup.isFinishing());
	}

	@Test
	public void loadViewCanBeInflatedFromALayout() {
		// Only proves that the constructor taking a context and an attribute set does not throw
		// when given an empty set.
		new MyLoadView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
	}

	private void park(String front, String rear, String state) {
		// The action "toActvity", the "actionVal" key and the "parkAssistSrv" first element must
		// match the receiver exactly, or the frame is ignored.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("toActvity")
				.putExtra("actionVal", new String[] { "parkAssistSrv", front, rear, state }));
		// Idling the main looper runs the receiver before the assertions read the views.
		ShadowLooper.idleMainLooper();
	}

	private void assertWarning(boolean front, boolean rear) {
		assertEquals(front ? Color.RED : Color.WHITE, text(R.id.frontTxt).getCurrentTextColor());
		assertEquals(rear ? Color.RED : Color.WHITE, text(R.id.rearTxt).getCurrentTextColor());
		// With no warning, the stop image is INVISIBLE rather than GONE.
		assertEquals(front || rear ? View.VISIBLE : View.INVISIBLE, popup.findViewById(R.id.stopImage).getVisibility());
	}

	private TextView text(int id) {
		return (TextView) popup.findViewById(id);
	}
}
