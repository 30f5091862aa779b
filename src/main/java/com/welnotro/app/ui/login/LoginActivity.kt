/*
 * Runs the login screen: the account fields are checked, a captcha dialog returns a ticket, and
 * the login answer is stored in shared preferences as the session before MainActivity opens. The
 * screen stays subscribed to EventBus from doCreateAct to onDestroy, because the area picker and
 * the WeChat callback answer through AreaEvent and WxEvent, not through return values. WeChat
 * login sends the returned code to the server, which either gives a session or sends the user to
 * the bind screen. The privacy dialog, the one-key token login and the ad and analytics calls are
 * public methods outside the button flow.
 */
package com.welnotro.app.ui.login

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.welnotro.app.BaseActivity
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.me.ForgetPassAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AdVoItem
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.BadRespVo
import com.welnotro.app.vo.JpushLoginVo
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.LoginEvent
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.UserHisVo
import com.welnotro.app.vo.UserInfoVo
import com.welnotro.app.vo.WxBindInfoVo
import com.welnotro.app.widget.AppBaseDialog
import com.welnotro.app.widget.JyDialog
import com.welnotro.forum.wxapi.WXEntryActivity
import com.welnotro.forum.wxapi.WxEvent
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Log in with a phone number or e-mail and password (after the captcha), with WeChat, or with the one-key
 * phone login once the privacy terms are agreed; or go on as a guest. A login stores the session, loads
 * the profile and the feature switches, and opens MainActivity.
 */
class LoginActivity : BaseActivity() {
    /**
     * Whether the password shows as plain text; the eye icon flips it.
     */
    var isEyeOpen = false
    /**
     * True for phone mode, false for e-mail mode; checkLogin and doLogin read it to choose the
     * rules and fields.
     */
    var isPhone = true

