package com.welnotro.app.ui.login;

import android.content.Context;
import android.content.Intent;

import com.welnotro.app.ui.home.AdWebview;

/** Opens a web page (rules, laws) in the app's web view screen. */
public class WebBrowser {
    public static void openWebBrowser(Context context, String url, String title) {
        context.startActivity(new Intent(context, AdWebview.class).putExtra("href", url).putExtra("title", title));
    }
}
