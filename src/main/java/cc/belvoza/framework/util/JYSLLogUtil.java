/*
 * Thin wrappers over android.util.Log that use the shared JYSLSDK tag unless the two-argument d is
 * given its own.
 */
package cc.belvoza.framework.util;

import android.util.Log;

/**
 * SDK 日志，统一使用一个 TAG
 */
public class JYSLLogUtil {

    private static final String TAG = "JYSLSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
