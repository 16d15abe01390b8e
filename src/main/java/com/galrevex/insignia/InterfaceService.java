/*
 * Splits the text a subclass's link thread passes to received into frames on the main thread, so
 * the pending buffer and the park state need no locking. received and fail both post through the
 * Handler made in onCreate, which onCreate, running on the main thread, ties to the main looper.
 * Subclasses call startLink to set running, and onDestroy clears it first so a link that ends
 * because it was closed does not call fail.
 */
package com.galrevex.insignia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

/**
 * What the Bluetooth and USB links to the car share. Frames arrive as text, fields separated by
 * ',' and each frame ended by ';'; each one goes to the message log ("toActivityFullMsg"), through
 * ActionsLogic to the screens ("toActvity"), and a park-assist state of 16 opens PopUpParking.
 * The screens' commands, broadcast under sendAction(), are written to the link.
 */
public abstract class InterfaceService extends Service {
	private static final String TAG = "InterfaceService";
	protected static final String CONNECTION_FAILED = "Connection failed";
	protected static final String LINK_LOST = "Link lost";
	/** Only this app holds it, so only it can send to the receivers registered with it. */
	static final String LINK_PERMISSION = "com.galrevex.insignia.permission.CAR_LINK";

	private Handler handler;
	private ActionsLogic actionsLogic;
	private final StringBuilder pending = new StringBuilder();
	private String parkState;
	private Thread reader;
	protected volatile boolean running;

	/** The action of the broadcasts whose commands go to the car. */
	protected abstract String sendAction();

	/** Writes the command one such broadcast carries to the link. */
	protected abstract void write(Intent intent) throws IOException;

	/** Closes the link. */
	protected abstract void close();

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		actionsLogic = new ActionsLogic();
		// With the permission argument, only senders holding LINK_PERMISSION reach toBus.
		registerReceiver(toBus, new IntentFilter(sendAction()), LINK_PERMISSION, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Cleared before close so the link thread sees the service is stopping when its read ends.
		running = false;
		actionsLogic.scheduler.shutdownNow();
		close();
		if (reader != null) {
			reader.interrupt();
		}
		unregisterReceiver(toBus);
		super.onDestroy();
	}

	/** Runs the link on its own thread. */
	protected void startLink(Runnable link) {
		running = true;
		reader = new Thread(link);
		reader.start();
	}

	/** Hands text read from the car, on any thread, to the main thread. */
	protected void received(final String text) {
		handler.post(new Runnable() {
			public void run() {
				frames(text);
			}
		});
	}

	/** Tells the screens why there is no link (MainActivity shows it), and stops the service. */
	protected void fail(final String message) {
		handler.post(new Runnable() {
			public void run() {
				Intent intent = new Intent("toActvity");
				intent.putExtra("actionVal", message);
				sendBroadcast(intent);
				stopSelf();
			}
		});
	}

	private void frames(String text) {
		pending.append(text);
		int end;
		// Text without a ';' stays in pending for the next read: "1,2;3," and then "4;" give the
		// frame 1,2 first and later 3,4.
		while ((end = pending.indexOf(";")) >= 0) {
			String frame = pending.substring(0, end).trim();
			pending.delete(0, end + 1);
			// Trimming and this check skip empty frames such as ";;" or whitespace between frames;
			// split also drops trailing empty fields, so "1,2," gives two fields.
			if (frame.length() > 0) {
				frame(frame.split(","));
			}
		}
	}

	private void frame(String[] fields) {
		Intent fullMsg = new Intent("toActivityFullMsg");
		fullMsg.putExtra("action", fields);
		// Sent before doAction, so the log also shows frames that ActionsLogic cannot handle.
		sendBroadcast(fullMsg);

		String[] result;
		try {
			result = actionsLogic.doAction(fields);
		} catch (Exception e) {
			Log.w(TAG, "Frame not understood: " + Arrays.toString(fields), e);
			return;
		}
		if (result == null) {
			return;
		}
		Intent action = new Intent("toActvity");
		action.putExtra("actionVal", result);
		sendBroadcast(action);

		if ("parkAssistSrv".equals(result[0])) {
			// Opens the popup only when the state changes to 16: the states 0, 16, 16, 0, 16 open
			// it twice. FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
			if ("16".equals(result[3]) && !"16".equals(parkState)) {
				startActivity(new Intent(this, PopUpParking.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			parkState = result[3];
		}
	}

	private final BroadcastReceiver toBus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				write(intent);
			} catch (IOException e) {
				Log.e(TAG, "Write failed", e);
			}
		}
	};
}
