/*
 * Runs the whole path from MainActivity's service switch through a link service to the screens and
 * back, with Robolectric's shadow Bluetooth socket and USB connection standing in for the car
 * side. switchOn starts MainActivity, turns the switch on and builds the service from the intent
 * it started. Frames are then fed to the link, and until waits for the main thread to show them.
 * Commands made on MainActivity must come out on the link's output.
 */
package com.galrevex.insignia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.android.internal.telephony.ProcessCall;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CarLinkTest {
	private static final String ADDRESS = "00:11:22:33:AA:BB";
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void setUp() {
		// one process, one application context, as on the phone
		ActionsLogic.applicationContext = app;
		// Each test starts with the adapter on; the test for an adapter that is off turns it off
		// again.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void bluetoothFramesReachDashboardLogAndPopupAndCommandsReachTheLink() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		app.getSharedPreferences("app_settings", 0).edit().putBoolean("showMessages", true)
				.putString(ListPairedDevicesActivity.DEVICE_ADDRESS, ADDRESS).commit();
		AppSettings settings = Robolectric.setupActivity(AppSettings.class);
		ServiceController<BluetoothInterfaceService> service = switchOn(BluetoothInterfaceService.class);
		// only this app may send to the screens and to the car
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			assertTrue(receiver.broadcastReceiver instanceof ProcessCall
					|| InterfaceService.LINK_PERMISSION.equals(receiver.broadcastPermission));
		}

		// Built with the same address and service UUID as the service uses, so the frames fed to
		// its input are expected to be what the link thread reads.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).getInputStreamFeeder().write(("271360064,0,0,0,0,0,0,226;272777312,0,100;"
				+ "271450176,0,0,0,130,0,0,0,120;276824128,0,255,0,40;270827584,0,0,100,255;"
				+ "270794816,0,0,0,0,0,16,16;270581824,0,0,0,4;272253115,16,35;").getBytes());
		// setBg is the last frame before the park frame, so once the background has changed the
		// earlier frames have been shown.
		until(() -> Integer.valueOf(R.drawable.bg_without_amberbar)
				.equals(shadowOf(main.findViewById(R.id.linearlayout1).getBackground()).getCreatedFromResId()));
		assertEquals("R", text(R.id.tv_gear));
		// 100 gives 10.0 by the same conversion that turns 75 into -2.5 in ActionsLogicTest.
		assertEquals("Outside C: 10.0", text(R.id.tv_outTemp));
		assertEquals("Coolant C: 80", text(R.id.tv_engTemp));
		assertEquals("Transm. oil temp C: 90", text(R.id.tv_tempTransOil));
		assertEquals("100.0% | 1.0 l/km", text(R.id.tv_fuel));
		assertEquals("13.0v ,100%", text(R.id.tv_bat));
		// Steering fields 16 and 16 give (16*256+16)/16 = 257.0.
		assertEquals("257.0", text(R.id.tv_steer_angl));
		assertTrue(((TextView) settings.findViewById(R.id.tvLog)).getText().toString().contains("271360064,0,0,0,0,0,0,226,\n"));
		// The park frame with state 16 started the popup from the service, hence the new-task
		// flag.
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PopUpParking.class.getName(), popup.getComponent().getClassName());
		assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		main.findViewById(R.id.toggle_door).performClick();
		((SeekBar) main.findViewById(R.id.seekBar)).setProgress(100);
		// Delivers the command broadcasts to the service's receiver, which writes them to the
		// socket in the order they were made.
		ShadowLooper.idleMainLooper();
		// The door toggle and the seek bar at 100 give two frames, written one after the other.
		assertEquals(Messages.DOOR_UNLOCK_ALL + "275005504,2,100,100;", read(shadowOf(socket).getOutputStreamSink()));
		service.destroy();
		final Thread reader = ReflectionHelpers.getField(service.get(), "reader");
		// Waits until the reader thread has stopped after the service is destroyed.
		until(() -> !reader.isAlive());
	}

	@Test
	public void withBluetoothOffTheServiceStartsOnceItIsTurnedOn() {
		// With the adapter off, MainActivity asks to enable Bluetooth and starts the service only
		// after RESULT_OK.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		main = Robolectric.setupActivity(MainActivity.class);
		((Switch) main.findViewById(R.id.swService)).setChecked(true);
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(BluetoothInterfaceService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withNoBluetoothDeviceChosenAToastSaysSo() {
		// No address is stored, so the service fails and MainActivity shows the message as a
		// toast.
		switchOn(BluetoothInterfaceService.class);
		ShadowLooper.idleMainLooper();
		assertEquals("No Bluetooth device chosen: pick one in Settings", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usbFramesAndCommandsGoThroughTheArduinosEndpoints() throws Exception {
		app.getSharedPreferences("app_settings", 0).edit().putBoolean("rb_connectTypeUsb", true).commit();
		final byte[] frame = "271360064,0,0,0,0,0,0,36;".getBytes();
		UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		// A bulk IN endpoint (address 0x81, the high bit meaning IN) whose packet size equals the
		// frame, so one read holds the whole frame, and a bulk OUT endpoint at 0x02.
		data.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, frame.length, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] { data });
		UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		// by its name, the keyboard comes before the Arduino in the device list
		shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x2341, configuration), true);
		// Only the first device has the Arduino vendor id 0x2341, so it is the one the service
		// must pick.
		shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/006", 0x046d), true);

		ServiceController<USBInterfaceService> service = switchOn(USBInterfaceService.class);
		assertTrue(ShadowToast.showedToast("Arduino Uno R3 found"));
		final UsbDeviceConnection connection = ReflectionHelpers.getField(service.get(), "connection");
		// writeIncomingData throws until the reader has queued its request, so the write is
		// retried until the reader is waiting.
		until(() -> {
			try {
				shadowOf(connection).writeIncomingData(frame);
				return true;
			} catch (IllegalStateException notReadingYet) {
				return false;
			}
		});
		// Gear byte 36 shows as "2", as in the gear table of ActionsLogicTest.
		until(() -> "2".equals(text(R.id.tv_gear)));

		main.findViewById(R.id.toggle_door).performClick();
		ShadowLooper.idleMainLooper();
		byte[] sent = new byte[Messages.DOOR_UNLOCK_ALL.length()];
		shadowOf(connection).readOutgoingData(sent);
		assertEquals(Messages.DOOR_UNLOCK_ALL, new String(sent));
		service.destroy();
	}

	private static UsbDevice usbDevice(String name, int vendorId, UsbConfiguration... configurations) {
		// Builds a device with the given name, vendor and configurations; the serial reader stub
		// answers "1" for any package.
		return new UsbDevice.Builder(name, vendorId, 0x0043, 2, 0, 0, "maker", "product", "1.0", configurations, "1",
				false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
	}

	/** Starts MainActivity, turns its service switch on, and runs the service it started. */
	private <T extends Service> ServiceController<T> switchOn(Class<T> serviceClass) {
		main = Robolectric.setupActivity(MainActivity.class);
		((Switch) main.findViewById(R.id.swService)).setChecked(true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(serviceClass.getName(), started.getComponent().getClassName());
		// Runs onStartCommand once, with flags 0, start id 1 and the intent MainActivity sent.
		return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String read(InputStream in) throws Exception {
		// Reads only what available() reports has been written so far; nothing waits for more.
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		return new String(bytes);
	}

	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times every 10 ms, about 5 seconds, idling the main looper each time so
		// posted frames and broadcasts are handled, then asserts once more so that a timeout
		// fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
