/*
 * Shows front and rear parking distances in an activity fed by broadcasts with the action
 * "toActvity". The receiver is registered in onCreate and unregistered in onDestroy. It forwards
 * string arrays tagged "parkAssistSrv" to ParkingAssistPopup. That method parses each distance,
 * colours close readings red, shows the stop image, and finishes the activity once a command other
 * than "16" follows a "16".
 */
package com.galrevex.insignia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class PopUpParking extends Activity {
	
	private static final String TAG = "PopUpParking";
	private boolean DEBUG = true;
	private TextView frontTextView;
	private TextView rearTextView;
	private ImageView stopImage;
	/**
	 * Set when a "16" command has been displayed, so a later different command closes the screen.
	 */
	private  boolean isPopUped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_up_parking);
		if(DEBUG) Log.d(TAG,"Here i'm");
		
		frontTextView = (TextView) findViewById(R.id.frontTxt);
		rearTextView = (TextView) findViewById(R.id.rearTxt);
		stopImage = (ImageView) findViewById(R.id.stopImage);
		// Hidden until a reading under 40 arrives.
		stopImage.setVisibility(View.INVISIBLE);	
		
		IntentFilter filterBt = new IntentFilter(); //Intent Filter
		
		filterBt.addAction("toActvity");
		// Only broadcasts from senders holding InterfaceService.LINK_PERMISSION reach the
		// receiver.
		registerReceiver(receiver, filterBt, InterfaceService.LINK_PERMISSION, null);
					
	}
	

	public void ParkingAssistPopup(String frontText, String RearText, String btCommand){
		
		// A non-"16" command before any "16" does nothing.
		if(!btCommand.equals("16") && isPopUped){
			finish();
			isPopUped = false;
			if(DEBUG) Log.d(TAG,"isPopUped1 = "+ isPopUped);
		}
		else if(btCommand.equals("16")){
			isPopUped = true;
			if(DEBUG) Log.d(TAG,"isPopUped3 = "+ isPopUped);	
			if(DEBUG) Log.d(TAG, "frontText "+ frontText+ ", RearText " + RearText);
			// For example, "35" parses to 35.0, which is below 40, so the text turns red and the
			// stop image appears. Unparsable text gives NaN, and NaN < 40 is false, so it counts
			// as far.
			if(parseDistance(frontText) < 40){	
				frontTextView.setTextColor(Color.RED);
				stopImage.setVisibility(View.VISIBLE);
			}
			if(parseDistance(RearText) < 40){	
				rearTextView.setTextColor(Color.RED);
				stopImage.setVisibility(View.VISIBLE);
				}
			else if(!(parseDistance(frontText) < 40)){
				 stopImage.setVisibility(View.INVISIBLE);	
				 frontTextView.setTextColor(Color.WHITE);
				 rearTextView.setTextColor(Color.WHITE);			
			}
			// The raw text is shown with " cm" even when it did not parse.
			frontTextView.setText(frontText + " cm");
			rearTextView.setText(RearText + " cm");
		}
		
	}
	
	/**
	 * Returns NaN for null or non-numeric text so every distance comparison with it is false.
	 */
	private static double parseDistance(String text) {
		if (text == null) {
			return Double.NaN;
		}
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
		
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "onReceive() " + action);
			
			if("toActvity".equals(action)) {
								
				// Array layout is [0] source tag, [1] front distance, [2] rear distance, [3]
				// command.
				String[] vals = intent.getStringArrayExtra("actionVal");
				if(DEBUG) Log.d(TAG, "Received vals: " + vals);
				if(vals==null) {
					Log.i(TAG, "No action extra in intent!");
					// Without an array, a plain string under the same key is shown as a toast
					// instead.
					String str = intent.getStringExtra("actionVal");
					Toast.makeText(context, str, Toast.LENGTH_LONG).show();
				} else if(vals.length >= 4 && "parkAssistSrv".equals(vals[0]) && vals[3] != null){
					
					ParkingAssistPopup(vals[1],vals[2],vals[3]);
				}
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pop_up_parking, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(receiver);
	}
	
	protected void btnBack() throws Exception {
		// Sends a back key press through a root shell; exec throws if the process cannot start.
		Runtime.getRuntime().exec("su -c input keyevent " + KeyEvent.KEYCODE_BACK);
	}
	
	
	
}
