/*
 * Runs the first step of password recovery: the user picks an area code, enters a phone number,
 * requests an SMS code and submits it for verification. Requesting a code first opens JyDialog,
 * and its JyVo result supplies the ticket and randstr for the send request; a successful send
 * starts a countdown that keeps the code label unclickable. Verifying posts area, phone and code,
 * and on success joins the response cookies into one string handed to ForgetPassAct2. The area
 * label is filled through an EventBus subscription, so the register in doCreateAct must stay
 * paired with the unregister in onDestroy.
 */
package com.welnotro.app.ui.me

import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.Area2Act
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.BadRespVo
import com.welnotro.app.vo.ForgetSuccessVo
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.SendMsgVo
import com.welnotro.app.widget.JyDialog
import com.welnotro.app.widget.TitleBar

import okhttp3.Cookie

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ForgetPassAct : BaseActivity() {

    override fun setLayout(): Int = R.layout.activity_forget_pass1

    /**
     * Lateinit, assigned in doCreateAct before any click listener is set, so it is initialized by
     * the time doLoadCode calls start.
     */
    private lateinit var timer: CountDownTimer

    override fun doCreateAct() {
        EventBus.getDefault().register(this)
        TitleBar(this)
            .back()
            .title("找回密码")
        // 100000 ms total with a 1000 ms tick, so the label counts down from about 100 seconds;
        // for example, 45300 ms left shows "45s 后重发" through integer division.
        timer = object : CountDownTimer(100000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                // The only place clicks are turned back on after a send, once the countdown ends.
                findViewById<TextView>(R.id.tv_code).isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished / 1000}s 后重发"
                findViewById<TextView>(R.id.tv_code).isClickable = false
            }
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener { varfyCode() }
        findViewById<TextView>(R.id.tv_code).setOnClickListener { getCode() }
        // The 2 passed here is the same type value that onMessageEvent accepts.
        findViewById<TextView>(R.id.tv_area).setOnClickListener { skip(Area2Act::class.java, 2) }
    }

    private fun varfyCode() {
        if (findViewById<EditText>(R.id.et_phone).text.toString().trim().isEmpty()) {
            toast("请输入手机号")
            return
        }
        if (findViewById<EditText>(R.id.et_pass).text.toString().trim().isEmpty()) {
            toast("请输入验证码")
            return
        }
        val map: MutableMap<String, Any> = mutableMapOf()
        // The label holds text such as "+44"; removing "+" leaves "44", which is sent as the
        // integer 44.
        map["area_code"] = findViewById<TextView>(R.id.tv_area).text.toString().replace("+", "").toInt()
        map["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        map["captcha"] = findViewById<EditText>(R.id.et_pass).text.toString().trim()
        map["type"] = "recovery_password"

        OkManager.getInstance().httpPost("https://id.account.example/api/v1/auth/verify/sms", map) { res ->
            if (res.isOk) {
                val vo = GsonUtil.getObject(res.response, ForgetSuccessVo::class.java)
                // The final else pairs with this isSuccess check, so vo.msg is shown only when
                // verification fails; a success with a null cookie is reported as an unregistered
                // number.
                if (vo.data.isSuccess)
                    if (vo.data.cookie == null) toast("手机号未注册")
                    else {
                        // Each cookie is appended as ";name=value", so cookies a=1 and b=2 give
                        // ";a=1;b=2", with a leading separator.
                        var tmpCookie = ""
                        for (cookie: Cookie in res.cookie) {
                            tmpCookie += ";${cookie.name}=${cookie.value}"
                        }
                        skip(ForgetPassAct2::class.java, tmpCookie)
                    }
                else {
                    var msg: String = vo.msg
                    toast(msg)
                }
            } else {
                // Non-ok responses carry a JSON body in errorMsg, parsed as BadRespVo for its
                // message.
                var msg: String = GsonUtil.getObject(res.errorMsg, BadRespVo::class.java).msg
                toast(msg)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        // Only type 2 events update the label, and other types are ignored here.
        if (event.type == 2) {
            findViewById<TextView>(R.id.tv_area).text = "+" + event.areaCode
        }
    }

    private fun getCode() {
        // The phone is required before the dialog opens because doLoadCode reads it when the
        // dialog returns.
        if (findViewById<EditText>(R.id.et_phone).text.toString().trim().isEmpty()) {
            toast("请输入手机号")
            return
        }
        jtTest()

    }

    private fun jtTest() {
        JyDialog.newInstance(this) {
            doLoadCode(it)
        }.setDialogSize(780, 934).show()
    }

    private fun doLoadCode(jyVo: JyVo) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["ticket"] = jyVo.ticket
        map["randstr"] = jyVo.randstr
        map["platform"] = "4"
        map["area_code"] = findViewById<TextView>(R.id.tv_area).text.toString().replace("+", "").toInt()
        map["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString().trim()

        OkManager.getInstance().httpPost("https://id.account.example/api/v1/auth/sms/send/recovery_password", map) { res ->

            if (res.isOk) {
                val sendCodeVo = GsonUtil.getObject(res.response, SendMsgVo::class.java)
                // Each level is null-checked, so a missing body or data counts as a failure and
                // the timer does not start.
                if (sendCodeVo != null && sendCodeVo.data != null && sendCodeVo.data.isSuccess) {
                    timer.start()
                } else {
                    toast("获取短信失败")
                }
            } else {
                var msg: String = GsonUtil.getObject(res.errorMsg, BadRespVo::class.java).msg
                toast(msg)
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        timer.cancel()
        super.onDestroy()
    }

}
