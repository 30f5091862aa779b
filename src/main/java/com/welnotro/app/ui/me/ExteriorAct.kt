/*
 * Lets the user pick light, dark or follow-system appearance and stores the choice in shared
 * preferences under "dark_pattern" as "1", "2" or "0". On creation it reads that value to show one
 * check mark. Each row's click moves the mark, writes the value and recolours the screen. Leaving
 * through either the title-bar back or the system back posts AreaEvent(1, "") on the default
 * EventBus so subscribers can react to a possible change.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.GroupEditAdapter
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue

import org.greenrobot.eventbus.EventBus

/**
 *  外观模式
 */
class ExteriorAct : BaseActivity() {

    /**
     * The views are not rebuilt by this callback, so their colours are set again from
     * OtherUtils.isNightModel().
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches set the same thirteen views, so switching modes leaves none in the other
     * palette. A null context makes the safe call yield null and clears that view's background.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<RelativeLayout>(R.id.rl_light).background = context?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.rl_dark).background = context?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.rl_system).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_line1).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<View>(R.id.v_line2).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<View>(R.id.v_line3).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<TextView>(R.id.tv_light).setTextColor(getAppColor(R.color.black_night))
            findViewById<TextView>(R.id.tv_dark).setTextColor(getAppColor(R.color.black_night))
            findViewById<TextView>(R.id.tv_system).setTextColor(getAppColor(R.color.black_night))
            findViewById<LinearLayout>(R.id.ll_background).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
        } else {
            findViewById<RelativeLayout>(R.id.rl_light).background = context?.getDrawable(R.color.white)
            findViewById<RelativeLayout>(R.id.rl_dark).background = context?.getDrawable(R.color.white)
            findViewById<RelativeLayout>(R.id.rl_system).background = context?.getDrawable(R.color.white)
            findViewById<View>(R.id.v_line1).background = context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_line2).background = context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_line3).background = context?.getDrawable(R.color.color_f7)
            findViewById<TextView>(R.id.tv_light).setTextColor(getAppColor(R.color.black))
            findViewById<TextView>(R.id.tv_dark).setTextColor(getAppColor(R.color.black))
            findViewById<TextView>(R.id.tv_system).setTextColor(getAppColor(R.color.black))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<LinearLayout>(R.id.ll_background).background = context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_exterior
    }

    lateinit var adapter: GroupEditAdapter
    /**
     * type holds the current choice code and is updated by every row click. oudType holds the code
     * read at creation and is not changed afterwards.
     */
    var type = ""
    var oudType = ""
    /**
     * Posts the same event as the title-bar back action, so both ways out notify subscribers.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(AreaEvent(1,""))
        finish()
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        TitleBar(this)
                .back {
                    EventBus.getDefault().post(AreaEvent(1,""))
                    finish()
                }
                .title("外观模式")
        StatusBarUtil.setDarkMode(this)
        // An empty default stands for a value that was never saved. "2" selects dark and "1"
        // selects light; anything else, including the empty default, falls to "0" (follow system).
        // For example, on first use the system mark is shown.
        val mode = getSpValue(key = "dark_pattern", default = "") as String
        if (mode == "2") {
            oudType = "2"
            type = "2"
            findViewById<ImageView>(R.id.iv_light_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_dark_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_system_image).visibility = View.GONE
        } else if (mode == "1") {
            oudType = "1"
            type = "1"
            findViewById<ImageView>(R.id.iv_light_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_dark_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_system_image).visibility = View.GONE
        } else {
            oudType = "0"
            type = "0"
            findViewById<ImageView>(R.id.iv_light_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_dark_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_system_image).visibility = View.VISIBLE
        }

        // The mark is moved, the preference is written and only then is updataNightPattern called,
        // so the recolour runs after the new value is stored. The two rows below follow the same
        // order with "2" and "0".
        findViewById<RelativeLayout>(R.id.rl_light).setOnClickListener {
            findViewById<ImageView>(R.id.iv_light_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_dark_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_system_image).visibility = View.GONE
            type = "1"
            putSpValue(key = "dark_pattern", value = "1")
            updataNightPattern(OtherUtils.isNightModel())
        }
        findViewById<RelativeLayout>(R.id.rl_dark).setOnClickListener {
            findViewById<ImageView>(R.id.iv_light_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_dark_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_system_image).visibility = View.GONE
            type = "2"
            putSpValue(key = "dark_pattern", value = "2")
            updataNightPattern(OtherUtils.isNightModel())
        }
        findViewById<RelativeLayout>(R.id.rl_system).setOnClickListener {
            findViewById<ImageView>(R.id.iv_light_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_dark_image).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_system_image).visibility = View.VISIBLE
            type = "0"
            putSpValue(key = "dark_pattern", value = "0")
            updataNightPattern(OtherUtils.isNightModel())
        }

        Utils.updateLog("Appearance")
        Utils.foundWebView(this, view)
    }
}
