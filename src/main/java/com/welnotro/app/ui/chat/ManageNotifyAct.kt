/*
 * Shows one page of manage-type notices in a RecyclerView and switches its colors between day and
 * night palettes. doCreateAct first themes the fixed views, then attaches an empty
 * PostInteractAdapter, then calls getDataTheme, whose network callback swaps in the parsed
 * notices. onConfigurationChanged re-themes both the adapter and the fixed views, so adapter must
 * already be assigned by the time a configuration change or a response arrives.
 */
package com.welnotro.app.ui.chat

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.PostInteractAdapter
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.PostInteractVo
import com.welnotro.app.widget.TitleBar
import com.hyphenate.easeui.model.EaseDefaultEmojiconDatas
import com.leaf.library.StatusBarUtil

class ManageNotifyAct : BaseActivity() {
    
    /**
     * Reading this before doCreateAct assigns it throws UninitializedPropertyAccessException,
     * which is why getDataTheme is only started after the assignment.
     */
    lateinit var adapter: PostInteractAdapter

    var pageNum=1
    /**
     * Checked by the load-more listener before it does anything.
     */
    var canLoadMore=true

    override fun setLayout(): Int {
        return R.layout.activity_system_notify
    }

    private fun getDataTheme() {
        // Requests page 1 with perpage=10 of the view=manage notices and parses the body with
        // GsonUtil; a null result, null variables or an empty list leaves the adapter's current
        // data, initially empty, as it is.
        OkManager.getInstance().httpGet("https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=message&mod=space&do=notice&view=manage&perpage=10&page=1") {
            val vo: PostInteractVo? = GsonUtil.getObject(it.response, PostInteractVo::class.java)
            if (vo != null && vo.variables != null) {
                val vo2=vo.variables.list
                if (Utils.isNotEmptyList(vo2)) {
                    adapter.setNewData(vo.variables.list)
                    // Once a non-empty page is shown, load-more is turned off and any pending
                    // load-more is marked complete, so the list stays at this single page.
                    adapter.setEnableLoadMore(false)
                    adapter.loadMoreComplete()
                }
            }
        }
    }

    /**
     * The palette is read from OtherUtils.isNightModel(), not from newConfig, so both calls agree
     * with the app-wide setting.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //更新UI配置
        adapter.isNightModel()
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches set the same five views from matching day and night resources; a view added to
     * one branch needs its counterpart in the other, or it keeps the old palette after a switch.
     * If context is null, the safe call gives null and that view's background is cleared.
     */
    fun updataNightPattern(isNightModel:Boolean){
        if(isNightModel){
            findViewById<LinearLayout>(R.id.background_view).background=context?.getDrawable(R.color.white_night)
            findViewById<RecyclerView>(R.id.rl_view).background=context?.getDrawable(R.color.color_f7_night)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background= context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background=context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        }else{
            findViewById<LinearLayout>(R.id.background_view).background=context?.getDrawable(R.color.white)
            findViewById<RecyclerView>(R.id.rl_view).background=context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_title_bar_line).background=context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background= context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        //更新UI配置
        updataNightPattern(OtherUtils.isNightModel())

        // The status bar is set to white whatever palette was just applied above.
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        //设置顶部栏
        TitleBar(this)
            .back()
            .title("管理通知")

        findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(this)
        // Starts with an empty list so the RecyclerView can be wired now; getDataTheme later
        // replaces the data through setNewData.
        adapter=PostInteractAdapter(ArrayList())
        adapter.openLoadAnimation()
        findViewById<RecyclerView>(R.id.rl_view).adapter=adapter

        //更新UI配置
        adapter.isNightModel()

        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if(canLoadMore){
                EaseDefaultEmojiconDatas.getData()
            }
        }, findViewById<RecyclerView>(R.id.rl_view))

        // Runs only after adapter is assigned and attached, because the response callback writes
        // into it.
        getDataTheme()
        Utils.updateLog("Notice-Manage")
        Utils.foundWebView(this,view)
    }
}
