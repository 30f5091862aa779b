/*
 * Collects an optional remark and confirms closing the account: confirm dismisses the dialog and
 * passes the trimmed text of et_content to the listener, while cancel only dismisses it.
 */
package com.welnotro.app.widget;

import android.widget.EditText;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/** The last confirmation before closing the account, with the user's remark. */
public class UnbindUserDialog extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm(String remark);
    }

    public static UnbindUserDialog newInstance(BaseActivity activity, ConfirmListener listener) {
        return new UnbindUserDialog(activity, listener);
    }

    private UnbindUserDialog(BaseActivity activity, ConfirmListener listener) {
        super(activity, R.layout.dialog_unbind_user);
        EditText remark = findViewById(R.id.et_content);
        ((TextView) findViewById(R.id.tv_sure)).setOnClickListener(v -> {
            dismiss();
            // The text is trimmed, so a remark of only spaces reaches the listener as an empty
            // string.
            listener.onConfirm(remark.getText().toString().trim());
        });
        ((TextView) findViewById(R.id.tv_cancle)).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        setCancelable(true);
        // Back still closes the dialog, but a tap outside it does not, so a stray touch cannot
        // drop a typed remark.
        setCanceledOnTouchOutside(false);
    }
}
