/*
 * Collects the user name and e-mail, checks both, and posts them with the earlier steps' phone,
 * password, area code and captcha plus the WeChat ids. On success the new account and session are
 * stored under the same keys the password login uses, and the waiting screen opens with the
 * e-mail. On failure the server's error message is shown and nothing is stored.
 */
package com.welnotro.app.ui.login

import android.widget.Button
import android.widget.EditText
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.BadRespVo
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.RegisterParamVo
import com.welnotro.app.widget.TitleBar
import com.qtstorm.app.utils.putSpValue

/**
 * The last registration step: user name and e-mail for the verified phone number and password (and the
 * WeChat account to link, when registering from WeChat). The account is created, then the mail that
 * verifies the address is waited for.
 */
class RegisterInfoAct : BaseActivity() {
    private lateinit var params: RegisterParamVo
    private var openId = ""
    private var unionid = ""
    private var nickname = ""

    override fun setLayout(): Int = R.layout.activity_register_info

    override fun doCreateAct() {
        // The four values must arrive in this order: parameters, openid, unionid and nickname;
        // each cast fails if another type comes.
        params = getVo("0") as RegisterParamVo
        openId = getVo("1") as String
        unionid = getVo("2") as String
        nickname = getVo("3") as String
        TitleBar(this).back().title("完善资料")
        // The nickname is offered as the user name and can still be edited.
        findViewById<EditText>(R.id.et_name).setText(nickname)
        findViewById<Button>(R.id.btn_next).setOnClickListener { register() }
    }

    private fun register() {
        val username = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val email = findViewById<EditText>(R.id.et_email).text.toString().trim()
        // Only emptiness is checked here; any other name rule is the server's.
        if (username.isEmpty()) {
            toast("请输入用户名")
            return
        }
        if (!OtherUtils.isEmail(email)) {
            toast("请输入合法的邮箱格式")
            return
        }
        val map = linkedMapOf<String, Any?>(
            "username" to username, "email" to email, "password" to params.password, "mobile" to params.mobile,
            "area_code" to params.area_code, "captcha" to params.captcha, "openid" to openId, "unionid" to unionid, "platform" to "4"
        )
        showProgressDialog()
        OkManager.getInstance().httpPost("https://id.forum.example/api/v1/auth/register", map) {
            cancelProgressDialog()
            // Only a successful answer with data counts; otherwise the error body's msg, or a
            // generic text, is shown and nothing is stored.
            val vo = if (it.isOk) GsonUtil.getObject(it.response, LoginSuccessVo::class.java) else null
            if (vo?.data == null) {
                toast(GsonUtil.getObject(it.errorMsg, BadRespVo::class.java)?.msg ?: "注册失败")
                return@httpPost
            }
            putSpValue("chase_dream_email", email)
            putSpValue("chase_dream_pass", params.password)
            putSpValue("chase_dream_name", vo.data.member_username)
            putSpValue("chase_dream_uid", "" + vo.data.uid)
            // the new account's session, as the account login stores it
            putSpValue("chase_dream_cookie_pre", vo.data.cookiepre)
            putSpValue("chase_dream_upmhash", vo.data.uploadhash)
            putSpValue("chase_dream_salt_key", vo.data.saltkey)
            putSpValue("chase_dream_auth", vo.data.auth)
            // The e-mail goes to the waiting screen, and this screen finishes so that back does
            // not return to the form.
            skip(WaitVerifyActivity::class.java, email)
            finish()
        }
    }
}
