package com.dorsaza.codec;

public class Hex {

	/**
	 * Lower-case hex, two characters a byte; e.g. {0x0a, (byte) 0xff} gives "0aff".
	 */
	public static String encodeToString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
