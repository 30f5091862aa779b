/*
 * Shows the current email in tv_email and asks for a new one in tv_gold, returning it through
 * ClickCallBack only after OtherUtils.isEmail accepts it. tv_cancle, back press and outside taps
 * close without calling back.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;

public class UpdateEmailDialog extends BaseDialog {

    private UpdateEmailDialog(BaseActivity activity, ClickCallBack callBack, String email) {
        super(activity, R.layout.dialog_update_email);
        this.activity = activity;
        tv_sure = findViewById(R.id.tv_sure);
        tv_gold = findViewById(R.id.tv_gold);
        tv_email = findViewById(R.id.tv_email);
        tv_cancle = findViewById(R.id.tv_cancle);
        // The passed email is only displayed; it is not checked or copied into the input field.
        tv_email.setText(email);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!OtherUtils.INSTANCE.isEmail(tv_gold.getText().toString().trim())) {
                    UpdateEmailDialog.this.activity.toast("请输入Email");
                } else {
                    callBack.close(tv_gold.getText().toString().trim());
                    dismiss();
                }
            }
        });
    }

    private TextView tv_sure;
    private BaseActivity activity;
    TextView tv_email;
    TextView tv_gold;
    TextView tv_cancle;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        setCancelable(true);//按返回键能否取消
        setCanceledOnTouchOutside(true);//屏幕外点击是否取消

    }

    public static UpdateEmailDialog newInstance(BaseActivity activity, ClickCallBack callBack, String email) {
        return new UpdateEmailDialog(activity, callBack,email);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public interface ClickCallBack {
        void close(String text);
    }
}
