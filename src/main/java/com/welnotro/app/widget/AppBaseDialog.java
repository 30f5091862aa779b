/*
 * Configurable confirm dialog whose callers set title, message, button texts, colours, sizes and
 * listeners before it is created. onCreate then inflates either the default app_dialog_layout or a
 * caller-given layout, binds views, and applies the stored values. Order matters: initView runs
 * before initData and initEvent because both use the views it finds. Text setters take effect only
 * before onCreate, since initData reads them once. An optional LayoutContralListener receives the
 * dialog last, after every default is applied.
 */
package com.welnotro.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;

/**
 * 描述： app通用dialog
 */

public class AppBaseDialog extends Dialog {

    private TextView titleTv;
    private CharSequence titleStr;//标题
    /**
     * -1 means unset, and initData then skips setTextColor, so the layout's own colour stays.
     */
    private int titleStrColor = -1;//标题字体颜色
    /**
     * -1 means unset; any other value, such as 16f, goes to setTextSize in scaled pixels.
     */
    private float titleStrSize = -1;//标题字体大小
    private TextView messageTv;
    private String messageStr;//内容
    private int messageStrColor = -1;//内容字体颜色
    private float messageStrSize = -1;//内容字体大小

    private LinearLayout llDialogBg;
    /**
     * Assigned by initView inside onCreate, so it is null until the dialog has been created.
     */
    public Button yes;//确定按钮
    public Button no;//取消按钮
    private String yesStr;//确定按钮显示字体
    private String noStr;//取消按钮显示字体
    private onNoOnclickListener noOnclickListener;//取消按钮被点击了的监听器
    private onYesOnclickListener yesOnclickListener;//确定按钮被点击了的监听器
    private Drawable lineColor = null;//线条颜色
    /**
     * -1 selects the default app_dialog_layout in onCreate; any other value is passed to
     * setContentView as a layout resource.
     */
    int layoutRes;//布局文件
    private boolean messageVisibility = true;//内容是否显示
    private boolean titleVisibility = true;//标题是否显示
    /**
     * Read by the key listener at each key press, so changing it after the dialog is shown still
     * takes effect.
     */
    private boolean cancelOnBack = true;//后退键按下是否取消
    /**
     * Optional hook called once at the end of onCreate; if it is null, the call is skipped.
     */
    LayoutContralListener layoutContralListener;

    /**
     * 确定按钮被点击了的监听器
     */
    public interface onYesOnclickListener {
        public void onYesClick();
    }

    /**
     * 取消按钮被点击了的监听器
     */
    public interface onNoOnclickListener {
        public void onNoClick();
    }

    public AppBaseDialog(Context context) {
        super(context, R.style.AppDialog);
        // -1 marks no custom layout, so onCreate falls back to the default one.
        layoutRes = -1;
    }

    public AppBaseDialog(Context context, int layoutRes) {
        super(context, R.style.AppDialog);
        this.layoutRes = layoutRes;
    }

    /**
     * Lets the caller replace the AppDialog style with another theme.
     */
    public AppBaseDialog(Context context, int layoutRes, int themeResId) {
        super(context, themeResId);
        this.layoutRes = layoutRes;
    }

