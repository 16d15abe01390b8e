/*
 * Finds the Arduino, opens it, sets up its serial line with two control transfers and starts a
 * thread that reads bulk IN packets into InterfaceService. write sends commands on the main thread
 * with a blocking bulk transfer. connection and the endpoints are set on the main thread before
 * startLink starts the reader, and Thread.start makes them visible to that thread.
 */
package com.galrevex.insignia;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

/**
 * The car link over USB: the Arduino's CDC-ACM serial port, set to 115200 baud 8N1 with DTR and
 * RTS on. It writes each "primavera.arduino.intent.action.SEND_DATA" broadcast's bytes to the
 * bulk OUT endpoint and reads frames from the bulk IN endpoint.
 */
public class USBInterfaceService extends InterfaceService {
	private static final int ARDUINO_USB_VENDOR_ID = 0x2341;
	private static final int TIMEOUT = 1000;

	private UsbDeviceConnection connection;
	private UsbEndpoint in;
	private UsbEndpoint out;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (running) {
			return START_STICKY;
		}
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		// MainActivity.findDevice() asked for permission with this service as the answer.
		UsbDevice device = intent == null ? null : (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		// A device in the intent wins; otherwise the first listed device with the Arduino vendor
		// id is taken, in the map's iteration order.
		for (UsbDevice listed : usbManager.getDeviceList().values()) {
			if (device == null && listed.getVendorId() == ARDUINO_USB_VENDOR_ID) {
				device = listed;
			}
		}
		if (device == null) {
			fail(getString(R.string.no_device_found));
		} else if (usbManager.hasPermission(device)) {
			open(usbManager, device);
		}
		return START_STICKY;
	}

	private void open(UsbManager usbManager, UsbDevice device) {
		connection = usbManager.openDevice(device);
		if (connection == null) {
			fail(CONNECTION_FAILED);
			return;
		}
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface usbInterface = device.getInterface(i);
			// Passing true claims the interface even when a kernel driver holds it. Every
			// interface is claimed, and the last bulk IN and last bulk OUT endpoints found are the
			// ones used.
			connection.claimInterface(usbInterface, true);
			for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
						in = endpoint;
					} else {
						out = endpoint;
					}
				}
			}
		}
		if (in == null || out == null) {
			fail(CONNECTION_FAILED);
			return;
		}
		// SET_LINE_CODING: 115200 baud (little endian), 1 stop bit, no parity, 8 data bits
		connection.controlTransfer(0x21, 0x20, 0, 0, new byte[] { 0x00, (byte) 0xC2, 0x01, 0x00, 0, 0, 8 }, 7, TIMEOUT);
		// SET_CONTROL_LINE_STATE: DTR and RTS on
		connection.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, TIMEOUT);
		startLink(new Runnable() {
			public void run() {
				read();
			}
		});
	}

	private void read() {
		UsbRequest request = new UsbRequest();
		request.initialize(connection, in);
		// One max-size packet per request; a frame split across packets is joined again by
		// InterfaceService.
		ByteBuffer buffer = ByteBuffer.allocate(in.getMaxPacketSize());
		// requestWait blocks until a queued request completes. The loop ends when running is
		// cleared, queueing fails, or the wait returns anything other than this request.
		while (running && request.queue(buffer, buffer.capacity()) && connection.requestWait() == request) {
			received(new String(buffer.array(), 0, buffer.position()));
			// received takes position as the packet's byte count, so clear resets it to 0 before
			// the next queue.
			buffer.clear();
		}
		request.close();
		if (running) {
			fail(LINK_LOST);
		}
	}

	@Override
	protected String sendAction() {
		return "primavera.arduino.intent.action.SEND_DATA";
	}

	@Override
	protected void write(Intent intent) {
		byte[] data = intent.getByteArrayExtra("primavera.arduino.intent.extra.DATA");
		if (out != null && data != null) {
			// Blocks the caller for up to TIMEOUT milliseconds. out is non-null only after open
			// has succeeded, so connection is set too.
			connection.bulkTransfer(out, data, data.length, TIMEOUT);
		}
	}

	@Override
	protected void close() {
		if (connection != null) {
			connection.close();
		}
	}
}
