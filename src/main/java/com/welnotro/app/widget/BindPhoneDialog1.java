/*
 * Prompt shown before phone binding that offers two ways out: go on to binding, or sign out. The
 * continue button asks the hosting MainActivity to show its bind dialog and then closes this one.
 * The arrow expands or collapses two rule lines, one of which opens an external page. The sign-out
 * button clears stored preferences and returns to the login screen, and the dialog cannot be
 * dismissed by back press or outside tap.
 */
package com.welnotro.app.widget;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotro.app.MainActivity;
import com.welnotro.app.R;
import com.welnotro.app.ui.login.LoginActivity;
import com.welnotro.app.ui.login.WebBrowser;
import com.welnotro.app.utils.AppManager;
import com.qtstorm.app.utils.SpHelperKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * desc ：绑定手机弹框
 */
public class BindPhoneDialog1 extends BaseDialog {
    private MainActivity activity;

    private TextView tv_sure;



    private TextView tv_rules3;
    private TextView tv_rules2;


    private ImageView iv_arraw;
    private LinearLayout btn_login_out;
    /**
     * True while the two rule lines are expanded; it starts false, so the first arrow tap shows
     * them.
     */
    boolean isShow = false;



    public  BindPhoneDialog1(final MainActivity activity, final ClickCallBack callBack) {
        super(activity, R.layout.dialog_bind_phone1);
        this.activity = activity;
         tv_sure = (TextView) findViewById(R.id.tv_sure);

         tv_rules3 = (TextView) findViewById(R.id.tv_rules3);
         tv_rules2 = (TextView) findViewById(R.id.tv_rules2);

         iv_arraw = (ImageView) findViewById(R.id.iv_arraw);

        btn_login_out = (LinearLayout) findViewById(R.id.btn_login_out);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bind dialog is requested before this prompt is dismissed, so the user moves
                // straight from one to the other.
                activity.showBindDialog();
                dismiss();


            }
        });

        iv_arraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips isShow and sets the arrow icon and both rule lines to match,
                // keeping the three in step.
                if (isShow) {

                    isShow = false;
                    iv_arraw.setImageResource(R.mipmap.icon_arrow);
                    tv_rules3.setVisibility(View.GONE);
                    tv_rules2.setVisibility(View.GONE);
                } else {
                    isShow = true;
                    iv_arraw.setImageResource(R.mipmap.icon_arrow_up);
                    tv_rules3.setVisibility(View.VISIBLE);
                    tv_rules2.setVisibility(View.VISIBLE);
                }

            }
        });

        tv_rules3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://search.chinalaw.gov.cn/law/searchTitleDetail?LawID=394858&Query";


                // Opens a fixed page in the in-app browser with an empty third argument.
                WebBrowser.openWebBrowser(activity, url, "");
            }
        });

        btn_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same sign-out path as the bind dialog's close icon: preferences are wiped, the
                // login screen starts, every other activity is dropped and this activity finishes.
                dismiss();
                SpHelperKt.editSp(new Function1<SharedPreferences.Editor, Unit>() {
                    @Override
                    public Unit invoke(SharedPreferences.Editor editor) {
                        editor.clear();
                        return null;
                    }
                });
                activity.skip(LoginActivity.class);
                AppManager.getAppManager().keepOnlyActivity(LoginActivity.class);
                activity.finish();
            }
        });
    }

    public static BindPhoneDialog1 newInstance(MainActivity baseActivity, ClickCallBack clickCallBack) {
        return new BindPhoneDialog1(baseActivity, clickCallBack);
    }




    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Non-cancellable, so the user has to pick one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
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
