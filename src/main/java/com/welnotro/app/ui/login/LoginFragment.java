/*
 * Static helpers that tie the JVerification one-key phone login and its data-collection switch to
 * the privacy consent stored in preferences, build the custom authorization page, and send results
 * back to the calling activity. Consent is stored under IS_AGREE. The one-key login opt-in is
 * stored under IS_AGREE_PHONE_LOGIN, which reads as true by default and is written false when the
 * login page fails or reports event 1. initAuth records consent and starts two timers together, so
 * the SDK is initialized after one second and the login page opens about one second later.
 * jiguangLogin calls loginAuth directly when consent already exists. Every method that casts its
 * Context requires a LoginActivity.
 */
package com.welnotro.app.ui.login;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.Constants;
import com.welnotro.app.utils.ScreenUtils;
import com.qtstorm.app.utils.SpHelperKt;

import org.json.JSONObject;

public class LoginFragment {

    /**
     * Holds the timer from the latest initAuth call; each call replaces it without cancelling the
     * earlier one.
     */
    static CountDownTimer initTimer;

    /**
     * Started at the same moment as initTimer, but its two-second length makes it finish about one
     * second after initTimer.
     */
    static CountDownTimer loginTimer;
    /**
     * 根据 "同意否" 的判断，来判断是否调用极光认证
     *
     * @param context
     */
    public static void jiguangLogin(Context context) {

        //同意隐私后调用极光登录授权
        if (SpHelperKt.getSpValue(Constants.IS_AGREE, false)) {
            //判断用户是否选择一键登录
            if (SpHelperKt.getSpValue(Constants.IS_AGREE_PHONE_LOGIN, true)) loginAuth(context);
            // In this branch collection is enabled only after loginAuth returns, so loginAuth's
            // own SDK init runs before the switch is turned on.
            JCollectionAuth.setAuth(context, true);
        } else {
            // Without consent, collection is switched off before the privacy prompt is shown; the
            // cast throws ClassCastException unless the context is a LoginActivity.
            JCollectionAuth.setAuth(context, false);
            ((LoginActivity) context).showPrivate("请务必审慎阅读，充分理解服务协议和隐私政策各个条款，包括但不限于：需要收集手机号码、电子邮箱、系统信息、设备标识符、" +
                    "MAC地址、设备的信息（IMEI/Android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）。" +
                    "用于实现账号登录、注册、验证以及使用极光认证SDK完成手机号一键登录和用于友盟+SDK提供设备应用性能监控服务。\n" +
                    "获取安装列表信息用于极光认证SDK向您提供智能认证服务，需要通过该信息识别用户应用环境，帮助您的网站与APP识别与拦截机器程序的批量自动化操作。\n" +
                    "极光的合作方提供的极验SDK获取传感器信息、设备的信息（IMEI/Android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）、设备网络信息、设备环境信息、用户生物轨迹信息，用于提供安全风控及行为验证服务。", true);
        }
    }

    /**
     * 未同意隐私时关闭极光的采集授权
     *
     * @param context
     */
    public static void nonuseCdAppJVerification(Context context) {

        // Acts only when consent is absent; once IS_AGREE is stored true this leaves the switch as
        // it is, unlike nonuseJVerification.
        if (!SpHelperKt.getSpValue(Constants.IS_AGREE, false))
            JCollectionAuth.setAuth(context, false);
    }

    /**
     * Turns collection off whatever consent is stored.
     */
    public static void nonuseJVerification(Context context) {

        //通过极光进行采集权限同意否
        JCollectionAuth.setAuth(context, false);
    }

