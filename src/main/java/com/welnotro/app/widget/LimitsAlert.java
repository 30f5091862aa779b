/*
 * Notice dialog that shows the given title in tv_post and reports each dismissal to the caller
 * through ClickCallBack.
 */
package com.welnotro.app.widget;

import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

public class LimitsAlert extends BaseDialog {
    private BaseActivity activity;
    private TextView tv_post;
    private TextView tv_tp;

    public static LimitsAlert newInstance(BaseActivity activity, final ClickCallBack clickCallBack, String title) {
        return new LimitsAlert(activity, clickCallBack, title);

    }


    /**
     * Private, so instances come from newInstance; clickCallBack is held only by the dismiss
     * listener.
     */
    private LimitsAlert(final BaseActivity activity, final ClickCallBack clickCallBack, String title) {
        super(activity, R.layout.pop_alert_limits);

        this.activity = activity;
        tv_post = (TextView) findViewById(R.id.tv_post);
        tv_tp = (TextView) findViewById(R.id.tv_tp);
        tv_post.setText(title);
        // Back and an outside touch are the only ways to close it: the callback hears of that.
        setOnDismissListener(dialog -> clickCallBack.close(""));

        setCanceledOnTouchOutside(true);

    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * close always receives an empty string, whichever way the dialog was closed.
     */
    public interface ClickCallBack {
        void close(String s);
    }

}
