/*
 * Shows a list of options inflated from dialog_me_select_gender and hands the text of the tapped
 * option to a ClickCallBack. The private constructor does all the set-up: it picks night or day
 * colours for the container and three divider lines, hides v_bottom when GsonUtil.isShowNavBar is
 * false, and wires every TextView child of ll_container. Instances are built only through
 * newInstance.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.GsonUtil;
import com.welnotro.app.utils.OtherUtils;

public class SelectGenderDialog extends BaseDialog {

    private SelectGenderDialog(BaseActivity activity, ClickCallBack callBack) {
        super(activity, R.layout.dialog_me_select_gender);
        this.activity = activity;
        tv_sure = findViewById(R.id.tv_sure);
        ll_container = findViewById(R.id.ll_container);
        // Night mode is read once, here, so a dialog that already exists is not recoloured if the
        // mode changes later.
        ll_container.setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.white));
        findViewById(R.id.v_line_3).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
        findViewById(R.id.v_line_2).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
        findViewById(R.id.v_line_1).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
        View bottomView = findViewById(R.id.v_bottom);
        if (!GsonUtil.isShowNavBar(this.activity)) {
            bottomView.setVisibility(View.GONE);
        }
        // Only direct TextView children get a listener; dividers and other views are skipped, and
        // a TextView nested in another layout is not reached.
        for (int i = 0; i < ll_container.getChildCount(); i++) {
            View child = ll_container.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row whose text is exactly "取消" only dismisses; any other row
                        // passes its shown text to close and then dismisses, so the callback gets
                        // the same string the layout displays.
                        if (!((TextView) child).getText().toString().equals("取消")) {
                            callBack.close(((TextView) child).getText().toString());
                        }
                        dismiss();
                    }
                });
            }
        }


    }

    private TextView tv_sure;
    LinearLayout ll_container;
    private BaseActivity activity;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        setCancelable(true);//按返回键能否取消
        setCanceledOnTouchOutside(true);//屏幕外点击是否取消

    }

    /**
     * callBack must not be null, because option taps call it directly.
     */
    public static SelectGenderDialog newInstance(BaseActivity activity, ClickCallBack callBack) {
        return new SelectGenderDialog(activity, callBack);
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
     * Not called for the "取消" row, or when the dialog is closed by back press or an outside tap.
     */
    public interface ClickCallBack {
        void close(String text);
    }
}
