/*
 * Hosts two saved-item lists on one screen and switches between them with two tab labels.
 * doCreateAct builds both fragments. It then wires each tab's click to recolor the tabs, record
 * the selection in postType and call changeFragment. changeFragment adds the target fragment to
 * fl_container on first use, hides the other one and shows the target. updataNightPattern repaints
 * the backgrounds, the title bar and the tabs for day or night, reading postType to know which tab
 * to draw as selected. onConfigurationChanged calls it again whenever the configuration changes.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration

import androidx.fragment.app.FragmentTransaction

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_my_collect_list.*

class MyCollectAct : BaseActivity() {

    // The MyCollectPostFrg instance shown under tv_theme; it is created once in doCreateAct.
    var themeFrag: BaseFragment? = null
    // The MyCollectThemeFrg instance shown under tv_replay; it is created once in doCreateAct.
    var themeReplay: BaseFragment? = null
    // changeFragment sets this to the fragment it shows, but the fragment it hides comes from the
    // caller's argument, not from this field.
    var nowFragment: BaseFragment? = null
    override fun setLayout(): Int {
        return R.layout.activity_my_collect_list
    }

    // The selected tab: "thread" for tv_theme and "forum" for tv_replay. updataNightPattern reads
    // it so that a night-mode change keeps the selected tab highlighted.
    var postType = "thread"

    // The parameter nowFragment shadows the field of the same name. Each fragment is added to
    // fl_container only the first time, so later taps reuse the same instance and keep its loaded
    // list.
    private fun changeFragment(nowFragment:BaseFragment, themeFragment:BaseFragment){
        if (this.nowFragment != themeFragment) {
            this.nowFragment = themeFragment
        }
        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()

        if (!themeFragment.isAdded) {
            fragmentTransaction.add(R.id.fl_container, themeFragment)
        }
        // Hide and show go into the same transaction, so both changes apply together when it is
        // committed.
        fragmentTransaction.hide(nowFragment).show(themeFragment).commit()
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Colors are taken from the app's night setting, not from newConfig.
        updataNightPattern(OtherUtils.isNightModel())
    }

    // In each mode the selected tab gets the 33 text color with the e8 (night) or white (day)
    // background, and the other tab gets the 99 text color with the f7 (night) or transparent
    // (day) background.
    fun updataNightPattern(nightMode: Boolean) {
        if (nightMode) {
            background_view.background = context?.getDrawable(R.color.white_night)
            fl_container.background = context?.getDrawable(R.color.color_f7_night)
            ll_background.background = context?.getDrawable(R.drawable.my_post_list_tab_night_bg)
            if (postType == "thread") {
                tv_theme.setTextColor(getAppColor(R.color.color_33_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_replay.setTextColor(getAppColor(R.color.color_99_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_f7_night))
            } else {
                tv_replay.setTextColor(getAppColor(R.color.color_33_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_theme.setTextColor(getAppColor(R.color.color_99_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_f7_night))
            }
            rl_title_bar.background = context?.getDrawable(R.color.white_night)
            v_title_bar_line.background = context?.getDrawable(R.color.color_d9d9_night)
            tv_title.setTextColor(getAppColor(R.color.black_night))
        } else {
            background_view.background = context?.getDrawable(R.color.white)
            fl_container.background = context?.getDrawable(R.color.white)
            ll_background.background = context?.getDrawable(R.drawable.my_post_list_tab_bg)
            if (postType == "thread") {
                tv_theme.setTextColor(getAppColor(R.color.color_33))
                tv_theme.setBackgroundColor(getAppColor(R.color.white))
                tv_replay.setTextColor(getAppColor(R.color.color_99))
                tv_replay.setBackgroundColor(getAppColor(R.color.transparent))
            } else {
                tv_replay.setTextColor(getAppColor(R.color.color_33))
                tv_replay.setBackgroundColor(getAppColor(R.color.white))
                tv_theme.setTextColor(getAppColor(R.color.color_99))
                tv_theme.setBackgroundColor(getAppColor(R.color.transparent))
            }
            v_title_bar_line.background = context?.getDrawable(R.color.color_d9d9)
            rl_title_bar.background = context?.getDrawable(R.color.white)
            tv_title.setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        val nightMode: Boolean = OtherUtils.isNightModel()
        updataNightPattern(nightMode)
        // The status bar is set to white with dark icons in both modes; updataNightPattern never
        // changes it.
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this).back().title("我的收藏")
        // These are the same tab colors updataNightPattern uses for "thread". After setting them,
        // the listener hides MyCollectThemeFrg and shows MyCollectPostFrg.
        tv_theme.setOnClickListener {
            if (OtherUtils.isNightModel()) {
                tv_theme.setTextColor(getAppColor(R.color.color_33_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_replay.setTextColor(getAppColor(R.color.color_99_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_f7_night))
            } else {
                tv_theme.setTextColor(getAppColor(R.color.color_33))
                tv_theme.setBackgroundColor(getAppColor(R.color.white))
                tv_replay.setTextColor(getAppColor(R.color.color_99))
                tv_replay.setBackgroundColor(getAppColor(R.color.transparent))
            }
            // Stored so that a later night-mode change redraws this tab as the selected one.
            postType = "thread"
            changeFragment(themeReplay as MyCollectThemeFrg, themeFrag as MyCollectPostFrg)
        }
        tv_replay.setOnClickListener{
            if (OtherUtils.isNightModel()) {
                tv_replay.setTextColor(getAppColor(R.color.color_33_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_theme.setTextColor(getAppColor(R.color.color_99_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_f7_night))
            } else {
                tv_replay.setTextColor(getAppColor(R.color.color_33))
                tv_replay.setBackgroundColor(getAppColor(R.color.white))
                tv_theme.setTextColor(getAppColor(R.color.color_99))
                tv_theme.setBackgroundColor(getAppColor(R.color.transparent))
            }
            postType = "forum"
            changeFragment(themeFrag as MyCollectPostFrg, themeReplay as MyCollectThemeFrg)
        }
        // The fragments are created after the listeners are attached, but the listeners only run
        // on a tap, so these fields are set by the time the casts run.
        themeFrag = MyCollectPostFrg()
        themeReplay = MyCollectThemeFrg()
        nowFragment = themeFrag
        // First display: adds and shows MyCollectPostFrg, which matches the default postType
        // "thread".
        changeFragment(themeReplay as MyCollectThemeFrg, themeFrag as MyCollectPostFrg)
        Utils.updateLog("My-Favorite")
        Utils.foundWebView(this, view)
    }

}
