/*
 * Shows a long toast with the caller's number whenever the call state becomes ringing, using the
 * context it was built with; other states do nothing.
 */
package com.android.internal.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Tells the driver who is calling: when the phone rings, a toast shows the caller's number.
 */
public class MyPhoneStateListener extends PhoneStateListener
{
	private final Context context;

	public MyPhoneStateListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		if (state == TelephonyManager.CALL_STATE_RINGING)
		{
			// TextUtils.isEmpty is true for both null and "", so a withheld number reads as
			// "Private number".
			String caller = TextUtils.isEmpty(incomingNumber) ? "Private number" : incomingNumber;
			Toast.makeText(context, "Incoming call: " + caller, Toast.LENGTH_LONG).show();
		}
	}
}
