/*
 * Offers three choices from dialog_tips_bind_wx and records them as stored values through
 * SpHelperKt.putSpValue. tv_sure writes 0 to "chase_dream_show_wx_dialog" and -1 to
 * "chase_dream_main_start", tv_cancle writes 1 to the first key, and tv_bind writes nothing but
 * calls ClickCallBack.close. Every button dismisses after its work.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.qtstorm.app.utils.SpHelperKt;

public class TipsBindWxDialog extends BaseDialog {

    private TipsBindWxDialog(BaseActivity activity, ClickCallBack callBack) {
        super(activity, R.layout.dialog_tips_bind_wx);
        this.activity = activity;
        tv_sure = findViewById(R.id.tv_sure);
        tv_bind = findViewById(R.id.tv_bind);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both writes happen before dismiss; code that reads these keys must use the same
                // literal names.
                SpHelperKt.putSpValue("chase_dream_show_wx_dialog", 0);
                SpHelperKt.putSpValue("chase_dream_main_start", -1);
                dismiss();
            }
        });
        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Binding leaves both stored values as they were; the callback runs before
                // dismiss.
                callBack.close();
                dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpHelperKt.putSpValue("chase_dream_show_wx_dialog", 1);
                dismiss();
            }
        });
    }

    private TextView tv_sure;
    private TextView tv_bind;
    private TextView tv_cancle;
    private BaseActivity activity;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Closing by back press or outside tap writes neither key, unlike tv_cancle, which writes
        // 1.
        setCancelable(true);//按返回键能否取消
        setCanceledOnTouchOutside(true);//屏幕外点击是否取消

    }

    public static TipsBindWxDialog newInstance(BaseActivity activity, ClickCallBack callBack) {
        return new TipsBindWxDialog(activity, callBack);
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
        void close();
    }
}
