/*
 * Prompt about changing the bound WeChat account that uses the same choice codes as the bind
 * dialog: tv_sure reports 1 and tv_bind reports 0 through ClickCallBack before closing. The title
 * and cancel texts close it without a callback, and back press or an outside tap may also close
 * it. Unlike BindWxDialog, it applies no night-mode colours.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/**
 * desc :更换绑定微信提示弹框
 */
public class ChangeWxTipsDialog extends BaseDialog {
    private BaseActivity activity;
    private TextView tv_sure;
    private TextView tv_bind;
    private TextView tv_cancle;

    public static ChangeWxTipsDialog newInstance(BaseActivity baseActivity, ClickCallBack clickCallBack,String nickname) {
        return new ChangeWxTipsDialog(baseActivity, clickCallBack, nickname);
    }
    private ChangeWxTipsDialog(final BaseActivity activity, final ClickCallBack callBack, String nickname) {
        super(activity, R.layout.dialog_change_bind_wx);
        this.activity = activity;
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);


        ((TextView) findViewById(R.id.tv_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is delivered before dismiss, so the caller acts while the dialog is
                // still on screen.
                callBack.close(1);
                dismiss();
            }
        });

        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.close(0);
                dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });


    }





    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Cancelling this way never reaches the callback, so callers must treat the absence of a
        // call as no choice.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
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
        void close(int i);
    }
}
