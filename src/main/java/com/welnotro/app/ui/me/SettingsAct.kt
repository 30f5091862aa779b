/*
 * Builds the settings screen: it themes every row, divider and label for day or night, wires each
 * row to its own screen, shows and clears the image cache size, loads the user's round avatar and
 * performs logout. Theming runs at creation, on a configuration change and whenever an AreaEvent
 * arrives through EventBus. The activity registers for EventBus in doCreateAct and leaves it in
 * onDestroy. Logout saves a fixed set of preference values, wipes preferences and cookies,
 * restores those values and hands over to LoginActivity.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.login.RulesActivity
import com.welnotro.app.utils.AppManager
import com.welnotro.app.utils.GlideCatchUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.vo.UserHisVo
import com.welnotro.app.widget.ClearDialog
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.editSp
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingsAct : BaseActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    //日夜间切换
    fun updataNightPattern(isNight: Boolean) {
        // Both branches must set the same ids, because each view keeps whatever color the last
        // call gave it. A view set in only one branch would stay in that mode's color after a
        // switch. The status bar is not changed here, so it keeps what doCreateAct set.
        if (isNight) {
            findViewById<LinearLayout>(R.id.background_view).setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<RelativeLayout>(R.id.rl_info).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_pass).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_about).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_clear).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_change_user).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_exterior).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<TextView>(R.id.tv_out).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<LinearLayout>(R.id.ll_BG_view).setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<View>(R.id.v_line_1).setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<View>(R.id.v_line_2).setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<View>(R.id.v_line_3).setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<View>(R.id.v_line_5).setBackground(context?.getDrawable(R.color.color_d9d9_night))
            findViewById<View>(R.id.v_line_6).setBackground(context?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_info).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_pass).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_about).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_clear).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_change_user).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_exterior).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.iv_clearCache).setTextColor(getAppColor(R.color.color_66_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_title_bar_line).setBackground(context?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))

        } else {
            findViewById<LinearLayout>(R.id.background_view).setBackground(context?.getDrawable(R.color.color_f7))
            findViewById<RelativeLayout>(R.id.rl_info).setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_pass).setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_about).setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_clear).setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_change_user).setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_exterior).setBackground(context?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_out).setBackground(context?.getDrawable(R.color.white))
            findViewById<LinearLayout>(R.id.ll_BG_view).setBackground(context?.getDrawable(R.color.color_f7))
            findViewById<View>(R.id.v_line_1).setBackground(context?.getDrawable(R.color.color_f7))
            findViewById<View>(R.id.v_line_2).setBackground(context?.getDrawable(R.color.color_f7))
            findViewById<View>(R.id.v_line_3).setBackground(context?.getDrawable(R.color.color_f7))
            findViewById<View>(R.id.v_line_5).setBackground(context?.getDrawable(R.color.color_d9d9))
            findViewById<View>(R.id.v_line_6).setBackground(context?.getDrawable(R.color.color_d9d9))
            findViewById<TextView>(R.id.tv_info).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_pass).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_about).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_clear).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_change_user).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_exterior).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.iv_clearCache).setTextColor(getAppColor(R.color.color_66))
            findViewById<View>(R.id.v_title_bar_line).setBackground(context?.getDrawable(R.color.color_d9d9))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(context?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }


    /**
     * This pairs with the register call in doCreateAct. Without it, EventBus would keep a
     * reference to this finished activity and go on delivering AreaEvent to it.
     */
    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode makes EventBus deliver on the UI thread, which the view updates in
     * updataNightPattern need. The event's contents are ignored; only the current night flag is
     * read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        updataNightPattern(OtherUtils.isNightModel())
    }

    override fun doCreateAct() {

        // Views are themed first. The status bar is then set to white with dark mode whatever the
        // night flag is.
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        val titleBar = TitleBar(this)
        titleBar.back().title("设置")
        // EventBus rejects a second register of the same subscriber, so this must run once per
        // instance; onDestroy undoes it.
        EventBus.getDefault().register(this)
        // Every value to be kept must be read before the clear below, because after it the getters
        // would return only their defaults.
        findViewById<TextView>(R.id.tv_out).setOnClickListener {
            Utils.updateLog("Logoff")
            // Keep these values across the preference wipe on logout
            val chase_dream_show_wx_dialog = getSpValue("chase_dream_show_wx_dialog", 0) as Int
            val chase_agree = getSpValue("chase_agree", false) as Boolean
            // Defaults apply when a key was never stored. Here a missing key yields true, and the
            // two keys above yield 0 and false. After logout these values are stored as explicit
            // entries.
            val chase_agree_is_agree_phone_login = getSpValue("chase_agree_is_agree_phone_login", true) as Boolean
            val searchPostList = getSpListValue("SearchPost", String::class.java)
            val searchUserList = getSpListValue("SearchUser", String::class.java)
            val searchRecordList = getSpListValue("SearchRecord", String::class.java)
            val friendGroupBeans = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)
            val list = getSpListValue("chase_dream_login_his", UserHisVo::class.java)
            // This clears every preference entry reachable through editSp, including session data
            // not saved above. Cookies are cleared right after, so login state is dropped from
            // both stores.
            editSp {
                it.clear()
            }
            OkManager.getInstance().clearCookies()
            // The saved values go back under their original keys. is_bind_wechat is written as the
            // string "false", not a Boolean, so it has to be read back as a String.
            putSpValue("chase_dream_show_wx_dialog", chase_dream_show_wx_dialog)
            putSpValue("chase_agree", chase_agree)
            putSpValue("chase_agree_is_agree_phone_login", chase_agree_is_agree_phone_login)
            putSpValue("chase_dream_login_his", list)
            putSpValue("SearchPost", searchPostList)
            putSpValue("SearchUser", searchUserList)
            putSpValue("SearchRecord", searchRecordList)
            putSpValue("chase_friends_group", friendGroupBeans)
            putSpValue("is_bind_wechat", "false")
            // LoginActivity is started before AppManager.keepOnlyActivity is called with that
            // class and before this screen finishes.
            skip(LoginActivity::class.java)
            AppManager.getAppManager().keepOnlyActivity(LoginActivity::class.java)
            finish()
        }

        // The row shows when info_Switch is true or missing (default true), or when OtherUtils
        // reports a manager. For example, info_Switch false for a non-manager hides the row with
        // GONE, so it takes no space.
        if (getSpValue("info_Switch", true) as Boolean || OtherUtils.isManageer()) {
            findViewById<RelativeLayout>(R.id.rl_info).setVisibility(View.VISIBLE)
        } else {
            findViewById<RelativeLayout>(R.id.rl_info).setVisibility(View.GONE)
        }
        // The click listener is set even when the row is hidden. A GONE row cannot be tapped, so
        // showing it later needs no extra wiring.
        findViewById<RelativeLayout>(R.id.rl_info).setOnClickListener {
            skip(PersonInfoAct::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_pass).setOnClickListener {
            skip(SafeAct::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener {
            skip(AboutAct::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_exterior).setOnClickListener {
            skip(ExteriorAct::class.java)
        }
        // The size is read when the screen is built and again after clearing. The dialog reads it again at click time.
        findViewById<TextView>(R.id.iv_clearCache).text = GlideCatchUtil.getInstance().cacheSize
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            // The lambda is handed to ClearDialog as its action. It calls cleanCatchDisk and then
            // relabels the row with the new size.
            ClearDialog.newInstance(this, {
                GlideCatchUtil.getInstance().cleanCatchDisk()
                findViewById<TextView>(R.id.iv_clearCache).text = GlideCatchUtil.getInstance().cacheSize
            }, GlideCatchUtil.getInstance().cacheSize).show()
        }
        findViewById<TextView>(R.id.tv_rules1).setOnClickListener {
            // Both rule links open RulesActivity with a title and a string resource id, so one
            // activity serves both pages.
            skip(RulesActivity::class.java, "服务协议", R.string.text_rules)
        }
        findViewById<TextView>(R.id.tv_rules2).setOnClickListener {
            skip(RulesActivity::class.java, "隐私政策", R.string.text_private)
        }
        findViewById<RelativeLayout>(R.id.rl_change_user).setOnClickListener {
            skip(UserListAct::class.java)
        }
        // Glide.with on the application context ties this request to the app's lifetime rather
        // than this activity's, so closing the screen does not cancel it. Disk and memory caching
        // are both off, so each opening downloads the avatar again and a changed picture shows at
        // once. CircleCrop makes it round.
        Glide.with(CdApp.appContext)
            .load("https://forum.app.example/uc_server/avatar.php?uid=" + OtherUtils.getUId() + "&size=middle")
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .skipMemoryCache(true)
            .into(findViewById<ImageView>(R.id.iv_header))
        Utils.updateLog("Setting")
        Utils.foundWebView(this,view)
    }


    /**
     * Every id looked up in this class must exist in this layout. Otherwise findViewById returns
     * null and the call made on it throws.
     */
    override fun setLayout(): Int {
        return R.layout.activity_settings
    }
}
