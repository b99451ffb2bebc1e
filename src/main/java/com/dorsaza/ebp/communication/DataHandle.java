/*
 * Wraps the shared Core measurement engine and the protocol checks behind static calls: it
 * validates auth replies, recovers an 8-byte value through AESCrypt, turns pressure frames into
 * calibrated values fed to Core, and reads results back. Core is captured only by the constructor,
 * so one DataHandle must be created before any static method that uses core.
 */
package com.dorsaza.ebp.communication;

import com.dorsaza.codec.AESCrypt;
import com.dorsaza.codec.Hex;
import com.dorsaza.ebp.config.BDataConfig;
import com.dorsaza.mobicufftest.core.Core;
import com.dorsaza.util.L;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

public class DataHandle {
	private static final String TAG = "DataHandle";
	private static Core core = null;
	private final static byte[] KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	private final static byte[] INIT_VECTOR = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	public DataHandle(){
		core = Core.getInstance();
	}

	public Core getCore(){
		return core;
	}

	public static String getId(byte[] data){
		return ProtocolUtil.validateReadID(data);
	}

	public static byte[] getAuth(byte[] data){
		// check and read
		byte[] rData = null;
		// Only a SUCCESS result yields the payload; FAILURE and any other outcome return null.
		ProtocolUtil.ProtocolValidResult<byte[]> result = ProtocolUtil.validAuth(data, 0, data.length);
		switch (result.result) {
			case SUCCESS:
				L.d(TAG, "*****************auth data:" + Hex.encodeToString(result.data));
				rData = result.data;
				break;
			case FAILURE:
				L.d(TAG, "*****************auth failure");
				break;
			default:
				break;
		}
		return rData;

	}

	public static boolean getAuthConfirm(byte[] data){
		// check and read
		boolean rData = false;
		ProtocolUtil.ProtocolValidResult<byte[]> result = ProtocolUtil.validAuthConfirm(data, 0, data.length);
		switch (result.result) {
			case SUCCESS:
				rData = true;
				break;
			case FAILURE:
				break;
			default:
				break;
		}
		return rData;

	}
	/**
	 * Passes the given bytes to AESCrypt.decrypt with KEY and INIT_VECTOR and keeps the first 8
	 * result bytes; a GeneralSecurityException is printed and gives null.
	 */
	public static byte[] getSecretKeySpec(byte[] key){
		SecretKeySpec secretKeySpec=new SecretKeySpec(KEY, "AES");
		byte[] plain = null,data = null;
		try {
			plain = AESCrypt.decrypt(secretKeySpec, INIT_VECTOR, key);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		if(plain!=null)
		data = Arrays.copyOfRange(plain, 0, 8);
		return data;
	}

	public static double putDataIntoCore(Frame frame){
		double rData = -1;
		if (frame != null) {
			byte[] data = frame.getData();
			// two little-endian 16-bit values: fractional part (x100), integer part
			double[] lData = {(data[0] & 0x00FF) | ((data[1] & 0x00FF) << 8), (data[2] & 0x00FF) | ((data[3] & 0x00FF) << 8)};
			rData = lData[1];
			rData += lData[0]/100.0;
		}
		//turn voltage to pressure
		double b1 = Float.valueOf(BDataConfig.bDing[1]);
		double b0 = Float.valueOf(BDataConfig.bDing[0]);
		rData = b1*rData + b0;
		core.putData(rData);
		return rData;
	}

	public static int[] getMeasureData(){
		return new int[]{core.getSysbp(),core.getDiabp(),core.getHr()};
	}

	public static double getGraphData(){
		return core.getOscilDisplay();
	}

	public static int getState(){
		return core.getState();
	}

	public static void resetData(){
		core.reset();
	}

    public String printData(byte[] data, byte[] oData){
        return "";
    }
}
