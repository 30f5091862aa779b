/*
 * Shows a paged list of record entries for the user set by setType. They are fetched 50 per page
 * from the forum's mobile API into a MyRecortAdapter. initView wires up the list and loads page
 * one. After that, the adapter's load-more callback, setType2 and configuration changes each call
 * getDataTheme, which builds the URL from who and pageNum. Each reply decides whether more pages
 * may follow, replaces or appends the adapter data, and advances pageNum, while requestSerial lets
 * only the newest request apply its reply.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.R
import com.welnotro.app.adapter.MyRecortAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.MyRecordVo

class MyRecord3Frg : BaseFragment() {
    var pageNum = 1
    var canLoadMore = true
    lateinit var adapter: MyRecortAdapter
    var who = "";
    /**
     * Counter bumped on every request; a reply whose captured number no longer matches is dropped,
     * so an older reply cannot land after a restart from page one.
     */
    private var requestSerial = 0

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Restarting from page one makes the reply replace the list instead of appending, and the
        // new request makes any pending reply stale.
        pageNum = 1;
        getDataTheme()
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * 白天夜晚的背景
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            // Night mode paints both the outer layout and the list with the night colour; day mode
            // uses plain white for both.
            requireView().findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.white_night)
            requireView().findViewById<RecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white_night)
        } else {
            requireView().findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.white)
            requireView().findViewById<RecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white)
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(DividerItemDecoration(getActvity(), DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(getActvity())

        adapter = MyRecortAdapter(ArrayList(), getActvity())
        adapter.openLoadAnimation()
        requireView().findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        updataNightPattern(OtherUtils.isNightModel())
        adapter.setOnLoadMoreListener({
            // canLoadMore mirrors the last reply: it turns false once a page came back with fewer
            // than 50 rows, so further scrolling issues no request.
            if (canLoadMore) getDataTheme()
        }, (requireView().findViewById(R.id.rl_view) as RecyclerView?)!!)
        getDataTheme()
    }

    override fun setLayoutId(): Int = R.layout.fragment_my_post_theme

    override fun initData() {

    }

    private fun getDataTheme() {
        val url = "https://forum.studyboard.example/api/mobile/index.php?mobile=no&version=1" +
                "&module=doing&mod=space" +
                "&do=doing&view=" + who + "&perpage=50&page=" + pageNum
        // Capture this request's serial; any later call moves the field on, and the callback then
        // discards this reply.
        val serial = ++requestSerial
        OkManager.getInstance().httpGet(url) { ret ->
            if (serial != requestSerial) return@httpGet
            val vo = GsonUtil.getObject(ret.response, MyRecordVo::class.java)
            if (vo != null && vo.variables != null) {
                if (pageNum == 1) {
                    adapter.setNewData(vo.variables.dolist)
                    // A full page of 50, matching perpage, means another page may exist; 37 rows,
                    // say, means this was the last page and load-more is ended.
                    if (vo.variables.dolist.size == 50) { //可以分页
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd(false)
                    }
                } else {
                    if (vo.variables.dolist.size == 50) { //可以分页
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd(false)
                    }
                    adapter.addData(vo.variables.dolist)
                }
                // This advances only when the reply parses, so the next request asks for the
                // following page.
                pageNum++
            } else {
                // Unparseable reply or no variables: pageNum stays put, so a retry asks for the
                // same page.
                adapter.loadMoreFail()
            }
        }
    }

    fun setType(str: String) {
        who = str
    }

    fun setType2() {
        // Reloads from page one with the current who, so the reply replaces the list.
        pageNum = 1
        getDataTheme()
    }
}
