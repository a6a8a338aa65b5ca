/*
 * Converts dp to pixels by screen density, rounded: 10 dp at 1.5 gives 15.
 */
package cc.belvoza.framework.util;

import android.content.Context;

public class CommonUtils {

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
