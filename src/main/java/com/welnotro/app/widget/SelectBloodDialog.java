/*
 * Presents a column of text options inside ll_container, colours the container and five divider
 * lines for night or day mode, and hides the bottom spacer when GsonUtil reports no navigation
 * bar. Tapping any direct TextView child passes that child's text to ClickCallBack. The exception
 * is the option reading 取消, which only closes the dialog.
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

public class SelectBloodDialog extends BaseDialog {
    LinearLayout ll_container;
    private TextView tv_sure;

    private BaseActivity activity;

    public interface ClickCallBack {
        void close(String nowText);
    }

    public static SelectBloodDialog newInstance(BaseActivity activity, ClickCallBack callBack) {
        SelectBloodDialog fragment = new SelectBloodDialog(activity, callBack);
        return fragment;
    }

    private SelectBloodDialog(BaseActivity activity, ClickCallBack callBack) {
        super(activity, R.layout.dialog_me_select_blood);
        this.activity = activity;

        tv_sure = findViewById(R.id.tv_sure);

        ll_container = findViewById(R.id.ll_container);
        // Colours are chosen from the night-mode flag once, at construction, so an open dialog
        // does not follow a later mode change.
        ll_container.setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_f7_night:R.color.white));
        findViewById(R.id.v_line_1).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
        findViewById(R.id.v_line_2).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
        findViewById(R.id.v_line_3).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
        findViewById(R.id.v_line_4).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
        findViewById(R.id.v_line_5).setBackgroundColor(CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel()?R.color.color_d8_night:R.color.color_d8));
        View vBottom = findViewById(R.id.v_bottom);
        if (!GsonUtil.isShowNavBar(activity)) {
            vBottom.setVisibility(View.GONE);
        }


        // Only direct TextView children get listeners. Views nested inside other layouts, and
        // children of other types, are skipped.
        for (int i = 0; i < ll_container.getChildCount(); i++) {
            View view = ll_container.getChildAt(i);
            if (view instanceof android.widget.TextView) {
                // Each listener captures its own child and reads that child's current text at
                // click time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!((TextView) view).getText().toString().equals("取消")) {

                            // callBack is not null-checked, so the caller must supply one.
                            callBack.close(((TextView) view).getText().toString());

                        }
                        dismiss();
                    }
                });
            }
        }
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // A back press or an outside touch closes the dialog without reporting any choice.
        setCancelable(true);

        // 设置触摸对话框意外的地方取消对话框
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
}
