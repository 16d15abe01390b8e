/*
 * Shows one row per bonded device, with the name above the address. Picking a row stores that
 * device's address, returns RESULT_OK and closes. With no Bluetooth adapter the list is empty.
 */
package com.galrevex.insignia;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's paired Bluetooth devices. The address of the one picked is kept in the
 * "app_settings" preferences, where BluetoothInterfaceService reads it to connect.
 */
public class ListPairedDevicesActivity extends ListActivity {
	public static final String DEVICE_ADDRESS = "btDeviceAddress";

	/**
	 * Kept in the same order as the rows, so a list position indexes the address of the tapped
	 * row.
	 */
	private final List<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> devices = new ArrayList<String>();
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
				devices.add(device.getName() + "\n" + device.getAddress());
				addresses.add(device.getAddress());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, devices));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SharedPreferences.Editor editor = getSharedPreferences("app_settings", MODE_PRIVATE).edit();
		editor.putString(DEVICE_ADDRESS, addresses.get(position));
		// commit writes synchronously, so the address is stored before the activity finishes and a
		// service started afterwards can read it.
		editor.commit();
		setResult(RESULT_OK);
		finish();
	}
}
