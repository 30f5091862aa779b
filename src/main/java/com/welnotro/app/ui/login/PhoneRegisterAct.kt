/*
 * Runs the phone-number sign-up screen: the user picks an area code, asks for an SMS code through
 * a captcha dialog, then submits the code for verification. A tap on the code label passes through
 * getCode and jtTest into doLoadCode, which posts the captcha result and starts the resend
 * countdown on success. A tap on the next button runs varfyCode, which checks the inputs and posts
 * them. A good reply forwards them, with the three values read at creation, to
 * PhoneRegisterPassword. EventBus registration in doCreateAct is paired with unregistration and
 * timer cancellation in onDestroy.
 */
package com.welnotro.app.ui.login

import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle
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
import com.welnotro.app.ui.me.ForgetPassAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.RegisterParamVo
import com.welnotro.app.vo.SendMsgVo
import com.welnotro.app.widget.JyDialog
import com.welnotro.app.widget.TitleBar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhoneRegisterAct : BaseActivity() {


    /**
     * Reapplies the day or night colours when the configuration changes, so a theme switch takes
     * effect without recreating the screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches recolour the same views, so any view added to one branch must also be added to
     * the other. If it is not, switching modes leaves that view in the old theme.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.ll_root).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<RelativeLayout>(R.id.rl_code).background = context?.getDrawable(R.color.white_line_night)
            findViewById<RelativeLayout>(R.id.rl_phone_number).background = context?.getDrawable(R.color.white_line_night)
            findViewById<TextView>(R.id.tv_code).background = context?.getDrawable(R.drawable.act_code_night_bg)
            findViewById<EditText>(R.id.et_code).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_phone).setTextColor(getAppColor(R.color.color_33_night))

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
            findViewById<TextView>(R.id.tv_code).background = context?.getDrawable(R.drawable.act_select_gray_bg)
            findViewById<EditText>(R.id.et_code).setTextColor(getAppColor(R.color.color_33))

            findViewById<EditText>(R.id.et_phone).setTextColor(getAppColor(R.color.color_33))
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)

            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
            findViewById<TextView>(R.id.tv_right).setTextColor(getAppColor(R.color.color_4d))
        }
    }

    /**
     * Nothing in this class reads or writes this field; the values sent to the next screen are
     * built as a local in varfyCode.
     */
    var params: RegisterParamVo? = null
    /**
     * This is lateinit and is only assigned in doCreateAct, which is why onDestroy checks
     * isInitialized before cancelling it.
     */
    private lateinit var timer: CountDownTimer

    /**
     * These three are filled from the values passed in at keys "0", "1" and "2" and are forwarded
     * unchanged to PhoneRegisterPassword.
     */
    var openId = ""

    var unionid = ""
    var nickname = ""

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        EventBus.getDefault().register(this)

        // The hard casts throw if a value at one of these keys is missing or is not a String.
        openId = getVo("0") as String
        unionid = getVo("1") as String
        nickname = getVo("2") as String

        findViewById<TextView>(R.id.tv_go_login).paint.apply { flags = flags or Paint.UNDERLINE_TEXT_FLAG } //下划线
        findViewById<TextView>(R.id.tv_go_login).paint.isAntiAlias = true//抗锯齿
        findViewById<TextView>(R.id.tv_find_pass).paint.apply { flags = flags or Paint.UNDERLINE_TEXT_FLAG } //下划线
        findViewById<TextView>(R.id.tv_find_pass).paint.isAntiAlias = true//抗锯齿
        // The title-bar action and the go-to-login link both open LoginActivity and finish this
        // screen, so back does not return here.
        TitleBar(this).back().title("手机注册").right("登录") {
            skip(LoginActivity::class.java)
            finish()
        }
        findViewById<TextView>(R.id.tv_go_login).setOnClickListener {
            skip(LoginActivity::class.java)
            finish()
        }
        findViewById<TextView>(R.id.tv_find_pass).setOnClickListener {
            skip(ForgetPassAct::class.java)
            finish()
        }
        // The countdown runs 100000 ms with 1000 ms ticks. The label counts down from about 100s,
        // stays unclickable so no second request can be made, and onFinish restores the prompt and
        // makes the label clickable again.
        timer = object : CountDownTimer(100000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_code).isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished / 1000}s 后重发"
                findViewById<TextView>(R.id.tv_code).isClickable = false
            }
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            varfyCode()
        }

        // Opens the area picker; the chosen code comes back through onMessageEvent instead of an
        // activity result.
        findViewById<TextView>(R.id.tv_area).setOnClickListener {
            skip(Area2Act::class.java, 0)
        }

        findViewById<TextView>(R.id.tv_code).setOnClickListener {
            getCode()
        }
        Utils.updateLog("SignUp")
        setUMAppkey()
        setGoogleAnalytics()
        Utils.foundWebView(this, view)
    }

    private fun setUMAppkey() {
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    fun setGoogleAnalytics() {
        firebaseAnalytics = Firebase.analytics

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "YOUR_FIREBASE_PROJECT_ID")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Android")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
    }


    /**
     * Runs on the main thread because it writes to a view. Only events whose type is 0 change the
     * prefix, and all others are ignored. For example, areaCode 86 sets the label to "+86".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        if (event.type == 0) {
            findViewById<TextView>(R.id.tv_area).text = "+" + event.areaCode
        }


    }


    /**
     * Only checks that the phone field is not blank. The stricter format check for +86 numbers
     * happens only at submit time in varfyCode.
     */
    private fun getCode() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim())) {
            toast("请输入手机号")
            return
        }
        jtTest()

    }

    /**
     * The dialog's callback receives the captcha result, and only then is the SMS request sent.
     */
    private fun jtTest() {
        JyDialog.newInstance(this) {
            doLoadCode(it)
        }.setDialogSize(780, 934).show()
    }

    /**
     * Requests a registration SMS code using the captcha result.
     */
    private fun doLoadCode(vo: JyVo) {
        // The area code is the label text with "+" removed, parsed as an integer; "+86" is sent as
        // 86.
        val map = LinkedHashMap<String, Any>()
        map["ticket"] = vo.ticket
        map["randstr"] = vo.randstr
        map["platform"] = "4"
        map["area_code"] = findViewById<TextView>(R.id.tv_area).text.toString().replace("+", "").toInt()
        map["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        OkManager.getInstance().httpPost("https://id.auth-service.example/api/v1/auth/sms/send/register", map) {
            var vo = GsonUtil.getObject(it.response, SendMsgVo::class.java)
            // A missing body, missing data or isSuccess false all give the same failure toast. The
            // countdown is not started, so the label stays clickable for another try.
            if (vo == null || vo.data == null || !vo.data.isSuccess) {
                toast("获取短信失败")
                return@httpPost
            }
            timer.start()

        }
    }

    fun checkPhoneNum(num: String): Boolean {

        // 更精确一点的判断：对手机号的位数，以及开头做限制
        val regex =
            "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9]))\\d{8}\$"


        // Needs the whole string to match: one of the listed prefixes followed by exactly eight
        // digits. For example, "13812345678" passes as "138" plus eight digits, while
        // "15412345678" fails because 15[^4] rejects 154.
        return Pattern.compile(regex).matcher(num).matches()
    }

    private fun varfyCode() {
        // Only "+86" numbers are checked against checkPhoneNum. Every other area code needs only a
        // non-blank number.
        if (findViewById<TextView>(R.id.tv_area).text.toString() == "+86") {

            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim())) {
                toast("请输入手机号")
                return
            }
            if (!checkPhoneNum(findViewById<EditText>(R.id.et_phone).text.toString())) {
                toast("请输入正确的手机号")
                return
            }

        } else {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim())) {
                toast("请输入手机号")
                return
            }

        }

        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_code).text.toString().trim())) {
            toast("请输入验证码")
            return
        }
        // The progress dialog is dismissed at the start of the response callback, before any of
        // the early returns, so it is closed on every result branch.
        showProgressDialog()
        val map = LinkedHashMap<String, Any>()
        map["area_code"] = findViewById<TextView>(R.id.tv_area).text.toString().replace("+", "").toInt()
        map["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        map["captcha"] = findViewById<EditText>(R.id.et_code).text.toString().trim()
        OkManager.getInstance().httpPost("https://id.auth-service.example/api/v1/auth/verify/sms", map) {
            cancelProgressDialog()
            var vo = GsonUtil.getObject(it.response, SendMsgVo::class.java)
            // The order matters here. isExist is tested first and only reveals rl_container, then
            // stops without a toast. A null reply comes next, then a server failure with its
            // message, and only the remaining case continues.
            if (vo != null && vo.data != null && vo.data.isExist) {
                findViewById<RelativeLayout>(R.id.rl_container).visibility = View.VISIBLE


                return@httpPost
            }
            if ((vo == null || vo.data == null)) {
                toast("验证码错误")
                return@httpPost
            }
            if (!vo.data.isSuccess) {
                val message = vo.data.message
                toast(message)
                return@httpPost
            }
            // The request values are read again from the views at response time, not taken from
            // the submitted map. An edit made while the request was in flight would be carried
            // forward.
            val registerParams = RegisterParamVo()
            registerParams.area_code = findViewById<TextView>(R.id.tv_area).text.toString().replace("+", "").toInt()
            registerParams.mobile = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            registerParams.captcha = findViewById<EditText>(R.id.et_code).text.toString().trim()

            skip(PhoneRegisterPassword::class.java, registerParams, openId, unionid, nickname)

        }
    }

    /**
     * Unregistering here balances the registration in doCreateAct. Cancelling the timer stops
     * ticks from touching views after the screen is gone.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }

    override fun setLayout(): Int {
        return R.layout.activity_phone_register
    }
}
