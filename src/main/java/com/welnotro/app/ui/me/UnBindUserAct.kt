/*
 * Screen where the signed-in user closes their account. On creation it colors its views for day or
 * night mode, wires the title bar and buttons, and then requests the profile to show the username
 * and a circle-cropped avatar. Submitting requires the checkbox to be ticked before an
 * account-close request is posted. Only a response reporting success opens a confirmation dialog.
 * Confirming clears the shared preferences and cookies but restores a fixed set of keys, then
 * opens LoginActivity through AppManager and finishes this screen.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.AppManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.vo.UnbindResult
import com.welnotro.app.vo.UserInfoVo
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.UnbindUserDialog
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.editSp
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue

class UnBindUserAct : BaseActivity() {
    /**
     * Runs when a configuration change reaches this running activity; it re-reads the night-mode
     * flag and repaints the views so they follow the current theme.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches set the same twelve views by id, pairing each day color with its night
     * resource, so a new themed view must be added to both branches or it keeps the previous
     * mode's color after a switch.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.ll_background_top).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<LinearLayout>(R.id.ll_background_bottom).background = context?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.rl_icon_bg).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_top).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<TextView>(R.id.tv_message).background = context?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_tips1).setTextColor(getAppColor(R.color.color_66_night))
            findViewById<TextView>(R.id.tv_uid).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_message).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_cancle).background = context?.getDrawable(R.drawable.act_code_night_bg)

            // The title bar views are recolored here as well, since TitleBar in doCreateAct only
            // sets the back action and title text.
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.ll_background_top).background = context?.getDrawable(R.color.color_f7)
            findViewById<LinearLayout>(R.id.ll_background_bottom).background = context?.getDrawable(R.color.white)
            findViewById<RelativeLayout>(R.id.rl_icon_bg).background = context?.getDrawable(R.color.white)
            findViewById<View>(R.id.v_top).background = context?.getDrawable(R.color.color_f7)
            findViewById<TextView>(R.id.tv_message).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_tips1).setTextColor(getAppColor(R.color.color_66))
            findViewById<TextView>(R.id.tv_uid).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_message).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_cancle).background = context?.getDrawable(R.drawable.act_select_gray_bg)

            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    /**
     * Every id looked up with findViewById in this class is resolved against this layout.
     */
    override fun setLayout(): Int = R.layout.activity_unbind_user

    /**
     * Colors are applied and the listeners are attached before getUserInfo starts, so the screen
     * is usable while the profile request runs; the name and avatar arrive later in its callback.
     */
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this).back()
            .title("账户注销")
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // When the box is unchecked, a toast is shown and no request is sent.
            if (!findViewById<AppCompatCheckBox>(R.id.cb_box).isChecked) {
                toast("请勾选确定框")
                return@setOnClickListener
            }
            unbind()
        }
        // Cancel only closes the screen; nothing is sent or cleared.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            finish()
        }
        getUserInfo()
    }

    private fun getUserInfo() {
        // The progress dialog is cancelled as the callback's first step, before any parsing, so a
        // response that fails to parse still dismisses it.
        showProgressDialog()
        OkManager.getInstance()
            .httpGet("https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=profile") {
                cancelProgressDialog()
                var data = GsonUtil.getObject(it.response, UserInfoVo::class.java)
                // The name and avatar are filled only when data, variables and variables.space are
                // all non-null; otherwise the views keep their layout defaults. The label uses
                // member_username, and the avatar request passes member_uid with a middle size.
                if (data != null) {
                    if (data.variables != null) {
                        if (data.variables.space != null) {
                            findViewById<TextView>(R.id.tv_uid).text = data.variables.member_username + " 账户注销"
                            // Loading through the application context ties the Glide request to
                            // the app rather than to this activity's lifecycle.
                            Glide.with(CdApp.appContext)
                                .load("https://forum.sample.example/uc_server/avatar.php?uid=" + data.variables.member_uid + "&size=middle")
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .into(findViewById<ImageView>(R.id.iv_scan))
                        }
                    }
                }
            }
    }

    /**
     * 注销
     */
    private fun unbind() {
        // The body carries a single field, type, set to android.
        var parms = mutableMapOf<String, String>()
        parms["type"] = "android"
        OkManager.getInstance()
            .httpPost("https://id.sample.example/api/v1/auth/account_close", parms) {
                var data = GsonUtil.getObject(it.response, UnbindResult::class.java)
                // The comparison with true makes a null data, a null inner data or a null success
                // all count as failure; in that case nothing is shown at all.
                if (data?.data?.success == true) {
                    UnbindUserDialog.newInstance(this, object : UnbindUserDialog.ConfirmListener {
                        override fun onConfirm(remark: String) {
                            // Keep these preferences across the clear, drop everything else
                            var preShowDreamWX =
                                getSpValue(key = "chase_dream_show_wx_dialog", default = 0)
                            var preIsAgreenGuide = getSpValue(key = "chase_agree", default = false)
                            var preIsAgreenPhoneLogin =
                                getSpValue(key = "chase_agree_is_agree_phone_login", default = true)
                            var SearchPost = getSpListValue("SearchPost", String::class.java)
                            var SearchUser = getSpListValue("SearchUser", String::class.java)
                            var SearchRecord = getSpListValue("SearchRecord", String::class.java)
                            var FriendsGroups = getSpListValue(
                                "chase_friends_group",
                                MyFriendsRespVo.VariablesBean.ListBean::class.java
                            )
                            // The order is required: all kept values are read before the clear,
                            // because reading them afterwards would only return the defaults. They
                            // are written back after the cookies are cleared.
                            editSp { it.clear() }
                            OkManager.getInstance().clearCookies()
                            putSpValue(key = "chase_dream_show_wx_dialog", value = preShowDreamWX)
                            putSpValue(key = "chase_agree", value = preIsAgreenGuide)
                            putSpValue(key = "chase_agree_is_agree_phone_login", value = preIsAgreenPhoneLogin)
                            putSpValue(key = "SearchPost", value = SearchPost)
                            putSpValue(key = "SearchUser", value = SearchUser)
                            putSpValue(key = "SearchRecord", value = SearchRecord)
                            putSpValue(key = "chase_friends_group", value = FriendsGroups)
                            // LoginActivity is started before the AppManager call that names it,
                            // and this activity then finishes itself.
                            skip(LoginActivity::class.java)
                            AppManager.getAppManager().keepOnlyActivity(LoginActivity::class.java)
                            finish()
                        }

                    }).setDialogWith(ScreenUtils.getScreenWidth() * 2 / 3)
                        .show()
                }
            }
    }
}
