/*
 * Tells a newly registered user that their email is waiting for verification and shows the address
 * passed in under key "0". From here the user can go to MainActivity, open SupportActivity, change
 * the email through UpdateEmailDialog or resend the activation mail. resendEmail starts a
 * 100-second timer that keeps btn_resend disabled and counts down in tv_last until onFinish
 * restores both. updateEmail posts the new address and, on success, stores a cookie value and
 * calls doLogin, which writes session values to shared preferences.
 */
package com.welnotro.app.ui.login

import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.RegisterGetVo
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.UpdateEmailDialog
import com.qtstorm.app.utils.putSpValue
import java.util.LinkedHashMap

class WaitVerifyActivity : BaseActivity() {

    /**
     * Assigned at the end of doCreateAct and started only after a successful resend.
     */
    private lateinit var timer: CountDownTimer

    override fun setLayout(): Int {
        return R.layout.activity_wait_verify
    }

    override fun doCreateAct() {
        TitleBar(this).back().title("提示")
        // The cast throws if the value stored under "0" is missing or is not a String.
        val email: String = getVo("0") as String
        findViewById<TextView>(R.id.tv_email).setText(email)

        // Both links open MainActivity and finish this screen, so pressing back does not return to
        // it.
        findViewById<TextView>(R.id.tv_go_home).setOnClickListener {
            skip(MainActivity::class.java)
            finish()
        }

        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            skip(MainActivity::class.java)
            finish()
        }

        findViewById<Button>(R.id.btn_update_email).setOnClickListener {
            // The dialog is filled in with the address shown on screen, and its callback passes
            // the entered address to updateEmail.
            UpdateEmailDialog.newInstance(this@WaitVerifyActivity,{email->
                updateEmail(email)
            },email).show()
        }

        findViewById<Button>(R.id.btn_support).setOnClickListener {
            skip(SupportActivity::class.java)
        }

        findViewById<Button>(R.id.btn_resend).setOnClickListener {
            resendEmail()
        }

        // Same 100000/1000 ms timing as a resend lock, but the ticks write to tv_last instead of
        // the button. For example, 60000 ms left shows 60.
        timer = object : CountDownTimer(100000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_last).setText("" + millisUntilFinished / 1000 + "s 后可再次发送")
            }

            // Sets btn_resend back to color_2b and clears tv_last so the finished countdown leaves
            // no old text behind.
            override fun onFinish() {
                findViewById<Button>(R.id.btn_resend).setText("重发验证邮件")
                findViewById<Button>(R.id.btn_resend).setEnabled(true)
                findViewById<Button>(R.id.btn_resend).setBackgroundColor(getAppColor(R.color.color_2b))
                findViewById<TextView>(R.id.tv_last).setText("")
            }
        }
    }

    /**
     * Sends the new address with the stored form hash and the password repeated in each password
     * field. Only the messageval profile_email_verify counts as success.
     */
    private fun updateEmail( email:String){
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
                    // Read before the cookie loop and used as the username for the login that
                    // follows.
                    val newEmail=OtherUtils.email
                    val cookie = data.getCookie()
                    for (i in cookie) {
                        if (i.name == "jcsA_d25e_newemail") {
                            putSpValue(key = "chase_jcsA_d25e_newemail", value = i.value)
                        }
                    }
                    toast("邮箱已更改,激活邮件已发送")
                    doLogin(newEmail)
                } else {
                    // If any step of the chain is null, such as a failed parse or no messagestr,
                    // no toast appears.
                    registerVo?.Message?.messagestr?.let { toast(it) }
                }
            } else {
                toast(data.getErrorMsg())
            }
        }
    }

    /**
     * Requests a new activation mail. A parsed reply with a different messageval changes nothing
     * on screen; only a failed request shows a toast.
     */
    private fun resendEmail() {
        showProgressDialog()
        OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=resendemail&resend=1") { data ->
            cancelProgressDialog()
            if (data.isOk()) {
                val registerVo = GsonUtil.getObject(data.getResponse(), RegisterGetVo::class.java)
                if (registerVo?.Message != null && registerVo.Message.messageval.equals("send_activate_mail_succeed")) {
                    // The button stays disabled and grey until onFinish runs about 100 seconds
                    // later.
                    timer.start()
                    findViewById<Button>(R.id.btn_resend).setEnabled(false)
                    findViewById<Button>(R.id.btn_resend).setBackgroundColor(getAppColor(R.color.color_cb))
                    toast(registerVo!!.Message.messagestr)
                }
            } else {
                toast(data.getErrorMsg())
            }
        }
    }

    /**
     * Logs in again with the stored password. Only login_succeed writes the four session values to
     * preferences; other results produce no message.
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

    override fun onDestroy() {
        // Cancelling stops pending ticks from updating views after the activity is gone.
        timer.cancel()
        super.onDestroy()
    }
}
