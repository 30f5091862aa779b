package com.welnotro.app.utils;

import android.content.Context;

/** The app has one language, the one its texts are written in: the context is kept as it is. */
public class LocalManageUtil {
    public static Context setApplicationLanguage(Context context) {
        return context;
    }
}
