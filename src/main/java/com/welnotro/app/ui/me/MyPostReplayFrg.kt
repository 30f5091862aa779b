/*
 * Shows the logged-in user's replies as a paged list fetched from the forum mobile API. initView
 * sets up the RecyclerView and adapter, then getDataPost requests the page held in pageNum. Each
 * response is parsed, stamped with the current uid, filtered by forum id and merged into the
 * shared-preference cache by saveListView. It then either replaces the adapter data (page 1) or is
 * appended to it. pageNum and canLoadMore are the shared paging state, and a configuration change
 * restarts from page 1 and reapplies the day or night colours.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.R
import com.welnotro.app.adapter.MyPostReplayAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.MyReplayItem
import com.welnotro.app.vo.MyReplayVo
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import kotlinx.android.synthetic.main.fragment_my_post_layout.*
import java.io.Serializable

class MyPostReplayFrg : BaseFragment() {

    override fun setLayoutId() = R.layout.fragment_my_post_layout

    /**
     * Gates the load-more callback; it turns false once a response is empty or unparsable, so
     * later scroll-to-end events send no request until a page-1 reload with data sets it true
     * again.
     */
    var canLoadMore = true

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Going back to page 1 makes the next response replace the adapter contents instead of
        // appending a duplicate page.
        pageNum = 1
        getDataPost()
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Applies the day or night colour set to the list, its backdrop and the bottom notice; the
     * synthetic views must already be inflated, so it is only called from initView and after
     * configuration changes.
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

    lateinit var adapter: MyPostReplayAdapter

    override fun initData() {
    }

    public override fun initView() {
        rl_view.addItemDecoration(DividerItemDecoration(getActvity(), DividerItemDecoration.VERTICAL))
        rl_view.layoutManager = LinearLayoutManager(getActvity())
        // The adapter starts empty; rows only arrive through setNewData or addData in getDataPost.
        adapter = MyPostReplayAdapter(arrayListOf(), getActvity())
        adapter.openLoadAnimation()
        adapter.isNightModel()
        rl_view.adapter = adapter
        updataNightPattern(OtherUtils.isNightModel())

        adapter.setOnItemClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as MyReplayItem
            // Opens the post detail screen for the clicked reply, passing its tid as the extra.
            getActvity()?.skip(PostDetailAct::class.java, item.tid as Serializable)
        }

        // Passing rl_view lets the adapter fire this callback when the list reaches its end; the
        // fetch uses whatever page pageNum currently holds.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (canLoadMore) {
                getDataPost()
            }
        }, rl_view)

        // First request runs with pageNum 1, so its result goes through setNewData.
        getDataPost()
    }

    private fun initAdapter() {
        rl_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 50) {
                    tv_query.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Next page to request; starts at 1 and is incremented after every non-empty response.
     */
    var pageNum = 1
    private fun getDataPost() {
        // Asks for up to 200 replies per page, ordered by dateline, for the current uid.
        var url = "https://forum.sample-board.example/api/mobile/index.php?mobile=no&version=1&module=mypost&order=dateline&perpage=200&page=${pageNum}&uid=${OtherUtils.UId}"

        OkManager.getInstance().httpGet(url) {
            var result = GsonUtil.getObject(it.response, MyReplayVo::class.java)
            // An unparsable body, missing variables or an empty data list falls to the else
            // branch, which stops paging.
            if (result != null
                && result?.variables != null
                && Utils.isNotEmptyList(result?.variables?.data)
            ) {

                var tmpData = result?.variables?.data!!

                var cacheResult = ArrayList<MyReplayItem>()
                // The copy holds the same item objects as tmpData, so the uid stamped here is also
                // carried by the items in hotList and by what saveListView stores.
                cacheResult.addAll(result?.variables?.data!!)
                cacheResult.forEach {
                    it.tmpLoginUid = OtherUtils.UId
                }

                // Forum ids whose posts are hidden from the list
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

                // Filtering happens before caching and display, so replies from listed forums are
                // neither stored nor shown.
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
                // Page 1 replaces what the adapter holds; later pages are appended and then the
                // load-more spinner is finished.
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
                // Advances even when every reply on the page was filtered out, since the page
                // itself was non-empty.
                pageNum++
            } else {
                adapter.setEnableLoadMore(false)
                canLoadMore = false
            }
        }


    }


    /**
     * Merges a page into the list cached under SearchMyPost. Items whose tid is already cached for
     * the current uid are dropped, the remaining new items go first and the whole existing cache
     * follows. Example: cache [tid 1], page [tid 1, tid 2] gives [tid 2, cached tid 1].
     */
    private fun saveListView(list: List<MyReplayItem>) {

        var cacheList = getSpListValue("SearchMyPost", MyReplayItem::class.java)
        var newList = arrayListOf<MyReplayItem>()
        newList.addAll(list)
        var hasSave = ArrayList<MyReplayItem>()
        for (bean in cacheList) {
            for (i in list.indices) {
                if (bean.tid.equals(list[i].tid)
                    && bean.tmpLoginUid.equals(OtherUtils.UId)
                ) {
                    hasSave.add(list.get(i))
                }
            }
        }
        // hasSave holds the very objects taken from list, so removal by equality drops exactly
        // those duplicates.
        newList.removeAll(hasSave)
        newList.addAll(cacheList)

        putSpValue(key = "SearchMyPost", value = newList)

    }
}
