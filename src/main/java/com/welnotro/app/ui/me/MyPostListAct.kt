/*
 * Shows the user's own threads and replies on two tabs. Each tab is backed by a fragment in the
 * same container, and switching tabs hides one fragment and shows the other. postType records the
 * selected tab ("thread" or "post"); it drives the tab colours in updataNightPattern and decides
 * which search screen the search bar opens. doCreateAct wires the tab clicks, creates both
 * fragments, shows the thread tab first and fetches the counts for the tab labels. It switches to
 * the replies tab when the launch value is 1.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.os.Bundle

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.MyThemeVo
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_my_post_list.*

class MyPostListAct : BaseActivity() {

    // Created once in doCreateAct and reused for every tab switch, so each fragment is added to
    // the container at most once and keeps its state while hidden.
    var themeFrag: BaseFragment? = null
    var themeReplay: BaseFragment? = null
    var nowFragment: BaseFragment? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        /**
         * 监听深浅色变化
         */
        updataNightPattern(OtherUtils.isNightModel())
    }

    fun updataNightPattern(isNightModel: Boolean) {
        if (isNightModel) {
            tv_my_post_search_view.background = getContext()?.getDrawable(R.color.white_night)
            fl_container.background = getContext()?.getDrawable(R.color.white_night)
            tv_quer.background= getContext()?.getDrawable(R.color.color_f7_night)
            tv_quer.setTextColor(getAppColor(R.color.color_99_night))
            ll_background.background=getContext()?.getDrawable(R.drawable.my_post_list_tab_night_bg)
            // The selected tab gets the dark text on the highlight background and the other tab
            // gets grey text; these pairs must match the ones the click handlers in doCreateAct
            // set.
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
            rl_title_bar.background = getContext()?.getDrawable(R.color.white_night)
            v_title_bar_line.background =
                getContext()?.getDrawable(R.color.color_d9d9_night)
            tv_title.setTextColor(getAppColor(R.color.black_night))
        } else {
            tv_my_post_search_view.background = getContext()?.getDrawable(R.color.white)
            fl_container.background = getContext()?.getDrawable(R.color.white)
            tv_quer.background = getContext()?.getDrawable(R.color.color_eb)
            tv_quer.setTextColor(getAppColor(R.color.color_99))
            ll_background.background = getContext()?.getDrawable(R.drawable.my_post_list_tab_bg)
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
            v_title_bar_line.background = getContext()?.getDrawable(R.color.color_d9d9)
            rl_title_bar.background = getContext()?.getDrawable(R.color.white)
            tv_title.setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        // 状态栏颜色修改
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        TitleBar(this).back()
            .title("我的文章")
        // The launch value stored under "0" chooses the starting tab: 1 opens replies, and any
        // other value stays on threads. The cast throws if the value is null or not an Int.
        var chageFragInt = getVo("0") as Int
        // The listeners cast the fragment fields, which are assigned a few lines below; this works
        // because every click, including the performClick below, happens after that assignment.
        tv_theme.setOnClickListener {
            if(OtherUtils.isNightModel()){
                tv_theme.setTextColor(getAppColor(R.color.color_33_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_replay.setTextColor(getAppColor(R.color.color_99_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_f7_night))
            }else{
                tv_theme.setTextColor(getAppColor(R.color.color_33))
                tv_theme.setBackgroundColor(getAppColor(R.color.white))
                tv_replay.setTextColor(getAppColor(R.color.color_99))
                tv_replay.setBackgroundColor(getAppColor(R.color.transparent))
            }
            // postType changes before the switch so that a later theme change or search tap sees
            // the new tab.
            postType = "thread"
            changeFragment(themeReplay as MyPostReplayFrg, themeFrag as MyPostThemeFrg)
        }
        tv_replay.setOnClickListener {
            if(OtherUtils.isNightModel()){
                tv_replay.setTextColor(getAppColor(R.color.color_33_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_theme.setTextColor(getAppColor(R.color.color_99_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_f7_night))
            }else{
                tv_replay.setTextColor(getAppColor(R.color.color_33))
                tv_replay.setBackgroundColor(getAppColor(R.color.white))
                tv_theme.setTextColor(getAppColor(R.color.color_99))
                tv_theme.setBackgroundColor(getAppColor(R.color.transparent))
            }
            postType = "post"
            changeFragment(themeFrag as MyPostThemeFrg, themeReplay as MyPostReplayFrg)
        }
        // Both fragments must exist before the first changeFragment call and before performClick,
        // since both cast these fields to non-null fragment types.
        themeFrag = MyPostThemeFrg()
        themeReplay = MyPostReplayFrg()
        nowFragment = themeFrag
        // Starting display: the thread fragment is added and shown, while the replies fragment is
        // not added until its tab is first selected.
        changeFragment(themeReplay as MyPostReplayFrg, themeFrag as MyPostThemeFrg)
        getDataTheme()
        if (chageFragInt == 1) {
            // Reuses the tab's click handler, so the colours, postType and fragment switch are the
            // same as for a user tap.
            tv_replay.performClick()
        }

        //搜索
        tv_quer.setOnClickListener {
            // The replies tab opens the post search screen and the threads tab opens the thread
            // search screen; each gets postType as its payload.
            if (postType == "post") {
                skip(SearchMyPostAct::class.java, postType)
            } else {
                skip(SearchMyThreadAct::class.java, postType)
            }

        }
        //业务统计
        Utils.updateLog("My-Post")
        Utils.foundWebView(this, getView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Initialised when the activity is constructed, so it is already "thread" when doCreateAct
    // first calls updataNightPattern, which matches the thread tab shown first.
    var postType = "thread"
    private fun changeFragment(fromFragment: BaseFragment, toFragment: BaseFragment) {
        if (nowFragment != toFragment) {
            nowFragment = toFragment
        }
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Adds the target only when it is first shown; after that it is just shown again, which
        // avoids a second copy in the container.
        if (!toFragment.isAdded) {
            transaction.add(R.id.fl_container, toFragment)
        }
        // Hides the outgoing fragment and shows the target in one transaction before committing
        // it.
        fromFragment.let { transaction.hide(it) }?.show(toFragment)?.commit()
    }

    override fun setLayout(): Int {
        return R.layout.activity_my_post_list
    }

    /**
     * 帖子数量
     */
    private fun getDataTheme() {
        // Only the count block of the response is read, so the request asks for a single item on
        // the first page.
        OkManager.getInstance().httpGet(
            "https://forum.example/api/mobile/index.php" +
                    "?mobile=no" +
                    "&version=1" +
                    "&module=mythread" +
                    "&filter=common" +
                    "&perpage=1" +
                    "&page=0" +
                    "&filter=common"
        ) {
            val result = it.response
            var listData = GsonUtil.getObject(result, MyThemeVo::class.java)
            // The labels keep their layout text when the response cannot be parsed or has no count
            // block.
            if (listData != null && listData.variables != null && listData.variables.count != null) {
                tv_theme.text = "我的主题 ${listData.variables.count.threads}"
                // The reply label shows total posts minus threads; for example, posts 10 and
                // threads 4 give "我的回复 6".
                tv_replay.text =
                    "我的回复 ${listData.variables.count.posts - listData.variables.count.threads}"
            }
        }
    }
}