    override fun setLayout(): Int = R.layout.activity_login

    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // Must be registered before the area picker or WeChat can answer; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this)
        btn_register.setOnClickListener { skip(PhoneRegisterAct::class.java) }
        tv_agree.setOnClickListener { skip(RulesActivity::class.java, "服务协议", R.string.text_rules) }
        tv_private.setOnClickListener { skip(RulesActivity::class.java, "隐私政策", R.string.text_private) }
        tv_forget_pass.setOnClickListener { skip(ForgetPassAct::class.java) }
        // The 1 comes back as AreaEvent.type, which onMessageEvent checks so that only answers
        // meant for this screen change the area.
        tv_area.setOnClickListener { skip(Area2Act::class.java, 1) }
        tv_go_wx.setOnClickListener { getWx() }
        btn_login.setOnClickListener { checkLogin() }
        tv_go_home.setOnClickListener {
            skip(MainActivity::class.java)
            finish()
        }
        icon_eye.setOnClickListener {
            isEyeOpen = !isEyeOpen
            // Swapping the transformation keeps the typed text; only how it is drawn changes.
            et_pass.transformationMethod = if (isEyeOpen) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            icon_eye.setImageResource(if (isEyeOpen) R.mipmap.icon_eye_open else R.mipmap.icon_eye_close)
        }
        tv_phone.setOnClickListener { switchAccountType(true) }
        tv_email.setOnClickListener { switchAccountType(false) }
        // Phone mode is the starting state, and the switch also empties the account field.
        switchAccountType(true)
        LoginFragment.jiguangLogin(this)
    }

    private fun switchAccountType(phone: Boolean) {
        isPhone = phone
        tv_phone.setTextColor(getAppColor(if (phone) R.color.color_3a else R.color.color_99))
        tv_email.setTextColor(getAppColor(if (phone) R.color.color_99 else R.color.color_3a))
        v_1.visibility = if (phone) View.VISIBLE else View.INVISIBLE
        v_2.visibility = if (phone) View.INVISIBLE else View.VISIBLE
        tv_tips.text = if (phone) "手机号" else "邮箱"
        tv_area.visibility = if (phone) View.VISIBLE else View.GONE
        et_email.hint = if (phone) "请输入手机号" else "请输入邮箱"
        // Phone mode gets a digit keyboard, e-mail mode an address keyboard.
        et_email.inputType = if (phone) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        // The field is cleared on every switch, so text typed in one mode is not checked under the
        // other mode's rules.
        et_email.setText("")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        if (event.type == 1) {
            // Example: areaCode 44 shows "+44", which doLogin later turns into the integer 44.
            tv_area.text = "+" + event.areaCode
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxEvent(event: WxEvent) {
        // Only events tagged with the value getWx put in WXEntryActivity.from and the request
        // state are handled.
        if ("wechat_sdk_chase_login" == event.from) {
            // On failure the event's code field holds the text to show.
            if (event.isSuccess) verifyWxBind(event.code) else toast(event.code)
        }
    }

    private fun checkLogin() {
        val account = et_email.text.toString().trim()
        if (isPhone) {
            if (TextUtils.isEmpty(account)) {
                toast("请输入手机号")
                return
            }
            // Length is checked only for +86: "+86" with 10 digits is refused, "+1" with 10 digits
            // passes.
            if (tv_area.text.toString() == "+86" && account.length != 11) {
                toast("请输入正确的手机号")
                return
            }
        } else if (!OtherUtils.isEmail(account)) {
            toast("请输入合法的邮箱格式")
            return
        }
        // Utils.checkPasswordRule decides; the message states the rule: 8 to 32 characters from at
        // least two of upper case, lower case, digits and symbols.
        if (!Utils.checkPasswordRule(et_pass.text.toString().trim())) {
            toast("8～32位大写字母、小写字母、数字、特殊符号，至少包含其中的两类")
            return
        }
        // The terms box must be ticked; otherwise no request is sent.
        if (!cb_box.isChecked) {
            toast("请勾选网站服务条款")
            return
        }
        // The captcha dialog opens only after every check passes, and its ticket and randstr reach
        // doLogin through the callback.
        JyDialog.newInstance(this) { doLogin(it) }.setDialogSize(780, 934).show()
    }

    private fun doLogin(jyVo: JyVo) {
        val account = et_email.text.toString().trim()
        val pass = et_pass.text.toString()
        // Example: "+86" becomes "86"; in e-mail mode the area code is empty and is not put in the
        // request.
        val areaCode = if (isPhone) tv_area.text.toString().replace("+", "") else ""
        val map = LinkedHashMap<String, Any?>()
        map["mobile_email"] = account
        map["password"] = pass
        if (isPhone) {
            map["area_code"] = areaCode.toInt()
            // The area code is kept in preferences for phone logins only.
            putSpValue("chase_dream_area_code", map["area_code"])
        }
        map["ticket"] = jyVo.ticket
        map["randstr"] = jyVo.randstr
        // The one-key login and registration send the same platform value.
        map["platform"] = "4"
        showProgressDialog()
        OkManager.getInstance().httpPost("https://id.studyforum.example/api/v1/auth/verify/login", map) {
            cancelProgressDialog()
            // A failed answer is not read as success; its error body is read as BadRespVo instead,
            // with a generic failure text as fallback.
            val ret = if (it.isOk) GsonUtil.getObject(it.response, LoginSuccessVo::class.java) else null
            // Both data and a msg of exactly "success" are needed.
            if (ret?.data != null && ret.msg == "success") {
                // The session is stored before the profile and switch requests go out and before
                // this screen finishes; those two callbacks only write preferences.
                saveSession(ret, account, pass, areaCode)
                getUserInfo()
                appFeatureSwitch()
                skip(MainActivity::class.java)
                finish()
            } else {
                toast(GsonUtil.getObject(it.errorMsg, BadRespVo::class.java)?.msg ?: "登录失败")
            }
        }
    }

    /** The session and the saved account, as the account switcher stores them. */
    private fun saveSession(ret: LoginSuccessVo, account: String, pass: String, areaCode: String) {
        putSpValue("chase_dream_pass", pass)
        putSpValue("chase_dream_login_name", account)
        putSpValue("chase_dream_cookie_pre", ret.data.cookiepre)
        putSpValue("chase_dream_upmhash", ret.data.uploadhash)
        putSpValue("chase_dream_salt_key", ret.data.saltkey)
        putSpValue("chase_dream_auth", ret.data.auth)
        putSpValue("chase_dream_name", ret.data.member_username)
        putSpValue("chase_dream_email", account)
        putSpValue("chase_dream_uid", "" + ret.data.uid)
        val loginHisList = getSpListValue("chase_dream_login_his", UserHisVo::class.java)
        // The history keeps one entry per uid: a new uid adds an entry with name, login name,
        // password and area code.
        if (loginHisList.none { it.uid == "" + ret.data.uid }) {
            val userHisVo = UserHisVo()
            userHisVo.nickName = ret.data.member_username
            userHisVo.uid = "" + ret.data.uid
            userHisVo.userLoginName = account
            userHisVo.userPass = pass
            userHisVo.area_code = areaCode
            loginHisList.add(userHisVo)
            putSpValue("chase_dream_login_his", loginHisList)
        } else {
            // A known uid only gets its password replaced; e.g. a second login as uid 42 with a
            // new password keeps that entry's nickname and login name.
            loginHisList.filter { it.uid == "" + ret.data.uid }.forEach { it.userPass = pass }
            putSpValue("chase_dream_login_his", loginHisList)
        }
    }

    private fun getUserInfo() {
        OkManager.getInstance().httpGet("https://forum.studyforum.example/api/mobile/index.php?mobile=no&version=1&module=profile") {
            val info = GsonUtil.getObject(it.response, UserInfoVo::class.java)
            if (info?.variables?.space != null) {
                // The profile's form hash, registration date and name are cached; the name
                // replaces the one stored from the login answer.
                putSpValue("chase_dream_formhash", info.variables.formhash)
                putSpValue("chase_user_regdate", info.variables.space.regdate)
                putSpValue("chase_dream_name", info.variables.space.username)
            }
        }
    }

    /** The app's feature switches. */
    private fun appFeatureSwitch() {
        OkManager.getInstance().httpPost("https://connect.studyforum.example/api/v2/admin/base/open/appFeatureSwitch", LinkedHashMap<String, Any>()) {
            // The answer is read as a plain map and each switch is stored as it comes; data[...]
            // is null for a key the answer lacks.
            val data = GsonUtil.getObject(it.response, Map::class.java) ?: return@httpPost
            putSpValue("sendPost_Switch", data["sendPost"])
            putSpValue("replyPost_Switch", data["replyPost"])
            putSpValue("message_Switch", data["message"])
            putSpValue("sendDoing_Switch", data["sendDoing"])
            putSpValue("info_Switch", data["info"])
        }
    }

    /** Asks for WeChat's authorisation; the answer comes back as a WxEvent. */
    private fun getWx() {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        // Without WeChat installed, no request is sent.
        if (!api.isWXAppInstalled) {
            toast("未安装微信")
            return
        }
        api.registerApp("YOUR_WX_APP_ID")
        // Tags the auth round trip so that onWxEvent recognises the reply.
        WXEntryActivity.from = "wechat_sdk_chase_login"
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_chase_login"
        api.sendReq(req)
    }

    private fun verifyWxBind(code: String) {
        // The code from WeChat goes in the query, and the server decides whether it matches a
        // linked account.
        OkManager.getInstance().httpGetX("https://id.forum.example/api/v1/wechat/app_login?code=$code") {
            val vo = GsonUtil.getObject(it.response, WxBindInfoVo::class.java)
            if (vo?.data == null) {
                toast("微信登录失败")
            } else if (!vo.data.isSuccess) {
                skip(ToBindWxAct::class.java, vo.data.openid, vo.data.unionid, vo.data.nickname)
            } else if (vo.data.cookie != null) {
                putSpValue("chase_dream_salt_key", vo.data.cookie.saltkey)
                putSpValue("chase_dream_auth", vo.data.cookie.auth)
                getUserInfo()
                skip(MainActivity::class.java)
                finish()
            }
        }
    }

    /** The privacy terms: agreeing records it and starts the one-key login. */
    fun showPrivate(text: String, cancelable: Boolean) {
        val dialog = AppBaseDialog(this, R.layout.dialog_layout_private)
        dialog.setTitle("服务协议和隐私政策")
        dialog.setMessage(text)
        dialog.setNoOnclickListener("暂不使用") {
            // Declining records the refusal and closes the dialog; this method never sets
            // chase_agree to true.
            putSpValue("chase_agree", false)
            dialog.dismiss()
        }
        dialog.setYesOnclickListener("同意") {
            dialog.dismiss()
            // Agreeing hands this activity over to LoginFragment.initAuth.
            LoginFragment.initAuth(this)
        }
        // The caller decides whether back or a tap outside can dismiss the terms.
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    /** The analytics key of the usage-statistics SDK, which this build leaves out: logged only. */
    fun setUMAppkey() {
        Log.d("LoginActivity", "usage statistics enabled")
    }

    fun setGoogleAnalytics() {
        val bundle = Bundle()
        // Logs one select-item event whose item name is "Android".
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Android")
        Firebase.analytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
    }

    /** The ads the screens show, cached under chase_ad_data. */
    fun getAdData() {
        OkManager.getInstance().httpGet("https://connect.studyforum.example/api/v2/admin/base/open/adList") {
            val ads = GsonUtil.getList(it.response, AdVoItem::class.java)
            // An answer that does not parse as a list leaves the cached ads as they were.
            if (ads != null) putSpValue("chase_ad_data", ads)
        }
    }

    /** The one-key login's token for the session. */
    fun doJpushLogin(token: String) {
        val map = LinkedHashMap<String, Any?>()
        // The token is exchanged for a session; this path stores no password or upload hash.
        map["token"] = token
        map["platform"] = "4"
        OkManager.getInstance().httpPost("https://id.forum.example/api/v1/auth/identity", map) {
            val vo = GsonUtil.getObject(it.response, JpushLoginVo::class.java)
            if (vo?.data?.data != null) {
                // The phone number becomes the saved login name.
                putSpValue("chase_dream_login_name", vo.data.data.phone)
                putSpValue("chase_dream_cookie_pre", vo.data.data.cookiepre)
                putSpValue("chase_dream_salt_key", vo.data.data.saltkey)
                putSpValue("chase_dream_auth", vo.data.data.auth)
                putSpValue("chase_dream_name", vo.data.data.member_username)
                putSpValue("chase_dream_uid", "" + vo.data.data.uid)
                skip(MainActivity::class.java)
                // LoginEvent(true) is posted after MainActivity starts; any other answer leaves
                // the screen open with no message.
                EventBus.getDefault().post(LoginEvent(true))
                finish()
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
