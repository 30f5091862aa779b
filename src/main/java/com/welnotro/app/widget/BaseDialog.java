package com.welnotro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.welnotro.app.R;

/** A dialog of one layout, set in the constructor so subclasses can look up views right after super(). */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int layoutRes) {
        super(context, R.style.AppDialog);
        setContentView(layoutRes);
        initViews();
        initListeners();
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    public BaseDialog setDialogSize(int width, int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
        return this;
    }

    public BaseDialog setDialogWith(int width) {
        return setDialogSize(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
