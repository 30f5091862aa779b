/*
 * Lets the user sign in again with a saved account after a failed login, then stores the new
 * session and opens the main screen. doCreateAct reads a saved history entry, shows its avatar and
 * name, and wires the login button and the password eye toggle. checkLogin validates the input and
 * opens JyDialog, whose result feeds doLogin. doLogin posts the credentials with the dialog's
 * ticket and randstr, and on success writes session values and login history to shared
 * preferences. It then leaves MainActivity as the next screen after a short delay.
 */
package com.welnotro.app.ui.login

import android.content.res.Configuration
import android.os.Handler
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.AppManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.BadRespVo
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.UserHisVo
import com.welnotro.app.widget.JyDialog
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue

class AddUserFailedAct : BaseActivity() {

    /**
     * Reapplies the day or night palette when the configuration changes, so the colors follow a
     * mode switch without the screen being recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches recolor the same views; a view added to one branch must also be added to the
     * other, or it keeps the previous mode's color after a switch.
     */
    fun updataNightPattern(nightModel : Boolean){
        if(nightModel){
            findViewById<LinearLayout>(R.id.background_view).setBackground(getContext()?.getDrawable(R.color.color_f7_night))
            findViewById<TextView>(R.id.tv_text).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_sub_text).setTextColor(getAppColor(R.color.color_66_night))
            findViewById<EditText>(R.id.et_email).setBackground(getContext()?.getDrawable(R.color.white_line_night))
            findViewById<EditText>(R.id.et_pass).setBackground(getContext()?.getDrawable(R.color.white_line_night))
            findViewById<EditText>(R.id.et_email).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_pass).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<View>(R.id.v_line_2).setBackground(getContext()?.getDrawable(R.color.color_d9d9_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        }else{
            findViewById<LinearLayout>(R.id.background_view).setBackground(getContext()?.getDrawable(R.color.color_f7))
            findViewById<TextView>(R.id.tv_text).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_sub_text).setTextColor(getAppColor(R.color.color_66))
            findViewById<EditText>(R.id.et_email).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<EditText>(R.id.et_pass).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<EditText>(R.id.et_email).setTextColor(getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_pass).setTextColor(getAppColor(R.color.color_33))
            findViewById<View>(R.id.v_line_2).setBackground(getContext()?.getDrawable(R.color.color_d9d9))
            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())

        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        val titleBar = TitleBar(this)
        titleBar.back()
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            checkLogin()
        }
        // The account shown comes from getVo("0"); the cast fails at runtime if that value is not
        // a UserHisVo.
        var mUserHisVo = getVo("0") as UserHisVo
        // Uses the application context, so the avatar request is not bound to this activity's
        // lifecycle; the URL is built from the entry's uid and the image is circle-cropped into
        // iv_header.
        Glide.with(CdApp.appContext)
            .load("https://forum.welnotro.com/uc_server/avatar.php?uid=" + mUserHisVo.uid+"&size=middle")
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(findViewById(R.id.iv_header) as ImageView)
         // Shows the nickname, and falls back to the login name when the nickname is null or
         // empty.
         if(TextUtils.isEmpty(mUserHisVo.nickName)){
             findViewById<TextView>(R.id.tv_text).setText(mUserHisVo.userLoginName)
         }else{
             findViewById<TextView>(R.id.tv_text).setText(mUserHisVo.nickName)
         }
        // Flips isEyeOpen and swaps the transformation: HideReturnsTransformationMethod shows the
        // password as plain text, and PasswordTransformationMethod masks it again.
        findViewById<ImageView>(R.id.icon_eye).setOnClickListener {
            if(isEyeOpen){
                isEyeOpen = false
                findViewById<EditText>(R.id.et_pass).setTransformationMethod(PasswordTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye).setImageResource(R.mipmap.icon_eye_close)
            }else{
                isEyeOpen = true
                findViewById<EditText>(R.id.et_pass).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                findViewById<ImageView>(R.id.icon_eye).setImageResource(R.mipmap.icon_eye_open)
            }
        }


    }

    /**
     * Starts false to match a masked password; only the eye click listener changes it.
     */
    var isEyeOpen = false

    /**
     * Rejects an empty account name and a password failing Utils.checkPasswordRule, each with a
     * toast, and only then starts the dialog step.
     */
    private fun checkLogin() {
        val str_login_name = findViewById<EditText>(R.id.et_email).text.toString().trim()
        if (TextUtils.isEmpty(str_login_name)) {
            toast("请输入账户")
            return
        }
        if (! Utils.checkPasswordRule(findViewById<EditText>(R.id.et_pass).text.toString().trim())) {
            toast("8～32位大写字母、小写字母、数字、特殊符号，至少包含其中的两类")
            return
        }

        // The area code is always "86" here; doLogin decides whether it is actually sent.
        jtTest(str_login_name,findViewById<EditText>(R.id.et_pass).text.toString().trim(),"86")
    }

    override fun setLayout(): Int {
        return R.layout.activity_add_user_failed
    }

    /**
     * Login waits for the dialog to return a JyVo; nothing is sent if the dialog never calls back.
     */
    private fun jtTest(eamil: String, pass: String,area_code: String) {
        JyDialog.newInstance(this) { vo: JyVo -> doLogin(vo, eamil, pass, area_code) }.setDialogSize(780, 934).show()
    }

    /**
     * Fields go into a LinkedHashMap, so they are posted in insertion order.
     */
    private fun doLogin(vo: JyVo, eamil: String, pass: String,area_code: String) {
        val map = LinkedHashMap<String, Any>()
        map["mobile_email"] = eamil
        map["password"] = pass
        // area_code is sent only for non-email input. For "86" it becomes the Int 86; a
        // non-numeric code would make toInt throw.
        if(!TextUtils.isEmpty(area_code) && !OtherUtils.isEmail(eamil)){
            map["area_code"] = area_code.toInt()
        }
        map["ticket"] = vo.ticket
        map["randstr"] = vo.randstr
        map["platform"] = "4"
        OkManager.getInstance().httpPost("https://id.welnotro.com/api/v1/auth/verify/login",map) { data: OkManager.ResponseData ->
            if (data.isOk) {
                val loginInfo = GsonUtil.getObject(data.response, LoginSuccessVo::class.java)
                // When msg is anything other than "success", or data is null, the callback ends
                // without a toast or navigation.
                if(loginInfo.msg == "success") {
                    putSpValue("chase_dream_pass", pass)
                    putSpValue("chase_dream_login_name", eamil)
                    if (loginInfo.data != null) {
                        // Stores "86" as the area code whatever value was passed in.
                        putSpValue("chase_dream_area_code", "86")
                        putSpValue("chase_dream_cookie_pre", loginInfo.data!!.cookiepre)
                        putSpValue("chase_dream_upmhash", loginInfo.data!!.uploadhash)
                        putSpValue("chase_dream_salt_key", loginInfo.data!!.saltkey)
                        putSpValue("chase_dream_auth", loginInfo.data!!.auth)
                        putSpValue("chase_dream_name", loginInfo.data!!.member_username)
                        putSpValue("chase_dream_email", eamil)
                        putSpValue("chase_dream_uid", "" + loginInfo.data!!.uid)
                        // Writes back the current stored value, or 0 when none is stored.
                        putSpValue("chase_dream_show_wx_dialog", getSpValue("chase_dream_show_wx_dialog", 0) as Int)

                        // Loads the saved login history list so the new account can be added to
                        // it.
                        var _hisList = getSpListValue("chase_dream_login_his", UserHisVo::class.java) as ArrayList<UserHisVo>

                        var userHisVo = UserHisVo()
                        userHisVo.nickName = loginInfo.data!!.member_username
                        userHisVo.uid = "" + loginInfo.data!!.uid
                        userHisVo.userLoginName = eamil
                        userHisVo.userPass = pass
                        userHisVo.area_code = area_code

                        // Matches on uid as a string, e.g. uid 123 matches an entry whose uid is
                        // "123".
                        val _exist = _hisList.firstOrNull() { it -> it.uid == loginInfo.data!!.uid.toString() }

                        // Only a new uid is appended. An existing entry is left as it is, so its
                        // saved password and name are not refreshed.
                        if(_exist == null ){
                            _hisList.add(userHisVo)
                            putSpValue("chase_dream_login_his", _hisList)
                        }

                        // Runs before the delayed navigation, while this activity is still open.
                        AppManager.getAppManager().keepOnlyActivity(AddUserFailedAct::class.java)

                        // After 300 ms, opens MainActivity and then finishes this screen.
                        Handler().postDelayed(Runnable {
                            skip(MainActivity::class.java)
                            finish()
                        }, 300)

                    }
                }
            } else {
                // A failed request is parsed from errorMsg as BadRespVo and its msg is shown as a
                // toast.
                val badRespVo: BadRespVo = GsonUtil.getObject(data.errorMsg, BadRespVo::class.java)
                toast(badRespVo.msg)
            }
        }
    }

}
