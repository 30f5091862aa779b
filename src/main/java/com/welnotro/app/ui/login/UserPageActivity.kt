/*
 * Shows the signed-in account's profile and lets the user verify or change its email. doCreateAct
 * wires the two buttons, builds a 100-second countdown and calls getUserInfo, which fills the
 * email, nickname, avatar and status and shows btn_login only while the email is unverified.
 * btn_login runs resendEmail; after a success message it starts the shared timer and disables the
 * button until onFinish enables it again. btn_register opens UpdateEmailDialog and passes the
 * entered address to updateEmail, which on success stores a cookie value and calls doLogin to save
 * new session values. Each request shows a progress dialog, and its callback closes that dialog
 * first.
 */
package com.welnotro.app.ui.login

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.RegisterGetVo
import com.welnotro.app.vo.UserInfoVo
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.UpdateEmailDialog
import com.qtstorm.app.utils.putSpValue
import java.util.LinkedHashMap

class UserPageActivity : BaseActivity() {
    /**
     * Built in doCreateAct and started only by resendEmail. It is lateinit, so onDestroy checks
     * isInitialized before cancelling.
     */
    private lateinit var timer: CountDownTimer
    override fun setLayout(): Int {
        return R.layout.activity_user_page
    }

    override fun doCreateAct() {
        TitleBar(this).back().title("账号")

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            resendEmail()
        }

        findViewById<Button>(R.id.btn_register).setOnClickListener {
            UpdateEmailDialog.newInstance(this@UserPageActivity,{email->
                updateEmail(email)
            },OtherUtils.email).show()
        }

        // The timer runs for 100000 ms and ticks every 1000 ms. Integer division drops the
        // fraction, so 37500 ms left shows 37.
        timer = object : CountDownTimer(100000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<Button>(R.id.btn_login).setText("" + millisUntilFinished / 1000 + "s 后可再次发送")
            }

