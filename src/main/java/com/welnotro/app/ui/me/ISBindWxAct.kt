/*
 * Shows the WeChat binding prompt. Tapping the bind button posts an IsBindEvent and closes the
 * screen. The colours of the background, texts and title bar switch between day and night
 * resources in updataNightPattern, which runs at creation and again on every configuration change.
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
import com.welnotro.app.vo.IsBindEvent
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil

import org.greenrobot.eventbus.EventBus

class ISBindWxAct:BaseActivity() {

    override fun setLayout(): Int =R.layout.activity_is_bind_wx

    /**
     * Re-reads the night setting so the colours follow it whenever the system reports a
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches set the same seven views, so a view added to one branch needs its counterpart
     * in the other, or switching modes leaves it in the old colour.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {     //夜间模式
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<TextView>(R.id.et_content).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_tips).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_message).setTextColor(getAppColor(R.color.color_66_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {              //白天模式
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)
            findViewById<TextView>(R.id.et_content).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_tips).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_message).setTextColor(getAppColor(R.color.color_66))
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        // The status bar is set to white with StatusBarUtil's dark mode, whatever the night
        // setting that was just applied.
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this)
            .back()
            .title("绑定微信")

        findViewById<TextView>(R.id.tv_bind).setOnClickListener {
            // The event carries no data, so the tap itself is the whole message.
            EventBus.getDefault().post(IsBindEvent())
            finish()
        }
    }

}
