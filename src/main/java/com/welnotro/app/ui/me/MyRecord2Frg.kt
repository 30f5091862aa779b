/*
 * Shows a read-only paged list of entries from the same doing endpoint, with no composer. initView
 * sets up the list and load-more listener and requests page 1. getDataTheme shares pageNum and
 * canLoadMore with the listener to choose between replacing and appending rows. Each page-1
 * request starts a new generation in loadGen, and replies from older generations are ignored, so a
 * reload discards pages still in flight.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.R
import com.welnotro.app.adapter.MyRecortAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.MyRecordVo

class MyRecord2Frg : BaseFragment() {

    lateinit var adapter: MyRecortAdapter
    var pageNum = 1
    var canLoadMore = true
    var who = ""
    /**
     * Counts page-1 requests; a reply is applied only if no page-1 request has started since its
     * own request was sent.
     */
    private var loadGen = 0

    override fun setLayoutId(): Int {
        return R.layout.fragment_my_post_theme
    }


    /**
     * Restarts from page 1, which bumps the generation, then reapplies the day or night background
     * colors.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pageNum = 1
        getDataTheme()
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Needs the fragment's view to exist, since each lookup goes through requireView.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            requireView().findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.white_night);
            requireView().findViewById<RecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white_night);
        } else {
            requireView().findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.white);
            requireView().findViewById<RecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white);
        }
    }

    override fun initData() {

    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(DividerItemDecoration(actvity, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(actvity)
        adapter = MyRecortAdapter(ArrayList(), actvity)
        adapter.openLoadAnimation()
        requireView().findViewById<RecyclerView>(R.id.rl_view).adapter = adapter

        adapter.isNightModel()
        updataNightPattern(OtherUtils.isNightModel())

        // The canLoadMore check stops further requests once a page has come back with fewer than
        // 50 entries.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                if (canLoadMore) {
                    getDataTheme()
                }
            }
        }, requireView().findViewById(R.id.rl_view))
        getDataTheme()
    }

    private fun getDataTheme() {
        var url = "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=doing&mod=space&do=doing&view=" + who + "&perpage=50&page=" + pageNum
        // Later pages keep the current generation, so only a new first-page load makes older
        // replies stale.
        if (pageNum == 1) loadGen++
        val gen = loadGen
        OkManager.getInstance().httpGet(url) {
            // Example: a page-2 request is sent under generation 3, and setType2 then starts page
            // 1 as generation 4. When the page-2 reply arrives, 3 differs from 4, so it is dropped
            // instead of being appended to the fresh list and advancing pageNum.
            if (gen != loadGen) return@httpGet
            val respVo = GsonUtil.getObject(it.response, MyRecordVo::class.java)
            if (respVo != null && respVo.variables != null) {
                // pageNum is read when the reply arrives, not captured with the request; a full
                // page of 50 keeps loading enabled, and a shorter one ends it.
                if (pageNum == 1) {
                    adapter.setNewData(respVo.variables.dolist)
                    if (respVo.variables.dolist.size == 50) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd(false)
                    }
                } else {
                    if (respVo.variables.dolist.size == 50) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd(false)
                    }
                    adapter.addData(respVo.variables.dolist)
                }
                // Incremented only after a parsed reply, so a failed page is requested again.
                pageNum++
            } else {
                // An unparsable reply, or one without variables, marks the load as failed and
                // leaves pageNum on the same page.
                adapter.loadMoreFail()
            }
        }
    }


    /**
     * Stored for the view parameter of the next request; call setType2 afterward to reload with
     * it.
     */
    fun setType(str: String) {
        who = str
    }

    fun setType2() {
        pageNum = 1
        getDataTheme()
    }
}
