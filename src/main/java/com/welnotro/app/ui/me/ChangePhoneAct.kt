/*
 * Runs the screen for changing the account's phone number. doCreateAct applies day or night
 * colours, registers for bus events, builds the resend countdown and wires the click listeners. A
 * code is requested through getCode, then jtTest, then the dialog callback, then doLoadCode, which
 * starts the countdown only on a successful reply. varfyCode submits phone and code together and
 * closes the screen on success. The area code arrives through onMessageEvent, and timer is shared
 * by doCreateAct, doLoadCode and onDestroy, so doCreateAct must run before the other two.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.Area2Act
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.ErrorVo
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.SendMsgVo
import com.welnotro.app.widget.JyDialog
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChangePhoneAct : BaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_change_phone
    }

    /**
     * Whenever this callback runs, colours are re-applied from OtherUtils.isNightModel, so a theme
     * switch recolours the views in place.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches set the same twelve views from paired day and night resources, so switching
     * either way fully replaces the other palette.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.ll_root).setBackground(getContext()?.getDrawable(R.color.color_f7_night))
            findViewById<LinearLayout>(R.id.background_view).setBackground(getContext()?.getDrawable(R.color.color_f7_night))
            findViewById<View>(R.id.v_line_1).setBackground(getContext()?.getDrawable(R.color.color_d9d9_night))
            findViewById<View>(R.id.v_line_height).setBackground(getContext()?.getDrawable(R.color.color_f7_night))
            findViewById<RelativeLayout>(R.id.rl_code).setBackground(getContext()?.getDrawable(R.color.white_line_night))
            findViewById<RelativeLayout>(R.id.rl_phone_number).setBackground(getContext()?.getDrawable(R.color.white_line_night))
            findViewById<TextView>(R.id.tv_code).setBackground(getContext()?.getDrawable(R.drawable.act_code_night_bg))
            findViewById<EditText>(R.id.et_code).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_phone).setTextColor(getAppColor(R.color.color_33_night))

            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.ll_root).setBackground(getContext()?.getDrawable(R.color.color_f7))
            findViewById<LinearLayout>(R.id.background_view).setBackground(getContext()?.getDrawable(R.color.color_f7))
            findViewById<View>(R.id.v_line_1).setBackground(getContext()?.getDrawable(R.color.color_d9d9))
            findViewById<View>(R.id.v_line_height).setBackground(getContext()?.getDrawable(R.color.color_f7))
            findViewById<RelativeLayout>(R.id.rl_code).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_phone_number).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_code).setBackground(getContext()?.getDrawable(R.drawable.act_select_gray_bg))
            findViewById<EditText>(R.id.et_code).setTextColor(getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_phone).setTextColor(getAppColor(R.color.color_33))

            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())

        // The status bar stays white with dark icons in both modes; updataNightPattern does not
        // touch it.
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this@ChangePhoneAct)
        // Registration lets onMessageEvent receive the area chosen on the picker screen; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)
        TitleBar(this).back().title("修改手机号")
        // The countdown lasts 100000 ms and ticks every 1000 ms; integer division truncates, so
        // 57400 ms left shows "57s 后重发". It is only built here and started later by doLoadCode.
        timer = object : CountDownTimer(100000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).setText("${millisUntilFinished / 1000}s 后重发")
                // Making the label unclickable during the countdown blocks repeat code requests
                // until onFinish enables it again.
                findViewById<TextView>(R.id.tv_code).setClickable(false)
            }
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).setText("获取验证码")
                findViewById<TextView>(R.id.tv_code).setClickable(true)
            }
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            varfyCode()
        }

        findViewById<TextView>(R.id.tv_area).setOnClickListener {
            // The 5 passed here is the same value onMessageEvent checks in event.type.
            skip(Area2Act::class.java, 5)
        }

        findViewById<TextView>(R.id.tv_code).setOnClickListener {
            getCode()
        }
    }

    private fun getCode() {
        // Only an empty, trimmed phone is rejected; the number's format is not checked here.
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim())) {
            toast("请输入手机号")
        } else {
            jtTest()
        }
    }

    private fun jtTest() {
        // doLoadCode runs only when the dialog delivers a JyVo to this callback; without that, no
        // SMS request is sent.
        JyDialog.newInstance(this@ChangePhoneAct) { jyVo: JyVo ->
            doLoadCode(jyVo)
        }.setDialogSize(780, 934).show()
    }

    private fun doLoadCode(jyVo: JyVo) {
        val map = LinkedHashMap<String, Any>()
        map["ticket"] = jyVo.ticket
        map["randstr"] = jyVo.randstr
        map["platform"] = "4"
        // The label text such as "+86" loses its plus sign and becomes 86; any other non-digit
        // text makes toInt throw.
        map["area_code"] = findViewById<TextView>(R.id.tv_area).text.toString().replace("+", "").toInt()
        map["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        OkManager.getInstance().httpPost("https://id.mbaforum.example/api/v1/auth/sms/send/change_mobile", map) { msg ->
            val vo = GsonUtil.getObject(msg.response, SendMsgVo::class.java)
            // Success needs a parsed body, a non-null data field and isSuccess; every other reply
            // shows a toast and leaves the resend label clickable.
            if (vo != null && vo.data != null && vo.data.isSuccess()) {
                timer.start()
            } else {
                toast("获取短信失败")
            }
        }
    }

    /**
     * Assigned in doCreateAct, started by doLoadCode and cancelled in onDestroy.
     */
    private lateinit var timer: CountDownTimer

    private fun varfyCode() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim())) {
            toast("请输入手机号")
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_code).text.toString().trim())) {
            toast("请输入验证码")
        } else {
            // The progress dialog is cancelled first thing in the reply callback, so every reply
            // path dismisses it.
            showProgressDialog()
            OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_code))
            val map = LinkedHashMap<String, Any>()
            // Uses the same area code and trimmed phone as doLoadCode, so the pair being verified
            // matches the one that received the code.
            map["area_code"] = findViewById<TextView>(R.id.tv_area).text.toString().replace("+", "").toInt()
            map["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            map["captcha"] = findViewById<EditText>(R.id.et_code).text.toString().trim()

            OkManager.getInstance().httpPost("https://id.mbaforum.example/api/v1/auth/verify/change_mobile2", map) { msg ->
                cancelProgressDialog()
                GsonUtil.getObject(msg.response, SendMsgVo::class.java)
                // a 400 reply carries the error body in errorMsg
                if (msg.errorMsg.contains("400")) {
                    // The same errorMsg text is parsed as an ErrorVo, and the server's own message
                    // is shown.
                    val errorVo = GsonUtil.getObject(msg.errorMsg, ErrorVo::class.java)
                    toast(errorVo.errors.message)
                    return@httpPost
                }
                // This check runs only after the 400 branch, so it covers every other failed reply
                // with a generic message.
                if (!msg.isOk) {
                    toast("修改失败")
                    return@httpPost
                }
                // Only a successful reply reaches this path and closes the screen.
                toast("修改成功")
                finish()
            }
        }
    }

    /**
     * MAIN delivery means the label is written on the UI thread. For example, type 5 with areaCode
     * 852 sets "+852"; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        if(event.type == 5) {
            findViewById<TextView>(R.id.tv_area).text = "+${event.areaCode}"
        }
    }

    override fun onDestroy() {
        // The countdown is cancelled first so no further ticks write to this screen's views once
        // it is destroyed.
        timer.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
