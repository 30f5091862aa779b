/*
 * Performs the second step of password recovery. It takes the cookie string handed over from
 * ForgetPassAct, checks the new password locally, and posts it with that cookie through httpPost3.
 * On a response whose msg is "success", it opens LoginActivity and closes itself.
 */
package com.welnotro.app.ui.me

import android.widget.Button
import android.widget.EditText

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.BadRespVo
import com.welnotro.app.vo.SendMsgVo
import com.welnotro.app.widget.TitleBar

class ForgetPassAct2:BaseActivity(){

    override fun setLayout(): Int = R.layout.activity_forget_pass2

    override fun doCreateAct() {
        TitleBar(this)
            .back()
            .title("找回密码")
        // Read once and captured by the click listener; the cast throws if the stored value is not
        // a String.
        var cookie=getVo("0") as String

        findViewById<Button>(R.id.btn_next).setOnClickListener { save(cookie) }
    }

    private fun save(cookie: String) {
        if (!OtherUtils.passwordMatch(findViewById<EditText>(R.id.et_pass1).text.toString().trim())) {
            toast("8～32位大写字母、小写字母、数字、特殊符号，至少包含其中的两类")
            return
        }

        if (findViewById<EditText>(R.id.et_pass2).text.toString().trim() != findViewById<EditText>(R.id.et_pass1).text.toString().trim()) {
            toast("两次密码不一致")
            // Only the confirmation field is cleared, so the first entry is kept for the retry.
            findViewById<EditText>(R.id.et_pass2).setText("")
            return
        }
        // Shown only after both checks pass, and cancelled at the start of the callback whatever
        // the outcome.
        showProgressDialog()
        val map: MutableMap<String, Any> = mutableMapOf()
        map["keep_cookie"] = 1
        map["password"] = findViewById<EditText>(R.id.et_pass1).text.toString().trim()

        OkManager.getInstance().httpPost3("https://id.account.example/api/v1/auth/verify/recovery_password",map,{res ->
            cancelProgressDialog()
            if (res.isOk) {
                val vo= GsonUtil.getObject(res.response, SendMsgVo::class.java)
                // An ok response with any other msg closes the progress dialog but shows nothing
                // and stays on this screen.
                if (vo.msg=="success"){
                    toast("重置成功")
                    skip(LoginActivity::class.java)
                    finish()
                }
            } else {
                var msg: String = GsonUtil.getObject(res.errorMsg, BadRespVo::class.java).msg
                toast(msg)
            }
        },cookie)
    }

}
