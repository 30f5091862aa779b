/*
 * Dialog that shows which WeChat nickname is currently bound and lets the user choose an action.
 * It takes its background and text colours from the night-mode flag, then reports the choice
 * through ClickCallBack as an integer: 1 for tv_sure, 0 for tv_bind. Tapping the title or the
 * cancel text just closes it without a callback, and back press or an outside tap also close it.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.OtherUtils;

/**
 * desc :绑定微信弹框
 */
public class BindWxDialog extends BaseDialog {
    private BaseActivity activity;
    private TextView tv_sure;
    private TextView tv_bind;
    private TextView tv_cancle;

    public static BindWxDialog newInstance(BaseActivity baseActivity, ClickCallBack clickCallBack,String nickname) {
        return new BindWxDialog(baseActivity, clickCallBack, nickname);
    }
    private BindWxDialog(final BaseActivity activity, final ClickCallBack callBack, String nickname) {
        super(activity, R.layout.dialog_bind_wx);
        this.activity = activity;
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);


        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        // The nickname is wrapped in double quotes after a fixed prefix in tv_tips.
        TextView tv_tips = (TextView) findViewById(R.id.tv_tips);
        ((TextView) findViewById(R.id.tv_tips)).setText("您当前绑定的微信是"+"\""+nickname+"\"");
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.background_view);
        // Each isNightModel check picks the night or day variant of a resource, and the
        // background, title, cancel and tips views are all switched together.
        ll_background.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.drawable.shape_app_night_dialog_bg:R.drawable.shape_app_dialog_bg));
        tv_title.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()? R.color.black_night: R.color.black));
        tv_cancle.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()? R.color.color_3a_night: R.color.color_66));
        tv_tips.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()? R.color.color_3a_night: R.color.color_66));


        ((TextView) findViewById(R.id.tv_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the caller gets the choice while the dialog
                // is still showing.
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
        // Unlike the phone-binding dialogs, this one may be closed by back press or an outside
        // tap, and closing it that way skips the callback.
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
