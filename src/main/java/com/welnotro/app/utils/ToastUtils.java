/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.welnotro.app.utils;

import android.widget.Toast;

import com.welnotro.app.CdApp;

public class ToastUtils {
    public static void showToast(String msg) {
        Toast.makeText(CdApp.appContext, msg, Toast.LENGTH_SHORT).show();
    }
}
