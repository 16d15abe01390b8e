/*
 * Settings screen that restores and saves boolean options in the app_settings preferences file,
 * checks the Bluetooth adapter state, and shows bus messages received as broadcasts. While the
 * activity is resumed, a receiver appends each message to a scrolling log, optionally filtered by
 * its first field. Send broadcasts the typed text either as bytes on the USB serial action or as a
 * string on the bus action, chosen by the saved connection type. Preferences are restored in
 * onCreate before any listener is attached.
 */
package com.galrevex.insignia;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class AppSettings extends Activity
{
	/**
	 * Mirrors the showMessages checkbox; the receiver reads it to decide whether to log.
	 */
	private boolean bShowMessages;
	CheckBox _IsStartService;
	CheckBox _autoPlayMusic;
	CheckBox _keyboard;
	CheckBox _showMessages;
	
	private final static String TAG = "app_settings";
	private final static String PREFS_NAME = "app_settings";
	
	EditText _etFilter;
	
    RadioButton _rb_connectTypeUsb;
    RadioButton _rb_connectTypeBt;
    RadioGroup _rbg_connectType;
	
	BluetoothAdapter bluetoothAdapter;
	Button btnListPairedDevices;
	
	TextView _tvLog;
	
	Button _bSet;
	Button _bClear;
	Button _bSend;
	
	/**
	 * Null means log every message. Any other value, including an empty string after Set with an
	 * empty field, logs only messages whose first element equals it exactly.
	 */
	String filterText;
	boolean filterEnabled = false;
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_PAIRED_DEVICE = 2;
	
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive() " + action);
            // Without an "action" array the intent is shown as a toast of actionVal. With one, the
            // elements are joined with a trailing comma each, e.g. {"A","1"} becomes "A,1,\n".
            if ("toActivityFullMsg".equals(action)) {

                //получаем данные из переданного интента
                String[] act = intent.getStringArrayExtra("action");
                if (act == null) {
                    Log.d(TAG, "No action extra in intent!");
                    String text = intent.getStringExtra("actionVal");
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                } else {
	        		if (bShowMessages) {
                        StringBuilder sb = new StringBuilder();
	                        for (String str : act)
	        				{
	        					sb.append(str+",");
	        				}
                        String StringMessage = sb.toString();
                        StringMessage += "\n";
	                		if (filterText == null)
	                		{
	                			_tvLog.append(StringMessage); 
	                		}
	                		else
	                		{
	                			if (act[0].equals(filterText)) 
	                    		{
	        	        			_tvLog.append(StringMessage); 
	                    		}
	                		}
        				}
                }
            }
        }
    };
	
	/**
	 * Overwrites the log view with a status line. The paired-devices button is enabled only when
	 * the adapter is on and not discovering. A disabled adapter triggers the system enable
	 * request, whose answer comes back through onActivityResult.
	 */
	private void CheckBlueToothState(){
        if (bluetoothAdapter == null){
            _tvLog.setText("Bluetooth NOT support");
        }else{
            if (bluetoothAdapter.isEnabled()){
                if(bluetoothAdapter.isDiscovering()){
                    _tvLog.setText("Bluetooth is currently in device discovery process.");
                }else{
                    _tvLog.setText("Bluetooth is Enabled.");
                    btnListPairedDevices.setEnabled(true);
                }
            }else{
                _tvLog.setText("Bluetooth is NOT Enabled!");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-checks on any result code, so a refused request just shows the not-enabled state
        // again and asks once more.
        if(requestCode == REQUEST_ENABLE_BT){
            CheckBlueToothState();
        }   
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_settings);

		_etFilter = (EditText) findViewById(R.id.etFilter);

		_tvLog = (TextView) findViewById(R.id.tvLog);
		_bSet = (Button) findViewById(R.id.bSet);
		_bClear = (Button) findViewById(R.id.bClear);
		_bSend = (Button) findViewById(R.id.bSend);
		btnListPairedDevices = (Button)findViewById(R.id.listpaireddevices);
		_autoPlayMusic = (CheckBox) findViewById(R.id.autoPlayMusic);
		_IsStartService = (CheckBox) findViewById(R.id.IsStartService);
		_keyboard = (CheckBox) findViewById(R.id.keyboard);
		_showMessages = (CheckBox) findViewById(R.id.showMessages);
		
		_tvLog.setMovementMethod(new ScrollingMovementMethod());
		
	     _rbg_connectType = (RadioGroup) findViewById(R.id.rbg_connectType);
	     _rb_connectTypeUsb = (RadioButton) findViewById(R.id.rb_connectTypeUsb);
	     _rb_connectTypeBt = (RadioButton) findViewById(R.id.rb_connectTypeBt);
	     
	    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
	    // Must follow the findViewById calls, because it writes to _tvLog and
	    // btnListPairedDevices.
	    CheckBlueToothState();

		// Restoring happens before the change listeners are attached, so these setChecked calls do
		// not write the values straight back. Bluetooth is the default connection type.
		_rb_connectTypeUsb.setChecked(LoadPreferences("rb_connectTypeUsb", false));
		_rb_connectTypeBt.setChecked(LoadPreferences("rb_connectTypeBt", true));
		_autoPlayMusic.setChecked(LoadPreferences("autoPlayMusic", false));
		_IsStartService.setChecked(LoadPreferences("IsStartService", false));
		_keyboard.setChecked(LoadPreferences("keyboard", false));
		_showMessages.setChecked(LoadPreferences("showMessages", false));
		// keep the flag in step with the restored checkbox state
		bShowMessages = _showMessages.isChecked();

		_showMessages.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Saves the choice so it survives restarts, and updates the flag that the receiver
				// checks on each message.
				if (b) {
					SavePreferences("showMessages", true);
					bShowMessages = true;
				} else {
					SavePreferences("showMessages", false);
					bShowMessages = false;
				}
			}
		});

	    btnListPairedDevices.setOnClickListener(btnListPairedDevicesOnClickListener);
	    
		_autoPlayMusic.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				if (b)
				{
					SavePreferences("autoPlayMusic", true);
				}
				else
				{
					SavePreferences("autoPlayMusic", false);
				}	
			}
		});
		
		_IsStartService.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				if (b)
				{
					SavePreferences("IsStartService", true);
				}
				else
				{
					SavePreferences("IsStartService", false);
				}	
			}
		});
		
		_keyboard.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{			
				if (b)
				{
					SavePreferences("keyboard", true);
				}
				else
				{
					SavePreferences("keyboard", false);
				}	
			}
		});
		
	    _bSet.setOnClickListener(new Button.OnClickListener(){
	        
	    	@Override
	        public void onClick(View v)
	        {
	        	// Only the Set button and Send change the filter; typing alone does not.
	        	filterText = _etFilter.getText().toString();
	            Log.d(TAG, String.format("filtered Text %s", filterText));
	        } 
	    });
	    
	    _bClear.setOnClickListener(new Button.OnClickListener(){
	        
	    	@Override
	        public void onClick(View v)
	        {
	        	// Null turns filtering off, so all messages are logged again.
	        	filterText = null;
	        	_etFilter.getText().clear();
	        } 
	    });
	    
	    _bSend.setOnClickListener(new Button.OnClickListener(){
	        
	    	@Override
	        public void onClick(View v)
	        {
	        	// Sending also sets the filter to the sent text, so afterwards only messages whose
	        	// first field equals it are logged.
	        	filterText = _etFilter.getText().toString();
	        	sendData(filterText);
	        } 
	    });
	    
			    
	    // Both keys are rewritten on every change; sendData reads only rb_connectTypeUsb, so that
	    // key must reflect the current choice.
	    _rbg_connectType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rb, int checkedId) {
            	SavePreferences("rb_connectTypeUsb", _rb_connectTypeUsb.isChecked());
            	SavePreferences("rb_connectTypeBt", _rb_connectTypeBt.isChecked());
            }
        });
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that was never
		// registered throws, so the two must stay matched.
		super.onPause();
		// Отключаем receiver
        unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
        super.onResume();
        // Registering here with the link permission means messages arrive only while the activity
        // is in the foreground and only from senders holding that permission.
        IntentFilter intentFilterBt = new IntentFilter();
        IntentFilter intentFilterUsb = new IntentFilter();
        // создаем фильтр для BroadcastReceiver
        intentFilterBt.addAction("toActivityFullMsg");
        intentFilterUsb.addAction("primavera.arduino.intent.action.DATA_RECEIVED");
        // регистрируем (включаем) BroadcastReceiver
        registerReceiver(receiver, intentFilterBt, InterfaceService.LINK_PERMISSION, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the default
		// handling.
		if (id == R.id.menu_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns the stored value of name in app_settings, or the default when absent, and logs both.
	 */
	private boolean LoadPreferences(String name, boolean value)
	{
		SharedPreferences settings =
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean state = settings.getBoolean(name, value);
		Log.d(TAG, "State loaded for name "+ name + ": Default: "+ value + " Loaded:"+ state);
		if (state != value)
		{
			return state;
		}
		
		return value;
	}
	
	private void SavePreferences(String name, boolean value)
	{
		SharedPreferences settings =
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor e = settings.edit();
		e.putBoolean(name, value);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later read in this process already sees the new value.
		e.apply();
		Log.d(TAG, "State saved for name "+ name + " value " + value);
	}
	
	/**
	 * Same lookup as the two-argument version, but in the named preferences file.
	 */
	private boolean LoadPreferences(String fileName, String name, boolean value)
	{
		SharedPreferences settings =
				getSharedPreferences(fileName, MODE_PRIVATE);
		boolean state = settings.getBoolean(name, value);
		
		if (state != value)
		{
			return state;
		}
		
		return value;
	}
	
	public void sendData(String msg) {
		 // Reads the saved preference rather than the radio button, so the result reflects the
		 // last saved choice.
		 boolean isUsb = LoadPreferences(PREFS_NAME, "rb_connectTypeUsb", false);
		 Intent intent = new Intent();
		 
         if (isUsb) {
        	 // getBytes uses the platform default charset to turn the text into the USB data
        	 // extra.
        	 byte[] bmsg = msg.getBytes();
             intent.setAction("primavera.arduino.intent.action.SEND_DATA");
             intent.putExtra("primavera.arduino.intent.extra.DATA", bmsg);
             sendBroadcast(intent);
         }
         else {
        	 // Otherwise the text goes unchanged as a string extra on the bus action.
        	 intent.setAction("toBusAction");
        	 intent.putExtra("toBusActionVal", msg);
        	 sendBroadcast(intent);
         }
	}

	 private View.OnClickListener btnListPairedDevicesOnClickListener
     = new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
	            Intent intent = new Intent();
	            intent.setClass(AppSettings.this, ListPairedDevicesActivity.class);
	            // The result comes back to onActivityResult, which handles only REQUEST_ENABLE_BT,
	            // so nothing here acts on a chosen device.
	            startActivityForResult(intent, REQUEST_PAIRED_DEVICE);
			}};
}
