/*
 * Screen where the user signs in with a phone number or an email plus a password, and the three
 * identifiers passed in when it opens are sent along with those credentials. A tab toggle sets
 * isPhone, which decides the input type, the validation rules and whether an area code is sent.
 * The login button runs checkLogin, then a verification dialog, then doLogin, which posts the form
 * and on success stores the returned session values and opens MainActivity. An area picker reports
 * the chosen code back through EventBus.
 */
package com.welnotro.app.ui.login

import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.welnotro.app.BaseActivity
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.me.ForgetPassAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.BadRespVo
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.LoginEvent
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.widget.JyDialog
import com.qtstorm.app.utils.putSpValue
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.android.synthetic.main.activity_bind_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginAndBindActivity : BaseActivity() {
    var api: IWXAPI? = null
    /**
     * Starts false, matching the masked password field, and the eye icon flips it together with
     * the transformation method.
     */
    var isEyeOpen = false// 是否显示密码
    var openId: String? = null
    var unionid: String? = null
    var nickname: String? = null
    /**
     * True selects the phone tab and is the default, which matches the numeric input type set in
     * doCreateAct.
     */
    var isPhone = true

    override fun doCreateAct() {
        // The non-null casts require keys "0", "1" and "2" to each hold a String when the screen
        // opens.
        openId = getVo("0") as String
        unionid = getVo("1") as String
        nickname = getVo("2") as String
        // Registered here and unregistered in onDestroy, so the picker's AreaEvent reaches only a
        // live screen.
        EventBus.getDefault().register(this)
        btn_register.setOnClickListener { checkLogin() }
        tv_agree.setOnClickListener {
            skip(RulesActivity::class.java, "服务协议", R.string.text_rules)
        }
        btn_login.setOnClickListener { checkLogin() }
        tv_go_home.setOnClickListener {
            skip(MainActivity::class.java)
            finish()
        }
        icon_eye.setOnClickListener {
            if (isEyeOpen) {
                isEyeOpen = false
                et_pass.transformationMethod = PasswordTransformationMethod.getInstance()
                icon_eye.setImageResource(R.mipmap.icon_eye_close)
            } else {
                isEyeOpen = true
                et_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                icon_eye.setImageResource(R.mipmap.icon_eye_open)
            }
        }
        // Matches the default phone tab; the email tab switches to an email text type, and the
        // phone tab restores this one.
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
            // Switching tabs clears the field, so a phone number never carries over into email
            // validation or the other way round.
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
        tv_go_wx.setOnClickListener {
        }
        tv_area.setOnClickListener {
            // The request code 4 pairs with the type check in onMessageEvent, so only this
            // picker's result updates the area label.
            skip(Area2Act::class.java, 4)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        if (event.type == 4) {
            // For example, an areaCode of 44 shows "+44", which doLogin later strips back to 44.
            tv_area.text = "+${event.areaCode}"
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: account field, password
     * rule, terms checkbox; only when all pass does the verification dialog open.
     */
    private fun checkLogin() {
        if (!isPhone) {
            if (!OtherUtils.isEmail(et_email.text.toString().trim())) {
                toast("请输入合法的邮箱格式")
                return
            }
        } else {
            if (tv_area.text.toString() == "+86") {
                if (TextUtils.isEmpty(et_email.text.toString().trim())) {
                    toast("请输入手机号")
                    return
                }
                // Only for +86 must the raw text be exactly 11 characters, so a 10- or 12-digit
                // entry is rejected; other area codes need just a non-empty value.
                if (et_email.text.toString().length > 11 || et_email.text.toString().length < 11) {
                    toast("请输入正确的手机号")
                    return
                }
            } else {
                if (TextUtils.isEmpty(et_email.text.toString().trim())) {
                    toast("请输入手机号")
                    return
                }
            }
        }
        if (!OtherUtils.passwordMatch(et_pass.text.toString().trim())) {
            toast("8～32位大写字母、小写字母、数字、特殊符号，至少包含其中的两类")
            return
        }
        if (!cb_box.isChecked) {
            toast("请勾选网站服务条款")
            return
        }
        jtTest()
    }

    //弹出人机验证，验证通过后登录
    private fun jtTest() {
        // The callback receives the JyVo produced by the dialog and passes it straight to doLogin,
        // whose ticket and randstr fields go into the request.
        JyDialog.newInstance(this) {
            doLogin(it)
        }.setDialogSize(780, 934).show()
    }

    private fun doLogin(vo: JyVo) {
        val map = linkedMapOf<String, Any>()
        map["mobile_email"] = et_email.text.toString()
        map["password"] = et_pass.text.toString()
        if (isPhone) {
            // The label text drives the number sent: "+86" becomes "86" and then the integer 86.
            // Email logins omit area_code entirely.
            map["area_code"] = tv_area.text.toString().replace("+", "").toInt()
        }
        map["ticket"] = vo.ticket
        map["randstr"] = vo.randstr
        // String templates turn each nullable field into text before it is put in the form.
        map["openid"] = "$openId"
        map["unionid"] = "$unionid"
        map["nickname"] = "$nickname"
        map["platform"] = "4"
        OkManager.getInstance().httpPost("https://id.service.example/api/v1/auth/verify/login", map) {
            if (it.isOk) {
                val loginInfo: LoginSuccessVo? = GsonUtil.getObject(it.response, LoginSuccessVo::class.java)
                // A successful HTTP response still counts as a failure unless it parses, carries
                // data and has msg equal to "success".
                if (loginInfo == null || loginInfo.data == null || loginInfo.msg != "success") {
                    toast("登录失败")
                    return@httpPost
                }
                // These values are saved before MainActivity opens, so the next screen can read
                // the session from preferences.
                putSpValue(key = "chase_dream_pass", value = et_pass.text.toString().trim())// 密码
                putSpValue(key = "chase_dream_cookie_pre", value = loginInfo.data.cookiepre)
                putSpValue(key = "chase_dream_salt_key", value = loginInfo.data.saltkey)
                putSpValue(key = "chase_dream_upmhash", value = loginInfo.data.uploadhash)
                putSpValue(key = "chase_dream_auth", value = loginInfo.data.auth)
                putSpValue(key = "chase_dream_name", value = loginInfo.data.member_username)
                putSpValue(key = "chase_dream_email", value = et_email.text.toString().trim())
                skip(MainActivity::class.java)
                // LoginEvent(false) is posted only after an email login, and finish follows, so
                // this screen closes once navigation starts.
                if (!isPhone) {
                    EventBus.getDefault().post(LoginEvent(false))
                }
                finish()
            } else {
                // The error body is parsed as BadRespVo; if parsing fails or msg is null, the
                // generic failure text is shown.
                val badResp = GsonUtil.getObject(it.errorMsg, BadRespVo::class.java)
                val msg = badResp?.msg ?: "登录失败"
                toast(msg)
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun setLayout(): Int {
        return R.layout.activity_bind_login
    }

}
