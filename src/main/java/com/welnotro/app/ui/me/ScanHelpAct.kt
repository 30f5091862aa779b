/*
 * Shows a help screen whose only runtime work is theming: it picks a day or night color set for
 * the page background, title bar, divider line, title text and status bar. Creation first sets the
 * day status bar, then calls updataNightPattern. A configuration change calls it again, so the
 * current night flag from OtherUtils decides the final look.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil

class ScanHelpAct : BaseActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    //日夜间切换
    fun updataNightPattern(isNight: Boolean) {
        // Each branch colors the same four views and the status bar. Night pairs the night white
        // with setLightMode, and day pairs plain white with setDarkMode, so a view added here
        // needs a matching line in both branches.
        if (isNight) {
            findViewById<LinearLayout>(R.id.background_view).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_title_bar_line).setBackground(context?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
            setStatusBarColor(getAppColor(R.color.white_night))
            StatusBarUtil.setLightMode(this)

        } else {
            findViewById<LinearLayout>(R.id.background_view).setBackground(context?.getDrawable(R.color.white))
            findViewById<View>(R.id.v_title_bar_line).setBackground(context?.getDrawable(R.color.color_d9d9))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(context?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
            setStatusBarColor(getAppColor(R.color.white))
            StatusBarUtil.setDarkMode(this)
        }
    }
    override fun doCreateAct() {

        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // This runs after the day defaults above, so in night mode its colors and status bar mode
        // replace them.
        updataNightPattern(OtherUtils.isNightModel())
        val titleBar = TitleBar(this)
        titleBar.back().title("帮助：扫一扫")
    }

    override fun setLayout(): Int {
        return R.layout.activity_scan_help
    }
}
