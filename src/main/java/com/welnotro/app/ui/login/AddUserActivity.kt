/*
 * Adds an account to the locally saved login history. The user picks phone or email mode, enters
 * an account and password, accepts the terms and passes a dialog check; the credentials are then
 * posted to the verify-login endpoint. On success the account is appended to the
 * shared-preferences list under chase_dream_login_his, unless its uid is already there. The screen
 * also listens on EventBus for area-code picks and WeChat auth results; a WeChat result drives a
 * bind lookup that either opens the bind screen or stores session cookie values. isPhone is the
 * shared state: the tab handlers set it, and validation and the login request read it.
 */
package com.welnotro.app.ui.login

import android.graphics.Color
import android.text.Html
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.me.ForgetPassAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.BadRespVo
import com.welnotro.app.vo.JpushLoginVo
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.LoginEvent
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.UnbindWxVo
import com.welnotro.app.vo.UserHisVo
import com.welnotro.app.vo.WxBindInfoVo
import com.welnotro.app.widget.AppBaseDialog
import com.welnotro.app.widget.JyDialog
import com.welnotro.app.widget.TitleBar
import com.welnotro.forum.wxapi.WXEntryActivity
import com.welnotro.forum.wxapi.WxEvent
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.activity_add_user.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddUserActivity : BaseActivity() {

    /**
     * Starts false, so the password starts masked; each tap on icon_eye flips it together with the
     * transformation method and the icon.
     */
    var isEyeOpen = false
    /**
     * True while the phone tab is selected. It picks the validation branch in checkLogin and
     * decides whether doLogin sends area_code and saves it in history. It starts true to match the
     * numeric input type set below.
     */
    var isPhone = true
    /**
     * Kept so showPrivate can pass this activity to dialog.setPromptWin.
     */
    var act: BaseActivity? = null

    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        act = this
        TitleBar(this).back()
        EventBus.getDefault().register(this)
        btn_register.setOnClickListener {
            skip(PhoneRegisterAct::class.java)
        }
        tv_agree.setOnClickListener {
            skip(RulesActivity::class.java,"服务协议",R.string.text_rules)
        }
        tv_private.setOnClickListener {
            skip(RulesActivity::class.java,"隐私政策",R.string.text_private)
        }
        btn_login.setOnClickListener {
            checkLogin()
        }
        tv_go_home.setOnClickListener {
            skip(MainActivity::class.java)
            finish()
        }
        icon_eye.setOnClickListener {
            if (isEyeOpen) {
                isEyeOpen = false
                et_pass.transformationMethod = PasswordTransformationMethod.getInstance()
                icon_eye.setImageResource(R.mipmap.icon_eye_close)
            }else {
                isEyeOpen = true
                et_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                icon_eye.setImageResource(R.mipmap.icon_eye_open)
            }
        }
        // Phone mode is the default before any tab is tapped, matching isPhone = true.
        et_email.inputType = InputType.TYPE_CLASS_NUMBER
        tv_phone.setOnClickListener {
            tv_phone.setTextColor(getAppColor(R.color.color_3a))
            v_1.visibility = View.VISIBLE
            tv_email.setTextColor(getAppColor(R.color.color_99))
            v_2.visibility = View.INVISIBLE
            tv_tips.text = "手机号"
            tv_area.visibility = View.VISIBLE
            et_email.hint = "请输入手机号"
            et_email.inputType = InputType.TYPE_CLASS_NUMBER
            isPhone = true
            // The field is cleared on each tab switch, so text typed in one mode is never
            // validated under the other mode's rules.
            et_email.setText("")
        }
        tv_email.setOnClickListener {
            tv_email.setTextColor(getAppColor(R.color.color_3a))
            v_2.visibility = View.VISIBLE
            tv_phone.setTextColor(getAppColor(R.color.color_99))
            v_1.visibility = View.INVISIBLE
            tv_tips.text = "邮箱"
            tv_area.visibility = View.GONE
            et_email.hint = "请输入邮箱"
            et_email.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            isPhone = false
            et_email.setText("")
        }
        tv_forget_pass.setOnClickListener {
            skip(ForgetPassAct::class.java)
        }
        tv_area.setOnClickListener {
            // The 1 passed here is the type value onMessageEvent filters on.
            skip(Area2Act::class.java,1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        // Only area picks tagged with type 1 are applied. For example, areaCode 852 shows as
        // "+852", and checkLogin and doLogin later read this text back.
        if (event.type == 1) {
            tv_area.text = "+"+event.areaCode
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxEvent(event: WxEvent) {
        // Only results carrying the tag that getWx writes into WXEntryActivity.from are handled
        // here. On failure, event.code itself is shown as the toast text.
        if ("wechat_sdk_chase_login" == event.from) {
            if (event.isSuccess) {
                verifyWxBind(event.code)
            }else {
                toast(event.code)
            }
        }
    }


    /**
     * Checks run in order: the account field for the current mode, then the password rule, then
     * the terms checkbox. The first failure shows a toast and returns, and only a full pass
     * reaches jtTest.
     */
    private fun checkLogin() {
        if (!isPhone) {
            if (!OtherUtils.isEmail(et_email.text.toString().trim())) {
                toast("请输入合法的邮箱格式")
                return
            }
        }else {
            // Under +86 the number must be exactly 11 characters; other areas only need a
            // non-empty field. Example: 10 digits fail under +86 but pass under +852.
            if (tv_area.text.toString() == "+86") {
                if (TextUtils.isEmpty(et_email.text.toString().trim())) {
                    toast("请输入手机号")
                    return
                }
                if (et_email.text.toString().length > 11 || et_email.text.toString().length < 11) {
                    toast("请输入正确的手机号")
                    return
                }
            }else {
                if (TextUtils.isEmpty(et_email.text.toString().trim())) {
                    toast("请输入手机号")
                    return
                }
            }
        }
        // The password rule itself lives in Utils.checkPasswordRule; the toast only describes it
        // to the user.
        if (!Utils.checkPasswordRule(et_pass.text.toString().trim())) {
            toast("8～32位大写字母、小写字母、数字、特殊符号，至少包含其中的两类")
            return
        }
        if (!cb_box.isChecked) {
            toast("请勾选网站服务条款")
            return
        }
        jtTest()
    }

    /**
     * The JyDialog callback hands over a JyVo, and doLogin forwards its ticket and randstr. Login
     * is therefore only attempted after the dialog reports back.
     */
    private fun jtTest() {
        JyDialog.newInstance(this) {
            doLogin(it)
        }.setDialogSize(780,934).show()
    }

    /**
     * Builds the form in insertion order and posts it. On success it records the account in the
     * saved history instead of starting a session, and on failure it shows the server's msg.
     */
    private fun doLogin(jyObj: JyVo) {
        val map = LinkedHashMap<String, Any>()
        map["mobile_email"] = et_email.text.toString()
        map["password"] = et_pass.text.toString()
        if (isPhone) {
            // For example, "+86" becomes the Int 86. It is sent as area_code and also saved under
            // chase_dream_area_code before the request, so it stays stored even if login fails.
            map["area_code"] = tv_area.text.toString().replace("+","").toInt()
            putSpValue(key = "chase_dream_area_code", value = map["area_code"])
        }
        map["ticket"] = jyObj.ticket
        map["randstr"] = jyObj.randstr
        map["platform"] = "4"
        OkManager.getInstance().httpPost("https://id.forum.example/api/v1/auth/verify/login",map) {
            // isOk selects between parsing the success body as LoginSuccessVo and parsing errorMsg
            // as BadRespVo.
            if (it.isOk()) {
                val vo = GsonUtil.getObject(it.getResponse(),LoginSuccessVo::class.java)
                vo?.let { resp->
                    if (resp.data != null && resp.msg == "success") {
                        val list: ArrayList<UserHisVo> =
                            getSpListValue("chase_dream_login_his", UserHisVo::class.java)
                        // Each history entry stores the trimmed login name, the password as typed,
                        // and the area code without '+'. The area code is empty in email mode.
                        val veo = UserHisVo()
                        veo.nickName = resp.data.member_username
                        veo.uid = "" + resp.data.uid
                        veo.userLoginName = et_email.text.toString().trim()
                        veo.userPass = et_pass.text.toString()
                        if (isPhone) {
                            veo.area_code = "" + tv_area.text.toString().replace("+","").toInt()
                        }else {
                            veo.area_code = ""
                        }
                        // Accounts are matched by uid as a string. If the uid is already in the
                        // history, the list is untouched and the screen stays open with a toast.
                        // Otherwise the entry is appended, the whole list is rewritten and the
                        // screen closes.
                        val mvo = list.find {dataVo -> dataVo.uid == ""+ resp.data.uid  }
                        if (mvo == null) {
                            list.add(veo)
                            putSpValue(key = "chase_dream_login_his", value = list)
                            finish()
                        }else {
                            toast("账户已存在")
                        }
                    }
                }
            }else {
                val err = GsonUtil.getObject(it.errorMsg,BadRespVo::class.java)
                if (err != null) toast(err.msg)
            }
        }
    }

    /**
     * Sends the WeChat auth code to the app_login endpoint. An unbound account (isSuccess false)
     * goes to ToBindWxAct with openid, unionid and nickname. A bound account stores saltkey and
     * auth and opens the main screen.
     */
    private fun verifyWxBind(code: String) {
        OkManager.getInstance().httpGetX("https://id.forum.example/api/v1/wechat/app_login" + "?code=$code") {
            if (it.isOk()) {
                val jObj = GsonUtil.getObject(it.getResponse(), WxBindInfoVo::class.java)
                if (jObj != null && jObj.data != null && !jObj.data.isSuccess) {
                    skip(ToBindWxAct::class.java,jObj.data.openid,jObj.data.unionid,jObj.data.nickname)
                }else if (jObj != null && jObj.data != null && jObj.data.isSuccess) {
                    // With a null cookie nothing happens and this screen stays open.
                    if (jObj.data.cookie != null) {
                        skip(MainActivity::class.java)
                        putSpValue(key = "chase_dream_salt_key", value = jObj.data.cookie.saltkey)
                        putSpValue(key = "chase_dream_auth", value = jObj.data.cookie.auth)
                        finish()
                    }
                }
            }else {
                toast("绑定异常")
            }
        }
    }

    /**
     * Stays null until getWx creates it.
     */
    var api: IWXAPI? = null

    private fun getWx() { //微信注册
        // The client is created and the app id registered before the auth request is sent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        api?.registerApp("YOUR_WX_APP_ID")
        // WXEntryActivity.from and req.state both carry the tag that onWxEvent matches, which ties
        // the returned WxEvent to this screen.
        WXEntryActivity.from = "wechat_sdk_chase_login"
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_chase_login"
        api!!.sendReq(req)
    }

    /**
     * Calls the unbinding endpoint and shows a toast only when data.isUnbinding is true; other
     * responses show nothing.
     */
    private fun unbindWx() {
        OkManager.getInstance().httpGet("https://id.forum.example/api/v1/wechat/unbinding") {
            val resp = GsonUtil.getObject(it.getResponse(),UnbindWxVo::class.java)
            if (resp != null && resp.data != null && resp.data.isUnbinding) {
                toast("微信解绑成功")
            }
        }
    }

    override fun onDestroy() {
        // This pairs with the register call in doCreateAct.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun setLayout(): Int {
        return R.layout.activity_add_user
    }

    /**
     * Shows a consent dialog. "暂不使用" stores chase_agree false and closes the screen; "同意" stores
     * true and stays. The dialog body links to the two rules pages through custom spans.
     */
    private fun showPrivate() {
        val dialog = AppBaseDialog(this, R.layout.dialog_layout_private)
        dialog.setTitle("服务协议和隐私政策")
        dialog.setMessage("请务必审慎阅读，充分理解服务协议和隐私政策各个条款，包括但不限于：需要收集手机号码、电子邮箱、系统信息、设备标识符、MAC地址、设备的信息（IMEI/Android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）。用于实现账号登录、注册、验证以及使用极光认证SDK完成手机号一键登录和用于友盟+SDK提供设备应用性能监控服务。\n" +
                "获取安装列表信息用于极光认证SDK向您提供智能认证服务，需要通过该信息识别用户应用环境，帮助您的网站与APP识别与拦截机器程序的批量自动化操作。\n" +
                "极光的合作方提供的极验SDK获取传感器信息、设备的信息（IMEI/Android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）、设备网络信息、设备环境信息、用户生物轨迹信息，用于提供安全风控及行为验证服务。")
        dialog.setNoOnclickListener("暂不使用") {
            putSpValue(key = "chase_agree", value = false)
            dialog.dismiss()
            finish()
        }
        dialog.setYesOnclickListener("同意") {
            dialog.dismiss()
            putSpValue(key = "chase_agree", value = true)
        }
        dialog.show()
        dialog.setPromptWin(act)
        val textView = dialog.findViewById<TextView>(R.id.message2)
        // The hrefs are not web addresses but keys, 'username' and 'singstar', which
        // TextViewURLSpan.onClick maps to the two rules pages.
        textView.text = Html.fromHtml("您可阅读<a style=\"text-decoration:none;\" href='username'>《服务协议》 </a>和<a style=\"color:blue;text-decoration:none;\" href='singstar'> 《隐私政策》</a>来简便快捷地了解我们可能收集、使用的您的个人信息情况。如果同意，请点击同意开始接受我们的服务。")
        textView.movementMethod = LinkMovementMethod.getInstance()
        val text = textView.text
        val length = text.length
        val msp = textView.text as Spannable
        val list = msp.getSpans(0, length, URLSpan::class.java).asList()
        // The text is copied and every span is dropped, including the parsed link spans. A
        // TextViewURLSpan is then reattached at each original link's start and end, so clicks open
        // in-app pages instead of following the href.
        val builder: SpannableStringBuilder = SpannableStringBuilder(text)
        builder.clearSpans()
        for (clickSpan in list) {
            val clickUrl: String = clickSpan.url
            //url为绑定的链接地址
            val textViewURLSpan: TextViewURLSpan = TextViewURLSpan(this, clickUrl)
            //将该点击事件添加到ClickableSpan上面去
            builder.setSpan(
                textViewURLSpan,
                msp.getSpanStart(clickSpan),
                msp.getSpanEnd(clickSpan),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.text = builder
    }

    /**
     * Paints link text in a fixed blue. onClick ignores any key other than the two written into
     * showPrivate's HTML.
     */
    private class TextViewURLSpan(private val act: BaseActivity, private val clickString: String) :
        ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#39B0E8")
            ds.isUnderlineText = false //去掉下划线
        }

        override fun onClick(v: View) {
            if (clickString == "username") {
                act.skip(RulesActivity::class.java,"服务协议",R.string.text_rules)
            }else if (clickString == "singstar") {
                act.skip(RulesActivity::class.java,"隐私政策",R.string.text_private)
            }
        }

    }

    /**
     * Posts an identity token and, when the nested data is present, stores the returned phone,
     * cookie values, name, email and uid in preferences. It then opens the main screen, broadcasts
     * LoginEvent(true) and closes. A missing nested data object gives no feedback.
     */
    private fun doJpushLogin(token: String) {
        val map = LinkedHashMap<String, Any?>()
        map["token"] = token
        map["platform"] = "4"
        map["phonestamp"] = "xxxx"
        OkManager.getInstance().httpPost("https://id.forum.example/api/v1/auth/identity",map) {
            val gObj = GsonUtil.getObject(it.getResponse(), JpushLoginVo::class.java)
            if (gObj != null && gObj.data != null && gObj.data.data != null) {
                putSpValue(key = "chase_dream_login_name", value = gObj.data.data.phone)
                putSpValue(key = "chase_dream_cookie_pre", value = gObj.data.data.cookiepre)
                putSpValue(key = "chase_dream_upmhash", value = gObj.data.data.uploadhash)
                putSpValue(key = "chase_dream_salt_key", value = gObj.data.data.saltkey)
                putSpValue(key = "chase_dream_auth", value = gObj.data.data.auth)
                putSpValue(key = "chase_dream_name", value = gObj.data.data.member_username)
                putSpValue(key = "chase_dream_email", value = gObj.data.data.member_email)
                putSpValue(key = "chase_dream_uid", value = "" + gObj.data.data.uid)
                // The flag is rewritten with its current value, defaulting to 0, so the key exists
                // after login.
                putSpValue(key = "chase_dream_show_wx_dialog", value = getSpValue(key = "chase_dream_show_wx_dialog", default = 0))
                skip(MainActivity::class.java)
                // Other EventBus subscribers learn of the login before this screen finishes.
                EventBus.getDefault().post(LoginEvent(true))
                finish()
            }
        }
    }
}
