package com.dorsaza.util;

import android.util.Log;

/**
 * Log shortcuts; a message given with arguments is a String.format pattern.
 */
public class L {
	public static void d(String tag, String msg, Object... args) {
		Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
	}

	public static void i(String tag, String msg, Object... args) {
		Log.i(tag, args.length == 0 ? msg : String.format(msg, args));
	}
}
