/*
 * Offers three choices for the openId, unionid and nickname it receives under keys "0" to "2":
 * bind through LoginAndBindActivity, register through PhoneRegisterAct, or close. The first two
 * forward the same three values in the same order and do not finish this screen.
 */
package com.welnotro.app.ui.login

import android.widget.Button
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.widget.TitleBar

class ToBindWxAct : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_to_bind_wx
    }

    override fun doCreateAct() {
        TitleBar(this).back().title("提示")

        val openId = getVo("0") as String
        val unionid = getVo("1") as String
        val nickname = getVo("2") as String

        findViewById<Button>(R.id.btn_update_email).setOnClickListener {
            skip(LoginAndBindActivity::class.java, openId, unionid, nickname)
        }

        findViewById<Button>(R.id.btn_resend).setOnClickListener {
            skip(PhoneRegisterAct::class.java, openId, unionid, nickname)
        }

        findViewById<Button>(R.id.btn_support).setOnClickListener {
            finish()
        }
    }
}
