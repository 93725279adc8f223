/*
 * Converts dp to pixels using the application's display density, and reads the current screen size
 * in pixels from an Activity.
 */
package com.melroro.ycwy.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.melroro.ycwy.MyApplication;

public class DenisyUtil {

    // dp转px
    public static int dip2px(float dpValue) {
        float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 3dp at density
        // 1.5 gives 4.5 + 0.5, which is 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    // 屏幕宽高 {宽, 高}
    public static int[] decodeDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes come from the default display of the given Activity's window manager.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
