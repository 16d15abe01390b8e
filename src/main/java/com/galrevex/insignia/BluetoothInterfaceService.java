/*
 * Connects to the paired device whose address Settings stored and reads the car's text on the link
 * thread, handing it to InterfaceService, while commands broadcast by the screens go out through
 * write on the main thread. The running flag, the socket and the stream are shared between those
 * two threads, hence volatile. onDestroy clears running before closing, so the read loop ending
 * then is not reported as a failure.
 */
package com.galrevex.insignia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The car link over Bluetooth: an RFCOMM serial-port socket to the device picked in
 * ListPairedDevicesActivity. It writes each "toBusAction" broadcast's "toBusActionVal".
 */
public class BluetoothInterfaceService extends InterfaceService {
	private static final String TAG = "BluetoothInterface";
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private volatile BluetoothSocket socket;
	private volatile OutputStream out;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command while a link is up returns at once, so no second socket or
		// thread is opened.
		if (running) {
			return START_STICKY;
		}
		String address = getSharedPreferences("app_settings", MODE_PRIVATE)
				.getString(ListPairedDevicesActivity.DEVICE_ADDRESS, null);
		// Looked up before the null check; with a null address no bonded device's address equals
		// it, so the result is null and the first branch reports the missing choice.
		final BluetoothDevice device = pairedDevice(address);
		if (address == null) {
			fail("No Bluetooth device chosen: pick one in Settings");
		} else if (device == null) {
			fail(getString(R.string.no_device_found));
		} else {
			startLink(new Runnable() {
				public void run() {
					link(device);
				}
			});
		}
		return START_STICKY;
	}

	private BluetoothDevice pairedDevice(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				if (device.getAddress().equals(address)) {
					return device;
				}
			}
		}
		return null;
	}

	private void link(BluetoothDevice device) {
		// The message starts as a connect failure and becomes LINK_LOST once the stream is open,
		// so a later IOException reports a lost link instead.
		String error = CONNECTION_FAILED;
		try {
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
			out = socket.getOutputStream();
			error = LINK_LOST;
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 at end of stream, ending the loop; each chunk, which may hold part
			// of a frame or several frames, is passed on as it arrives.
			while ((n = in.read(buffer)) >= 0) {
				received(new String(buffer, 0, n));
			}
		} catch (IOException e) {
			Log.d(TAG, error, e);
		}
		if (running) {
			fail(error);
		}
	}

	@Override
	protected String sendAction() {
		return "toBusAction";
	}

	@Override
	protected void write(Intent intent) throws IOException {
		String msg = intent.getStringExtra("toBusActionVal");
		// Commands that arrive before the stream is open, or without the extra, are dropped.
		if (out != null && msg != null) {
			out.write(msg.getBytes());
		}
	}

	@Override
	protected void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "close", e);
		}
	}
}
