/*
 * Dialog that binds a phone number to the account: the user picks an area code, requests an SMS
 * code, then submits the phone and the code. sendCode and doBind read the same input views, post a
 * form map through OkManager and report each outcome by toast. A successful send starts the shared
 * resend timer, and a successful bind closes the dialog. The close icon instead wipes stored
 * preferences and returns to the login screen, and detaching from the window stops the timer and
 * restores the send button.
 */
package com.welnotro.app.widget;

import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.network.OkManager;
import com.welnotro.app.ui.login.Area2Act;
import com.welnotro.app.ui.login.LoginActivity;
import com.welnotro.app.utils.AppManager;
import com.welnotro.app.utils.GsonUtil;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.BadRespVo;
import com.welnotro.app.vo.BindPhoneResultVo;
import com.welnotro.app.vo.SendMsgVo;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * desc ：绑定手机弹框
 */
public class BindPhoneDialog extends BaseDialog {
    JyDialog.ClickCallBack callBack;
    private BaseActivity activity;
    private TextView tv_sure;
    private WebView webview;
    private WebSettings webSettings;
    TextView tv_area;
    TextView tv_send_code;
    EditText et_phone;
    EditText et_code;
    ImageView iv_close;
    /**
     * Resend countdown shared by sendCode, which starts it, and onDetachedFromWindow, which stops
     * and resets it.
     */
    CountDownTimer timer;

    public static BindPhoneDialog newInstance(BaseActivity baseActivity, ClickCallBack clickCallBack) {
        return new BindPhoneDialog(baseActivity, clickCallBack);
    }
    public BindPhoneDialog(final BaseActivity activity, final ClickCallBack callBack) {
        super(activity, R.layout.dialog_bind_phone);
        this.activity = activity;
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        iv_close = (ImageView) findViewById(R.id.iv_close);


        // Runs for 100 s with a tick each second. A tick with 57 400 ms left shows 57 (integer
        // division) and keeps the send button unclickable until onFinish restores its label.
        timer = new CountDownTimer(1000*100,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_send_code.setText(millisUntilFinished/1000 + "s 后重发");
                tv_send_code.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_send_code.setText("获取验证码");
                tv_send_code.setClickable(true);
            }
        };

        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the area picker with 3 as the extra argument; setAreaCode is the setter
               // that puts a chosen code into tv_area.
               activity.skip(Area2Act.class, 3);
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBind();
            }
        });

        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving without binding signs the user out: the dialog closes, every stored
                // preference is cleared, the login screen starts, all other activities are
                // dropped, and then this one finishes.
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
    /**
     * Asks the server to send a verification SMS for the entered phone; an empty or blank phone
     * only shows a toast and sends nothing.
     */
    private void sendCode(){
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            activity.toast("请输入手机号");
            return;
        }
        activity.showProgressDialog("");
        Map<String, Object> map = new HashMap();
        // tv_area must hold a plus sign followed by digits, as setAreaCode writes it, so "+86"
        // becomes the integer 86; any other text makes parseInt throw before the request is sent.
        map.put("area_code", Integer.parseInt(tv_area.getText().toString().replace("+", "")));
        map.put("mobile", et_phone.getText().toString().trim());
        OkManager.getInstance().httpPost("https://id.app.example/api/v1/auth/sms/send/binding_mobile", map, new OkManager.Fun1() {
            @Override
            public void onComplete(OkManager.ResponseData response) {
                // The progress dialog is closed first on every outcome.
                activity.cancelProgressDialog();
                if (response.isOk()) {
                    SendMsgVo data = GsonUtil.getObject(response.getResponse(), SendMsgVo.class);
                    if (data != null && data.getData() != null && data.getData().isSuccess()) {
                        // The countdown starts only once the server reports success, so a failed
                        // send leaves the button usable for a retry.
                        timer.start();
                    } else {
                        activity.toast("获取短信失败");
                    }
                } else {
                    // Non-OK responses carry an error body; its msg is shown if it parses,
                    // otherwise a generic failure text.
                    BadRespVo vo = GsonUtil.getObject(response.getErrorMsg(), BadRespVo.class);
                    activity.toast(vo != null ? vo.getMsg() : "获取短信失败");
                }
            }
        });
    }

    /**
     * Submits area code, phone and SMS code to change the bound mobile; phone and then code must
     * be non-blank before any request is made.
     */
    private void doBind(){
        if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
            activity.toast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
            activity.toast("请输入验证码");
            return;
        }

        OtherUtils.INSTANCE.hideSoftInput(et_code);
        activity.showProgressDialog("");


        Map<String, Object> map = new HashMap();

        map.put("area_code", Integer.parseInt(tv_area.getText().toString().replace("+", "")));
        map.put("mobile", et_phone.getText().toString().trim());
        map.put("captcha", et_code.getText().toString().trim());
        map.put("keep_cookie", 1);
        OkManager.getInstance().httpPost("https://id.app.example/api/v1/auth/binding_mobile/change", map, new OkManager.Fun1() {
            @Override
            public void onComplete(OkManager.ResponseData response) {
                activity.cancelProgressDialog();
                if (response.isOk()) {
                    BindPhoneResultVo data = GsonUtil.getObject(response.getResponse(), BindPhoneResultVo.class);

                    // Success needs a parsed body, msg exactly "success" and non-null data;
                    // anything else is reported as a bind failure and the dialog stays open.
                    if (data != null && "success".equals(data.getMsg()) && data.getData() != null) {

                        activity.toast("绑定成功");
                        // Dismissing detaches the window, which also stops and resets the resend
                        // countdown.
                        dismiss();

                    } else {
                        activity.toast("绑定失败");
                    }
                } else {
                    BadRespVo vo = GsonUtil.getObject(response.getErrorMsg(), BadRespVo.class);
                    activity.toast(vo != null ? vo.getMsg() : "绑定失败");
                }
            }
        });
    }

    /**
     * Stores the code with a leading plus, which sendCode and doBind strip off again before
     * parsing.
     */
    public void setAreaCode(String code){
        this.tv_area.setText("+"+code);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Back presses and outside taps cannot close it, so only a successful bind or the sign-out
        // close icon ends the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // cancel alone does not call onFinish, so it is invoked directly to put the send button
        // back to its clickable default.
        timer.cancel();
        timer.onFinish();
        super.onDetachedFromWindow();
    }

    public interface ClickCallBack {
        void close(String str);
    }
}
