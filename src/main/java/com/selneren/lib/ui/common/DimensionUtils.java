package com.selneren.lib.ui.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * It is easy to program with "pixels" on the screen, 
 * but it's not a good idea. In the first place, different 
 * devices have different pixel densities, so a number of
 *  pixels on one device takes up a different physical
 *  size on another device. So, Android has two pretty 
 *  important terms that you need to understand: "dpi" 
 *  and "dp". "dpi" stands for "dots per inch", it 
 *  represents the pixel density of a device. A 
 *  high-density device has more pixels that it can
 *   cram into the same one square inch of physical
 *    screen, so the dpi of the device is higher.
 *     The "dp" term stands for "density independent pixels". 
 *     One dp is one pixel on a 160 dpi screen, which is a
 *      baseline for a "low density" screen in Android. 
 *      So to calculate dp from pixels:
 * dp = (pixels * 160) / dpi
 */
public class DimensionUtils {

    /**
     * Uses the system display metrics. For example, 300 px at 480 dpi gives 300 / 3 = 100 dp. The
     * int cast truncates, so 301 px also gives 100.
     */
    public static int pixelsToDp(int pixels) {
        Resources r = Resources.getSystem();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float dp = pixels / (metrics.densityDpi / 160f);
        return (int) dp;
    }
}
