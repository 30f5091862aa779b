/*
 * Shows the login prompt from dialog_to_login: confirm dismisses the dialog and then runs the
 * callback, cancel only dismisses it, and back or a tap outside also closes it.
 */
package com.welnotro.app.widget;

import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/** Asks a logged-out user to log in; confirming runs the callback. */
public class ToLoginDialog extends BaseDialog {

    public interface ClickCallBack {
        void close(String tm);
    }

    public static ToLoginDialog newInstance(BaseActivity activity, ClickCallBack callBack) {
        return new ToLoginDialog(activity, callBack);
    }

    private ToLoginDialog(BaseActivity activity, ClickCallBack callBack) {
        super(activity, R.layout.dialog_to_login);
        ((TextView) findViewById(R.id.tv_sure)).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, and the callback is always passed
            // an empty string.
            dismiss();
            callBack.close("");
        });
        ((TextView) findViewById(R.id.tv_cancle)).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
