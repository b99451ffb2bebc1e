/*
 * Models one protocol frame, HEAD, LEN, CONTROL, DATA, CHECKSUM, REAR, where LEN counts the bytes
 * from itself through the checksum, i.e. data length plus 3. validateFrame parses raw bytes into a
 * Frame, and toByteArray rebuilds the wire form with a freshly computed checksum, which toString
 * prints in hex.
 */
package com.dorsaza.ebp.communication;

/**
 * Frame layout: HEAD(0xAA) | LEN | CONTROL | DATA... | CHECKSUM | REAR(0x55)
 */
public class Frame {
	//	FRAME字段
	private static final byte FRAME_HEAD = (byte) 0xAA;
	private static final byte FRAME_REAR = (byte) 0x55;

	//	控制字
	public static final class Control{
		public static final byte HIGH_REQUEST_READ = 0x00;
		public static final byte HIGH_RESULT_FAILURE = 0x01;
		public static final byte HIGH_RESULT_SUCCESS = 0x02;
		public static final byte HIGH_REQUEST_WRITE = 0x03;
		
		public static final byte TEST_DATA = (byte)0x86;
		public static final byte ID_DATA = (byte)0x81;
		
		public static final byte LOW_ID = 1;
		public static final byte LOW_VERSION = 2;
		public static final byte LOW_FREQUENCY = 3;
		public static final byte LOW_MEASURE = 4;
		public static final byte LOW_STAT = 5;
		public static final byte LOW_STOP = 7;
		public static final byte LOW_SECURITY_CODE = 8;
		public static final byte LOW_AUTH = 9;
		public static final byte LOW_AUTH_CONFIRM = 10;
		public static final byte LOW_DESTROY = 63;
	}
	//frame变量声明
	
	//	length = 3 + data.length
	private byte length;
	//	0x00 =reading, 0x03 =writing &1,&2=receiving
	private byte controlword;
	// data.length = length - 3
	private byte[] data;

	public byte getLength() {
		return length;
	}

	public byte getControlword() {
		return controlword;
	}

	public byte[] getData() {
		// Returns a copy, so callers cannot alter the payload through it; the constructor,
		// however, keeps the caller's array as given.
		return (data == null)?null:data.clone();
	}

	public Frame(byte controlword, byte[] data) {
		length = (data == null)?(byte)3 : (byte)(data.length + 3);
		this.controlword = controlword;
		this.data = data;
	}

	public static Frame validateFrame(byte[] toValidate) {
		Frame frame = null;
		if (null == toValidate) {
			return null;
		}
		if (toValidate.length < 5) {
			return null;
		}
		
		if (FRAME_HEAD != toValidate[0]) {
			return null;
		}
		// The array must hold LEN + 2 bytes: the rear sits at index LEN + 1 and the checksum at
		// index LEN, the XOR of indexes 1 to LEN - 1; bytes past that are ignored.
		if (toValidate.length < (toValidate[1]&0x000000ff) + 2) {
			return null;
		}

		if (FRAME_REAR != toValidate[(toValidate[1]&0x000000ff)+1]) {
			return null;
		}

		byte validate = toValidate[1];
		for (int n = 2; n < toValidate[1]; n++) {
			validate ^= toValidate[n];
		}
		if (validate != toValidate[(toValidate[1]&0x000000ff)]) {
			return null;
		}

		byte ctlwd = toValidate[2];
		// A LEN of 3 means no payload, so data stays null.
		if((toValidate[1]&0x000000ff) > 3) {
			byte[] data = new byte[(toValidate[1]&0x000000ff) - 3];
			System.arraycopy(toValidate, 3, data, 0, (toValidate[1]&0x000000ff) - 3);
			frame = new Frame(ctlwd, data);
		}
		else {
			frame = new Frame(ctlwd, null);
		}

		return frame;

	}
	//变更成byte形式
	public byte[] toByteArray() {
		// For control 0x00 and data {0x01}: length 4, checksum 04^00^01 = 05, giving AA 04 00 01
		// 05 55.
		byte validate = (byte) (length ^ controlword);
		byte[] result = new byte[length+2];
		result[0] = FRAME_HEAD;
		result[1] = length;
		result[2] = controlword;

		if(data != null) {
			for(int n = 3; n < length; n++) {
				result[n] = data[n-3];
				validate ^= result[n];
			}
		}
		validate %= 256;
		result[length] = validate;
		result[length+1] = FRAME_REAR;
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		byte[] data = toByteArray();
		for (int n = 0; n < data.length; n++) {
			sb.append(String.format("0x%02x ", data[n]));
		}
		return sb.toString();
	}

}