            // Undoes the text, disabled state and color_cb background that resendEmail set, so the
            // user can send again.
            override fun onFinish() {
                findViewById<Button>(R.id.btn_login).setText("重发验证邮件")
                findViewById<Button>(R.id.btn_login).setEnabled(true)
                findViewById<Button>(R.id.btn_login).setBackgroundColor(getAppColor(R.color.color_39))
            }
        }

        getUserInfo()
    }

    /**
     * Posts the new address with OtherUtils.formHash and the stored password in all three password
     * fields. Only the messageval profile_email_verify counts as success. Any other parsed Message
     * has its messagestr shown as a toast, and a failed request shows its error message.
     */
    private fun updateEmail(email:String){
        val map = LinkedHashMap<String, String>().apply {
            put("emailnew", email)
            put("formhash", OtherUtils.formHash)
            put("newpassword", OtherUtils.pass)
            put("newpassword2", OtherUtils.pass)
            put("oldpassword", OtherUtils.pass)
            put("passwordsubmit","true")
            put("pwdsubmit","true")
        }
        showProgressDialog()
        OkManager.getInstance().httpPost4("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=myprofile&mod=spacecp&ac=profile", map) { data ->
            cancelProgressDialog()
            if (data.isOk()) {
                val registerVo = GsonUtil.getObject(data.getResponse(), RegisterGetVo::class.java)
                if (registerVo?.Message != null && registerVo.Message.messageval.equals("profile_email_verify")) {
                    val cookie = data.getCookie()
                    // Checks every response cookie. A matching value is saved under a prefixed
                    // preference key, and if more than one matches, the last one is kept.
                    for (i in cookie) {
                        if (i.name == "jcsA_d25e_newemail") {
                            putSpValue(key = "chase_jcsA_d25e_newemail", value = i.value)
                        }
                    }

                    toast("邮箱已更改,激活邮件已发送")
                    // Logs in again with OtherUtils.email so that doLogin can store the session
                    // values returned after the change.
                    doLogin(OtherUtils.email)
                } else {
                    if (registerVo?.Message != null) toast(registerVo.Message.messagestr)
                }
            } else {
                toast(data.getErrorMsg())
            }
        }
    }

    /**
     * Asks the server to resend the activation mail. If the response parses but has another
     * messageval, no message is shown; only a failed request shows a toast.
     */
    private fun resendEmail() {
        showProgressDialog()
        OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=resendemail&resend=1") { data ->
            cancelProgressDialog()
            if (data.isOk()) {
                val registerVo = GsonUtil.getObject(data.getResponse(), RegisterGetVo::class.java)
                if (registerVo?.Message != null && registerVo.Message.messageval.equals("send_activate_mail_succeed")) {
                    // From here the button stays disabled and grey until the timer's onFinish runs
                    // about 100 seconds later.
                    timer.start()
                    findViewById<Button>(R.id.btn_login).setEnabled(false)
                    findViewById<Button>(R.id.btn_login).setBackgroundColor(getAppColor(R.color.color_cb))
                    toast(registerVo!!.Message.messagestr)
                }
            } else {
                toast(data.getErrorMsg())
            }
        }
    }

    /**
     * Posts the email and the stored password to the login endpoint. On login_succeed it copies
     * cookiepre, saltkey, formhash and auth from variables into shared preferences. Any other
     * result is dropped without a message.
     */
    private fun doLogin(email: String) {
        val map = LinkedHashMap<String, String>().apply {
            put("username", email)
            put("password", OtherUtils.pass)
        }
        showProgressDialog()
        OkManager.getInstance().httpPost4("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=login&loginsubmit=yes&loginfield=auto&submodule=checkpost", map) { data ->
            cancelProgressDialog()
            if (data.isOk()) {
                val registerVo = GsonUtil.getObject(data.getResponse(), RegisterGetVo::class.java)
                if (registerVo?.Message != null && "login_succeed".equals(registerVo.Message.messageval)) {
                    putSpValue(key = "chase_dream_cookie_pre", value = registerVo.variables.cookiepre)
                    putSpValue(key = "chase_dream_salt_key", value = registerVo.variables.saltkey)
                    putSpValue(key = "chase_dream_formhash", value = registerVo.variables.formhash)
                    putSpValue(key = "chase_dream_auth", value = registerVo.variables.auth)

                }
            }
        }
    }

    /**
     * Unlike the other requests, this one does not branch on isOk. If the response does not parse
     * into a UserInfoVo with variables.space, the views are left as they are.
     */
    private fun getUserInfo() {
        showProgressDialog()
        OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=profile") { data ->
            cancelProgressDialog()
            val userInfo = GsonUtil.getObject(data.getResponse(), UserInfoVo::class.java)
            if (userInfo != null && userInfo.variables != null && userInfo.variables.space != null) {
                // An emailstatus of 1 gives the status text color_33. Any other value shows the
                // pending text and makes btn_login visible so the user can request the mail again.
                if (userInfo.variables.space.emailstatus == 1) {
                    findViewById<TextView>(R.id.tv_status).setText("已激活")
                    findViewById<TextView>(R.id.tv_status).setTextColor(getAppColor(R.color.color_33))
                } else {
                    findViewById<TextView>(R.id.tv_status).setText("等待验证")
                    findViewById<Button>(R.id.btn_login).visibility=View.VISIBLE
                }
                findViewById<TextView>(R.id.tv_email).setText(userInfo.variables.space.email)
                findViewById<TextView>(R.id.tv_nick).setText(userInfo.variables.space.username)
                // Loads through the application context rather than this activity, and CircleCrop
                // draws the avatar as a circle.
                Glide.with(CdApp.appContext)
                    .load(userInfo.variables.member_avatar)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(findViewById<ImageView>(R.id.iv_avartor))
            }
        }
    }

    override fun onDestroy() {
        // The guard covers an activity destroyed before doCreateAct has assigned the timer.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }
}
