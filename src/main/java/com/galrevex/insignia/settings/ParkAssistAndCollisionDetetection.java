/*
 * Binds one switch to a boolean stored under "_sw_ParkAssist" in the "ParkAssist" preferences
 * file, defaulting to on. The saved value is applied before the listener is attached, so restoring
 * it sends nothing. Each later toggle sends a message through sendData and then commits the new
 * state. sendData picks between a USB byte-array broadcast and a string broadcast on "toBusAction"
 * using rb_connectTypeUsb from "app_settings".
 */
package com.galrevex.insignia.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.galrevex.insignia.R;

public class ParkAssistAndCollisionDetetection extends Activity {
    private static final String   PREFS_NAME 		= "ParkAssist";
    private Switch _sw_ParkAssist;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_assist_and_collision_detetection);
		// The fragment is added only on first creation; after recreation the fragment manager
		// brings it back itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
		}
        _sw_ParkAssist = (Switch)findViewById(R.id.sw_ParkAssist);
        // The default of true shows the switch on at first launch; once it is toggled off, false
        // is stored and later launches show it off.
        _sw_ParkAssist.setChecked(LoadPreferences("_sw_ParkAssist",true));
        _sw_ParkAssist.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both states send the same string, so only the saved value records which way the
                // switch went.
                if (isChecked) {
                    sendData("DEMO");
                } else {
                    sendData("DEMO");
                }
                // Inside the callback isChecked() already reflects the new state, matching the
                // isChecked argument.
                SavePreferences("_sw_ParkAssist",_sw_ParkAssist.isChecked());
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.park_assist_and_collision_detetection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true consumes the settings item with no action; other items go to the
			// superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns the stored value, or defValue if the key has never been saved.
	 */
	private boolean LoadPreferences(String name, boolean defValue) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean prefVal  =  settings.getBoolean(name, defValue);
		// Whichever branch runs, the result equals prefVal, so a saved value takes precedence over
		// defValue.
		if (prefVal == defValue) {
            return defValue;
        } else {
            return prefVal;
        }
	}
	
	/**
	 * commit() writes the single key synchronously before returning.
	 */
	private void SavePreferences(String name,boolean value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

    /**
     * Reads from a named file instead of PREFS_NAME; sendData uses it for the connection type.
     */
    private boolean LoadPreferences(String fileName,String name, boolean defValue) {
        SharedPreferences settings = getSharedPreferences(fileName, MODE_PRIVATE);
        boolean prefVal  =  settings.getBoolean(name, defValue);
        if (prefVal == defValue) {
            return defValue;
        } else {
            return prefVal;
        }
    }

	
   /*
    * A placeholder fragment containing a simple view.
    */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * The public no-argument constructor lets the framework re-create the fragment on restore.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_park_assist_and_collision_detetection, container, false);
			return rootView;
		}
	}

    public void sendData(String msg) {
        // An absent key means false, so the bus broadcast is the default path.
        boolean isUsb = LoadPreferences("app_settings","rb_connectTypeUsb",false);
        Intent intent = new Intent();

        if (isUsb) {
            // getBytes() encodes with the platform default charset for the byte-array extra.
            byte[] data = msg.getBytes();
            intent.setAction("primavera.arduino.intent.action.SEND_DATA");
            intent.putExtra("primavera.arduino.intent.extra.DATA", data);
            sendBroadcast(intent);
        } else {
            intent.setAction("toBusAction");
            intent.putExtra("toBusActionVal", msg);
            sendBroadcast(intent);
        }
    }
}
