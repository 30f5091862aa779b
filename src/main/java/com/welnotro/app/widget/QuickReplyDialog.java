/*
 * Quick-reply popup for list items. Four option views each call ClickCallBack.close with a code
 * from "0" to "3" and an empty content string, then dismiss. A tap on rl_pop_container dismisses
 * without a callback.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/**
 * 列表快捷回复
 */
public class QuickReplyDialog extends BaseDialog {

    private TextView tv_thanks;
    private TextView tv_praise;
    private TextView tv_see;
    private TextView tv_mark;
    private RelativeLayout rl_pop_container;

    private BaseActivity activity;

    public static QuickReplyDialog newInstance(BaseActivity activity, final ClickCallBack back){
        return new QuickReplyDialog(activity,back);
    }

    private QuickReplyDialog(final BaseActivity activity,final ClickCallBack callBack){
        super(activity, R.layout.dialog_quick_reply);
        this.activity = activity;

        // Field names differ from the view ids, and the codes follow the ids: tv_share gives "0",
        // tv_top "1", tv_look "2" and tv_mark "3".
        this.tv_thanks = findViewById(R.id.tv_share);
        this.tv_praise = findViewById(R.id.tv_top);
        this.tv_see = findViewById(R.id.tv_look);
        this.tv_mark = findViewById(R.id.tv_mark);
        this.rl_pop_container = findViewById(R.id.rl_pop_container);
        getWindow().getDecorView().setPadding(-1,0,0,0);

        // Closing through the container, the back key or an outside touch sends no callback, so
        // callers only hear about chosen options.
        this.rl_pop_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickReplyDialog.this.dismiss();
            }
        });

        this.tv_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still showing. Content
                // is always empty here, which leaves the code as the only signal.
                callBack.close("0","");
                QuickReplyDialog.this.dismiss();
            }
        });
        this.tv_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.close("1","");
                QuickReplyDialog.this.dismiss();
            }
        });
        this.tv_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.close("2","");
                QuickReplyDialog.this.dismiss();
            }
        });
        this.tv_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.close("3","");
                QuickReplyDialog.this.dismiss();
            }
        });

    }


    @Override
    protected void initViews() {


    }

    @Override
    protected void initListeners() {
        // A back press and an outside touch both close the dialog.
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

    /**
     * content is passed as an empty string by every option in this dialog.
     */
    public  interface ClickCallBack{

        public  void close(String ss, String content);

    }


}
