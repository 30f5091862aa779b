/*
 * Provides a generic single-field editor. The caller supplies a title, a type number and the
 * existing text, and the "完成" action posts an InputEvent with that type and the edited text before
 * closing. The type is not interpreted here; it only travels back in the event. Day and night
 * colours are applied on creation and again on configuration changes.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.InputEvent
import com.welnotro.app.widget.TitleBar

import org.greenrobot.eventbus.EventBus

class InputAct:BaseActivity(){
    override fun setLayout(): Int =R.layout.activity_input

    /**
     * The text passed in under key "2", placed in the field as its starting value.
     */
    var preContent = ""
    /**
     * The Int passed in under key "1", returned unchanged in InputEvent.
     */
    var type = 0
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {     //夜间模式
            findViewById<View>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<View>(R.id.background_view_top).background =context?.getDrawable(R.color.color_f7_night)
            // In night mode the field gets a line drawable, while day mode makes it transparent.
            findViewById<EditText>(R.id.et_content).background =context?.getDrawable(R.color.white_line_night)
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {              //白天模式
            findViewById<View>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.background_view_top).background =context?.getDrawable(R.color.color_f7)
            findViewById<EditText>(R.id.et_content).background =context?.getDrawable(R.color.transparent)
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33))
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        // Extras are read by key: "0" is the title, also used in the hint (for example "请输入"
        // followed by the title), "1" is the type and "2" is the initial text; each cast throws if
        // the stored value has another type.
        val titleName=getVo("0")as String
        preContent = getVo("2") as String
        type=getVo("1") as Int
        findViewById<EditText>(R.id.et_content).hint="请输入$titleName"
        findViewById<EditText>(R.id.et_content).setText(preContent)
        TitleBar(this)
            .back()
            .title(titleName)
            .right("完成"){
                // Emptiness is checked on untrimmed text, so a field holding only spaces passes
                // and is sent as is.
                if (findViewById<EditText>(R.id.et_content).text.toString().isEmpty()){
                    toast("内容不能为空")
                    return@right
                }
                EventBus.getDefault().post(InputEvent(type,findViewById<EditText>(R.id.et_content).text.toString()))
                finish()
            }

        // Applied after TitleBar has built the right action, replacing its text colour in both day
        // and night modes.
        findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
    }
}
