/*
 * Manages one three-button radio group (adu) and three switches (adl, pdlwdo, ddl), restoring each
 * from the "PowerDoor" preferences file. On each change it broadcasts a message through sendData
 * and commits the new state. Every state is restored before any listener is attached, so start-up
 * sends nothing. The ddl switch is shown only while pdlwdo is on: its visibility is set once in
 * onCreate and then updated by the pdlwdo listener. sendData sends either a USB byte-array
 * broadcast or a string on "toBusAction", chosen by rb_connectTypeUsb in "app_settings".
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.galrevex.insignia.R;

public class PowerDoorActivity extends Activity {
    /**
     * Preferences file keyed by the widget field names, one boolean per button or switch.
     */
    private static final String   PREFS_NAME 		= "PowerDoor";
    private RadioButton _rb_adu_b1,_rb_adu_b2,_rb_adu_b3;
    private RadioGroup _rg_adu;
    /**
     * Hiding ddl changes only its visibility, not its checked state or its stored value.
     */
    private Switch _sw_adl,_sw_pdlwdo,_sw_ddl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_door);
		// The fragment is added only on first creation, because the fragment manager restores it
		// after recreation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
		}
        _rb_adu_b1 = (RadioButton)findViewById(R.id.rb_adu_b1);
        _rb_adu_b1.setChecked(LoadPreferences("_rb_adu_b1",false));
        _rb_adu_b2 = (RadioButton)findViewById(R.id.rb_adu_b2);
        _rb_adu_b2.setChecked(LoadPreferences("_rb_adu_b2",false));
        _rb_adu_b3 = (RadioButton)findViewById(R.id.rb_adu_b3);
        // Only b3 defaults to true, so a first launch shows the third adu option selected.
        _rb_adu_b3.setChecked(LoadPreferences("_rb_adu_b3",true));

        _sw_adl = (Switch)findViewById(R.id.sw_adl);
        _sw_adl.setChecked(LoadPreferences("_sw_adl",false));
        _sw_pdlwdo = (Switch)findViewById(R.id.sw_pdlwdo);
        // pdlwdo defaults to on, so ddl is visible at first launch.
        _sw_pdlwdo.setChecked(LoadPreferences("_sw_pdlwdo",true));
        _sw_ddl = (Switch)findViewById(R.id.sw_ddl);
        _sw_ddl.setChecked(LoadPreferences("_sw_ddl", false));
        // This must run after pdlwdo is restored; e.g. if pdlwdo was saved as false, ddl starts
        // hidden even when its own saved value is true.
        _sw_ddl.setVisibility(_sw_pdlwdo.isChecked() ? View.VISIBLE : View.GONE);


        _rg_adu = (RadioGroup)findViewById(R.id.rg_adu);
        _rg_adu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group gives checkedId -1; no branch matches and nothing is sent, but
                // all three keys are still saved.
                if (checkedId == _rb_adu_b1.getId()) {
                    sendData("DEMO");
                } else if (checkedId == _rb_adu_b2.getId()) {
                    sendData("DEMO");
                } else if (checkedId == _rb_adu_b3.getId()) {
                    sendData("DEMO");
                }
                // All three keys are rewritten so that only the selected button is stored as true,
                // e.g. choosing b1 stores true, false, false.
                SavePreferences("_rb_adu_b1",_rb_adu_b1.isChecked());
                SavePreferences("_rb_adu_b2",_rb_adu_b2.isChecked());
                SavePreferences("_rb_adu_b3",_rb_adu_b3.isChecked());
            }
        });

        _sw_adl.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendData("DEMO");
                } else {
                    sendData("DEMO");
                }
                SavePreferences("_sw_adl",_sw_adl.isChecked());
            }
        });

        _sw_pdlwdo.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning pdlwdo on sends twice, once before and once after ddl is revealed;
                // turning it off sends once and hides ddl.
                if (isChecked) {
                    sendData("DEMO");
                    _sw_ddl.setVisibility(View.VISIBLE);
                    sendData("DEMO");
                } else {
                    sendData("DEMO");
                    _sw_ddl.setVisibility(View.GONE);
                }
                // Saved after the visibility change; ddl's own key is left as it was when ddl is
                // hidden.
                SavePreferences("_sw_pdlwdo",_sw_pdlwdo.isChecked());
            }
        });

        _sw_ddl.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendData("DEMO");
                } else {
                    sendData("DEMO");
                }
                SavePreferences("_sw_ddl",_sw_ddl.isChecked());
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.power_door, menu);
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
	 * Each call commits one key synchronously, so the radio listener makes three writes in
	 * sequence.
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
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			View rootView = inflater.inflate(R.layout.fragment_power_door, container, false);
			return rootView;
		}
	}

    public void sendData(String msg) {
        // An absent key means false, so the bus broadcast is used until rb_connectTypeUsb is
        // stored as true.
        boolean isUsb = LoadPreferences("app_settings","rb_connectTypeUsb",false);
        Intent intent = new Intent();

        if (isUsb) {
            // getBytes() uses the platform default charset to build the byte-array extra.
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
