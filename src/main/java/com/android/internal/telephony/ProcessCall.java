/*
 * On its first broadcast, registers one MyPhoneStateListener, built with the receiving context,
 * for call-state changes through the telephony service. Later broadcasts find the static listener
 * already set and do nothing.
 */
package com.android.internal.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ProcessCall extends BroadcastReceiver
{
	/** One listener for the process: each call state broadcast would otherwise add another. */
	private static MyPhoneStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		TelephonyManager telephony = 
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		// The static field lasts only as long as the process, so a new process registers a fresh
		// listener on its first broadcast.
		if (listener == null) {
			listener = new MyPhoneStateListener(context);
			telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
}
