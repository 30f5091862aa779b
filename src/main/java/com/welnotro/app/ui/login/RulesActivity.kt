/*
 * Shows a titled page of text with day or night colors, where the caller supplies both the title
 * and a string resource. doCreateAct applies the colors and reads the title under key "0" and a
 * resource id under key "1". It then sets the title bar and resolves the id with getString into
 * the text view. updataNightPattern runs at creation and again after each configuration change.
 */
package com.welnotro.app.ui.login

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.widget.TitleBar

class RulesActivity : BaseActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * The night and day branches recolor the same five views, so either switch fully replaces the
     * previous colors.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<TextView>(R.id.tv_text).setTextColor(getAppColor(R.color.color_99_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)
            findViewById<TextView>(R.id.tv_text).setTextColor(getAppColor(R.color.color_99))
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_rules
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())

        val title = getVo("0") as String
        // Key "1" must hold an Int string resource id rather than text; getString throws
        // Resources.NotFoundException for an id that names no string.
        val text = getVo("1") as Int
        TitleBar(this).back().title(title)
        findViewById<TextView>(R.id.tv_text).text = getString(text)
    }
}
