/*
 * Reports whether a network is connected and measures the display height. The full physical height
 * comes from getRealMetrics. The navigation bar height is that full height less the app-usable
 * height from getMetrics.
 */
package com.welnotro.app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.welnotro.app.CdApp;

public class SystemUtils {
    public static boolean isNetConnect() {
        ConnectivityManager manager = (ConnectivityManager) CdApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No ConnectivityManager, or no active network, counts as offline.
        return info != null && info.isConnected();
    }

    /** The whole display height, navigation bar included. */
    public static int getSceenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** The height of the navigation bar: the display less the usable height. */
    public static int getNavHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a real height of 2340 with a usable height of 2214 gives 126.
        return getSceenHeight(activity) - metrics.heightPixels;
    }
}
