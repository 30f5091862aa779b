package com.welnotro.app.test;

import android.content.Context;

/** The lists' divider: AndroidX's DividerItemDecoration under the name the app imports. */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
