/*
 * Logs under one tag; debug and info print only when enabled is set, and error always prints.
 */
package com.tencent.msdk.dns;

import android.util.Log;

class DnsLog {
	private static final String TAG = "MSDKDns";

	static boolean enabled = false;

	static void debug(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	static void info(String msg) {
		if (enabled) {
			Log.i(TAG, msg);
		}
	}

	static void error(String msg) {
		Log.e(TAG, msg);
	}
}
