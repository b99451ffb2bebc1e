package com.dorsaza.ebp.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.TextView;

import com.dorsaza.cuff.Cuff;
import com.dorsaza.cuff.ShadowCuffConnection;
import com.dorsaza.ebp.communication.CumulativeProtocolDecoder;
import com.dorsaza.ebp.communication.Frame;
import com.dorsaza.ebp.communication.StateMachine;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuffLinkTest {
	private ActivityController<MainActivity> app;

	private MainActivity start() {
		ShadowCuffConnection.paced = false;
		app = Robolectric.buildActivity(MainActivity.class).setup();
		return app.get();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@After
	public void destroy() {
		if (app != null) {
			app.destroy();
		}
	}

	@Test
	public void measuresThePersonShowsAndSavesOneRecord() throws Exception {
		Cuff.plugIn(122, 78, 66, 140, 60);
		MainActivity a = start();
		assertTrue(Cuff.idleUntil(() -> a.db.getRecords(0, 9).getCount() > 0, 60000));
		Cursor r = a.db.getRecords(0, 9);
		assertEquals(1, r.getCount());
		r.moveToFirst();
		assertEquals(122, r.getInt(3), 5);
		assertEquals(78, r.getInt(4), 5);
		assertEquals(66, r.getInt(5), 3);
		assertEquals(r.getInt(3) + "/" + r.getInt(4) + "/" + r.getInt(5), text(a, R.id.left_digit) + "/"
				+ text(a, R.id.center_digit) + "/" + text(a, R.id.right_digit));
	}

	@Test
	public void noCuffToastsNoDeviceUntilOneIsAttached() throws Exception {
		MainActivity a = start();
		Cuff.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals(a.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
		Cuff.plugIn(122, 78, 66, 140, 60);
		a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		assertTrue(Cuff.idleUntil(() -> text(a, R.id.tv_show).equals("open-4"), 10000));
	}

	@Test
	public void aDeviceWithoutTheCuffsInterfaceIsNoDevice() throws Exception {
		UsbConfiguration config = new UsbConfiguration(1, "other", 0x80, 50);
		config.setInterfaces(new Parcelable[] { new UsbInterface(0, 0, "hid", 0x03, 0, 0) });
		UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x8967, 0x0201, 0, 0, 0, "other",
				"other", "1.0", new UsbConfiguration[] { config }, "2", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "2";
					}
				});
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(other, true);
		MainActivity a = start();
		Cuff.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals(a.getString(R.string.no_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDeniedPermissionToastsNoConnection() throws Exception {
		UsbDevice cuff = Cuff.plugIn(122, 78, 66, 140, 60);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).revokePermission(cuff,
				RuntimeEnvironment.getApplication().getPackageName());
		MainActivity a = start();
		Intent denied = new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, cuff)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
		// the user's answer, given once the request is up
		assertTrue(Cuff.idleUntil(() -> {
			a.sendBroadcast(denied);
			return a.getString(R.string.no_connect).equals(ShadowToast.getTextOfLatestToast());
		}, 5000));
	}

	@Test
	public void aFrameSplitAcrossTwoReadsIsDecodedWhole() {
		byte[] frame = new Frame((byte) 0x86, new byte[] { 1, 2, 3, 4, 5, 6 }).toByteArray();
		CumulativeProtocolDecoder decoder = new CumulativeProtocolDecoder();
		assertEquals(0, decoder.put(Arrays.copyOf(frame, 5)).size());
		List<Frame> frames = decoder.put(Arrays.copyOfRange(frame, 5, frame.length));
		assertEquals(1, frames.size());
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, frames.get(0).getData());
	}

	@Test
	public void detachingTheCuffGoesBackToNoDevice() throws Exception {
		Cuff.plugIn(122, 78, 66, 140, 60);
		MainActivity a = start();
		// the init thread shows "open-4" once the cuff streams
		assertTrue(Cuff.idleUntil(() -> text(a, R.id.tv_show).equals("open-4"), 10000));
		Cuff.unplug();
		assertTrue(Cuff.idleUntil(() -> StateMachine.getInstance().getCurrentState() == StateMachine.STATE_DEVICE_NOT_INSERT, 5000));
	}
}
