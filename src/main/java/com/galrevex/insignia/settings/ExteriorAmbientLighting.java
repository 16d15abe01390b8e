/*
 * Restores a lighting switch and a four-button duration group from a private SharedPreferences
 * file, shows the duration group only while the switch is on, and on each change broadcasts a
 * message via sendData and saves the new state. Turning the switch off also forces the first
 * duration button; that programmatic check runs the group listener, so one switch change can also
 * trigger the duration save and extra broadcasts. sendData chooses between a USB byte broadcast
 * and a bus string broadcast from an app-wide setting.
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

public class ExteriorAmbientLighting extends Activity {
	private static final String PREFS_NAME = "ExteriorAmbientLight";
	
	private Switch _sw_extLgt;
	
	private RadioGroup _rg_setDuration;
	private RadioButton _rb_setDuration_b1;
	private RadioButton _rb_setDuration_b2;
	private RadioButton _rb_setDuration_b3;
	private RadioButton _rb_setDuration_b4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exterior_ambient_lighting);
		// The fragment manager restores added fragments itself on recreation, so adding only on a
		// fresh start avoids stacking a second placeholder.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		
		_sw_extLgt=(Switch)findViewById(R.id.sw_extLigUlck);
		// The switch defaults to on and the second duration button to checked when nothing has
		// been saved yet.
		_sw_extLgt.setChecked(LoadPreferences("_sw_extLgt",true));
		
		_rb_setDuration_b1=(RadioButton)findViewById(R.id.rb_setDuration_b1);
		_rb_setDuration_b1.setChecked(LoadPreferences("_rb_setDuration_b1",false));
		_rb_setDuration_b2=(RadioButton)findViewById(R.id.rb_setDuration_b2);
		_rb_setDuration_b2.setChecked(LoadPreferences("_rb_setDuration_b2",true));
		_rb_setDuration_b3=(RadioButton)findViewById(R.id.rb_setDuration_b3);
		_rb_setDuration_b3.setChecked(LoadPreferences("_rb_setDuration_b3",false));
		_rb_setDuration_b4=(RadioButton)findViewById(R.id.rb_setDuration_b4);
		_rb_setDuration_b4.setChecked(LoadPreferences("_rb_setDuration_b4",false));
		
		
		_rg_setDuration=(RadioGroup)findViewById(R.id.rg_setDuration);
		// Initial visibility is set from the restored switch state here because the switch
		// listener is attached afterwards and does not run for the restore.
		_rg_setDuration.setVisibility(_sw_extLgt.isChecked() ? View.VISIBLE : View.GONE);
		
		_sw_extLgt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1){
					sendData("DEMO");
					_rg_setDuration.setVisibility(View.VISIBLE);					
				}
				else{
					sendData("DEMO");
					_rg_setDuration.setVisibility(View.GONE);
					
					// If button 1 was not already checked, this call runs the group listener
					// synchronously, which sends a message and saves all four duration flags
					// before the next line sends again; turning the switch off thus sends three
					// messages when button 1 changes and two when it was already checked.
					_rb_setDuration_b1.setChecked(true);
					sendData("DEMO");		
				}
				SavePreferences("_sw_extLgt",_sw_extLgt.isChecked());
			}
		});
		
		_rg_setDuration.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
					if(arg1 == _rb_setDuration_b1.getId()){
						sendData("DEMO");
					}
					else if(arg1 == _rb_setDuration_b2.getId()){
						sendData("DEMO");
					}
					else if(arg1 == _rb_setDuration_b3.getId()){
						sendData("DEMO");
					}
					else if(arg1 == _rb_setDuration_b4.getId()){
						sendData("DEMO");
					}
				// All four flags are saved after each change so that only the checked button is
				// stored as true; choosing button 3, for example, stores false, false, true,
				// false.
				SavePreferences("_rb_setDuration_b1",_rb_setDuration_b1.isChecked());
				SavePreferences("_rb_setDuration_b2",_rb_setDuration_b2.isChecked());
				SavePreferences("_rb_setDuration_b3",_rb_setDuration_b3.isChecked());
				SavePreferences("_rb_setDuration_b4",_rb_setDuration_b4.isChecked());
			
				
			}
		});
		
		

		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.exterior_ambient_lighting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed here without further action; other items fall through to
		// the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private boolean LoadPreferences(String _name, boolean _default){
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        boolean set = settings.getBoolean(_name, _default);

        // Returns the stored flag, or _default when the key is missing; both branches yield the
        // same value.
        if(set == _default)
        	return _default;
        else
        	return set;
		
	}
	
	private void SavePreferences(String _name, boolean _value){
		
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(_name, _value);
        // Commit the edits!
        editor.commit();
	}
	
	private boolean LoadPreferences(String fileName, String _name, boolean _default){
		
		SharedPreferences settings = getSharedPreferences(fileName, MODE_PRIVATE);

        boolean set = settings.getBoolean(_name, _default);

        if(set == _default)
        	return _default;
        else
        	return set;
		
	}
	
	//determine connection type
	public void sendData (String msg) {
		// Reads the connection type from the app-wide preferences file, treating a missing key as
		// false so the bus broadcast is the default path.
		boolean connectUsb = LoadPreferences("app_settings", "rb_connectTypeUsb", false);
		Intent msgIntent = new Intent();
        if(connectUsb){
        	byte[] bmsg = msg.getBytes();
	    	msgIntent.setAction("primavera.arduino.intent.action.SEND_DATA");
	    	msgIntent.putExtra("primavera.arduino.intent.extra.DATA", bmsg);
	    	sendBroadcast(msgIntent);
        }
        else{
        	msgIntent.setAction("toBusAction");
        	msgIntent.putExtra("toBusActionVal", msg);
        	sendBroadcast(msgIntent);
        }
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view to the
			// container itself.
			View rootView = inflater.inflate(
					R.layout.fragment_exterior_ambient_lighting, container,
					false);
			return rootView;
		}
	}

}
