/*
 * The "more" menu on the post detail page. The report, shield and copy views each call
 * ClickCallBack.close with a code and then dismiss, and tapping rl_pop_container dismisses with no
 * callback. The shield view shows the selectText given to newInstance and is the only action that
 * passes it back.
 */
package com.welnotro.app.widget;

import android.view.View;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/**
 * 帖子详情页 更多
 */
public class MoreDialog extends BaseDialog {

    private TextView report;
    private TextView shield;
    private TextView copy;
    private BaseActivity activity;
    String selectText = "";

    public static MoreDialog newInstance(BaseActivity activity,  String selectText,final ClickCallBack callBack){
        return new MoreDialog(activity,  selectText,callBack);
    }

    private MoreDialog(final BaseActivity activity,final String selectText,final ClickCallBack callBack){
        super(activity, R.layout.dialog_more);
        this.activity = activity;

        this.report = findViewById(R.id.tv_jb);
        this.shield = findViewById(R.id.tv_shield);
        this.shield.setText(selectText);
        this.copy = findViewById(R.id.tv_copy);
        getWindow().getDecorView().setPadding(-1,0,0,0);

        // Taps on the surrounding container close the menu without calling the callback, so
        // callers get no signal for this path.
        findViewById(R.id.rl_pop_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreDialog.this.dismiss();
            }
        });
        MoreDialog.this.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are positional strings: "0" is report, "1" is shield and "2" is copy. The
                // callback runs before dismiss, so it fires while the dialog is still showing.
                callBack.close("0","");
                MoreDialog.this.dismiss();
            }
        });
        this.shield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the constructor's selectText parameter, not the field of the same name,
                // which keeps its empty initial value.
                callBack.close("1",selectText);
                MoreDialog.this.dismiss();
            }
        });
        this.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.close("2","");
                MoreDialog.this.dismiss();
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

    /**
     * The second argument carries selectText for code "1" and an empty string for "0" and "2".
     */
    public  interface ClickCallBack{

        public  void close(String ss,String authorId);

    }


}
