/*
 * Confirmation dialog for a clear action. It shows the given text in tv_value, coloured by the
 * night-mode flag, and confirms through ClickCallBack. Confirm calls close with an empty string
 * and then dismisses; cancel, back press or an outside tap only dismiss, so the callback fires
 * only on confirm.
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
 * desc ：清除确认弹框
 */
public class ClearDialog extends BaseDialog {
    private BaseActivity activity;
    private TextView tv_sure;
    private TextView tv_cancle;
    private TextView tv_value;

    public static ClearDialog newInstance(BaseActivity baseActivity, ClickCallBack clickCallBack, String content) {
        return new ClearDialog(baseActivity, clickCallBack, content);
    }
    private ClearDialog(final BaseActivity activity, final ClickCallBack callBack, String content) {
        super(activity, R.layout.dialog_clear);
        this.activity = activity;
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_value = (TextView) findViewById(R.id.tv_value);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        LinearLayout ll_background = (LinearLayout) findViewById(R.id.ll_background);
        // Background, title and message colours each take the night variant when isNightModel is
        // true and the day variant otherwise.
        ll_background.setBackground(CdApp.appContext.getDrawable(OtherUtils.INSTANCE.isNightModel()?R.drawable.shape_app_night_dialog_bg:R.drawable.shape_app_dialog_bg));
        tv_title.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()? R.color.black_night: R.color.black));
        tv_value.setTextColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()? R.color.color_66_night: R.color.color_66));
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty string carries no data; the call itself is the confirmation signal.
                callBack.close("");
                dismiss();
            }
        });
        // content is shown as given, so one dialog class serves any clear prompt text a caller
        // passes in.
        tv_value.setText(content);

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
        void close(String str);
    }
}
