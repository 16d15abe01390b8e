/*
 * Writes a debug log line when the hold timer runs and changes no state of its own.
 */
package com.galrevex.insignia;

import android.util.Log;

/**
 * The hold timer of a steering-wheel button: ActionsLogic schedules it one second after a press,
 * and a button released once it has run counts as held (a long press).
 */
class ButtonDelayed implements Runnable
{
	@Override
	public void run()
	{
		Log.d("ButtonDelayed", "button held");
	}
}
