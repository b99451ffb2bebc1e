/*
 * A stand-in for the cuff device, written for this project (not a defect): a shadow of
 * UsbDeviceConnection that acts as the cuff. It parses each command frame written OUT and answers
 * on the next IN transfer, which blocks until that answer or the next sample is due.
 */
package com.dorsaza.cuff;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.dorsaza.ebp.communication.Frame;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowCuffConnection {
	/** The cuff's id, and its AES key, which is also the IV (16 zero bytes). */
	private static final byte[] ID = { 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc };
	private static final byte[] KEY = new byte[16];
	private static final long SAMPLE_NANOS = 20_000_000L;

	/** True: samples come at 50 a second; false: each as soon as it is read. */
	public static volatile boolean paced = true;

	private final CuffSimulator person = Cuff.person;
	private byte[] answer, challenge;
	private boolean streaming, closed;
	private long due;

	public ShadowCuffConnection() {
		Cuff.connection = this;
	}

	/**
	 * Always true, unlike Android, which returns false when the claim fails.
	 */
	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return true;
	}

	@Implementation
	protected synchronized void close() {
		closed = true;
		notifyAll();
	}

	/**
	 * Timeout is ignored: an IN transfer waits for an answer, a sample or close, unlike Android,
	 * which returns negative after timeout ms.
	 */
	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			return command(Frame.validateFrame(Arrays.copyOf(buffer, length)), length);
		}
		try {
			byte[] in = next();
			if (in == null) {
				return -1;
			}
			System.arraycopy(in, 0, buffer, 0, Math.min(length, in.length));
			return Math.min(length, in.length);
		} catch (InterruptedException e) {
			return -1;
		}
	}

	private synchronized int command(Frame frame, int length) {
		if (closed || frame == null) {
			return -1;
		}
		switch (frame.getControlword()) {
		case 0x01: // read id
			answer = new Frame((byte) 0x81, ID).toByteArray();
			break;
		case 0x09: // auth: a random challenge, encrypted
			challenge = new byte[8];
			new Random().nextBytes(challenge);
			answer = new Frame((byte) 0x89, encrypt(challenge)).toByteArray();
			break;
		case 0x0a: // auth confirm: the app sends the challenge it decrypted
			boolean match = challenge != null && Arrays.equals(frame.getData(), challenge);
			answer = new Frame(match ? (byte) 0x8a : (byte) 0x4a, null).toByteArray();
			break;
		case 0x04: // read data
			streaming = true;
			due = System.nanoTime();
			break;
		default:
			break;
		}
		notifyAll();
		return length;
	}

	/** The next IN transfer's bytes, or null once closed. */
	private synchronized byte[] next() throws InterruptedException {
		while (!closed && answer == null && (!streaming || paced && System.nanoTime() < due)) {
			wait(streaming ? Math.max(1, (due - System.nanoTime()) / 1_000_000) : 0);
		}
		if (closed) {
			return null;
		}
		byte[] in = answer;
		answer = null;
		if (in == null) {
			in = person.nextFrame().toByteArray();
			due += SAMPLE_NANOS;
		}
		return in;
	}

	private static byte[] encrypt(byte[] plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
			return cipher.doFinal(plain);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
