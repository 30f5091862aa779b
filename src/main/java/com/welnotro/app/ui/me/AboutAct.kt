/*
 * About screen that styles its views for day or night mode, sets the status bar and title bar, and
 * fills in the version and record-number text. doCreateAct applies the current night-mode colours
 * first. onConfigurationChanged reapplies them, so a mode switch while the screen is open
 * recolours the same views. Tapping the tips view opens RulesActivity with a title and a text
 * resource.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.ui.login.RulesActivity
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_about.*

class AboutAct : BaseActivity() {


    // Reads OtherUtils.isNightModel rather than newConfig, so the colours follow that flag, not
    // the new configuration itself.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel)
    }

    // Both branches restyle the same nine views. Backgrounds go through getContext()?., so a null
    // context leaves them unchanged, while text colours come from getAppColor.
    fun updataNightPattern(isNightModel: Boolean) {
        if (isNightModel) {
            rl_background_view.background = getContext()?.getDrawable(R.color.color_f7_night)
            rl_background_bottom.background = getContext()?.getDrawable(R.color.color_f7_night)
            tv_tips.background = getContext()?.getDrawable(R.color.white_line_night)
            tv_tips.setTextColor(getAppColor(R.color.color_33_night))
            et_content.setTextColor(getAppColor(R.color.color_99_night))
            tv_bottom_view.setTextColor(getAppColor(R.color.color_99_night))
            rl_title_bar.background = getContext()?.getDrawable(R.color.white_night)
            v_title_bar_line.background = getContext()?.getDrawable(R.color.color_d9d9_night)
            tv_title.setTextColor(getAppColor(R.color.black_night))

        } else {
            rl_background_view.background = getContext()?.getDrawable(R.color.color_f7)
            rl_background_bottom.background = getContext()?.getDrawable(R.color.color_f7)
            tv_tips.background = getContext()?.getDrawable(R.color.white)
            tv_tips.setTextColor(getAppColor(R.color.color_33))
            et_content.setTextColor(getAppColor(R.color.color_99))
            tv_bottom_view.setTextColor(getAppColor(R.color.color_99))
            v_title_bar_line.background = getContext()?.getDrawable(R.color.color_d9d9)
            rl_title_bar.background = getContext()?.getDrawable(R.color.white)
            tv_title.setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        // Colours are applied before the title bar is built, so the first frame already matches
        // the current mode.
        updataNightPattern(OtherUtils.isNightModel)
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this)
            .back()
            .title("关于我们")
        // The click passes the page title and the agreement text resource to RulesActivity through
        // skip.
        tv_tips.setOnClickListener {
            skip(
                RulesActivity::class.java,
                "服务协议",
                R.string.text_rules
            )
        }
        // Example: a version name of 1.2.0 is shown as "版本号 v1.2.0".
        et_content.text = "版本号 v" + ScreenUtils.getVersionName(this)
        et_record_number.text = "京ICP备12012021号-4A"
        Utils.updateLog("AboutUS")
        Utils.foundWebView(this,view)

    }

    override fun setLayout(): Int {
        return R.layout.activity_about
    }

}
