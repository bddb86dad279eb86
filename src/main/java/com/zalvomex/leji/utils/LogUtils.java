package com.zalvomex.leji.utils;

import android.util.Log;

/**
 * Log信息输出类
 */
public class LogUtils {
	/**
	 * Log移植
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		// Every method here logs only when ConstantUtils.ISDEBUG is true. Otherwise the message is
		// dropped.
		if (ConstantUtils.ISDEBUG) {
			Log.d(tag, msg);
		}
	}
	/**
	 * Log移植
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (ConstantUtils.ISDEBUG) {
			Log.e(tag, msg);
		}
	}
	/**
	 * Log移植
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (ConstantUtils.ISDEBUG) {
			Log.w(tag, msg);
		}
	}
}
