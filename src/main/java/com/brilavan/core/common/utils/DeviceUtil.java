/*
 * Reads the display width and height in pixels from the resources' DisplayMetrics and returns them
 * as a Size, using the system resources when no context is given.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /**
     * Display size in px; a null context falls back to the system resources.
     */
    public static Size getDisplaySize(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
