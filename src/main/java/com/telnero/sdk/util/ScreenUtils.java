/*
 * Reports the display's full pixel size, system bars included, by reading the real metrics of the
 * default display from the window manager.
 */
package com.telnero.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸，包含虚拟导航栏
 */
public class ScreenUtils {

    /**
     * Fresh metrics are read on each call, so the values follow the current rotation.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getHasVirtualWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getHasVirtualHight(Context context) {
        return getRealMetrics(context).heightPixels;
    }
}
