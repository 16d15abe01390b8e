/*
 * Turns parsed vehicle bus messages into display updates and simulated key presses. doAction takes
 * a string array whose first element is a message id and whose other elements are data fields. It
 * returns a small array naming a display target plus text, or null when nothing is to be shown.
 * Some messages instead inject key events through a root shell. Display, home-key and hold-timer
 * state live in instance fields, so one instance must see the message stream in order for toggles
 * and press/release pairs to match.
 */
package com.galrevex.insignia;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ActionsLogic extends Application
{
	String frontText = "255";
	String rearText = "255";

	/**
	 * The field initialisers for autoPlay and keyboard call LoadPreferences, which dereferences
	 * this context. It must therefore be non-null when the first ActionsLogic is constructed.
	 */
	static Context applicationContext = 
			MainActivity.getContextOfApplication();

	/**
	 * Set when a hold-capable steering button goes down; on release, isDone tells a long hold
	 * (task already ran after 1 s) from a short press.
	 */
	ScheduledFuture holdTimer;
	final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	boolean isDisplayOff = false;
	/**
	 * Read once at construction, so a setting changed later in AppSettings is not seen by an
	 * existing instance.
	 */
	boolean autoPlay = LoadPreferences("app_settings", "autoPlayMusic", false);
	boolean keyboard = LoadPreferences("app_settings", "keyboard", false);
	boolean homePressed;
	String pressedButton;
	
	private String[] SendIntent(String val1, String val2)
	{
		return new String[] {val1, val2};
	}
	
	private String[] SendIntent(String val1, String val2, String val3, String val4)
	{
		return new String[] {val1, val2, val3, val4};
	}
	
	/**
	 * Both branches return what getBoolean gave, which is the stored value or the supplied
	 * default.
	 */
	private static boolean LoadPreferences(String fileName, String name, boolean value)
	{
		SharedPreferences settings =
				applicationContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		boolean state = settings.getBoolean(name, value);
		
		if (state != value)
		{
			return state;
		}
		
		return value;
	}

	/**
	 * Each block tests canVal[0] on its own and can overwrite retVal, so the result comes from the
	 * last matching block. Field indices are fixed per message type, and non-numeric text makes
	 * parseInt throw out of this method.
	 */
	public String[] doAction(String[] canVal) throws Exception
	{
		Log.d("AppSettings", "keyboard "+ keyboard);

		String[] retVal = null;
		
  		if (canVal[0].equals(Messages.POWER_MODE_LS))
		{

			int a = Integer.parseInt(canVal[1]);
			int maskKey = 4;

			// Bit 2 (mask 4) clear means off; the isDisplayOff flag makes each edge send power
			// exactly once, e.g. a=6 has the bit set and sends power only if the display was
			// marked off.
			if (((a & maskKey) == 0) && !isDisplayOff )
			{
				isDisplayOff = true;
				btnPress(KeyEvent.KEYCODE_POWER);
			}
			
			if (((a & maskKey) == maskKey) && isDisplayOff)
			{
				btnPress(KeyEvent.KEYCODE_POWER);
				isDisplayOff = false;
			}
		}
			
		if (canVal[0].equals(Messages.LIGHTING_STATUS))//Night/day
		{
			int a = Integer.parseInt(canVal[4]);
			int maskDay = 12;
			
			// Mask 12 keeps bits 2 and 3, and only the pattern 4 (bit 2 set, bit 3 clear) selects
			// background "2". For example, a=4 gives "2" while a=12 or a=0 gives "1".
			if ((a & maskDay) == 4) {
				retVal = SendIntent("setBg", "2");
			}
			else {
				retVal = SendIntent("setBg", "1");
			}
		}
		
		if (canVal[0].equals(Messages.SYSTEM_KEY_POSITION))//autoplay = true
		{
			if (autoPlay) {
				// Play/pause is sent on each change between "0" and non-zero; homePressed tracks
				// the last side so repeated identical messages send nothing.
				if (!canVal[1].equals("0") && !homePressed)
				{
					btnPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					homePressed = true;
				}
				else if (canVal[1].equals("0") && homePressed)
				{
					btnPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					homePressed = false;
				}
			}
		}
		
		if (canVal[0].equals(Messages.OUTSIDE_TEMP))
		{
			// Raw 130 gives 130*0.5-40 = 25.0, shown as "Outside C: 25.0".
			double tmp = Integer.parseInt(canVal[2])*0.5 - 40;
			retVal = SendIntent("tv_outTemp", "Outside C: "+ roundUp(tmp, 1));
		}
			
		if (canVal[0].equals(Messages.ANALOG_VALUE_SLOW))//COOLANT, TRANS TEMPERATURE
		{
			// Offset of 40, e.g. raw 130 gives 90; the fourth element is an empty string.
			double cool = Integer.parseInt(canVal[8]) - 40;
			double trans = Integer.parseInt(canVal[4]) - 40;
			retVal = SendIntent("tv_temp", "Coolant C: " + roundUp(cool, 0), "Transm. oil temp C: " + roundUp(trans, 0), "");
		}
		
		if (canVal[0].equals(Messages.STEERING_ANGLE))
		{
			double b1 = Double.parseDouble(canVal[6]);
			double b2 = Double.parseDouble(canVal[7]);
			// Two fields form a 16-bit value in 1/16 units, e.g. b1=1, b2=0 gives 256*0.0625 =
			// 16.0.
			double st_ang = (b1*256+b2)*0.0625;
			retVal = SendIntent("tv_steer_angl", String.valueOf(roundUp(st_ang, 1)));
		}
		
		if (canVal[0].equals(Messages.BATTERY_CHARGE))
		{
			// Raw 110 gives 3+11.0 = 14.0 v. The factor scales a byte to percent, so 255 gives
			// 100.000035, rounded to 100.
			double v = 3 + Integer.parseInt(canVal[3])*0.1;
			double p = Integer.parseInt(canVal[4])*0.392157;
			retVal = SendIntent("tv_bat", roundUp(v, 1) + "v ," + roundUp(p, 0) + "%");
		}
		
		// Front and rear distances persist in fields, so each message reports the new side
		// together with the last known value of the other. Both start at "255" until the first
		// reading arrives.
		if (canVal[0].equals(Messages.PARKRADAR_FRONT) || canVal[0].equals(Messages.PARKRADAR_REAR))
		{
			if (canVal[0].equals(Messages.PARKRADAR_FRONT))
			{
				double dist = Integer.parseInt(canVal[2]);
				frontText = String.valueOf(roundUp(dist, 0));
			}
			else if (canVal[0].equals(Messages.PARKRADAR_REAR))
			{
				double dist = Integer.parseInt(canVal[2]);
				rearText = String.valueOf(roundUp(dist, 0));
			}
			
			retVal = SendIntent("parkAssistSrv", frontText, rearText, canVal[1]);
		}
		
		if (canVal[0].equals(Messages.SYSTEM_VAL_GEAR))
		{
			// Known raw codes map to gear labels; any other value is shown as "U:" followed by the
			// raw text.
			switch (Integer.parseInt(canVal[7]))
			{
			case 20:
				retVal = SendIntent("tv_gear", "1");
				break;
			case 211:
				retVal = SendIntent("tv_gear", "N");
				break;
			case 36:
				retVal = SendIntent("tv_gear", "2");
				break;
			case 226:
				retVal = SendIntent("tv_gear", "R");
				break;
			case 52:
				retVal = SendIntent("tv_gear", "3");
				break;
			case 241:
				retVal = SendIntent("tv_gear", "P");
				break;
			case 68:
				retVal = SendIntent("tv_gear", "4");
				break;
			case 84:
				retVal = SendIntent("tv_gear", "5");
				break;
			case 100:
				retVal = SendIntent("tv_gear", "6");
				break;
			default:
				retVal = SendIntent("tv_gear", "U:" + canVal[7]);
				break;
			}
		}
		
		if (canVal[0].equals(Messages.FUEL_INFO))
		{
			// Raw 255 gives 100.0 %; a raw instant value of 40 gives 40*0.025 = 1.0.
			double perc = Integer.parseInt(canVal[2])*0.392157;
			double instant = Integer.parseInt(canVal[4])*0.025;
			retVal = SendIntent("tv_fuel", roundUp(perc, 1) + "% | " + roundUp(instant, 1) + " l/km");
		}
		
		if (canVal[0].equals(Messages.BUTTON_MM_ID))
		{
			if (keyboard)
			{
				if (canVal[1].equals(Messages.BUTTON_JOY_LEFT))
				{
					btnPress(KeyEvent.KEYCODE_DPAD_LEFT);
				}
				if (canVal[1].equals(Messages.BUTTON_JOY_RIGHT))
				{
					btnPress(KeyEvent.KEYCODE_DPAD_RIGHT);
				}
				if (canVal[1].equals(Messages.BUTTON_JOY_NAVI))
				{
					btnPress(KeyEvent.KEYCODE_DPAD_DOWN);
				}
				if (canVal[1].equals(Messages.BUTTON_JOY_DEST))
				{
					btnPress(KeyEvent.KEYCODE_DPAD_UP);
				}
				// Every hold-capable button schedules a no-op-capable task 1 s ahead and records
				// which button went down; the release branch below decides short or long press.
				if (canVal[1].equals(Messages.BUTTON_MM_PREV_VAL))
				{
					holdTimer = scheduler
				    .schedule(new ButtonDelayed(), 1000, TimeUnit.MILLISECONDS);
					pressedButton = "prev";
				}
				else if (canVal[1].equals(Messages.BUTTON_MM_NEXT_TRACK_VAL))
				{
					holdTimer = scheduler
				    .schedule(new ButtonDelayed(), 1000, TimeUnit.MILLISECONDS);
					pressedButton = "next";
				}
				else if (canVal[1].equals(Messages.BUTTON_MM_SRC))
				{
					holdTimer = scheduler
				    .schedule(new ButtonDelayed(), 1000, TimeUnit.MILLISECONDS);
					pressedButton = "src";
				}	
				else if (canVal[1].equals(Messages.BUTTON_MM_ANSWER))
				{
					holdTimer = scheduler
				    .schedule(new ButtonDelayed(), 1000, TimeUnit.MILLISECONDS);
					pressedButton = "answ";
				}
				else if (canVal[1].equals(Messages.BUTTON_MM_MUTE))
				{
					// Mute acts immediately and clears pressedButton, so its release is ignored.
					btnPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					pressedButton = null;
				}
				else if (canVal[1].equals(Messages.BUTTON_MM_UNPUSHED) && pressedButton != null)
				{
					if (pressedButton.equals("prev"))
					{
						// isDone true means the 1 s task already ran (held): D-pad left; otherwise
						// short press sends media previous and cancels the pending task.
						if (holdTimer.isDone()) {
							btnPress(KeyEvent.KEYCODE_DPAD_LEFT);//prev
						} else {
							btnPress(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
							holdTimer.cancel(true);
						}
						pressedButton = null;
					}
					else if (pressedButton.equals("next"))
					{
						if (holdTimer.isDone()) {
							btnPress(KeyEvent.KEYCODE_DPAD_RIGHT);//next
						} else {
							btnPress(KeyEvent.KEYCODE_MEDIA_NEXT);
							holdTimer.cancel(true);
						}
						pressedButton = null;
					}
					else if (pressedButton.equals("answ"))
					{
						if (holdTimer.isDone()) {
							btnPress(KeyEvent.KEYCODE_HOME);
						} else {
							btnPress(KeyEvent.KEYCODE_BACK);
							holdTimer.cancel(true);
						}
						pressedButton = null;
					}
					
					else if (pressedButton.equals("src"))
					{
						if (holdTimer.isDone()) {
							btnPress(KeyEvent.KEYCODE_POWER);//screen
						} else {
							btnPress(KeyEvent.KEYCODE_ENTER);
							holdTimer.cancel(true);
						}
						pressedButton=null;
					}
					else if (holdTimer != null)
					{
						holdTimer.cancel(true);
					}
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * sendKeyDownUpSync blocks until the event is handled and cannot run on the main thread, hence
	 * the separate thread per key.
	 */
	protected void _btnPress(final int k)
	{
        new Thread(new Runnable() {
            public void run() {
                Instrumentation inst = new Instrumentation();
                inst.sendKeyDownUpSync(k);
            }
        }).start();
	}
	
	public void btnPress(int k) throws Exception
	{
		// Starts a root shell running the input command with the numeric key code. exec returns
		// without waiting for completion, and failure to start the process throws out through
		// doAction.
		Runtime.getRuntime().exec("su -c input keyevent " + k);
	}
	
	public BigDecimal roundUp(double d, int precision)
	{
	  // BigDecimal.valueOf goes through the decimal string form, so 2.25 at precision 1 becomes
	  // 2.3. The fixed scale keeps trailing zeros, so 25 prints as "25.0".
	  return BigDecimal.valueOf(d).setScale(precision, RoundingMode.HALF_UP);
	}
}
