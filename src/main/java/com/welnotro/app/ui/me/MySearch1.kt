/*
 * Searches forum posts and shows them in a paged list, with server-recommended entries placed
 * around the first page's results. setType stores the query parameters, resets to page one and
 * fetches recommendations, which become Threadlist items split into two lists. doQuery then posts
 * the search form and pulls a search id from the reply. doQuery2 fetches that result page and
 * merges it between the two recommendation lists. Later pages come from the load-more callback,
 * which calls doQuery with empty recommendation lists; setType resets pageNum and doQuery2
 * advances it after every reply.
 */
package com.welnotro.app.ui.me

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.R
import com.welnotro.app.adapter.SearchPostAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.SearchItemVo
import com.welnotro.app.vo.SearchPostRecommendVo
import com.welnotro.app.vo.Threadlist
import java.net.URLEncoder

/**
 * 功能：搜索帖子
 */
class MySearch1 : BaseFragment() {
    var pageNum = 1
    var searchUrl = ""
    lateinit var adapter: SearchPostAdapter
    var canLoadMore = true
    /**
     * Current search form parameters; its srchtxt entry also feeds the recommendation lookup.
     */
    var who: Map<String, String> = LinkedHashMap()

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(
            DividerItemDecoration(
                getActvity(),
                DividerItemDecoration.VERTICAL
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rl_view).layoutManager =
            LinearLayoutManager(getActvity())
        adapter = SearchPostAdapter(ArrayList(), getActvity())
        adapter.openLoadAnimation()
        requireView().findViewById<RecyclerView>(R.id.rl_view).adapter = adapter

        //设置帖子单击监听事件
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            val vo: Threadlist = baseQuickAdapter.getItem(position) as Threadlist
            getActvity()?.skip(PostDetailAct::class.java, vo.tid)
        }

        //上启分页
        adapter.setOnLoadMoreListener({
            // Later pages skip the recommendation lookup, so they pass empty lists and only search
            // results get appended.
            if (canLoadMore) doQuery(who, arrayListOf(), arrayListOf())
        }, (requireView().findViewById(R.id.rl_view) as RecyclerView?)!!)

    }

    override fun setLayoutId(): Int = R.layout.fragment_my_post_theme

    override fun initData() {

    }

    /**
     * 请求数据
     */
    fun setType(map: Map<String, String>) {
        who = map
        pageNum = 1
        this.searchRecommend(map)
    }

    /**
     * 搜索推荐内容
     */
    private fun searchRecommend(searchValue: Map<String, String>) {
        getActvity()?.showProgressDialog()
        val url =
            "https://connect.studyboard.example/api/v2/admin/base/open/searchRecommend?kw=" + URLEncoder.encode(searchValue["srchtxt"].toString(), "UTF-8")
        OkManager.getInstance().httpGet(url) { ret ->
            val recommendList: ArrayList<Threadlist> = arrayListOf()
            val lastRecommendList: ArrayList<Threadlist> = arrayListOf()
            if (ret != null && ret.response != null && ret.response.isNotEmpty()) {
                val vo = GsonUtil.getObject(ret.response, SearchPostRecommendVo::class.java)
                // Only a code of "1000" with data is used; any other reply leaves both lists empty
                // and the search still runs.
                if (vo != null && vo.code == "1000" && vo.data.isNotEmpty()) {
                    for (dataItem in vo.data) {
                        val threadListItem = Threadlist("", "", "", "", "", "",
                            "", "", "", "1", "")
                        threadListItem.message = dataItem.content
                        // Entries with order "0" go after the search results; all others go before
                        // them.
                        if (dataItem.order == "0") {
                            lastRecommendList.add(threadListItem)
                        } else {
                            recommendList.add(threadListItem)
                        }
                    }
                }
            }
            // Runs whether or not recommendations loaded, so a failed lookup does not block the
            // search.
            doQuery(who, recommendList, lastRecommendList)
        }
    }

    /**
     * 流程是先搜索到对应的搜索ID，
     *   然后再根据搜索ID查询多条搜索结果，最后跟后台推荐的文章合并
     */
    private fun doQuery(params: Map<String, String>, recommendList: ArrayList<Threadlist>, lastRecommendList: ArrayList<Threadlist>) {
        val url = "https://forum.studyboard.example/search.php?"
        // Only the first callback invocation for this post is acted on; any later one is ignored.
        var is302 = true
        OkManager.getInstance().httpPostSearch(url, params) { ret ->
            if (is302) {
                is302 = false
                // The reply must contain the search.php address and a searchid; stripping the
                // address leaves the query string that doQuery2 appends to its URL. Any other
                // reply is treated as the rate-limit case, closing the spinner and showing a
                // toast.
                if (ret.response.isNotEmpty() && ret.response.indexOf(url) != -1 && ret.response.indexOf("searchid") != -1) {
                    val searchUrl = ret.response.replace(url, "")
                    doQuery2(searchUrl, recommendList, lastRecommendList)
                } else {
                    getActvity()?.cancelProgressDialog()
                    Toast.makeText(context, "抱歉，您在 10 秒内只能进行一次搜索", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 搜索帖子
     * @param name  搜索ID对应的查询参数
     */
    private fun doQuery2(name: String, recommendList: ArrayList<Threadlist>, lastRecommendList: ArrayList<Threadlist>) {
        val url =
            "https://forum.studyboard.example/api/mobile/index.php?mobile=no&version=1" + "&module=search" + "&page=" + pageNum + name
        OkManager.getInstance().httpGet(url) { ret ->
            getActvity()?.cancelProgressDialog()
            val vo = GsonUtil.getObject(ret.response, SearchItemVo::class.java)
            if (vo.variables != null && vo.variables != null && Utils.isNotEmptyList(
                    vo.variables.threadlist
                )
            ) {
                // On screen the order is: recommendations with nonzero order, then the search
                // hits, then those with order "0".
                recommendList.addAll(vo.variables.threadlist)
                recommendList.addAll(lastRecommendList)
                view?.findViewById<TextView>(R.id.tv_bottom_search)?.visibility = View.GONE
                if (pageNum == 1) {
                    adapter.setNewData(recommendList)
                    // The two sides differ only by threadlist.size - 60, so this holds just when
                    // the page had exactly 60 hits; 60 keeps load-more on, 59 ends it.
                    if (recommendList.size == (recommendList.size - vo.variables.threadlist.size + 60)) { //可以分页
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd(false)
                    }
                } else {
                    if (recommendList.size == (recommendList.size - vo.variables.threadlist.size + 60)) { //可以分页
                        adapter.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter.loadMoreComplete()
                    } else {
                        adapter.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter.loadMoreEnd(false)
                    }
                    // Only search hits are appended on later pages; the recommendation lists from
                    // the load-more path are empty anyway.
                    adapter.addData(vo.variables.threadlist)
                }
            } else {
                // No hits: page one still shows any recommendations and a later page just ends
                // loading; the bottom notice appears when the hit list is null or empty.
                if (pageNum == 1) adapter.setNewData(recommendList) else adapter.loadMoreEnd(false)
                if (vo.variables?.threadlist.isNullOrEmpty()) {
                    view?.findViewById<TextView>(R.id.tv_bottom_search)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<TextView>(R.id.tv_bottom_search)?.visibility = View.GONE
                }

            }
            // Advances even when the page had no hits, so the next load-more asks for the
            // following page.
            pageNum++
        }

    }
}
