/*
 * Collects and confirms a new password during phone registration, stores it in the registration
 * parameters received from the previous screen, and forwards those parameters to RegisterInfoAct
 * together with the openId, unionid and nickname values. doCreateAct reads the four incoming
 * values, applies day or night colors, and wires the title bar and the next button. When that
 * button is tapped, varfyCode checks both password fields before moving on. updataNightPattern
 * runs at creation and again on each configuration change, so the colors track
 * OtherUtils.isNightModel().
 */
package com.welnotro.app.ui.login

import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.RegisterParamVo
import com.welnotro.app.widget.TitleBar
import org.greenrobot.eventbus.EventBus

class PhoneRegisterPassword : BaseActivity() {
    /**
     * Registration data from the previous screen; varfyCode writes the password into it before
     * handing it on.
     */
    var params: RegisterParamVo? = null
    /**
     * openId, unionid and nickname are only carried from the incoming values through to
     * RegisterInfoAct; nothing else on this screen reads them.
     */
    var openId = ""
    var unionid = ""
    var nickname = ""

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the colors so they match the current night setting after a configuration
        // change without recreating the screen.
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Sets the backgrounds and text colors of the form rows, password fields and title bar to
     * night or day color resources. Both branches touch the same eleven views, so switching either
     * way leaves no view in the other mode.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.ll_root).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)

            findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<RelativeLayout>(R.id.rl_code).background = context?.getDrawable(R.color.white_line_night)
            findViewById<RelativeLayout>(R.id.rl_phone_number).background = context?.getDrawable(R.color.white_line_night)
            findViewById<EditText>(R.id.et_pass1).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_pass2).setTextColor(getAppColor(R.color.color_33_night))

            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
            findViewById<TextView>(R.id.tv_right).setTextColor(getAppColor(R.color.color_4d_night))
        } else {
            findViewById<LinearLayout>(R.id.ll_root).background = context?.getDrawable(R.color.color_f7)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)

            findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_code).background = context?.getDrawable(R.color.white)
            findViewById<RelativeLayout>(R.id.rl_phone_number).background = context?.getDrawable(R.color.white)
            findViewById<EditText>(R.id.et_pass1).setTextColor(getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_pass2).setTextColor(getAppColor(R.color.color_33))

            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
            findViewById<TextView>(R.id.tv_right).setTextColor(getAppColor(R.color.color_4d))
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_phone_register_password
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())

        // Each cast throws if the value under that key is missing or has another type, so the
        // caller must supply all four values under keys "0" to "3".
        params = getVo("0") as RegisterParamVo
        openId = getVo("1") as String
        unionid = getVo("2") as String
        nickname = getVo("3") as String

        // The right-hand title action opens LoginActivity and finishes this screen, so it does not
        // stay underneath.
        TitleBar(this).back().title("手机注册").right("登录") {
            skip(LoginActivity::class.java)
            finish()
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener { varfyCode() }

        Utils.updateLog("SignUp")
        Utils.foundWebView(this, view)
    }

    private fun varfyCode() {
        // Both fields are trimmed before checking, so " abc12345 " and "abc12345" count as the
        // same password.
        val pass1 = findViewById<EditText>(R.id.et_pass1).text.toString().trim()
        // The first field must pass OtherUtils.passwordMatch; on failure a toast shows the
        // password rule and nothing is stored.
        if (!OtherUtils.passwordMatch(pass1)) {
            toast("8～32位大写字母、小写字母、数字、特殊符号，至少包含其中的两类")
            return
        }
        if (pass1 != findViewById<EditText>(R.id.et_pass2).text.toString().trim()) {
            toast("两次输入密码不一致")
            return
        }
        // The password is written only after both checks pass, and only into the object that is
        // then forwarded.
        params?.password = pass1

        // Passes params followed by openId, unionid and nickname; this screen is not finished, so
        // going back returns here.
        skip(RegisterInfoAct::class.java, params!!,openId, unionid, nickname)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
