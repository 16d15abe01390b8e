/*
 * Main screen that links the app to a car through either a USB service or a Bluetooth service.
 * onCreate posts a notification, registers a receiver for "toActvity" broadcasts, lays out the
 * views and wires the controls, and may start a link service. User actions become message strings
 * that sendData broadcasts as bytes or as a String, chosen by the "rb_connectTypeUsb" flag in
 * "app_settings". Incoming broadcasts carry String arrays that SetAction routes to text views,
 * screen brightness, backgrounds or a Bluetooth-enable prompt. startServices uses the same flag to
 * pick which service to start.
 */
package com.galrevex.insignia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galrevex.insignia.settings.SettingsActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class MainActivity extends Activity {
	private static final boolean DEBUG = true;
	private static final String TAG = "MainActivity";

	/**
	 * findDevice compares a device's vendor id with the first constant, and then compares its
	 * product id with the others in its switch.
	 */
	private static final int ARDUINO_USB_VENDOR_ID = 0x2341;
	private static final int ARDUINO_UNO_USB_PRODUCT_ID = 0x0001;
	private static final int ARDUINO_MEGA_2560_USB_PRODUCT_ID = 0x0010;
	private static final int ARDUINO_MEGA_2560_ADK_USB_PRODUCT_ID = 0x003F;
	private static final int ARDUINO_MEGA_2560_R3_USB_PRODUCT_ID = 0x0042;
	private static final int ARDUINO_UNO_R3_USB_PRODUCT_ID = 0x0043;
	private static final int ARDUINO_MEGA_2560_ADK_R3_USB_PRODUCT_ID = 0x0044;
	private static final int ARDUINO_NANO_V3_USB_PRODUCT_ID = 0x6001;
	private static final int ARDUINO_LEONARDO = 0x8036;
	
	private TextView myLabel;
	private TextView _tv_park_rear;
	private TextView _tv_steer_angl;
	private TextView _tv_outTemp;
	private TextView _tv_bat;
	private TextView _tv_fuel;
	private TextView _tv_engTemp;
	private TextView _tv_tempTransOil;
	private TextView _tv_gear;
	private SeekBar _dimmSeekbar;
	private Switch _swService;
	private LinearLayout _ll;
	private LinearLayout _ll2;
	private NotificationManager notificationManager;
	
	private static final int NOTIFICATION_EX = 1;

	/**
	 * Set in onCreate and static, so it holds null until an instance of this activity has been
	 * created; getContextOfApplication hands it to other classes.
	 */
	public static Context contextOfApplication;
	public static Context getContextOfApplication() {
		return contextOfApplication;
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		contextOfApplication = getApplicationContext();
		
		notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.gearbox;
		CharSequence tickerText = "Hello";
		long when = System.currentTimeMillis();

		// Tapping the notification reopens this activity through contentIntent. notify reuses id
		// NOTIFICATION_EX, so a later onCreate replaces the notification instead of adding a
		// second one.
		Notification notification = new Notification(icon, tickerText, when);

		Context context = getApplicationContext();
		CharSequence contentTitle = "Insignia Car Settings";
		CharSequence contentText = "Hello World!";

		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		notificationManager.notify(NOTIFICATION_EX, notification);

		IntentFilter filterBt = new IntentFilter(); 
        filterBt.addAction("toActvity");
        // Only senders holding InterfaceService.LINK_PERMISSION can reach this receiver. It is
        // registered here and unregistered in onDestroy, and the two calls must stay paired.
        registerReceiver(receiver, filterBt, InterfaceService.LINK_PERMISSION, null);
        
        
        try {
			// Starts an su process and closes its input at once without waiting for it to finish.
			// A failure to start is only printed.
			Runtime.getRuntime().exec("su").getOutputStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, because they return null until the layout
		// is set.
		setContentView(R.layout.activity_main);

		Button _bt_btPair = (Button) findViewById(R.id.bt_btPair);
		_swService = (Switch) findViewById(R.id.swService);
		ToggleButton _toggleButton = (ToggleButton) findViewById(R.id.toggle_door);
		_tv_outTemp = (TextView) findViewById(R.id.tv_outTemp);
		_tv_tempTransOil = (TextView) findViewById(R.id.tv_tempTransOil);
		_tv_park_rear = (TextView) findViewById(R.id.tv_park_rear);
		_tv_fuel = (TextView) findViewById(R.id.tv_fuel);
		_dimmSeekbar = (SeekBar) findViewById(R.id.seekBar);
		_tv_engTemp = (TextView) findViewById(R.id.tv_engTemp);

		myLabel = (TextView) findViewById(R.id.label);

		_tv_gear = (TextView) findViewById(R.id.tv_gear);
		_tv_bat = (TextView) findViewById(R.id.tv_bat);
		_tv_steer_angl = (TextView) findViewById(R.id.tv_steer_angl);
		_ll = (LinearLayout) findViewById(R.id.linearlayout1);
		_ll2 = (LinearLayout) findViewById(R.id.ll2);
		
		// The flag is read now, but startServices is only called at the end, after every view and
		// listener is in place.
		boolean autoStart = LoadPreferences("app_settings","IsStartService",false);		

		_dimmSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Sends a frame on every progress change, including changes not made by
						// the user. For example, progress 40 gives "275005504,2,40,40;".
						sendData(Messages.DIMMING_INFORMATION + "," + 2  + "," + progress + "," + progress + ";");

					}
				});
		_swService
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (buttonView.isChecked()) {

				startServices();	
				
				} else {
					stopService();
				}

			}
		});

		_bt_btPair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnTest();
			}
		});

		_toggleButton
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						// Checked sends the unlock-all frame and unchecked sends lock-all; the
						// label shows the state just requested.
						if (buttonView.isChecked()) {
							// The toggle is enabled
							sendData(Messages.DOOR_UNLOCK_ALL);
							buttonView.setText("Unlocked");
						} else {
							// The toggle is disabled
							sendData(Messages.DOOR_LOCK_ALL);
							buttonView.setText("Locked");
						}
					}
				});
		if(autoStart)
		startServices();	


	}

	protected void powerDown() throws Exception {

		Runtime.getRuntime().exec("su -c am start -a android.intent.action.ACTION_REQUEST_SHUTDOWN");
	}

	/**
	 * Mode 0 is manual brightness. It is set first so that automatic mode does not override val,
	 * which Android reads as 0–255. Writing system settings needs the WRITE_SETTINGS permission.
	 */
	void setDispBrit(int val) {
		Settings.System.putInt(getContentResolver(),
				"screen_brightness_mode", 0);
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, val);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;

		// settings opens AppSettings and car_config opens SettingsActivity; any other item goes to
		// the superclass.
		switch (item.getItemId()) {

		case R.id.settings:

			startActivity(new Intent(this, AppSettings.class));

			retValue = true;
			break;
		case R.id.car_config:
			startActivity(new Intent(this, SettingsActivity.class));

			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the Bluetooth-enable prompt, launched by startServices or by
		// SetAction. If the user accepts, startServices runs again, finds the adapter enabled and
		// starts the service.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			startServices();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "onReceive() " + action);
			if ("toActvity".equals(action)) {
				String[] vals = intent.getStringArrayExtra("actionVal");
				Log.d(TAG, "Received vals: " + vals);
				// Without an array, the same "actionVal" key is read as a plain String and shown
				// as a toast.
				if (vals == null) {
					Log.i(TAG, "No action extra in intent!");
					String val = intent.getStringExtra("actionVal");
					Toast.makeText(context, val, Toast.LENGTH_LONG).show();
				} else {
					SetAction(vals);
				}
			}

		}
	};
	/**
	 * vals[0] picks the target and vals[1] is its value, so vals needs at least two elements, and
	 * "tv_temp" needs a third. Unknown keys are ignored. For example, {"tv_gear","3"} sets the
	 * gear text to "3". For "1setDispBrit", a non-numeric value throws NumberFormatException.
	 */
	void SetAction(String[] vals) {
		String act = vals[0];
		String act_val = vals[1];
		if (act.equals("myLabel")) {

			myLabel.setText(act_val);
		} else if (act.equals("tv_fuel")) {
			_tv_fuel.setText(act_val);
		} else if (act.equals("tv_gear")) {

			_tv_gear.setText(act_val);
		} else if (act.equals("tv_temp")) {
			_tv_engTemp.setText(act_val);
			_tv_tempTransOil.setText(vals[2]);
		} else if (act.equals("tv_outTemp")) {
			_tv_outTemp.setText(act_val);
		} else if (act.equals("1setDispBrit")) {
			setDispBrit(Integer.valueOf(act_val));

		} else if (act.equals("startActivityForResult")) {
			Intent enableBluetooth = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBluetooth, 0);
		} else if (act.equals("tv_bat")) {
			_tv_bat.setText(act_val);
		} else if (act.equals("tv_steer_angl")) {

			_tv_steer_angl.setText(act_val);
		} else if (act.equals("setBg")) {

			// The value "2" selects one background pair; any other value selects the day pair.
			if (act_val.equals("2")) {
				_ll.setBackgroundResource(R.drawable.bg_without_amberbar);
				_ll2.setBackgroundResource(R.drawable.indicator_bar_full_helm);
			} else {
				_ll.setBackgroundResource(R.drawable.background_day);
				_ll2.setBackgroundResource(R.drawable.indicator_bar_full_helm_day);
			}
		}

	}

	 /**
	  * The connection flag is read on every call, so changing it affects the next message without
	  * a restart. The USB path sends the string's bytes in the platform default charset, and the
	  * Bluetooth path sends the String itself. Both are plain broadcasts, so no confirmation of
	  * delivery comes back.
	  */
	 public void sendData(String msg) {
		boolean isUsb = LoadPreferences("app_settings","rb_connectTypeUsb",false);
		Log.d(TAG,"sendData isUsb? " + isUsb);
		Intent intent = new Intent();
		if (isUsb) {
			byte[] bmsg = msg.getBytes();// converting string to byte data

			Log.d(TAG,"USB SEND_DATA_INTENT " + msg);
			intent.setAction("primavera.arduino.intent.action.SEND_DATA");

			intent.putExtra("primavera.arduino.intent.extra.DATA", bmsg);
			sendBroadcast(intent);
		} else {

			Log.d(TAG,"BT SEND_DATA_INTENT " + msg);

			intent.setAction("toBusAction");
			intent.putExtra("toBusActionVal", msg);
			sendBroadcast(intent);

		}

	 }
	 /**
	  * Matches running services by fully qualified class name; Integer.MAX_VALUE asks for the
	  * whole list.
	  */
	 private boolean isMyServiceRunning(Class<?> serviceClass) {
		    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if (serviceClass.getName().equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
		}
	 
	 /**
	  * First sends an ordered media-button broadcast, key-up of HEADSETHOOK, that only receivers
	  * holding CALL_PRIVILEGED can get. Then it broadcasts a headset-plug intent with state 0 to
	  * registered receivers only; an exception from that second send is printed.
	  */
	 public void answer() {
			Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
			buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
			sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

			Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
			headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			headSetUnPluggedintent.putExtra("state", 0);
			headSetUnPluggedintent.putExtra("name", "Headset");
			try {
				sendOrderedBroadcast(headSetUnPluggedintent, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	private void toast(String _txt) {

		Toast.makeText(getBaseContext(), _txt, Toast.LENGTH_SHORT).show();

	}

	BluetoothAdapter mBluetoothAdapter;

	/**
	 * Returns the stored boolean for entry in the private preferences file, or defValue when
	 * nothing is stored; both values are logged.
	 */
	private boolean LoadPreferences(String file,String entry,boolean defValue){


		SharedPreferences settings = getSharedPreferences(file, MODE_PRIVATE);
		boolean state = settings.getBoolean(entry, defValue);
		Log.d(TAG,"State loaded for name " + entry  + ": Default: " + defValue + " Loaded:" + state);	
		
		if(state!=defValue)
		return state;
		else
			return defValue;
			
	}
	/**
	 * Walks every attached USB device. A device with the matching vendor id and a listed product
	 * id gets a toast and is kept, and a later match replaces an earlier one, so the last one in
	 * map order wins.
	 */
	private void findDevice() {

		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		UsbDevice usbDevice = null;

		HashMap<String, UsbDevice> arduinoUsbDeviceList = usbManager
				.getDeviceList();


		if(DEBUG)Log.d(TAG,"length: " + arduinoUsbDeviceList.size());

		Iterator<UsbDevice> arduinoUsbDeviceIterator = arduinoUsbDeviceList
				.values().iterator();

		while (arduinoUsbDeviceIterator.hasNext()) {

			UsbDevice tempUsbDevice = arduinoUsbDeviceIterator.next();
			if(DEBUG)Log.d(TAG,"VendorId: " + tempUsbDevice.getVendorId());
			if(DEBUG)Log.d(TAG,"ProductId: " + tempUsbDevice.getProductId());
			if(DEBUG)Log.d(TAG,"DeviceName: " + tempUsbDevice.getDeviceName());
			if(DEBUG)Log.d(TAG,"DeviceId: " + tempUsbDevice.getDeviceId());
			if(DEBUG)Log.d(TAG,"DeviceClass: " + tempUsbDevice.getDeviceClass());
			if(DEBUG)Log.d(TAG,"DeviceSubclass: " + tempUsbDevice.getDeviceSubclass());
			if(DEBUG)Log.d(TAG,"InterfaceCount: " + tempUsbDevice.getInterfaceCount());
			if(DEBUG)Log.d(TAG,"DeviceProtocol: " + tempUsbDevice.getDeviceProtocol());

			if (tempUsbDevice.getVendorId() == ARDUINO_USB_VENDOR_ID) {
				if(DEBUG)Log.i(TAG,"Arduino device found!");

				switch (tempUsbDevice.getProductId()) {

				case ARDUINO_UNO_USB_PRODUCT_ID:
					Toast.makeText(
							getBaseContext(),
							"Arduino Uno " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;

				case ARDUINO_MEGA_2560_USB_PRODUCT_ID:
					Toast.makeText(getBaseContext(),
							"Arduino Mega 2560 " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;

				case ARDUINO_MEGA_2560_ADK_USB_PRODUCT_ID:
					Toast.makeText(getBaseContext(),
							"Arduino Mega 2560 ADK " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;

				case ARDUINO_MEGA_2560_R3_USB_PRODUCT_ID:
					Toast.makeText(getBaseContext(),
							"Arduino Mega 2560 R3 " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;

				case ARDUINO_UNO_R3_USB_PRODUCT_ID:
					Toast.makeText(getBaseContext(),
							"Arduino Uno R3 " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;

				case ARDUINO_MEGA_2560_ADK_R3_USB_PRODUCT_ID:
					Toast.makeText(
							getBaseContext(),
							"Arduino Mega 2560 ADK R3 " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;

				case ARDUINO_NANO_V3_USB_PRODUCT_ID:
					Toast.makeText(
							getBaseContext(),
							"Arduino Nano v3 " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;
				case ARDUINO_LEONARDO:
					Toast.makeText(
							getBaseContext(),
							"Arduino Leonardo " + getString(R.string.found),
							Toast.LENGTH_SHORT).show();
					usbDevice = tempUsbDevice;
					break;

				default:
					break;
				}

			}
		}

		// With no match, only a toast is shown. Otherwise a permission request is made whose
		// PendingIntent starts USBInterfaceService once the user answers.
		if (usbDevice == null) {
			Log.i(TAG,"No device found!");
			Toast.makeText(getBaseContext(), getString(R.string.no_device_found),
					Toast.LENGTH_LONG).show();
		}else {

			if(DEBUG)Log.i(TAG,"Device found!");

			Intent startIntent = new Intent(getApplicationContext(),
					USBInterfaceService.class);
			PendingIntent pendingIntent = PendingIntent.getService(
					getApplicationContext(), 0, startIntent, 0);

			usbManager.requestPermission(usbDevice, pendingIntent);

		}

	}
	void startServices() {

		boolean isUsb = LoadPreferences("app_settings","rb_connectTypeUsb",false);
		Log.d(TAG,"startService isUsb? " + isUsb);
		
		// If the service is already running, only a toast is shown, so a second start cannot
		// happen from here.
		if (isUsb) {
			if(isMyServiceRunning(USBInterfaceService.class)){
				Toast.makeText(getBaseContext(), "Service is already running",
						Toast.LENGTH_SHORT).show();
			}else {
				// The USB service is started right after the permission request, without waiting
				// for the answer.
				findDevice();
				Toast.makeText(getBaseContext(), "Starting service..",
						Toast.LENGTH_SHORT).show();
				startService(new Intent(getBaseContext(),
						USBInterfaceService.class));
			}
		} else {
			if(isMyServiceRunning(BluetoothInterfaceService.class)){
				Toast.makeText(getBaseContext(), "Service is already running",
						Toast.LENGTH_SHORT).show();
			}else {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				// The enable prompt is asynchronous, so the check below still sees the adapter
				// disabled. In that case the start is left to onActivityResult with request code
				// 0.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBluetooth = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBluetooth, 0);

				}
				if (mBluetoothAdapter.isEnabled()) {
					Toast.makeText(getBaseContext(), "Starting service..",
							Toast.LENGTH_SHORT).show();
					startService(new Intent(getBaseContext(),
							BluetoothInterfaceService.class));
					// Sent right after startService through sendData, which takes the Bluetooth
					// path here because the USB flag is false.
					sendData(Messages.CHIME_GONG);
				}
			}
		}

	}
	/**
	 * Stops both services whatever the flag says, so switching the connection type cannot leave
	 * the other service running.
	 */
	void stopService() {
		stopService(new Intent(getBaseContext(), BluetoothInterfaceService.class));
		stopService(new Intent(getBaseContext(), USBInterfaceService.class));
	}

	public void btnTest(){				
		// Instrumentation's sync key methods cannot run on the main thread, so the volume-down key
		// press is injected from a new thread.
		new Thread(new Runnable() {
			public void run() {
				Instrumentation inst= new Instrumentation();
				inst.sendKeyDownUpSync(KeyEvent.KEYCODE_VOLUME_DOWN);

			}   
		}).start();
	}


	
}
