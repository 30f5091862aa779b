package com.welnotro.app.widget;

import android.content.Context;
import android.view.Gravity;

/** A BaseDialog that covers the screen from the top, for the page-jump panel. */
public abstract class BaseDetailDialog extends BaseDialog {

    public BaseDetailDialog(Context context, int layoutRes) {
        super(context, layoutRes);
        getWindow().setGravity(Gravity.TOP);
    }
}
