/*
 * Shows the user's favourited forums in a paged list and lets the user open or delete each one.
 * initView builds the list and adapter, wires the click, delete and load-more listeners, then
 * requests page 1 through getDataPost. Each response either replaces the rows (page 1) or appends
 * them, and sets canLoadMore from whether the page was full. That flag then decides whether the
 * load-more listener fetches the next page. Deleting a row posts its favid and removes the row
 * only after the server reports success.
 */
package com.welnotro.app.ui.me

import android.content.Context
import android.content.res.Configuration
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnotro.app.R
import com.welnotro.app.adapter.MyCollectThemeAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.test.TestActivity
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.MyCollectBanItemVo
import com.welnotro.app.vo.MyCollectBanVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.widget.SlideRecyclerView

class MyCollectThemeFrg : BaseFragment() {

    /**
     * Assigned in initView; onConfigurationChanged also uses it, so a configuration change before
     * initView has run would throw.
     */
    lateinit var adapter: MyCollectThemeAdapter

    /**
     * The next page to request. It is read when the URL is built and advanced after every
     * response, so page 1 replaces the list and any later page appends to it.
     */
    var pageNum = 1
    /**
     * Gates the load-more listener. It is true only after a response whose list held exactly 100
     * items.
     */
    var canLoadMore: Boolean = true
    override fun setLayoutId(): Int {
        return R.layout.fragment_my_post_replay
    }

    override fun initData() {

    }

    /**
     * Re-applies night or day styling to both the adapter rows and the fragment's backgrounds
     * whenever the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapter.isNightModel()
        updataNightPattern(OtherUtils.isNightModel())

    }

    /**
     * true selects the night colour resources, false the day ones. It uses view!!, so it must only
     * run while the fragment's view exists.
     */
    fun updataNightPattern(state: Boolean) {
        if (state) {
            view!!.findViewById<SlideRecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white_night)
            view!!.findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.white_night)
        } else {
            view!!.findViewById<SlideRecyclerView>(R.id.rl_view).background = context?.getDrawable(R.color.white)
            view!!.findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.white)
        }
    }

    override fun initView() {
        view!!.findViewById<SlideRecyclerView>(R.id.rl_view).addItemDecoration(
            DividerItemDecoration(
                actvity as Context,
                1
            )
        )
        view!!.findViewById<SlideRecyclerView>(R.id.rl_view).setLayoutManager(LinearLayoutManager(actvity as Context))

        adapter = MyCollectThemeAdapter(ArrayList())
        adapter.openLoadAnimation()
        adapter.isNightModel()
        view!!.findViewById<SlideRecyclerView>(R.id.rl_view).setAdapter(adapter)
        updataNightPattern(OtherUtils.isNightModel())
        // The row is cast to MyCollectBanItemVo, and its fid and title are handed to TestActivity.
        adapter.setOnItemClickListener { baseAdapter, _, position ->
            val vo: MyCollectBanItemVo = baseAdapter.getItem(position) as MyCollectBanItemVo
            actvity?.skip(TestActivity::class.java, vo.fid, vo.title)
        }
        // The adapter position is passed along so that a successful delete response removes
        // exactly that row.
        adapter.setDeleteListener { vo, position ->
            doUnLike(vo.favid, position)
        }
        // Load-more events are ignored once a short page has set canLoadMore to false.
        adapter.setOnLoadMoreListener({
            if (canLoadMore) {
                getDataPost()
            }
        }, requireView().findViewById<SlideRecyclerView>(R.id.rl_view))

        // The first request uses pageNum 1, so its result replaces the empty initial list.
        getDataPost()

    }

    /**
     * If parsing yields null or has no variables, the rows and flags stay unchanged, but pageNum
     * still advances.
     */
    private fun getDataPost() {
        val url =
            "https://forum.welnotro.com/api/mobile/index.php?mobile=no&version=1&module=myfavforum&perpage=100&page=" + pageNum
        OkManager.getInstance().httpGet(url) { data ->
            val vo: MyCollectBanVo? = GsonUtil.getObject(data.response, MyCollectBanVo::class.java)
            if (pageNum == 1 && vo != null && vo.variables != null && Utils.isNotEmptyList(vo.variables.list)) {
                adapter.setNewData(vo.variables.list)
            }

            // A full page of 100 items means more may follow
            if (pageNum == 1) {
                if (vo != null && vo.variables != null) {
                    adapter.setNewData(vo.variables.list)
                    // Example: page 1 returns 100 items, so load-more is enabled and the next call
                    // asks for page 2. If it returns 37 items, loading stops.
                    if (vo.variables.list.size == 100) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                    }
                }
            } else {
                // Later pages follow the same full-page rule, append their rows and clear the
                // adapter's loading state.
                if (vo != null && vo.variables != null) {
                    if (vo.variables.list.size == 100) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                    }
                    adapter.addData(vo.variables.list)
                    adapter.loadMoreComplete()
                }
            }

            // Example: after the page 1 response, pageNum is 2, so the next load-more request
            // fetches page 2.
            pageNum++
        }
    }


    /**
     * The favid goes into the query string and the posted map stays empty. The progress dialog is
     * dismissed on any response, before it is parsed.
     */
    private fun doUnLike(favid: String, position: Int) {
        actvity?.showProgressDialog()
        val pramas: MutableMap<String, String> = java.util.LinkedHashMap()
        var url =
            "https://forum.welnotro.com/api/mobile/index.php?mobile=no&version=1&module=favforum&op=delete&checkall=1&favorite[]=" +
                    favid


        OkManager.getInstance().httpPost4(url, pramas) { data ->
            actvity?.cancelProgressDialog()
            val vo: SimpleRespVo? = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
            // Success is recognised only by this messageval. Otherwise the server's messagestr is
            // shown if present, and nothing is shown when parsing failed.
            if (vo != null && vo.message != null && vo.message.messageval == "favorite_delete_succeed") {
                adapter.remove(position)
            } else {
                val messagestr = vo?.message?.messagestr
                if (messagestr != null) {
                    actvity?.toast(messagestr)
                }
            }
        }
    }
}
