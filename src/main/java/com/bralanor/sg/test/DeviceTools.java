package com.bralanor.sg.test;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceTools
{
    /**
     * One line: manufacturer, model, Android release and API level, then the screen's size in pixels.
     */
    public static String getDesc(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height come from the current display metrics, so they swap when the screen
        // rotates.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), " + dm.widthPixels + "x" + dm.heightPixels;
    }
}
