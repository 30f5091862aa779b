/*
 * Account-and-security settings screen with four rows, each opening its own screen: phone change,
 * password update, binding and unbinding. The displayed phone number is fetched from the server on
 * every onResume and written into tv_phone only when the response carries one. updataNightPattern
 * recolors the screen between a day and a night palette by looking up each view by id. It runs
 * first in doCreateAct and again whenever onConfigurationChanged is delivered.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.QueryPhoneInfoVo
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil

class SafeAct : BaseActivity() {

    /**
     * When a configuration change reaches this activity without recreating it, the palette is
     * re-applied from OtherUtils.isNightModel().
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches set the same group of views: the page background, four row backgrounds, three
     * dividers, four titles, four value texts and the title bar. A view added to the layout must
     * be colored in both branches, or it keeps the previous mode's color after a switch.
     */
    fun updataNightPattern(night: Boolean) {
        if (night) {
            findViewById<LinearLayout>(R.id.background_view)
                .setBackground(context?.getDrawable(R.color.color_f7_night))


            findViewById<RelativeLayout>(R.id.rl_info)
                .setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_pass)
                .setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_about)
                .setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_clear)
                .setBackground(context?.getDrawable(R.color.white_night))


            findViewById<View>(R.id.v_line_height)
                .setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<View>(R.id.v_line_1)
                .setBackground(context?.getDrawable(R.color.color_d9d9_night))
            findViewById<View>(R.id.v_line_2)
                .setBackground(context?.getDrawable(R.color.color_d9d9_night))

            findViewById<TextView>(R.id.tv_phone_title)
                .setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_pass_title)
                .setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_about_title)
                .setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_clear_title)
                .setTextColor(getAppColor(R.color.color_33_night))


            // In night mode the value texts, including the phone number, are drawn in white.
            findViewById<TextView>(R.id.tv_phone).setTextColor(getAppColor(R.color.white))
            findViewById<TextView>(R.id.tv_pass).setTextColor(getAppColor(R.color.white))
            findViewById<TextView>(R.id.tv_about).setTextColor(getAppColor(R.color.white))
            findViewById<TextView>(R.id.tv_clear).setTextColor(getAppColor(R.color.white))


            findViewById<RelativeLayout>(R.id.rl_title_bar)
                .setBackground(context?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_title_bar_line)
                .setBackground(context?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_title)
                .setTextColor(getAppColor(R.color.black_night))

        } else {
            findViewById<LinearLayout>(R.id.background_view)
                .setBackground(context?.getDrawable(R.color.color_f7))


            findViewById<RelativeLayout>(R.id.rl_info)
                .setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_pass)
                .setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_about)
                .setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_clear)
                .setBackground(context?.getDrawable(R.color.white))


            findViewById<View>(R.id.v_line_height)
                .setBackground(context?.getDrawable(R.color.color_f7))
            findViewById<View>(R.id.v_line_1)
                .setBackground(context?.getDrawable(R.color.color_d9d9))
            findViewById<View>(R.id.v_line_2)
                .setBackground(context?.getDrawable(R.color.color_d9d9))

            findViewById<TextView>(R.id.tv_phone_title)
                .setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_pass_title)
                .setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_about_title)
                .setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_clear_title)
                .setTextColor(getAppColor(R.color.color_33))


            findViewById<TextView>(R.id.tv_phone).setTextColor(getAppColor(R.color.color_99_night))
            findViewById<TextView>(R.id.tv_pass).setTextColor(getAppColor(R.color.color_99_night))
            findViewById<TextView>(R.id.tv_about).setTextColor(getAppColor(R.color.color_99_night))
            findViewById<TextView>(R.id.tv_clear).setTextColor(getAppColor(R.color.color_99_night))

            findViewById<View>(R.id.v_title_bar_line)
                .setBackground(context?.getDrawable(R.color.color_d9d9))

            findViewById<RelativeLayout>(R.id.rl_title_bar)
                .setBackground(context?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_title)
                .setTextColor(getAppColor(R.color.black))
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_safe
    }

    /**
     * The palette is applied before the title bar and listeners are set up. The status bar is set
     * to white with dark icons whatever the night mode.
     */
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())

        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this).back().title("账户与安全")

        // Each row only opens its target screen; nothing is passed along.
        findViewById<RelativeLayout>(R.id.rl_info).setOnClickListener {
            skip(ChangePhoneStep1Act::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_pass).setOnClickListener {
            skip(UpdatePassAct::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_about).setOnClickListener {
            skip(BindWxAct::class.java)
        }
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            skip(UnBindUserAct::class.java)
        }
        Utils.updateLog("Account")
        Utils.foundWebView(this, view)
    }

    /**
     * The response is parsed with GsonUtil. When parsing fails or the mobile field is empty,
     * tv_phone keeps whatever text it already shows.
     */
    fun getPhoneInfo() {
        OkManager.getInstance().httpGet(
            "https://id.app-host.example/api/v1/auth/verify/change_mobile1"
        ) {
            val queryPhoneInfoVo =
                GsonUtil.getObject(it.response, QueryPhoneInfoVo::class.java)
            // Each link is checked in turn, so a null object, null data or empty mobile all leave
            // the view unchanged.
            if (queryPhoneInfoVo != null && queryPhoneInfoVo.data != null && !TextUtils.isEmpty(queryPhoneInfoVo.data.mobile)) {
                findViewById<TextView>(R.id.tv_phone).setText(queryPhoneInfoVo.data.mobile)
            }
        }
    }

    /**
     * The fetch runs on every resume, so returning from ChangePhoneStep1Act shows the number the
     * server now holds.
     */
    override fun onResume() {
        super.onResume()
        getPhoneInfo()
    }


}
