/*
 * A stand-in for the cuff device, written for this project (not a defect): plugs the simulated
 * USB cuff into Robolectric's USB manager, pulls it out again, and idles the main looper while
 * the app's threads talk to it.
 */
package com.dorsaza.cuff;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

public final class Cuff {
	/** The simulated person and user behind the cuff plugged in last, and its open connection. */
	static volatile CuffSimulator person;
	static volatile ShadowCuffConnection connection;
	private static UsbDevice device;

	private Cuff() {
	}

	/**
	 * Plugs the cuff in with permission, as Android grants it when the attach intent starts the
	 * app: a person with these pressures and pulse rate, a user who pumps to pumpTo and releases
	 * the valve at releaseAt.
	 */
	public static UsbDevice plugIn(int sys, int dia, int pulseRate, double pumpTo, double releaseAt) {
		person = new CuffSimulator(sys, dia, pulseRate);
		person.pumpTo = pumpTo;
		person.releaseAt = releaseAt;
		UsbInterface intf = new UsbInterface(0, 0, "cuff", 0xff, 0x01, 0x02);
		intf.setEndpoints(new Parcelable[] {
				new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "cuff", 0x80, 50);
		config.setInterfaces(new Parcelable[] { intf });
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x8967, 0x0201, 0, 0, 0, "stand-in",
				"cuff", "1.0", new UsbConfiguration[] { config }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		shadowOf(manager()).addOrUpdateUsbDevice(device, true);
		return device;
	}

	/**
	 * Pulls the cuff out: it leaves the device list, its transfers fail, and a moment later
	 * Android broadcasts USB_DEVICE_DETACHED.
	 */
	public static void unplug() throws InterruptedException {
		shadowOf(manager()).removeUsbDevice(device);
		if (connection != null) {
			connection.close();
		}
		Thread.sleep(50);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
				.putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	/** Idles the main looper until done holds or ms have passed; returns done. */
	public static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	private static UsbManager manager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
	}
}
