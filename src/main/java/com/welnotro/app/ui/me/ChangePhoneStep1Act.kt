/*
 * Lets the user confirm the account password before changing the bound mobile number. On creation
 * it colours the screen for day or night, builds the title bar, wires the next button and three
 * show/hide toggles, then asks the server for the current number to display. Tapping next runs
 * save, which posts the typed password with the form hash; only a reply whose msg equals "success"
 * opens ChangePhoneAct and closes this screen. Colours are set again on every configuration
 * change, so updataNightPattern must cover each themed view in the layout.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.QueryPhoneInfoVo
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpValue

class ChangePhoneStep1Act : BaseActivity() {

    /**
     * The views are not rebuilt by this callback, so the palette is chosen again from
     * OtherUtils.isNightModel() and pushed onto them.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches set the same views, so switching modes back and forth leaves none of them in
     * the other palette. If context is null, the safe call yields null and that view's background
     * is cleared.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.ll_root).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<TextView>(R.id.tv_phone).setTextColor(getAppColor(R.color.white))
            findViewById<View>(R.id.v_line2).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<EditText>(R.id.et_pass1).background = context?.getDrawable(R.color.white_line_night)
            findViewById<EditText>(R.id.et_pass1).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.ll_root).background = context?.getDrawable(R.color.color_f7)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)
            findViewById<TextView>(R.id.tv_phone).setTextColor(getAppColor(R.color.color_66))
            findViewById<View>(R.id.v_line2).background = context?.getDrawable(R.color.color_f7)
            findViewById<EditText>(R.id.et_pass1).background = context?.getDrawable(R.color.white)
            findViewById<EditText>(R.id.et_pass1).setTextColor(getAppColor(R.color.color_33))
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }
    override fun setLayout(): Int {
        return R.layout.activity_change_phone_step1
    }

    /**
     * Each flag tracks one eye toggle: false means its field masks the text, true means it shows
     * plain text. All start false, so the first tap reveals the text.
     */
    var isEyeOpen = false
    var isEyeOpen2 = false
    var isEyeOpen3 = false
    /**
     * Colours are applied before the title bar and listeners are set up, and the phone lookup is
     * started last, once every view it touches is ready.
     */
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this)
            .back()
            .title("修改手机号")

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            save()
        }

        // Each tap flips the flag, swaps the field's transformation and swaps the icon together,
        // so flag, text and icon stay in step. PasswordTransformationMethod masks the characters
        // and HideReturnsTransformationMethod shows them.
        findViewById<ImageView>(R.id.icon_eye).setOnClickListener {
            if (isEyeOpen) {
                isEyeOpen = false
                findViewById<EditText>(R.id.et_pass1).setTransformationMethod(PasswordTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye).setImageResource(R.mipmap.icon_eye_close)
            } else {
                isEyeOpen = true
                findViewById<EditText>(R.id.et_pass1).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye).setImageResource(R.mipmap.icon_eye_open)
            }
        }

        // Same toggle as above, driving et_new through isEyeOpen2.
        findViewById<ImageView>(R.id.icon_eye2).setOnClickListener {
            if (isEyeOpen2) {
                isEyeOpen2 = false
                findViewById<EditText>(R.id.et_new).setTransformationMethod(PasswordTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye2).setImageResource(R.mipmap.icon_eye_close)
            } else {
                isEyeOpen2 = true
                findViewById<EditText>(R.id.et_new).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye2).setImageResource(R.mipmap.icon_eye_open)
            }
        }

        // Same toggle again, driving et_pass2 through isEyeOpen3.
        findViewById<ImageView>(R.id.icon_eye3).setOnClickListener {
            if (isEyeOpen3) {
                isEyeOpen3 = false
                findViewById<EditText>(R.id.et_pass2).setTransformationMethod(PasswordTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye3).setImageResource(R.mipmap.icon_eye_close)
            } else {
                isEyeOpen3 = true
                findViewById<EditText>(R.id.et_pass2).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye3).setImageResource(R.mipmap.icon_eye_open)
            }
        }
        val loginName = getSpValue(key = "chase_dream_login_name", default = "") as String
        if (loginName.length > 10) {
            loginName.replaceRange(3, 6, "***").toString()
        }
        // The number arrives asynchronously. Until a usable reply comes back, tv_phone keeps the
        // text it already had.
        getPhoneInfo()
    }

    /**
     * Checks the old-password field, posts it and, on a "success" reply, moves on to
     * ChangePhoneAct.
     */
    private fun save() {
        // Blank or whitespace-only input stops here with a toast and sends no request. The value
        // posted below is not trimmed, so surrounding spaces are sent exactly as typed.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_pass1).text.toString().trim())) {
            toast("请输入原密码")
            return
        }
        // The dialog is cancelled first thing in the callback, so it closes on every reply
        // whatever its content.
        showProgressDialog()
        // linkedMapOf keeps insertion order, so password comes before formhash in the posted
        // fields.
        val map = linkedMapOf(
                "password" to findViewById<EditText>(R.id.et_pass1).text.toString(),
                "formhash" to OtherUtils.getFormHash()
        )
        // The keyboard is hidden before the request so the toast or the next screen is not
        // covered.
        OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_pass1))
        OkManager.getInstance().httpPost4("https://id.forum.example/api/v1/auth/verify/change_mobile1", map) { bean ->
            cancelProgressDialog()
            // Success is the account service's reply whose msg is "success". Any other reply, or
            // a failed request, counts as a wrong password.
            if (GsonUtil.getObject(bean.response, LoginSuccessVo::class.java)?.msg == "success") {
                // 验证密码正确
                skip(ChangePhoneAct::class.java)
                // Finishing after skip removes this step from the back stack, so going back from
                // ChangePhoneAct does not return here.
                finish()
            } else {
                toast("密码错误")
            }
        }
    }

    /**
     * Fetches the current mobile number with a GET and shows no progress dialog. The label changes
     * only when the parsed object, its data and a non-empty mobile are all present; otherwise the
     * screen stays as it was.
     */
    fun getPhoneInfo() {
        OkManager.getInstance().httpGet("https://id.forum.example/api/v1/auth/verify/change_mobile1") { bean ->
            val vo = GsonUtil.getObject(bean.response, QueryPhoneInfoVo::class.java)
            if (vo != null && vo.data != null) {
                // 获取手机号
                if (!TextUtils.isEmpty(vo.data.mobile)) {
                    // The number is appended to the fixed prefix exactly as the server returned
                    // it.
                    findViewById<TextView>(R.id.tv_phone).text = "您当前的手机号为" + vo.data.mobile
                }
            }
        }
    }
}
