/*
 * Reads screen metrics and the app's version name. dpToPx uses the system display density, while
 * width and height come from the application context's resources.
 */
package com.welnotro.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.welnotro.app.CdApp;

public class ScreenUtils {
    public static float dpToPx(float dp) {
        // For example, 16 dp at density 2.0 gives 32 px; the result is not rounded.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return CdApp.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return CdApp.appContext.getResources().getDisplayMetrics().heightPixels;
    }

    /** 0 when the system has no status bar height. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform defines no such dimension; the height is
        // returned in pixels.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields an empty name.
            return "";
        }
    }
}
