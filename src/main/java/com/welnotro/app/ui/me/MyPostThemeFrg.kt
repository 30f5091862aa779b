/*
 * Shows the threads the logged-in user started as a paged list from the forum API's mythread
 * module. initView builds the list and adapter and calls getDataTheme. getDataTheme parses each
 * page, stamps items with the current uid, drops threads from filtered forums and caches the rest
 * under SearchMyThread before handing them to the adapter. pageNum picks the page, and canLoadMore
 * decides whether the adapter's load-more event triggers another request. A configuration change
 * reloads from page 1 and repaints the colours.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.R
import com.welnotro.app.adapter.MyPostListThemeAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.MyThemeVo
import com.welnotro.app.vo.MyThemeVo.VariablesBean.DataBean
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import kotlinx.android.synthetic.main.fragment_my_post_layout.*
import java.io.Serializable

class MyPostThemeFrg : BaseFragment() {

    override fun setLayoutId() = R.layout.fragment_my_post_layout
    /**
     * Cleared when a page comes back empty or fails to parse; while false, the load-more listener
     * does nothing.
     */
    var canLoadMore = true
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // With pageNum back at 1, the reloaded response replaces the list instead of being
        // appended.
        pageNum = 1
        getDataTheme()
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Switches the list, backdrop and bottom notice between day and night colours; it relies on
     * the inflated synthetic views.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            rl_view.background = context?.getDrawable(R.color.white_night)
            background_view.background = context?.getDrawable(R.color.white_night)
            tv_bottom.background = context?.getDrawable(R.color.color_f7_night)
            tv_bottom.setTextColor(
                getActvity()?.getAppColor(R.color.color_66_night)!!
            )
        } else {
            rl_view.background = context?.getDrawable(R.color.white)
            background_view.background = context?.getDrawable(R.color.white)
            tv_bottom.background = context?.getDrawable(R.color.color_f7)
            tv_bottom.setTextColor(
                getActvity()?.getAppColor(R.color.color_66)!!
            )
        }
    }

    lateinit var adapter: MyPostListThemeAdapter

    override fun initData() {
    }

    public override fun initView() {
        rl_view.addItemDecoration(DividerItemDecoration(getActvity(), DividerItemDecoration.VERTICAL))
        rl_view.layoutManager = LinearLayoutManager(getActvity())
        // Starts with an empty list; getDataTheme fills it.
        adapter = MyPostListThemeAdapter(arrayListOf(), getActvity())
        adapter.openLoadAnimation()
        adapter.isNightModel()
        rl_view.adapter = adapter
        updataNightPattern(OtherUtils.isNightModel())

        adapter.setOnItemClickListener { adapter, view, position ->
            var clickItem = adapter.getItem(position) as DataBean
            // Launches the post detail screen with the clicked thread's tid.
            getActvity()?.skip(PostDetailAct::class.java, clickItem.tid as Serializable)
        }

        // Fires when rl_view scrolls to the end and requests the page in pageNum.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (canLoadMore) {
                getDataTheme()
            }
        }, rl_view)
        getDataTheme()
    }

    /**
     * Page number for the next request; incremented after each non-empty page.
     */
    var pageNum = 1
    private fun getDataTheme() {
        // Requests up to 200 of the user's threads per page; the URL carries no uid parameter.
        var url =
            "https://forum.sample-board.example/api/mobile/index.php?mobile=no&version=1&module=mythread&filter=common&perpage=200&page=${pageNum}&filter=common"


        OkManager.getInstance().httpGet(url) {
            var result = GsonUtil.getObject(it.response, MyThemeVo::class.java)
            // Any missing layer or empty data list is treated as the end of the list.
            if (result != null
                && result?.variables != null
                && Utils.isNotEmptyList(result?.variables?.data)
            ) {

                var tmpData = result?.variables?.data!!


                // A new list of the same item objects, so setting tmpLoginUid here also marks the
                // items that reach hotList and the cache.
                var cacheResult = ArrayList(result?.variables?.data!!)
                cacheResult.forEach {
                    it.tmpLoginUid = OtherUtils.UId
                }

                // Forum ids whose threads are hidden from the list
                var forumFilter = arrayListOf(
                    "6",
                    "9",
                    "12",
                    "55",
                    "44",
                    "32",
                    "57",
                    "94",
                    "42",
                    "72",
                    "75",
                    "51",
                    "98",
                    "79",
                    "84",
                    "35",
                    "33",
                    "64",
                    "30",
                    "54",
                    "56"
                )

                // Threads from the listed forums are removed before they are cached or displayed.
                var hotList = tmpData.filter {
                    !forumFilter.contains(it.fid)
                }
                //有话题被过滤
                if (hotList != null && hotList.size < result?.variables?.data!!.size) {
                    if (tv_bottom != null) {
                        tv_bottom.visibility = View.VISIBLE
                    }
                }

                saveListView(hotList)
                // The first page resets the adapter data; later pages append and close the loading
                // footer.
                if (pageNum == 1) {
                    adapter.setNewData(hotList)
                    if (cacheResult.size != 0) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                    }
                } else {
                    if (cacheResult.size != 0) {
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                    }
                    adapter.addData(hotList)
                    adapter.loadMoreComplete()
                }
                // Counts the page as consumed even if filtering left hotList empty.
                pageNum++
            } else {
                adapter.setEnableLoadMore(false)
                canLoadMore = false
            }
        }
    }

    /**
     * Prepends threads not yet cached for the current uid to the SearchMyThread list and writes it
     * back. A tid cached under another uid does not count as saved, so that item is added again.
     */
    private fun saveListView(list: List<DataBean>) {

        var cacheList = getSpListValue("SearchMyThread",DataBean::class.java)
        var newList = arrayListOf<DataBean>()
        newList.addAll(list)
        var hasSave = ArrayList<DataBean>()
        for (bean in cacheList) {
            for (i in list.indices) {
                if (bean.tid.equals(list[i].tid)
                    && bean.tmpLoginUid.equals(OtherUtils.UId)
                ) {
                    hasSave.add(list.get(i))
                }
            }
        }
        // Drops the page items that matched a cached entry, then the full cached list is appended
        // after the new ones.
        newList.removeAll(hasSave)
        newList.addAll(cacheList)
        putSpValue(key = "SearchMyThread", value = newList)
    }
}
