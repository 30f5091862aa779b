/*
 * Shows the user's locally stored post-viewing history as a vertical list, newest first, and opens
 * a post's detail screen when an entry is tapped. doCreateAct applies the current light or dark
 * colours, sets up the RecyclerView and its adapter, then loads the whole list once through
 * getDataPost. onConfigurationChanged applies the colours again whenever the system theme changes,
 * and it relies on the adapter already existing.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration

import androidx.recyclerview.widget.LinearLayoutManager

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.ViewHisAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.ViewHisVo
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import kotlinx.android.synthetic.main.activity_view_his.*

class MyPostHisAct : BaseActivity() {

    // Assigned in doCreateAct and also read in onConfigurationChanged, so a configuration change
    // that arrives before doCreateAct fails with an uninitialized-property error.
    lateinit var adapter: ViewHisAdapter

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        /**
         * 监听深浅色变化
         */
        val nightModel = OtherUtils.isNightModel()
        adapter.isNightModel()
        updataNightPattern(nightModel)
    }

    // Both branches set the same five views, so switching modes overwrites every colour the other
    // mode set.
    fun updataNightPattern(isNightModel: Boolean) {
        if (isNightModel) {
            background_view.background = getContext()?.getDrawable(R.color.white_night)
            rl_view.background = getContext()?.getDrawable(R.color.color_f7_night)
            rl_title_bar.background = getContext()?.getDrawable(R.color.white_night)
            v_title_bar_line.background =
                getContext()?.getDrawable(R.color.color_d9d9_night)
            tv_title.setTextColor(getAppColor(R.color.black_night))
        } else {
            background_view.background = getContext()?.getDrawable(R.color.white)
            rl_view.background = getContext()?.getDrawable(R.color.white)
            v_title_bar_line.background = getContext()?.getDrawable(R.color.color_d9d9)
            rl_title_bar.background = getContext()?.getDrawable(R.color.white)
            tv_title.setTextColor(getAppColor(R.color.black))
        }
    }

    var pageNum = 1
    var canLoadMore = true

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        // 状态栏颜色修改
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        TitleBar(this).back()
            .title("看帖历史")
        rl_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rl_view.layoutManager = LinearLayoutManager(this)

        adapter = ViewHisAdapter(ArrayList())
        adapter.openLoadAnimation()
        adapter.isNightModel()
        rl_view.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            var item: ViewHisVo = adapter.getItem(position) as ViewHisVo
            var themId = item.tid
            // The tapped entry's tid is passed as the payload to the post detail screen.
            skip(PostDetailAct::class.java, themId)
        }
        // Paging stays off because the whole history comes from local storage in a single call.
        adapter.setEnableLoadMore(false)
        getDataPost()

        //业务统计
        Utils.updateLog("My-History")
        Utils.foundWebView(this, getView())
    }

    private fun getDataPost() {
        var listData = getSpListValue("chase_dream_view_his", ViewHisVo::class.java)
        // Sorting is only needed with two or more entries; larger time values come first, so the
        // most recently viewed post sits at the top.
        if (listData.size > 1) {
            listData.sortByDescending { it.time }
        }
        adapter.setNewData(listData)
        adapter.loadMoreComplete()
    }

    override fun setLayout(): Int {
        return R.layout.activity_view_his
    }
}
