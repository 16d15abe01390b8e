/*
 * Shows three independent two-button radio groups (ruf, rdu, ard) and restores each button's
 * checked state from the "LockUnlockStartbyRemote" preferences file. On each change it broadcasts
 * a message and saves both buttons of the group that changed. The buttons are restored before any
 * listener is attached, so start-up neither broadcasts nor saves. Every listener branch sends the
 * same "DEMO" string, so the chosen button affects only what is stored. sendData sends either a
 * USB byte-array broadcast or a string on "toBusAction", depending on rb_connectTypeUsb in
 * "app_settings".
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrevex.insignia.R;

public class LockUnlockStartbyRemote extends Activity {
    /**
     * Preferences file keyed by the button field names; each group stores two booleans, one per
     * button.
     */
    private static final String   PREFS_NAME 		= "LockUnlockStartbyRemote";
    private RadioButton _rb_ruf_b1,_rb_ruf_b2,_rb_rdu_b1,_rb_rdu_b2,_rb_ard_b1,_rb_ard_b2;
    private RadioGroup _rg_ruf,_rg_rdu,_rg_ard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_unlock_startby_remote);
		// The fragment is added only on first creation, because the fragment manager restores it
		// after recreation and adding it again would duplicate it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
		}
        _rb_ruf_b1 = (RadioButton)findViewById(R.id.rb_ruf_b1);
        // The defaults select b1 in the ruf and rdu groups and b2 in the ard group; once a group
        // has been saved, its stored pair replaces these defaults.
        _rb_ruf_b1.setChecked(LoadPreferences("_rb_ruf_b1",true));
        _rb_ruf_b2 = (RadioButton)findViewById(R.id.rb_ruf_b2);
        _rb_ruf_b2.setChecked(LoadPreferences("_rb_ruf_b2",false));

        _rb_rdu_b1 = (RadioButton)findViewById(R.id.rb_rdu_b1);
        _rb_rdu_b1.setChecked(LoadPreferences("_rb_rdu_b1",true));
        _rb_rdu_b2 = (RadioButton)findViewById(R.id.rb_rdu_b2);
        _rb_rdu_b2.setChecked(LoadPreferences("_rb_rdu_b2", false));

        _rb_ard_b1 = (RadioButton)findViewById(R.id.rb_ard_b1);
        _rb_ard_b1.setChecked(LoadPreferences("_rb_ard_b1", false));
        _rb_ard_b2 = (RadioButton)findViewById(R.id.rb_ard_b2);
        _rb_ard_b2.setChecked(LoadPreferences("_rb_ard_b2",true));


        // The groups are looked up after the buttons are restored, and their listeners are
        // attached only below, so none of the restore calls above fire them.
        _rg_ard = (RadioGroup)findViewById(R.id.rg_ard);
        _rg_ruf = (RadioGroup)findViewById(R.id.rg_ruf);
        _rg_rdu = (RadioGroup)findViewById(R.id.rg_rdu);

        _rg_ruf.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches send the same string; a cleared group (checkedId -1) sends nothing
                // but still saves both buttons as false.
                if (checkedId == _rb_ruf_b1.getId()) {
                    sendData("DEMO");
                } else if (checkedId == _rb_ruf_b2.getId()) {
                    sendData("DEMO");
                }
                // Only this group's two keys are written and the other groups' keys stay as they
                // were; e.g. choosing b2 stores _rb_ruf_b1 false and _rb_ruf_b2 true, and the next
                // onCreate restores exactly that.
                SavePreferences("_rb_ruf_b1", _rb_ruf_b1.isChecked());
                SavePreferences("_rb_ruf_b2", _rb_ruf_b2.isChecked());
            }
        });

        _rg_rdu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == _rb_rdu_b1.getId()) {
                    sendData("DEMO");
                } else if (checkedId == _rb_rdu_b2.getId()) {
                    sendData("DEMO");
                }
                SavePreferences("_rb_rdu_b1",_rb_rdu_b1.isChecked());
                SavePreferences("_rb_rdu_b2", _rb_rdu_b2.isChecked());
            }
        });
        _rg_ard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == _rb_ard_b1.getId()) {
                    sendData("DEMO");
                } else if (checkedId == _rb_ard_b2.getId()) {
                    sendData("DEMO");
                }
                SavePreferences("_rb_ard_b1", _rb_ard_b1.isChecked());
                SavePreferences("_rb_ard_b2", _rb_ard_b2.isChecked());
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lock_unlock_startby_remote, menu);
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
	 * Commits one key synchronously per call, so each listener makes two writes in sequence.
	 */
	private void SavePreferences(String name,boolean value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

    /**
     * Reads from a named file instead of PREFS_NAME; sendData uses it to read the connection type
     * from "app_settings".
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
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			View rootView = inflater.inflate(R.layout.fragment_lock_unlock_startby_remote, container, false);
			return rootView;
		}
	}

    public void sendData(String msg) {
        // An absent key means false, so the bus broadcast is used until rb_connectTypeUsb is
        // stored as true.
        boolean isUsb = LoadPreferences("app_settings","rb_connectTypeUsb",false);
        Intent intent = new Intent();

        if (isUsb) {
            // getBytes() uses the platform default charset to turn the message into the byte-array
            // extra.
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
