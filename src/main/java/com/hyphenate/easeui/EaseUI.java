package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

/** The chat kit's entry: keeps the application context. The chat itself runs on the forum's messages. */
public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private Context context;

    public static EaseUI getInstance() {
        return instance;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        if (this.context != null) return false;
        this.context = context.getApplicationContext();
        return true;
    }
}