    /**
     * 为取消按钮设置文本和点击事件
     *
     * @param str
     * @param onNoOnclickListener
     */
    public void setNoOnclickListener(String str, onNoOnclickListener onNoOnclickListener) {
        // A null text keeps any earlier text, but the listener is replaced even when null. Passing
        // "" stores an empty text, which initData then hides.
        if (str != null) {
            noStr = str;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    /**
     * 为确定按钮设置文本和点击事件
     *
     * @param str
     * @param onYesOnclickListener
     */
    public void setYesOnclickListener(String str, onYesOnclickListener onYesOnclickListener) {
        // Same rule as the no button: null keeps the earlier text, and the listener is always
        // replaced.
        if (str != null) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whichever layout is chosen must contain the ids yes, no, title and message. Later steps
        // use those views without null checks.
        if (layoutRes == -1) {
            setContentView(R.layout.app_dialog_layout);
        } else {
            setContentView(layoutRes);
        }
        // Touching outside always cancels; cancelOnBack affects only the back key.
        setCanceledOnTouchOutside(true);
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog stays open. Returning false
                // lets default handling cancel it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //后退键不取消时拦截该事件
                    if (!cancelOnBack) {
                        return true;
                    }
                }
                return false;
            }
        });
        //初始化界面控件
        initView();
        //初始化界面数据
        initData();
        //初始化界面控件的事件
        initEvent();

        // Runs last, so the hook sees views already filled by initData and can override them.
        if (layoutContralListener != null) {
            layoutContralListener.viewDrawText(this);
        }
    }

    /**
     * 初始化界面的确定和取消监听器
     */
    private void initEvent() {
        //设置确定按钮被点击后，向外界提供监听
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }

            }
        });
        //设置取消按钮被点击后，向外界提供监听
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * 初始化界面的数据
     */
    private void initData() {

        // Colour and size are applied only when a title exists. The visibility set here is
        // recomputed below, so those later checks decide the final state.
        if (titleStr != null) {
            titleTv.setText(titleStr);
            if (titleStrColor != -1) {
                titleTv.setTextColor(titleStrColor);
            }
            if (titleStrSize != -1) {
                titleTv.setTextSize(titleStrSize);
            }
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // There is no else branch, so a null message leaves the layout's text unchanged, and the
        // view is hidden below.
        if (messageStr != null) {
            messageTv.setText(messageStr);
            if (messageStrColor != -1) {
                messageTv.setTextColor(messageStrColor);
            }
            if (messageStrSize != -1) {
                messageTv.setTextSize(messageStrSize);
            }
        }

        // For example, setMessage("") with visibility on still hides the view, because an empty
        // string counts as absent.
        if (!(messageVisibility) || messageStr == null || "".equals(messageStr)) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.VISIBLE);
        }
        // Only null or the String "" counts as empty here, because "".equals is false for other
        // CharSequence types; an empty SpannableString therefore stays visible.
        if (!(titleVisibility) || titleStr == null || "".equals(titleStr)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
        }
        // A button with no text is removed with GONE, so setting only one button's text gives a
        // single-button dialog.
        if (yesStr == null || "".equals(yesStr)) {
            yes.setVisibility(View.GONE);
        } else {
            AppBaseDialog.this.yes.setText(yesStr);
            yes.setVisibility(View.VISIBLE);
        }
        if (noStr == null || "".equals(noStr)) {
            no.setVisibility(View.GONE);
        } else {
            AppBaseDialog.this.no.setText(noStr);
            no.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns this so calls can be chained. The values go straight into the window attributes, so
     * pixel sizes and constants such as WRAP_CONTENT both work.
     */
    public AppBaseDialog setDialogSize(int width, int height) {
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = width;
        p.height = height;
        getWindow().setAttributes(p);
        return this;
    }

    /**
     * Makes the window fill the screen, centred, with no decor padding and no background dim.
     */
    public void setPromptWin(BaseActivity activity) {
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams TempLayoutParams = getWindow().getAttributes();
        TempLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        TempLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Assigning flags replaces the existing window flags rather than adding to them. With
        // FLAG_NOT_FOCUSABLE the window does not take input focus.
        TempLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        TempLayoutParams.dimAmount = 0.0f;// 设置背景暗度-完全透明
        getWindow().setAttributes(TempLayoutParams);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // Plain lookups with casts: a missing id yields null, which fails later rather than here.
        yes = (Button) findViewById(R.id.yes);
        no = (Button) findViewById(R.id.no);
        titleTv = (TextView) findViewById(R.id.title);
        messageTv = (TextView) findViewById(R.id.message);
        llDialogBg = (LinearLayout) findViewById(R.id.ll_app_dialog_bg);

    }

    /**
     * Works only after onCreate, because llDialogBg is assigned in initView and is null before
     * then.
     */
    public void setDialogBg(int res) {
        llDialogBg.setBackgroundResource(res);
    }

    public void setLineColor(Drawable lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Only stores the text for the custom title view; super is not called, so the window's own
     * title is left unset.
     */
    @Override
    public void setTitle(CharSequence titleStr) {
        this.titleStr = titleStr;
    }

    public void setTitleTextSize(float titleStrSize) {
        this.titleStrSize = titleStrSize;
    }

    public void setTitleTextColor(int titleStrColor) {
        this.titleStrColor = titleStrColor;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    public void setMessageStrColor(int messageStrColor) {
        this.messageStrColor = messageStrColor;
    }

    public void setMessageStrSize(float messageStrSize) {
        this.messageStrSize = messageStrSize;
    }

    /**
     * False hides the message even when text is set, but true alone does not show an empty
     * message.
     */
    public void setMessageTvVis(boolean messageVisibility) {
        this.messageVisibility = messageVisibility;
    }

    public void setTitleTvVis(boolean titleVisibility) {
        this.titleVisibility = titleVisibility;
    }

    public void setCancelOnBack(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
    }

    /**
     * Returns null before onCreate has run.
     */
    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * If called before onCreate, the value is overwritten by initView; if called after, initData
     * does not rerun for the new view.
     */
    public void setTitleTv(TextView titleTv) {
        this.titleTv = titleTv;
    }

    public TextView getMessageTv() {
        return messageTv;
    }

    public void setMessageTv(TextView messageTv) {
        this.messageTv = messageTv;
    }

    /**
     * Hook for adjusting views after defaults are applied; viewDrawText receives this dialog at
     * the end of onCreate.
     */
    public interface LayoutContralListener {
        void viewDrawText(AppBaseDialog d);
    }

    public LayoutContralListener getLayoutContralListener() {
        return layoutContralListener;
    }

    public void setLayoutContralListener(LayoutContralListener layoutContralListener) {
        this.layoutContralListener = layoutContralListener;
    }
}
