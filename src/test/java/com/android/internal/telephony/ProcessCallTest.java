/*
 * Checks that a ringing call toasts "Incoming call: " with the number exactly once, even though
 * the phone-state broadcast arrived twice beforehand.
 */
package com.android.internal.telephony;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessCallTest {

	@Test
	public void ringingCallShowsTheCallersNumber() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Runs the queued broadcasts on the main thread, so their receivers have acted before the
		// call state changes.
		ShadowLooper.idleMainLooper();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertEquals("Incoming call: 5551234", ShadowToast.getTextOfLatestToast());
		// Exactly one toast: if each of the two broadcasts left a listener behind, the ring would
		// show two.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
