package com.hyphenate.easeui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class EaseCommonUtils {
    /** The class name of this app's top activity, or "". */
    public static String getTopActivity(Context context) {
        Activity top = com.welnotro.app.ActivityPageManager.topActivity();
        return top == null ? "" : top.getClass().getName();
    }

    /** Whether the soft keyboard covers part of the window. */
    public static boolean isSoftShowing(Activity activity) {
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return screenHeight * 2 / 3 > rect.bottom;
    }
}
