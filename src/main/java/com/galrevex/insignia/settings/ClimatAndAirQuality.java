/*
 * Shows three three-button radio groups and two switches for climate settings, restores each
 * control's checked state from a private SharedPreferences file when created, and on every user
 * change broadcasts a message through sendData and writes the new state back. The state lives only
 * in that preferences file, as one boolean per button or switch, so each control's key is read in
 * onCreate and written in its listener. sendData picks its broadcast action from a separate
 * app-wide preferences file, sending either a USB byte payload or a string bus message.
 */
package com.galrevex.insignia.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.galrevex.insignia.Messages;
import com.galrevex.insignia.R;

public class ClimatAndAirQuality extends Activity {
	
	private static final String TAG = "ClimaQual";
	/**
	 * Name of the preferences file holding this screen's button and switch states; the
	 * one-argument LoadPreferences and SavePreferences both use it, while sendData reads the
	 * connection type from a different file.
	 */
	private static final String PREFS_NAME = "ClimatAirQuality";
	
	Messages mes = new Messages();
	
	private RadioButton _rbgAirFanSpeed_b1;
	private RadioButton _rbgAirFanSpeed_b2;
	private RadioButton _rbgAirFanSpeed_b3;
	private RadioGroup rbg_rbgAFS;
	
	private RadioButton _rbgTempZoneAtStart_b1;
	private RadioButton _rbgTempZoneAtStart_b2;
	private RadioButton _rbgTempZoneAtStart_b3;
	private RadioGroup rbg_TempZoneAtStart;
	
	private RadioButton _rbgCCModeAtStart_b1;
	private RadioButton _rbgCCModeAtStart_b2;
	private RadioButton _rbgCCModeAtStart_b3;
	private RadioGroup rbg_CCModeAtStart;
	
