/*
 * Reads and writes single string values in a named SharedPreferences file through one shared
 * instance; callers pass context, mode, file and key on each call.
 */
package cc.belvoza.framework.util;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class SharePreferencesHelper {

    private static final SharePreferencesHelper instance = new SharePreferencesHelper();

    public static SharePreferencesHelper getInstance() {
        return instance;
    }

    public String getCommonPreferences(Context context, int mode, String file, String key, String defValue) {
        return context.getSharedPreferences(file, mode).getString(key, defValue);
    }

    public void setCommonPreferences(Context context, int mode, String file, String key, String value) {
        // apply saves in the background; reads in the same process already see the new value.
        context.getSharedPreferences(file, mode).edit().putString(key, value).apply();
    }
}
