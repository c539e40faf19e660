/*
 * Reads the display size in pixels and the orientation from the context's resources; the sizes
 * follow the current orientation, so width and height swap on rotation.
 */
package com.selmetra.pdcalibrate.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕尺寸 (px) 与方向
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscaple(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
