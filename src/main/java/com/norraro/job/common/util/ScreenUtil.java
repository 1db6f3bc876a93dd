/*
 * Reports the width and height in pixels from the display metrics of the context's resources, read
 * afresh on each call.
 */
package com.norraro.job.common.util;

import android.content.Context;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
