/*
 * Runs the change-password screen: three password fields, each with an eye icon that switches
 * between masked and plain text, and a submit button that checks the input and posts it as a form.
 * The day or night palette is applied in code at start and again on every configuration change. On
 * a success reply it clears preferences and cookies, writes back four saved lists, and opens the
 * login screen as the only remaining activity. Failures show the server message, or go to login if
 * the reply can't be parsed.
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
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.AppManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.widget.TitleBar
import com.qtstorm.app.utils.editSp
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue

class UpdatePassAct : BaseActivity() {

    /**
     * The colors are set in code rather than through resources, so a day/night switch would leave
     * the old palette unless it is repainted here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        var isNight=OtherUtils.isNightModel()
        updataNightPattern(isNight)
    }

    /**
     * Both branches recolor the same views: root, background, three separators, three password
     * fields (background and text), title bar, its line and its title. Because of that, switching
     * in either direction fully replaces the previous palette.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight){
            findViewById<LinearLayout>(R.id.ll_root).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<View>(R.id.v_line_height_1).background=context?.getDrawable(R.color.color_f7_night)
            findViewById<View>(R.id.v_line_height_2).background=context?.getDrawable(R.color.color_f7_night)
            findViewById<View>(R.id.v_line_height_3).background=context?.getDrawable(R.color.color_f7_night)
            findViewById<EditText>(R.id.et_pass1).background=context?.getDrawable(R.color.white_line_night)
            findViewById<EditText>(R.id.et_new).background=context?.getDrawable(R.color.white_line_night)
            findViewById<EditText>(R.id.et_pass2).background=context?.getDrawable(R.color.white_line_night)

            findViewById<EditText>(R.id.et_pass1).setTextColor(this.getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_new).setTextColor(this.getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_pass2).setTextColor(this.getAppColor(R.color.color_33_night))

            findViewById<RelativeLayout>(R.id.rl_title_bar).background=context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background=context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(this.getAppColor(R.color.black_night))

        }else{
            findViewById<LinearLayout>(R.id.ll_root).background = context?.getDrawable(R.color.color_f7)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_line_height_1).background=context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_line_height_2).background=context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_line_height_3).background=context?.getDrawable(R.color.color_f7)
            findViewById<EditText>(R.id.et_pass1).background=context?.getDrawable(R.color.white)
            findViewById<EditText>(R.id.et_new).background=context?.getDrawable(R.color.white)
            findViewById<EditText>(R.id.et_pass2).background=context?.getDrawable(R.color.white)

            findViewById<EditText>(R.id.et_pass1).setTextColor(this.getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_new).setTextColor(this.getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_pass2).setTextColor(this.getAppColor(R.color.color_33))

            findViewById<View>(R.id.v_title_bar_line).background=context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background=context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(this.getAppColor(R.color.black))
        }
    }

    /**
     * Each flag matches one field's current mode and is flipped by that field's eye icon. Its
     * click handler reads the flag to pick the next mode and icon.
     */
    var isEyeOpen = false
    var isEyeOpen2 = false


    var isEyeOpen3 = false


    /**
     * The palette is applied before the title bar and listeners are set up, so the screen opens
     * already in the right mode.
     */
    override fun doCreateAct() {
        var isNight=OtherUtils.isNightModel()
        updataNightPattern(isNight)
        TitleBar(this).back().title("修改密码")

        findViewById<Button>(R.id.btn_next).setOnClickListener { save() }

        // HideReturnsTransformationMethod shows the typed characters plainly and
        // PasswordTransformationMethod masks them. The icon image is swapped at the same time so
        // it always matches the field's state.
        findViewById<ImageView>(R.id.icon_eye).setOnClickListener {
            if (isEyeOpen){
                isEyeOpen=false
                findViewById<EditText>(R.id.et_pass1).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.icon_eye).setImageResource(R.mipmap.icon_eye_close)
            }else{
                isEyeOpen=true
                findViewById<EditText>(R.id.et_pass1).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.icon_eye).setImageResource(R.mipmap.icon_eye_open)
            }
        }

        // Same toggle as above, for the new-password field.
        findViewById<ImageView>(R.id.icon_eye2).setOnClickListener {
            if (isEyeOpen2){
                isEyeOpen2=false
                findViewById<EditText>(R.id.et_new).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.icon_eye2).setImageResource(R.mipmap.icon_eye_close)
            }else{
                isEyeOpen2=true
                findViewById<EditText>(R.id.et_new).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.icon_eye2).setImageResource(R.mipmap.icon_eye_open)
            }
        }
        // Same toggle, for the confirmation field.
        findViewById<ImageView>(R.id.icon_eye3).setOnClickListener {
            if (isEyeOpen3){
                isEyeOpen3=false
                findViewById<EditText>(R.id.et_pass2).transformationMethod = PasswordTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.icon_eye3).setImageResource(R.mipmap.icon_eye_close)
            }else{
                isEyeOpen3=true
                findViewById<EditText>(R.id.et_pass2).transformationMethod = HideReturnsTransformationMethod.getInstance()
                findViewById<ImageView>(R.id.icon_eye3).setImageResource(R.mipmap.icon_eye_open)
            }
        }


    }

    /**
     * Checks run in order and each failure returns before any request. First, the old password
     * must not be blank after trim. Next, the new one must pass OtherUtils.passwordMatch. Last,
     * the confirmation must equal it. For example, new "abc123 " and confirm "abc123" pass the
     * last check, because both trim to "abc123".
     */
    private fun save() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_pass1).text.toString().trim())){
            toast("请输入原密码")
            return
        }

        if (!OtherUtils.passwordMatch(findViewById<EditText>(R.id.et_new).text.toString().trim())){
            // The inline tip takes the place of a toast for a failed rule. It is hidden again once
            // the rule passes, so an old hint does not stay on screen.
            findViewById<TextView>(R.id.tv_tips).visibility=View.VISIBLE

            return
        }else{
            findViewById<TextView>(R.id.tv_tips).visibility=View.GONE

        }
        // Both fields are trimmed before comparing, and the map below sends the trimmed text.
        if (findViewById<EditText>(R.id.et_pass2).text.toString().trim()!=
                findViewById<EditText>(R.id.et_new).text.toString().trim()){
            toast("两次密码不一致")
            return
        }

        // The dialog is shown only after all checks pass. The callback cancels it first, so every
        // reply branch closes it.
        showProgressDialog()
        // LinkedHashMap keeps the form fields in the order they are inserted here.
        val map = LinkedHashMap<String,String>()
        map["newpassword"]= findViewById<EditText>(R.id.et_new).text.toString().trim()
        // The second copy also comes from et_new. After the equality check above it holds the same
        // text as the confirmation.
        map["newpassword2"]= findViewById<EditText>(R.id.et_new).text.toString().trim()
        // The old password is sent as typed. Trim was only used for the blank check above.
        map["oldpassword"]= findViewById<EditText>(R.id.et_pass1).text.toString()
        map["onlypassword"]= "true"
        map["passwordsubmit"]= "true"
        map["pwdsubmit"]= "true"
        // The form hash comes from OtherUtils and goes with the other form fields.
        map["formhash"]= OtherUtils.getFormHash()

        // The keyboard is hidden before the request so it does not cover the progress dialog.
        OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_pass2))
        OkManager.getInstance().httpPost4("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=myprofile&mod=spacecp&ac=profile",
            map){

                data ->
            cancelProgressDialog()

            // Success here needs a parsed message whose messageval equals that one key. Any other
            // parsed message shows its messagestr instead. An unparsable body or a missing message
            // shows nothing.
            if (data.isOk()){
                var resp = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (resp!=null&&resp.message!=null&& resp.message.messageval.equals("profile_email_verify")) {
                    toast("修改成功")
                    // Clear stored preferences but keep search history and friend groups
                    val listPost = getSpListValue("SearchPost", String::class.java)
                    val listUser = getSpListValue("SearchUser", String::class.java)
                    val listRecord = getSpListValue("SearchRecord", String::class.java)
                    val friendsGroup = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)
                    editSp { it.clear() }
                    // Cookies are dropped along with preferences, so later requests carry nothing
                    // from this session.
                    OkManager.getInstance().clearCookies()
                    putSpValue(key = "SearchPost", value = listPost)
                    putSpValue(key = "SearchUser", value = listUser)
                    putSpValue(key = "SearchRecord", value = listRecord)
                    putSpValue(key = "chase_friends_group", value = friendsGroup)

                    // Login is started first, then every other activity is closed, and finish ends
                    // this one. Back navigation cannot return here.
                    skip(LoginActivity::class.java)
                    AppManager.getAppManager().keepOnlyActivity(LoginActivity::class.java)
                    finish()
                }else if (resp!=null&&resp.message!=null){
                    toast(resp.message.messagestr)
                }

            }else{
                // On a failed request the parsed server message is shown. If the body can't be
                // parsed at all, the user is sent to login as on success, but preferences and
                // cookies are left as they are.
                var resp = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (resp!=null){
                    toast(resp.message.messagestr)
                }else{
                    skip(LoginActivity::class.java)
                    AppManager.getAppManager().keepOnlyActivity(LoginActivity::class.java)
                    finish()
                }
            }
        }
    }

    /**
     * Supplies the layout that holds every view id used above.
     */
    override fun setLayout(): Int {
        return R.layout.activity_update_pass
    }
}