    /**
     * Consent is saved first so later jiguangLogin calls take the consented branch; if the user
     * has opted out of one-key login, no timers are created and nothing else happens.
     */
    public static void initAuth(Context context) {
        //保存已同意隐私的状态
        SpHelperKt.putSpValue(Constants.IS_AGREE, true);
        //判断用户是否选择一键登录
        if (SpHelperKt.getSpValue(Constants.IS_AGREE_PHONE_LOGIN, true)) {

            // Only onFinish does work; the one-second delay places SDK init and the collection
            // switch ahead of loginTimer's onFinish.
            initTimer = new CountDownTimer(1000, 1000) {

                @Override
                public void onFinish() {
                    //同意隐私后才调用极光登录初始化
                    JVerificationInterface.init(context);
                    JCollectionAuth.setAuth(context, true);
                    JVerificationInterface.setDebugMode(true);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            // Started immediately before loginTimer is built, which keeps the two deadlines about
            // one second apart.
            initTimer.start();

            //初始化之后再延时拉起一键登录
            loginTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onFinish() {
                    // loginAuth calls init again itself; the activity's setUMAppkey and
                    // setGoogleAnalytics run only after the login page has been requested.
                    loginAuth(context);
                    ((LoginActivity) context).setUMAppkey();
                    ((LoginActivity) context).setGoogleAnalytics();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            loginTimer.start();
        }
    }

    //一键登录
    public static void loginAuth(Context context) {

        //初始化
        JVerificationInterface.init(context);
        // Init and debug mode are set on every call, so this path does not depend on initAuth
        // having run; ad data is requested from the activity before the page is configured.
        JVerificationInterface.setDebugMode(true);
        ((LoginActivity) context).getAdData();

        //创建布局
        Button ysBtn = new Button(context);
        ysBtn.setWidth(100);
        ysBtn.setHeight(50);
        ysBtn.setText("xxxxx1");
        Button otherBtn = new Button(context);
        otherBtn.setWidth(100);
        otherBtn.setHeight(40);
        otherBtn.setText("xxxxx12");

        Button wseBtn = new Button(context);
        TextView otherTv = new TextView(context);

        wseBtn.setWidth(ScreenUtils.getScreenWidth() - 60);
        wseBtn.setHeight(50);
        wseBtn.setText("xxxxx13");

        Button otherLoginBtn = new Button(context);
        otherLoginBtn.setText("其他登录");
        otherLoginBtn.setTextColor(CdApp.appContext.getColor(R.color.color_2b));
        otherLoginBtn.setBackgroundDrawable(context.getDrawable(R.drawable.bg_request_agree));
        RelativeLayout.LayoutParams onelyBtnLp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth() - 170, 115);
        // Sizes are raw pixels except the top margin, which is 460 dp converted to pixels; on a
        // 1080 px wide screen the button is 910 px wide and 115 px tall, inset 120 px on both
        // sides.
        onelyBtnLp.setMargins(120, (int) ScreenUtils.dpToPx(460), 120, 0);
        otherLoginBtn.setLayoutParams(onelyBtnLp);

        otherTv.setText("在点击“一键登录”前，无法获得您的手机号码");
        otherTv.setTextSize(13);
        otherTv.setTextColor(CdApp.appContext.getColor(R.color.color_66));
        otherTv.setBackgroundColor(CdApp.appContext.getColor(R.color.white));
        otherTv.setBackgroundDrawable(context.getDrawable(R.drawable.bg_request_slogin));
        RelativeLayout.LayoutParams onelyTvLp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth() - 170, 60);
        // Same width as the button but 60 px tall, placed 190 dp from the top with a 190 px left
        // margin.
        onelyTvLp.setMargins(190, (int) ScreenUtils.dpToPx(190), 170, 0);
        otherTv.setLayoutParams(onelyTvLp);

        //自定义授权布局
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setAuthBGImgPath("main_bg")
                .setAuthBGImgPath("main_bg")
                .setNavColor(CdApp.appContext.getColor(R.color.white))
                .setLogoWidth(140)
                .setLogoHeight(140)
                .setLogoHidden(false)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnImgPath("login_image")
                .setLogBtnTextColor(CdApp.appContext.getColor(R.color.white))
                .setLogBtnHeight(45)
                .setAppPrivacyOne("《网站服务条款》", "https://www.studyforum.example/Privacy.html")
                .setPrivacyCheckboxSize(12)
                .setPrivacyTextWidth(200)
                .setPrivacyOffsetX(50)
                .setPrivacyTopOffsetY(330)
                .setPrivacyTextSize(12)
                .setLogoWidth(171)
                .setLogoHeight(43)
                .setLogoImgPath("icon_logox")
                .setNumFieldOffsetY(130)
                .setSloganOffsetY(170)
                .setSloganTextSize(13)
                .setLogBtnOffsetY(254)
                .setNumberSize(18)
                .setNumberColor(CdApp.appContext.getColor(R.color.color_33))
                .setPrivacyState(false)
                //导航栏不透明
                .setNavTransparent(false)
                .addCustomView(otherLoginBtn, true, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                    }
                })
                .addCustomView(otherTv, true, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                    }
                })
                .setPrivacyOffsetY(420)
                .build();

        // The config is applied before loginAuth below so the authorization page is built from it.
        JVerificationInterface.setCustomUIWithConfig(uiConfig);

        //判断当前网络环境是否支持一键登陆
        if (!JVerificationInterface.checkVerifyEnable(context)) {
            // When unsupported, the method returns with no page and no toast, and
            // IS_AGREE_PHONE_LOGIN keeps its value, so a later call tries again.
            return;
        }
        JVerificationInterface.loginAuth(context,false, new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator, JSONObject jsonObject) {
                    // Code 6000 hands content to doJpushLogin and 6002 is ignored; any other code
                    // shows the toast and writes IS_AGREE_PHONE_LOGIN false, so later jiguangLogin
                    // and initAuth calls skip one-key login.
                    if (code == 6000) {
                        ((LoginActivity) context).doJpushLogin(content);
                    } else if (code != 6002) {
                        Toast.makeText(context, "一键登录加载失败，请稍后重试或使用其他方式登录。", Toast.LENGTH_SHORT).show();
                        // 加载失败则更改配置 不再调用一键登录
                        SpHelperKt.putSpValue(Constants.IS_AGREE_PHONE_LOGIN, false);
                    }
                }
            }, new AuthPageEventListener() {
                @Override
                public void onEvent(int cmd, String msg) {
                    // Event 1 from the authorization page also turns off one-key login for later
                    // calls; other events are ignored.
                    if (cmd == 1) {
                        SpHelperKt.putSpValue(Constants.IS_AGREE_PHONE_LOGIN, false);
                    }
                }
            }
        );
    }

}
