/*
 * Asks for a note in the et_pass field of dialog_set_note and returns it through ClickCallBack
 * when tv_sure is tapped. Confirm checks the input and dismisses only on success; tv_cancle, back
 * press and outside taps close without calling back.
 */
package com.welnotro.app.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

public class SetNoteDialog extends BaseDialog {

    private SetNoteDialog(BaseActivity activity, ClickCallBack callBack) {
        super(activity, R.layout.dialog_set_note);
        this.activity = activity;
        tv_sure = findViewById(R.id.tv_sure);
        et_pass = findViewById(R.id.et_pass);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming is used only for the emptiness test: input of only spaces shows a toast
                // and keeps the dialog open, but accepted input is passed untrimmed, so " note "
                // reaches close with its spaces.
                if (TextUtils.isEmpty(et_pass.getText().toString().trim())) {
                    SetNoteDialog.this.activity.toast("请输入备注");
                    return;
                }
                callBack.close(et_pass.getText().toString());
                dismiss();
            }
        });
        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private TextView tv_sure;
    EditText et_pass;
    private BaseActivity activity;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        setCancelable(true);//按返回键能否取消
        setCanceledOnTouchOutside(true);//屏幕外点击是否取消

    }

    public static SetNoteDialog newInstance(BaseActivity activity, ClickCallBack callBack) {
        return new SetNoteDialog(activity, callBack);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Gets the raw field text, which is never empty after trimming.
     */
    public interface ClickCallBack {
        void close(String pass);
    }
}
