/*
 * Converts dp to whole pixels using the screen density.
 */
package com.ixralin.obbetia.nankin.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DisplayUtil {

    public static int Dip2Px(Context context, int dip) {
        return Dip2Px(context, (float) dip);
    }

    public static int Dip2Px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive sizes to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dip * density + 0.5f);
    }
}
