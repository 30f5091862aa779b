/*
 * Shows the user's saved threads in a paged list and lets rows be deleted. initView sets up the
 * RecyclerView and adapter, then fetches page 1. The adapter's load-more callback increments
 * pageNum and fetches again. getDataTheme replaces the list for page 1 and appends for later
 * pages, and it enables further loading only when a page returns exactly 100 entries. cancelLike
 * sends a delete request for one favid and removes the row only when the server replies
 * "do_success".
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.R
import com.welnotro.app.adapter.MyCollectPostAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.MyCollectItemVo
import com.welnotro.app.vo.MyCollectVo
import com.welnotro.app.vo.SimpleRespVo

import kotlinx.android.synthetic.main.fragment_my_post_replay.*

import java.io.Serializable

class MyCollectPostFrg : BaseFragment() {
    override fun setLayoutId(): Int {
        return R.layout.fragment_my_post_replay
    }

    override fun initData() {

    }
    /**
     * Created in initView; onConfigurationChanged uses it, so initView must run first.
     */
    lateinit var adapter: MyCollectPostAdapter
    /**
     * Starts at 1 and is incremented before each load-more fetch, so it always names the page
     * being requested or last received.
     */
    var pageNum = 1
    /**
     * Set alongside the adapter's load-more switch each time a page arrives.
     */
    var canLoadMore = true

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapter.isNightModel()
        updataNightPattern(OtherUtils.isNightModel())
    }

    fun updataNightPattern(nightMode: Boolean) {
        if (nightMode) {
            rl_view.background = context?.getDrawable(R.color.white_night)
            background_view.background = context?.getDrawable(R.color.white_night)
        } else {
            rl_view.background = context?.getDrawable(R.color.white)
            background_view.background = context?.getDrawable(R.color.white)
        }
    }
    override fun initView() {
        rl_view.addItemDecoration(DividerItemDecoration(actvity, DividerItemDecoration.VERTICAL))
        rl_view.setLayoutManager( LinearLayoutManager(actvity) )
        adapter = MyCollectPostAdapter(ArrayList())
        adapter.openLoadAnimation()
        adapter.isNightModel()
        rl_view.adapter = adapter
        updataNightPattern(OtherUtils.isNightModel())
        // Opens PostDetailAct and passes the row's tid as the extra.
        adapter.setOnItemClickListener { adapter1, _, position ->
            val obj = adapter1.getItem(position) as MyCollectItemVo
            actvity?.skip(PostDetailAct::class.java, obj.tid as Serializable)
        }

        // A row's delete action hands its item and current position to cancelLike.
        adapter.setDeleteListener { obj,position ->
            cancelLike(obj.favid, position)
        }
        // The dialog is closed in getDataTheme's response callback, whether or not the reply
        // parses.
        actvity?.showProgressDialog()
        getDataTheme()
        // Loading more only fires once getDataTheme has enabled it after a full page.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                pageNum++
                getDataTheme()
            }
        })
    }

    /**
     * Asks for 100 entries per page. For example, if page 1 returns 100 items, load more is
     * enabled. Scrolling to the end then sets pageNum to 2, and if page 2 returns 37 items they
     * are appended and load more is turned off. If the reply fails to parse or has no variables,
     * the list is left unchanged.
     */
    private fun getDataTheme() {
        val url = "https://forum.sample-board.example/api/mobile/index.php?mobile=no&version=1&module=myfavthread&perpage=100&page=$pageNum"
        OkManager.getInstance().httpGet(url) {
            actvity?.cancelProgressDialog()
            val courseVo: MyCollectVo? = GsonUtil.getObject(it.getResponse(), MyCollectVo::class.java)
            if (courseVo != null && courseVo.variables != null) {
                if (pageNum == 1) {
                    adapter.setNewData((courseVo.variables.list))
                    // a full page of 100 means more entries may follow
                    if (courseVo.variables.list.size == 100) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                    }
                } else {
                    if (courseVo.variables.list.size == 100) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                    }
                    adapter.addData(courseVo.variables.list)
                    adapter.loadMoreComplete()
                }
            }
        }
    }

    /**
     * position is the row index at tap time; it is used for removal when the reply arrives.
     */
    private fun cancelLike(favid: String, position: Int) {
        actvity?.showProgressDialog()
        val url = "https://forum.sample-board.example/api/mobile/index.php?mobile=no&version=1&module=favthread&favid=$favid&op=delete&deletesubmit=yes"
        OkManager.getInstance().httpGet(url) {
            actvity?.cancelProgressDialog()
            val courseVo : SimpleRespVo? = GsonUtil.getObject(it.getResponse(), SimpleRespVo::class.java)
            if (courseVo != null) {
                // Any other message, or a reply that does not parse, leaves the row in place.
                if ((courseVo.message != null) && (courseVo.message.messageval == "do_success")) {
                    adapter.remove(position)
                }
            }
        }
    }

}
