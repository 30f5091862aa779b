/*
 * Report dialog: five option texts act as a single-choice group for the reason, and an edit field
 * takes the details. Each option click runs setColor to return all five to grey, highlights the
 * clicked one in blue with white text, and stores its text in selectText. The confirm text checks
 * that a reason is chosen and the details are non-empty, showing a toast and staying open
 * otherwise, then hands both strings to the callback and dismisses.
 */
package com.welnotro.app.widget;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;

public class JubaoDialog extends BaseDialog {
    private BaseActivity activity;
    private TextView tv_sure;
    private TextView ad;
    private TextView violation;
    private TextView irrigation;
    private TextView repeat;
    private TextView other;
    private EditText tv_reason;
    /**
     * Empty means no reason has been chosen yet; otherwise it holds the displayed text of the
     * chosen option, not an id, so the callback receives that label.
     */
    String selectText = "";


    /**
     * Private, so instances come from newInstance; the callback is held only by the confirm
     * listener.
     */
    private JubaoDialog(final BaseActivity activity, final ClickCallBack clickCallBack) {
        super(activity, R.layout.dialog_jubao);
        this.activity = activity;
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        ad = (TextView) findViewById(R.id.ad);
        violation = (TextView) findViewById(R.id.violation);
        irrigation = (TextView) findViewById(R.id.irrigation);
        repeat = (TextView) findViewById(R.id.repeat);
        other = (TextView) findViewById(R.id.other);
        tv_reason = (EditText) findViewById(R.id.tv_reason);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting every option before highlighting keeps at most one option coloured,
                // matching the single value in selectText.
                setColor();
                ad.setBackgroundColor(Color.parseColor("#409CDE"));
                ad.setTextColor(CdApp.appContext.getColor(R.color.white));
                selectText = ad.getText().toString();
            }
        });
        violation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor();
                violation.setBackgroundColor(Color.parseColor("#409CDE"));
                violation.setTextColor(CdApp.appContext.getColor(R.color.white));
                selectText = violation.getText().toString();
            }
        });
        irrigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor();
                irrigation.setBackgroundColor(Color.parseColor("#409CDE"));
                irrigation.setTextColor(CdApp.appContext.getColor(R.color.white));
                selectText = irrigation.getText().toString();
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor();
                repeat.setBackgroundColor(Color.parseColor("#409CDE"));
                repeat.setTextColor(CdApp.appContext.getColor(R.color.white));
                selectText = repeat.getText().toString();
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColor();
                other.setBackgroundColor(Color.parseColor("#409CDE"));
                other.setTextColor(CdApp.appContext.getColor(R.color.white));
                selectText = other.getText().toString();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is checked before the details, so when both are missing only the
                // first toast shows.
                if (selectText.length() == 0) {
                    activity.toast("请选择举报理由");
                    return;
                }
                // Only an empty field is rejected; text made of spaces passes and is sent as
                // typed.
                if (tv_reason.getText().toString().length() == 0){
                    activity.toast("请填写举报内容");
                    return;
                }
                clickCallBack.close(selectText, tv_reason.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * Restores the grey background and dark text on all five options; it does not clear
     * selectText, so each caller sets a new value right after.
     */
    protected void setColor() {
        ad.setBackgroundColor(Color.parseColor("#F5F5F5"));
        ad.setTextColor(Color.parseColor("#4C4C4C"));
        violation.setBackgroundColor(Color.parseColor("#F5F5F5"));
        violation.setTextColor(Color.parseColor("#4C4C4C"));
        irrigation.setBackgroundColor(Color.parseColor("#F5F5F5"));
        irrigation.setTextColor(Color.parseColor("#4C4C4C"));
        repeat.setBackgroundColor(Color.parseColor("#F5F5F5"));
        repeat.setTextColor(Color.parseColor("#4C4C4C"));
        other.setBackgroundColor(Color.parseColor("#F5F5F5"));
        other.setTextColor(Color.parseColor("#4C4C4C"));
    }

    @Override
    protected void initListeners() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void initViews() {

    }

    public static JubaoDialog newInstance(BaseActivity activity, final ClickCallBack clickCallBack) {
        return new JubaoDialog(activity, clickCallBack);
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
     * type is the selected option's label and content is the text taken from tv_reason.
     */
    public interface ClickCallBack {
        void close(String type, String content);
    }

}
