/*
 * Finds an attached USB device, selects an interface with class 0xff, subclass 0x01 and protocol
 * 0x02 plus its bulk endpoints, opens it once the user grants permission, and moves raw bytes over
 * those endpoints. Calls go in order: init() or init(vid, pid) fills device, uInterface and
 * endpoint; open() gets permission, opens conn and claims the interface; write() and read() do
 * bulk transfers; close() releases conn and clears the rest. Each step reads the fields the
 * earlier one left, so skipping one makes open() return USB_NO_DEVICE or read and write return
 * false.
 */
package com.dorsaza.ebp.communication;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MUsbManager {
	private final String TAG = MUsbManager.class.getName();

	private Context context = null;
	private UsbManager manager = null;
	private UsbDevice device = null;
	private UsbInterface uInterface = null;
	private EndPoint endpoint = null;
	private UsbDeviceConnection conn = null;

	private ReceiverEvent receiverEvent = null;

	/**
	 * Result codes of open(); only SUCESSED is positive, and the failure reasons are negative.
	 */
	public static final int SUCESSED = 1;
	public static final int FAILED = 0;
	public static final int USB_NO_PERMISSION = -1;
	public static final int USB_OPEN_FAILED = -2;
	public static final int USB_DEVICE_OCCUPY = -3;
	public static final int USB_NO_DEVICE = -4;

	private final static String USB_SUPPORTED = "android.hardware.usb.host";
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	public UsbDevice getUsbDevice() {
		return this.device;
	}

	public UsbManager getManager() {
		return this.manager;
	}

	/**
	 * Pairs the bulk IN and OUT endpoints of the chosen interface; either stays null if the
	 * interface lacks it, which read and write check.
	 */
	private class EndPoint {
		private UsbEndpoint inEndpoint = null;
		private UsbEndpoint outEndpoint = null;

		public EndPoint() {
		}

		public EndPoint(UsbEndpoint in, UsbEndpoint out) {
			this.inEndpoint = in;
			this.outEndpoint = out;
		}

		public UsbEndpoint getIn() {
			return inEndpoint;
		}

		public void setIn(UsbEndpoint in) {
			this.inEndpoint = in;
		}

		public UsbEndpoint getOut() {
			return outEndpoint;
		}

		public void setOut(UsbEndpoint out) {
			this.outEndpoint = out;
		}

	}

	public MUsbManager(Context context) {
		initStructure(context);
	}

	public MUsbManager(Context context, ReceiverEvent rec) {
		initStructure(context);
		this.receiverEvent = rec;
	}

	private void initStructure(Context context) {
		this.context = context;
		manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
	}

	@SuppressLint("InlinedApi")
	private void registerUsbBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		context.registerReceiver(usbStateReceiver, filter);
	}

	private final BroadcastReceiver usbStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(UsbManager.ACTION_USB_ACCESSORY_DETACHED)) {
				conn.close();
			}
		}
	};

	@SuppressLint("InlinedApi")
	public UsbDevice getDevice(Intent intent) {
		return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	}

	/**
	 * Returns the first listed device whose vendor id equals vid and product id equals pid; null
	 * when nothing is attached or nothing matches.
	 */
	private UsbDevice getDevice(int vid, int pid) {
		UsbDevice rDevice = null;
		HashMap<String, UsbDevice> usbDevices = manager.getDeviceList();
		if (usbDevices.isEmpty()) {
			return null;
		} else {
			Iterator<Map.Entry<String, UsbDevice>> iterator = usbDevices.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, UsbDevice> entry = iterator.next();

				UsbDevice device = entry.getValue();
				if (device.getProductId() == pid && device.getVendorId() == vid) {
					rDevice = device;
					break;
				}
			}
		}

		return rDevice;
	}

	private UsbDevice getDevice() {
		UsbDevice rDevice = null;

		HashMap<String, UsbDevice> usbDevices = manager.getDeviceList();
		if (usbDevices.isEmpty()) {
			rDevice = null;
		} else {
			Iterator<Map.Entry<String, UsbDevice>> iterator = usbDevices.entrySet().iterator();

			// take the first attached device
			while (iterator.hasNext()) {
				Map.Entry<String, UsbDevice> entry = iterator.next();
				// getDeviceList() is a HashMap, so with several devices attached which one comes
				// first is not fixed.
				rDevice = entry.getValue();
				break;
			}
		}

		return rDevice;
	}

	/**
	 * Returns the first interface, by index, whose class is 0xff (vendor-specific in the USB
	 * standard), subclass 0x01 and protocol 0x02; null if none matches, which makes init fail.
	 */
	private UsbInterface getUsbInterface(UsbDevice device) {
		UsbInterface rInterface = null;

		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			if (intf.getInterfaceClass() == 0xff && intf.getInterfaceSubclass() == 0x01
					&& intf.getInterfaceProtocol() == 0x02) {
				rInterface = intf;
				break;
			}
		}

		return rInterface;
	}

	/**
	 * Keeps only bulk endpoints, sorted by direction; other endpoint types are ignored, and a
	 * later bulk endpoint of the same direction overwrites an earlier one.
	 */
	private EndPoint getEndpoint(UsbInterface uInterface) {
		EndPoint endpoint = new EndPoint();
		int count = uInterface.getEndpointCount();

		for (int i = 0; i < count; i++) {
			UsbEndpoint ep = uInterface.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
					endpoint.setIn(ep);
				} else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
					endpoint.setOut(ep);
				}
			}
		}

		return endpoint;
	}

	private boolean hasPemission(UsbDevice device) {
		return manager.hasPermission(device);
	}

	/**
	 * The system answers with a broadcast carrying ACTION_USB_PERMISSION, which open() catches
	 * through usbPermissionAnswerReceiver.
	 */
	private void requestPemission(UsbDevice device) {
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_USB_PERMISSION), 0);
		manager.requestPermission(device, mPermissionIntent);
	}

	public void getDeviceState() {
	}

	public boolean isUsbSupported() {
		return context.getPackageManager().hasSystemFeature(USB_SUPPORTED);
	}

	/**
	 * Succeeds when a device is attached and has the matching interface; false otherwise.
	 */
	public boolean init() {
		boolean success = false;

		device = getDevice();
		if (device == null) {
			success = false;
		} else {
			// device stays set even if no interface matches, which is why open() also checks
			// uInterface.
			uInterface = getUsbInterface(device);
			// a device without the matching interface is not ours
			success = uInterface != null;
			endpoint = success ? getEndpoint(uInterface) : null;
		}

		return success;
	}

	public boolean init(int vid, int pid) {
		boolean success = false;

		device = getDevice(vid, pid);
		if (device == null) {
			success = false;
		} else {
			uInterface = getUsbInterface(device);
			success = uInterface != null;
			endpoint = success ? getEndpoint(uInterface) : null;
		}

		return success;
	}

	/**
	 * Must follow a successful init(); blocks the calling thread until the user grants or denies
	 * the permission, or the thread is interrupted, so never call it on the main thread.
	 */
	public int open() {
		int result = SUCESSED;

		if (uInterface == null || device == null) {
			Log.d(TAG, "you have not find usb device.");
			result = USB_NO_DEVICE;
		} else {
			if (!hasPemission(device)) {
				// Cleared first so a denial left from an earlier request cannot end this wait at
				// once.
				permissionDenied = false;
				// Registered before the request is sent so a quick answer cannot arrive unheard.
				context.registerReceiver(usbPermissionAnswerReceiver, new IntentFilter(ACTION_USB_PERMISSION));
				requestPemission(device);
				// block until the user grants or denies the permission
				while (true) {
					// Checks every 50 ms; ends on a grant seen by the UsbManager or a denial
					// reported by the receiver.
					if (hasPemission(device) || permissionDenied) {
						break;
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// cancelled: stop waiting and keep the interrupt for the caller
						Thread.currentThread().interrupt();
						break;
					}
				}
				context.unregisterReceiver(usbPermissionAnswerReceiver);
				// The wait can also end by denial or interruption, so permission is checked again
				// before opening.
				if (!hasPemission(device)) {
					return USB_NO_PERMISSION;
				}
				conn = manager.openDevice(device);
			} else {
				conn = manager.openDevice(device);
			}

			if (conn == null) {
				result = USB_OPEN_FAILED;
			} else {
				// force true lets Android detach a kernel driver holding the interface; failure to
				// claim is reported as USB_DEVICE_OCCUPY.
				if (!conn.claimInterface(uInterface, true)) {
					Log.d(TAG, "Unable to open a connection channel.");
					conn.close();
					result = USB_DEVICE_OCCUPY;
				} else {
					Log.d(TAG, "open connection channel.");
				}
			}
		}

		return result;
	}

	/**
	 * volatile because the receiver writes it on the main thread while open() reads it in its
	 * polling loop on another thread.
	 */
	private volatile boolean permissionDenied = false;

	/**
	 * Records the user's answer to the permission request that open() waits on.
	 */
	private final BroadcastReceiver usbPermissionAnswerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing EXTRA_PERMISSION_GRANTED reads as false, so it counts as a denial and ends
			// open()'s wait.
			permissionDenied = !intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
		}
	};

	private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_USB_PERMISSION)) {
				if (manager.hasPermission(device)) {
					conn = manager.openDevice(device);
					if (conn != null) {
						if (!conn.claimInterface(uInterface, true)) {
							Log.d(TAG, "Unable to open a connection channel.");
							conn.close();
						} else {
							Log.d(TAG, "open connection channel.");
							context.unregisterReceiver(usbPermissionReceiver);
						}
					}
				}
			}
		}
	};

	/**
	 * Does nothing unless conn is set; afterwards device, interface and endpoints are gone too, so
	 * init() must run again before open().
	 */
	public void close() {
		if (conn != null) {
			conn.close();
			device = null;
			uInterface = null;
			endpoint = null;
			conn = null;
		}
	}

	public boolean write(byte[] buffer, int timeout) {
		boolean success = false;
		if (conn != null && endpoint != null && endpoint.outEndpoint != null) {
			// bulkTransfer returns the byte count or a negative value on error, so a short but
			// non-negative count still counts as success.
			if (conn.bulkTransfer(endpoint.outEndpoint, buffer, buffer.length, timeout) < 0) {
				Log.d(TAG, "Write failed!");
				success = false;
			} else {
				success = true;
			}
		}
		return success;
	}

	/**
	 * Fills buffer from index 0 from the bulk IN endpoint within timeout milliseconds; the
	 * received byte count is not returned, so bytes past it keep their old contents.
	 */
	public boolean read(byte[] buffer, int timeout) {
		boolean success = false;
		if (conn != null && endpoint != null && endpoint.inEndpoint != null) {
			if (conn.bulkTransfer(endpoint.inEndpoint, buffer, buffer.length, timeout) < 0) {
				Log.d(TAG, "Read failed!");
				success = false;
			} else {
				success = true;
			}
		}
		return success;
	}

}