	private Switch _autoDemist;
	private Switch _autoRearDemist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_climat_and_air_quality);
		
		rbg_rbgAFS = (RadioGroup) findViewById(R.id.rbgAirFanSpeed);
		_rbgAirFanSpeed_b1=(RadioButton)findViewById(R.id.rbgAirFanSpeed_b1);
		_rbgAirFanSpeed_b2=(RadioButton)findViewById(R.id.rbgAirFanSpeed_b2);
		_rbgAirFanSpeed_b3=(RadioButton)findViewById(R.id.rbgAirFanSpeed_b3);
		
		// Defaults apply only when a key was never saved, so on first run the middle button is
		// checked; because a RadioGroup keeps one checked child, checking a later button unchecks
		// an earlier one if saved values ever disagree.
		_rbgAirFanSpeed_b1.setChecked(LoadPreferences("_rbgAirFanSpeed_b1",false));
		_rbgAirFanSpeed_b2.setChecked(LoadPreferences("_rbgAirFanSpeed_b2",true));
		_rbgAirFanSpeed_b3.setChecked(LoadPreferences("_rbgAirFanSpeed_b3",false));
		
		rbg_TempZoneAtStart = (RadioGroup) findViewById(R.id.rbgTempZoneAtStart);
		_rbgTempZoneAtStart_b1=(RadioButton)findViewById(R.id.rbgTempZoneAtStart_b1);
		_rbgTempZoneAtStart_b2=(RadioButton)findViewById(R.id.rbgTempZoneAtStart_b2);
		_rbgTempZoneAtStart_b3=(RadioButton)findViewById(R.id.rbgTempZoneAtStart_b3);
		
		_rbgTempZoneAtStart_b1.setChecked(LoadPreferences("_rbgTempZoneAtStart_b1",false));
		_rbgTempZoneAtStart_b2.setChecked(LoadPreferences("_rbgTempZoneAtStart_b2",true));
		_rbgTempZoneAtStart_b3.setChecked(LoadPreferences("_rbgTempZoneAtStart_b3",false));
		
		rbg_CCModeAtStart = (RadioGroup) findViewById(R.id.rbgCCModeAtStart);
		_rbgCCModeAtStart_b1=(RadioButton)findViewById(R.id.rbgCCModeAtStart_b1);
		_rbgCCModeAtStart_b2=(RadioButton)findViewById(R.id.rbgCCModeAtStart_b2);
		_rbgCCModeAtStart_b3=(RadioButton)findViewById(R.id.rbgCCModeAtStart_b3);
		
		// Unlike the other two groups, this one defaults to its third button.
		_rbgCCModeAtStart_b1.setChecked(LoadPreferences("_rbgCCModeAtStart_b1",false));
		_rbgCCModeAtStart_b2.setChecked(LoadPreferences("_rbgCCModeAtStart_b2",false));
		_rbgCCModeAtStart_b3.setChecked(LoadPreferences("_rbgCCModeAtStart_b3",true));
		
		
		_autoDemist=(Switch)findViewById(R.id.sw_extLigUlck);
		_autoDemist.setChecked(LoadPreferences("_autoDemist",true));
		
		_autoRearDemist=(Switch)findViewById(R.id.sw_pdlwdo);
		_autoRearDemist.setChecked(LoadPreferences("_autoRearDemist",false));
		
		
		
		
		
		// Listeners are attached only after every control has been restored, so the setChecked
		// calls above neither send messages nor rewrite preferences; registering earlier would
		// broadcast for restored controls on launch.
		rbg_rbgAFS.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
					// arg1 is the id of the newly checked button; an id matching none of the
					// three, such as -1 after the group is cleared, skips the broadcast but still
					// saves the states below.
					if(arg1 == _rbgAirFanSpeed_b1.getId()){
						Log.d(TAG, "..button1..");
						sendData("DEMO");
					}
					else if(arg1 == _rbgAirFanSpeed_b2.getId()){
						Log.d(TAG, "..button2..");
						sendData("DEMO");
					}
					else if(arg1 == _rbgAirFanSpeed_b3.getId()){
						Log.d(TAG, "..button3..");
						sendData("DEMO");
					}
				// Saves all three buttons, not just the checked one, so the stored flags mirror
				// the group: picking button 3 stores b1=false, b2=false, b3=true, and the next
				// onCreate restores exactly that.
				SavePreferences("_rbgAirFanSpeed_b1",_rbgAirFanSpeed_b1.isChecked());
				SavePreferences("_rbgAirFanSpeed_b2",_rbgAirFanSpeed_b2.isChecked());
				SavePreferences("_rbgAirFanSpeed_b3",_rbgAirFanSpeed_b3.isChecked());
			
				
			}
		});
		
		rbg_TempZoneAtStart.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
					if(arg1 == _rbgTempZoneAtStart_b1.getId()){
						Log.d(TAG, "..button1..");
						sendData("DEMO");
					}
					else if(arg1 == _rbgTempZoneAtStart_b2.getId()){
						Log.d(TAG, "..button2..");
						sendData("DEMO");
					}
					else if(arg1 == _rbgTempZoneAtStart_b3.getId()){
						Log.d(TAG, "..button3..");
						sendData("DEMO");
					}
					SavePreferences("_rbgTempZoneAtStart_b1",_rbgTempZoneAtStart_b1.isChecked());
					SavePreferences("_rbgTempZoneAtStart_b2",_rbgTempZoneAtStart_b2.isChecked());
					SavePreferences("_rbgTempZoneAtStart_b3",_rbgTempZoneAtStart_b3.isChecked());
				
			}
		});
		
		rbg_CCModeAtStart.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
					if(arg1 == _rbgCCModeAtStart_b1.getId()){
						Log.d(TAG, "..button1..");
						sendData("DEMO");
					}
					else if(arg1 == _rbgCCModeAtStart_b2.getId()){
						Log.d(TAG, "..button2..");
						sendData("DEMO");
					}
					else if(arg1 == _rbgCCModeAtStart_b3.getId()){
						Log.d(TAG, "..button3..");
						sendData("DEMO");
					}
					SavePreferences("_rbgCCModeAtStart_b1",_rbgCCModeAtStart_b1.isChecked());
					SavePreferences("_rbgCCModeAtStart_b2",_rbgCCModeAtStart_b2.isChecked());
					SavePreferences("_rbgCCModeAtStart_b3",_rbgCCModeAtStart_b3.isChecked());
				
			}
		});
		
		// Both branches send the same message; the switch's new state reaches storage only through
		// the save below.
		_autoDemist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1){
					sendData("DEMO");
				}
				else{
					sendData("DEMO");
				}
				SavePreferences("_autoDemist",_autoDemist.isChecked());
			}
		});
		
		_autoRearDemist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1){
					sendData("DEMO");
				}
				else{
					sendData("DEMO");
				}
				SavePreferences("_autoRearDemist",_autoRearDemist.isChecked());
			}
		});
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.climat_and_air_quality, menu);
		return true;
	}
	
	/**
	 * Returns the stored value for _name, or _default when the key has never been saved.
	 */
	private boolean LoadPreferences(String _name, boolean _default){
		
		// The preferences are opened on every call rather than cached, so each load reflects the
		// latest committed save.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        boolean set = settings.getBoolean(_name, _default);

        Log.d(TAG, "State loaded for name "+_name+": Default: "+_default+" Loaded:"+set);

        // Either branch returns the value getBoolean produced, which is _default only when the key
        // is absent or holds that same value.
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
        
        Log.d(TAG, "State saved for name "+_name+" value "+_value);
	}
	
	/**
	 * Same lookup as the one-argument version but in a caller-named preferences file, used by
	 * sendData to read app-wide settings.
	 */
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
		// A missing rb_connectTypeUsb key counts as false, so until that setting is saved every
		// message goes out as a bus broadcast.
		boolean connectUsb = LoadPreferences("app_settings", "rb_connectTypeUsb", false);
		Intent msgIntent = new Intent();
        if(connectUsb){
        	// The USB path carries the message as bytes in the platform default charset, while the
        	// bus path below carries the String itself.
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

}
