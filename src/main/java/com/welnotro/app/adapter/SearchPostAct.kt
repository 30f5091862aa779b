/*
 * Drives a forum post search screen with a query box, per-user search history chips, three filter
 * popups and a paged result list. A search runs as a chain of requests: searchRecommend fetches
 * recommended snippets, doQuery posts the form fields and takes a search id from the reply, and
 * doQuery2 fetches one page of threads, fills the adapter and advances page after every reply. The
 * popups only write srchfilterValue, beforeValue, srchfromValue and fid, which each later search
 * or load-more reads when it builds its parameter map. History is kept in shared preferences under
 * "SearchPost" as one list, newest first, with every entry prefixed by the user id and "_", so
 * several users share the list and each sees only their own entries.
 */
package com.welnotro.app.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.SearchItemVo
import com.welnotro.app.vo.SearchPostRecommendVo
import com.welnotro.app.vo.Threadlist
import com.chen.floatview.view.FloatLayout
import com.jankin.popupwindowcompat.lib.PopupWindowCompat
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue

import kotlinx.android.synthetic.main.activity_search_post.*
import kotlinx.android.synthetic.main.item_float.view.*
import kotlinx.android.synthetic.main.pop_filter_time.view.*
import kotlinx.android.synthetic.main.pop_post_filter.view.*

/**
 * 搜索帖子
 */
class SearchPostAct : BaseActivity() {
    // Adapter of the result list; doQuery2 replaces its data on page 1 and appends to it on later
    // pages.
    var adapter: SearchPostAdapter? = null
    // Adapter of the second list in the history area; its delete-record callback reloads the
    // history chips.
    var searchPostHistorical: SearchPost? = null
    // Topic filter popup, built on the first call of showArraw and then reused, so its selection
    // marks stay as the user left them.
    var popupWindow: PopupWindow? = null
    // Time filter popup; showSelectTime builds a new one on every open and restores its marks from
    // isSelectBefore and the header label.
    var popupWindowTime: PopupWindowCompat? = null
    // Forum range popup; selectColumn builds a new one on every open from the cached home data.
    var leftPopupWindow: PopupWindow? = null

    /**
     * 是否显示分类筛选下拉布局框
     */
    var showFlag = false

    /**
     * 是否显示版块列表下拉布局框
     */
    var showColumn = false

    /**
     * 是否显示时间列表下拉布局框
     */
    var showTime = false

    /**
     * 当前页数
     */
    var page = 1

    var searchUrl = ""

    /**
     * 是否可以上拉加载
     */
    var canLoadMore = true

    /**
     * 上次搜索时间点
     */
    var preText = ""

    /**
     * 所选定的板块id
     */
    var fid = "all"

    /**
     * 所选定的时间点
     */
    var isSelectBefore = ""

    /**
     * 只看：精华/全部
     */
    var srchfilterValue = "all"

    /**
     * 限定时间
     */
    var beforeValue = "0"

    /**
     * 搜索范围
     */
    var srchfromValue = "0"
    override fun setLayout(): Int {
        return R.layout.activity_search_post
    }

    // Wires both lists, the history chips, the search trigger and the three filter headers; all
    // later network work starts from the listeners set here.
    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.color_f7))
        StatusBarUtil.setDarkMode(this)
        val context = this@SearchPostAct
        rc_friends.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        rc_friends.layoutManager = LinearLayoutManager(context)
        adapter = SearchPostAdapter(ArrayList(), this)
        adapter!!.openLoadAnimation()
        rc_friends.adapter = adapter
        // Tapping a result opens the post detail screen with that thread's tid.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as Threadlist
            skip(PostDetailAct::class.java, item.tid)
        }
        // Load-more calls doQuery directly with fresh empty lists, so no recommendations are mixed
        // into later pages. doQuery2 has already advanced page, so this asks for the next page,
        // and it rebuilds the params from the current fields, so a filter changed after page 1
        // also applies to the pages that follow.
        adapter!!.setOnLoadMoreListener({ // 上拉加载
            if (canLoadMore) {
                val hoursRecommendList: MutableList<Threadlist> = ArrayList()
                val mLastRecommendList: MutableList<Threadlist> = ArrayList()
                val params: MutableMap<String, String> = LinkedHashMap()
                params["srchfilter"] = srchfilterValue
                params["before"] = beforeValue
                params["srchfrom"] = srchfromValue
                params["srchfid[0]"] = fid
                params["srchtxt"] = et_content.text.toString()
                params["searchsubmit"] = "yes"
                params["formhash"] = OtherUtils.formHash
                doQuery(params, hoursRecommendList, mLastRecommendList)
            }
        }, rl_view)
        rc_historical_search.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        rc_historical_search.layoutManager = LinearLayoutManager(context)
        searchPostHistorical = SearchPost(ArrayList(), this)
        searchPostHistorical!!.openLoadAnimation()
        rc_historical_search.adapter = searchPostHistorical
        searchPostHistorical!!.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as Threadlist
            skip(PostDetailAct::class.java, item.tid)
        }
        // Fills the history chips when the screen opens.
        SearchPost()
        tv_search_close_post2.setOnClickListener { et_content.setText("") }
        iv_cancel.setOnClickListener { // 点击搜索
            // An empty query shows a toast and sends nothing, and the history is left unchanged.
            if (TextUtils.isEmpty(et_content.text.toString())) {
                toast("请输入内容")
                return@setOnClickListener
            }
            val params: MutableMap<String, String> = LinkedHashMap()
            params["srchfilter"] = srchfilterValue
            params["before"] = beforeValue
            params["srchfrom"] = srchfromValue
            params["srchfid[0]"] = fid
            params["srchtxt"] = et_content.text.toString()
            params["searchsubmit"] = "yes"
            params["formhash"] = OtherUtils.formHash
            searchRecommend(params)
            // page is reset only after searchRecommend is called; doQuery2, which reads page, runs
            // from that request's callback.
            page = 1
            iv_historical_search.visibility = View.GONE
            rc_friends.visibility = View.VISIBLE
            floatLayout.visibility = View.GONE
            tv_record_historical.visibility = View.GONE
            // The stored list is trimmed to its first 20 entries (indices 0 to 19). With 25
            // entries the loop removes indices 24 down to 20; walking downward keeps the lower
            // indices valid while removing.
            var SearchPost = getSpListValue("SearchPost", String::class.java) as ArrayList<String>
            if (SearchPost.size > 19) {
                for (i in SearchPost.size - 1 downTo -1 + 1) {
                    if (i > 19) {
                        SearchPost.removeAt(i)
                    }
                }
            }
            // Removes only the first entry equal to uid + "_" + query. Because of the &&
            // short-circuit, isSame also stops the list from being indexed again once it has
            // shrunk by one while i still runs to the old size.
            var isSame = true
            for (i in 0 until SearchPost.size) {
                if (isSame && SearchPost[i] == OtherUtils.getUId() + "_" + et_content.text) {
                    SearchPost.removeAt(i)
                    isSame = false
                }
            }
            // The query goes to the front, so up to 21 entries can be stored; the next trim cuts
            // them back to 20.
            SearchPost.add(0, OtherUtils.getUId() + "_" + et_content.text.toString())
            putSpValue(key = "SearchPost", value = SearchPost)
        }
        // Clearing the box switches back to the history view and reloads the chips; non-empty text
        // changes do nothing here.
        et_content?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.length == 0) {
                    iv_historical_search.visibility = View.VISIBLE
                    rc_friends.visibility = View.GONE
                    floatLayout.visibility = View.VISIBLE
                    SearchPost()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Whenever the history adapter reports a deleted record, the chips are rebuilt from
        // preferences.
        searchPostHistorical!!.setDeleteRecord { SearchPost() }
        iv_delete.setOnClickListener { // 删除
            var value = getSpListValue("SearchPost", String::class.java) as ArrayList<String>
            // This removes the current user's entries, keeping those of other uids.
            value.removeAll { it.startsWith(OtherUtils.getUId() + "_") }
            putSpValue(key = "SearchPost", value = value)
            // The chips are removed straight away instead of being reloaded, because the user's
            // entries are now gone from the stored list.
            floatLayout.removeAllViews()
            tv_record_historical.visibility = View.GONE
            floatLayout.visibility = View.GONE
        }
        // Each header toggles its own popup; picking an option only stores a value and does not
        // start a search.
        tv_filter_post_only_post.setOnClickListener { showArraw() }
        tv_filter_time_only_post.setOnClickListener { v -> showSelect(tv_filter_time_only_post) }
        tv_search_range_only_post.setOnClickListener { showColumn() }

        Utils.updateLog("Search-Forum")
        Utils.foundWebView(this,view)
    }

    // Runs a search for a history chip. It does the same as the search trigger but has no empty
    // check and does not hide iv_historical_search. setText fires the text watcher, which does
    // nothing for non-empty text.
    fun searchHistorical(searchValue: String) {
        tv_record_historical.visibility = View.GONE
        rc_friends.visibility = View.VISIBLE
        floatLayout.visibility = View.GONE
        et_content.setText(searchValue)
        page = 1
        val params: MutableMap<String, String> = LinkedHashMap()
        params["srchfilter"] = srchfilterValue
        params["before"] = beforeValue
        params["srchfrom"] = srchfromValue
        params["srchfid[0]"] = fid
        params["srchtxt"] = et_content.text.toString()
        params["searchsubmit"] = "yes"
        params["formhash"] = OtherUtils.formHash
        searchRecommend(params)
        // The same trim, de-duplicate and push-to-front steps as the search trigger, so the chosen
        // chip moves to the newest position.
        val SearchPost = getSpListValue("SearchPost", String::class.java) as ArrayList<String>
        if (SearchPost.size > 19) {
            for (i in SearchPost.size - 1 downTo -1 + 1) {
                if (i > 19) {
                    SearchPost.removeAt(i)
                }
            }
        }
        var isSame = true
        for (i in 0 until SearchPost.size) {
            if (isSame && SearchPost[i] == OtherUtils.getUId() + "_" + et_content.text) {
                SearchPost.removeAt(i)
                isSame = false
            }
        }
        SearchPost.add(0, OtherUtils.getUId() + "_" + et_content.text.toString())
        putSpValue(key = "SearchPost", value = SearchPost)
    }

    //初始化
    private fun init(date: List<String>) {
        // Copies the already prefix-stripped history strings that the chip adapter and its click
        // handlers index by position.
        val mValues: MutableList<String> = ArrayList()
        for (i in date.indices) {
            var name = ""
            if (date.size > i) {
                name = date[i]
            }
            mValues.add(name)
        }
        // 20 matches the most entries the history trim keeps.
        floatLayout.setMaxNumber(20)
        floatLayout.removeAllViews()
        // A single-slot holder shared by every chip listener; it holds the delete icon now on
        // show, so only one chip shows its delete icon at a time.
        val oldV = arrayOfNulls<ImageView>(1)
        // Tapping the chip area outside any chip hides the open delete icon.
        floatLayout.setOnClickListener {
            if (oldV[0] != null) {
                oldV[0]!!.visibility = View.GONE
            }
        }
        floatLayout.setAdapter(object : FloatLayout.FloatAdapter() {
            override fun getCount(): Int {
                return mValues.size
            }

            override fun getLayoutID(): Int {
                return R.layout.item_float
            }

            override fun onBindView(v: View, position: Int) {
                v.tv_name.text = mValues[position]
                // Tapping a chip hides any open delete icon and then searches for that chip's
                // text.
                v.tv_name.setOnClickListener {
                    if (oldV[0] != null) {
                        oldV[0]!!.visibility = View.GONE
                    }
                    searchHistorical(mValues[position])
                }
                // A long press shows this chip's delete icon after hiding the previous one;
                // returning true consumes the press, so no click follows.
                v.tv_name.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(vv: View): Boolean {
                        v?.let {
                            if (oldV[0] != null) {
                                oldV[0]!!.visibility = View.GONE
                            }
                            v.iv_delete.visibility = View.VISIBLE
                            v.iv_delete.setOnClickListener {
                                // Deleting removes only the exact uid + "_" + text entry and drops
                                // that chip's view without rebuilding the others.
                                val SearchPost = getSpListValue("SearchPost", String::class.java) as MutableList<String>
                                SearchPost.remove(OtherUtils.getUId() + "_" + mValues[position])
                                putSpValue(key = "SearchPost", value = SearchPost)
                                floatLayout.removeView(v.rl_historical_item)
                                // The size checked is the whole stored list, entries of other
                                // users included, so the header stays visible while any user still
                                // has history.
                                if (SearchPost.size == 0) {
                                    tv_record_historical.visibility = View.GONE
                                    floatLayout.visibility = View.GONE
                                } else {
                                    tv_record_historical.visibility = View.VISIBLE
                                    floatLayout.visibility = View.VISIBLE
                                }
                            }
                            // Remembered so that the next tap or long press can hide this icon.
                            oldV[0] = v.iv_delete as ImageView?
                        }
                        return true
                    }
                })
            }
        })
    }

    // Rebuilds the history chips: reads the stored list, keeps only the current user's entries
    // with the prefix removed, and shows the history header and chips only when at least one
    // remains.
    private fun SearchPost() {
        var SearchPost = getSpListValue("SearchPost", String::class.java) as ArrayList<String>
        // This trim changes only the in-memory copy; nothing is written back here.
        if (SearchPost.size > 19) {
            for (i in SearchPost.size - 1 downTo -1 + 1) {
                if (i > 19) {
                    SearchPost.removeAt(i)
                }
            }
        }
        val reShop: ArrayList<String> = ArrayList()
        for (i in 0 until SearchPost.size) {
            // Only entries starting with the current uid followed by "_" are shown, with that
            // prefix removed. For uid 42, "42_gmat" shows as "gmat".
            if (SearchPost[i].startsWith(OtherUtils.getUId() + "_")) {
                reShop.add(SearchPost[i].removePrefix(OtherUtils.getUId() + "_"))
            }
        }
        // init runs even for an empty list, so the old chips are cleared before the views are
        // hidden.
        init(reShop)
        // The result list is hidden in both cases, because this method runs only when the history
        // view should be shown.
        if (reShop.size > 0) {
            tv_record_historical.visibility = View.VISIBLE
            rc_friends.visibility = View.GONE
            floatLayout.visibility = View.VISIBLE
        } else {
            tv_record_historical.visibility = View.GONE
            rc_friends.visibility = View.GONE
            floatLayout.visibility = View.GONE
        }
    }

    /**
     * 热度排序接口
     * @param params 参数
     */
    private fun searchRecommend(params: MutableMap<String, String>) {
        // The progress dialog stays up through doQuery and is dismissed in doQuery2 or in
        // doQuery's rate-limit branch.
        showProgressDialog()
        val url = "https://connect.board.example/api/v2/admin/base/open/searchRecommend?kw=" + params["srchtxt"]
        OkManager.getInstance().httpGet(url) { vo ->
            val hoursRecommendList: MutableList<Threadlist> = ArrayList()
            val mLastRecommendList: MutableList<Threadlist> = ArrayList()
            // Any failure here (null reply, empty body, code other than "1000", empty data) leaves
            // both lists empty, and the search still goes on through doQuery.
            if (vo != null && vo.response != null && vo.response.length > 0) {
                val solrVo = GsonUtil.getObject(vo.response, SearchPostRecommendVo::class.java)
                if (solrVo != null && solrVo.code == "1000" && solrVo.data.size > 0) {
                    for (j in solrVo.data.indices) {
                        val recommendList = solrVo.data[j]
                        // Each recommendation becomes a placeholder Threadlist whose only content
                        // is message; its other fields stay as given in this constructor.
                        val mThreadlist = Threadlist("", "", "", "", "", "", "", "", "", "1", "")
                        mThreadlist.message = recommendList.content
                        // Items with order "0" are placed after the thread results and all others
                        // before them, because doQuery2 appends threads and then the "0" list to
                        // hoursRecommendList.
                        if (recommendList.order.equals("0")) {
                            mLastRecommendList.add(mThreadlist)
                        } else {
                            hoursRecommendList.add(mThreadlist)
                        }
                    }
                }
            }
            // Called in every case, so the real search never depends on the recommendation request
            // succeeding.
            doQuery(params, hoursRecommendList, mLastRecommendList)
        }
        // This log call runs right after the request is issued, not in its callback.
        Utils.updateLog("Search-Forum&q=" + et_content.text)
        Utils.foundWebView(this,view)
    }

    /**
     * 搜索接口
     * @param params 参数
     */
    private fun doQuery(params: MutableMap<String, String>, hours: MutableList<Threadlist>, most: MutableList<Threadlist>) {
        // The keyboard is hidden before each query, including load-more queries.
        OtherUtils.hideSoftInput(et_content)
        showProgressDialog()
        val url = "https://forum.board.example/search.php?"
        // Only the first callback of this POST is handled; any later invocation for the same call
        // is ignored.
        var is302 = true
        OkManager.getInstance().httpPostSearch(url, params) { vo ->
            if (is302) {
                is302 = false
                // A usable reply must contain the search URL and "searchid"; anything else is
                // taken as the server's rate limit.
                if (vo.response.length > 0 && vo.response.indexOf(url) != -1 && vo.response.indexOf(
                        "searchid"
                    ) != -1
                ) {
                    // The URL is cut out of the reply and whatever text remains is appended
                    // verbatim to the list request in doQuery2.
                    val code = vo.response.replace(url, "")
                    doQuery2(code, hours, most)
                } else {
                    // The dialog is closed here because doQuery2, which would close it, is not
                    // reached.
                    cancelProgressDialog()
                    Toast.makeText(context, "抱歉，您在 10 秒内只能进行一次搜索", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * 获取列表数据
     * @param url 请求接口路径
     */
    private fun doQuery2(url: String, hours: MutableList<Threadlist>, most: MutableList<Threadlist>) {
        var url = url
        // The parameter is shadowed: the page number comes first and the search-id text from
        // doQuery is appended after it.
        url = "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=search&page=" + page + url
        OkManager.getInstance().httpGet(url) { vo ->
            cancelProgressDialog()
            // The progress dialog is closed before parsing, so it also goes away when the parse
            // finds nothing.
            val searchVo = GsonUtil.getObject(vo.response, SearchItemVo::class.java)
            if (searchVo.variables != null && Utils.isNotEmptyList(searchVo.variables.threadlist)) {
                tv_bottom_only_search.visibility = View.GONE
                // hours ends up as the recommendations with non-"0" order, then this page's
                // threads, then the "0" recommendations.
                hours.addAll(searchVo.variables.threadlist)
                hours.addAll(most)
                // Page 1 replaces the whole list with hours, recommendations included; later pages
                // append only the server's threads.
                if (page == 1) {
                    adapter!!.setNewData(hours)
                    // This simplifies to threadlist.size == 60, so a full page of 60 keeps
                    // load-more on and any shorter page ends it. For example, 60 threads keep
                    // canLoadMore true, and 37 threads set it false and show the end footer.
                    if (hours.size == hours.size - searchVo.variables.threadlist.size + 60) {
                        adapter!!.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter!!.loadMoreComplete()
                    } else {
                        adapter!!.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter!!.loadMoreEnd(false)
                    }
                } else {
                    if (hours.size == hours.size - searchVo.variables.threadlist.size + 60) {
                        adapter!!.setEnableLoadMore(true)
                        canLoadMore = true
                        adapter!!.loadMoreComplete()
                    } else {
                        adapter!!.setEnableLoadMore(false)
                        canLoadMore = false
                        adapter!!.loadMoreEnd(false)
                    }
                    // The load-more state is updated before the new rows are appended.
                    adapter!!.addData(searchVo.variables.threadlist)
                }
            } else {
                // When the server returns no threads, the list is replaced with just the
                // recommendations (empty on load-more), and the empty label shows only if the
                // thread list is present but empty.
                adapter!!.setNewData(hours)
                if (searchVo.variables.threadlist.size == 0) {
                    tv_bottom_only_search.visibility = View.VISIBLE
                } else {
                    tv_bottom_only_search.visibility = View.GONE
                }
            }
            // page advances after every reply, empty ones included, so the next load-more asks for
            // the following page.
            page++
        }
    }

    /**
     * 展示主题筛选Popwindow
     */
    private fun showArraw() {
        // The header is highlighted before the popup shows; each dismiss path restores the normal
        // color and the down arrow.
        tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_409c))
        tv_filter_up_only_post.setImageResource(R.mipmap.icon_up_search)
        // The popup is built only once. Its height is the screen height less 20dp, the status bar
        // height and 104dp, so it fills the space below the filter bar.
        if (popupWindow == null) {
            val root2 = makeView(R.layout.pop_post_filter)
            popupWindow = PopupWindow(
                ViewGroup.LayoutParams.FILL_PARENT,
                (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f) -
                        getStatusBarHeight(this) - ScreenUtils.dpToPx(104f))
                    .toInt()
            )
            // Tapping the dimmed area of the popup's content closes it without changing the
            // filter.
            root2?.setOnClickListener {
                popupWindow?.dismiss()
                showFlag = false
                tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
                tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
            }
            // "All topics" sets srchfilterValue to "all" and moves the check mark from the digest
            // option to this one.
            root2.tv_all_post.setOnClickListener {
                tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
                tv_filter_post_only_post.text = "全部主题"
                tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
                srchfilterValue = "all"
                root2.tv_all_post.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
                root2.tv_all_post.setTextColor(getAppColor(R.color.color_409c))
                root2.tv_refined.setTextColor(getAppColor(R.color.color_4d))
                root2.tv_refined.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                popupWindow?.dismiss()
                showFlag = false
            }
            // The digest option sets srchfilterValue to "digest"; it takes effect on the next
            // search or load-more.
            root2.tv_refined.setOnClickListener {
                tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
                tv_filter_post_only_post.text = "精华主题"
                tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
                srchfilterValue = "digest"
                root2.tv_refined.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
                root2.tv_refined.setTextColor(getAppColor(R.color.color_409c))
                root2.tv_all_post.setTextColor(getAppColor(R.color.color_4d))
                root2.tv_all_post.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                popupWindow?.dismiss()
                showFlag = false
            }
            popupWindow?.contentView = root2
            popupWindow?.showAsDropDown(tv_filter_only_post, 0, 0, Gravity.BOTTOM)
            showFlag = true
        } else {
            // On later calls showFlag decides whether this tap closes or reopens the kept popup.
            if (showFlag) {
                showFlag = false
                popupWindow!!.dismiss()
                tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
                tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
            } else {
                popupWindow?.showAsDropDown(tv_filter_only_post, 0, 0, Gravity.BOTTOM)
                tv_filter_up_only_post.setImageResource(R.mipmap.icon_up_search)
                tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_409c))
                showFlag = true
            }
        }
    }

    /**
     * 展示时间（选择/修改）Popwindow
     */
    private fun showSelect(v: View) {
        // The header is highlighted on every tap, even one that goes on to close the popup; the
        // close branch then resets it.
        tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_up_search)
        tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_409c))
        // A first open and a reopen both call showSelectTime, which builds a new popup and sets
        // showTime itself.
        if (popupWindowTime == null) {
            showSelectTime(tv_filter_time_only_post)
        } else {
            if (showTime) {
                showTime = false
                popupWindowTime!!.dismiss()
                tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_down_search)
                tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4c))
            } else {
                showSelectTime(tv_filter_time_only_post)
                showTime = true
            }
        }
    }

    private fun showSelectTime(v: View) {
        // A new view and popup are built on every open, so the selected state is rebuilt from
        // isSelectBefore and the header label each time.
        val root2 = makeView(R.layout.pop_filter_time)
        popupWindowTime = PopupWindowCompat(
            ViewGroup.LayoutParams.FILL_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f) -
                    getStatusBarHeight(this) - ScreenUtils.dpToPx(104f))
                .toInt()
        )
        // The "within" toggle sets beforeValue to "0"; the "before" toggle below sets "1". Each
        // also stores the suffix that is appended to the header label.
        root2.tv_search_time_within.setOnClickListener { v: View ->
            v.background = getDrawable(R.drawable.act_select_blue_bg)
            root2.tv_search_time_outer.background = getDrawable(R.drawable.act_width_bg)
            root2.tv_search_time_within.setTextColor(getAppColor(R.color.color_409c))
            root2.tv_search_time_outer.setTextColor(getAppColor(R.color.color_73))
            isSelectBefore = "以内"
            beforeValue = "0"
        }
        root2.tv_search_time_outer.setOnClickListener { v: View ->
            v.background = getDrawable(R.drawable.act_select_blue_bg)
            root2.tv_search_time_within.background = getDrawable(R.drawable.act_width_bg)
            root2.tv_search_time_outer.setTextColor(getAppColor(R.color.color_409c))
            root2.tv_search_time_within.setTextColor(getAppColor(R.color.color_73))
            isSelectBefore = "以前"
            beforeValue = "1"
        }
        // Restores the toggle from the last choice; any value other than "以前", including the
        // initial empty string, falls back to the "within" state with beforeValue "0".
        if (isSelectBefore == "以前") {
            root2.tv_search_time_outer.background = getDrawable(R.drawable.act_select_blue_bg)
            root2.tv_search_time_within.background = getDrawable(R.drawable.act_width_bg)
            root2.tv_search_time_outer.setTextColor(getAppColor(R.color.color_409c))
            root2.tv_search_time_within.setTextColor(getAppColor(R.color.color_73))
            beforeValue = "1"
        } else {
            root2.tv_search_time_within.background = getDrawable(R.drawable.act_select_blue_bg)
            root2.tv_search_time_outer.background = getDrawable(R.drawable.act_width_bg)
            root2.tv_search_time_within.setTextColor(getAppColor(R.color.color_409c))
            root2.tv_search_time_outer.setTextColor(getAppColor(R.color.color_73))
            beforeValue = "0"
            isSelectBefore = "以内"
        }
        // Marks the option whose label matches the header text and unmarks the rest;
        // changePopStatus also sets srchfromValue for the marked one.
        val childNum = root2.ll_pop_time_view.childCount
        for (i in 0 until childNum) {
            if (root2.ll_pop_time_view.getChildAt(i) is TextView) {
                val view = root2.ll_pop_time_view.getChildAt(i) as TextView
                val compareStr: String
                // The header holds the option label plus the suffix, so the suffix is stripped
                // before comparing. For example, the header "1周以内" gives "1周", which matches the
                // "1周" option.
                compareStr = if (tv_filter_time_only_post.text.equals("全部时间")) {
                    "全部时间"
                } else if (tv_filter_time_only_post.text.indexOf("以内") != -1) {
                    tv_filter_time_only_post.text.toString().replace("以内", "")
                } else if (tv_filter_time_only_post.text.indexOf("以前") != -1) {
                    tv_filter_time_only_post.text.toString().replace("以前", "")
                } else {
                    tv_filter_time_only_post.text.toString()
                }
                if (view.text.toString() == compareStr) {
                    // For the all-time option the within/before toggles are greyed out and made
                    // unclickable in this popup.
                    if (view.text.toString() == "全部时间") {
                        root2.tv_search_time_outer.background = getDrawable(R.drawable.act_width_bg)
                        root2.tv_search_time_within.background = getDrawable(R.drawable.act_width_bg)
                        root2.tv_search_time_outer.setTextColor(getAppColor(R.color.color_73))
                        root2.tv_search_time_within.setTextColor(getAppColor(R.color.color_73))
                        root2.tv_search_time_outer.isClickable = false
                        root2.tv_search_time_within.isClickable = false
                    }
                    changePopStatus(view, view.text.toString(), true)
                } else {
                    changePopStatus(view, view.text.toString(), false)
                }
                // Choosing an option writes the header label and srchfromValue and closes the
                // popup; the query itself waits for the next search.
                view.setOnClickListener {
                    preText = view.text.toString()
                    // 关闭popwindow
                    tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4c))
                    tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_down_search)
                    // The all-time label is shown without a suffix; every other label gets the
                    // current within/before suffix.
                    if (view.text.toString() == "全部时间") {
                        tv_filter_time_only_post.text = preText
                    }else {
                        tv_filter_time_only_post.text = preText + isSelectBefore
                    }
                    // Each label maps to its length in seconds, for example "1周" to "604800"; this
                    // table must stay in step with changePopStatus.
                    if (view.text.toString() == "全部时间") {
                        srchfromValue = "0"
                    } else if (view.text.toString() == "1天") {
                        srchfromValue = "86400"
                    } else if (view.text.toString() == "2天") {
                        srchfromValue = "172800"
                    } else if (view.text.toString() == "1周") {
                        srchfromValue = "604800"
                    } else if (view.text.toString() == "1个月") {
                        srchfromValue = "2592000"
                    } else if (view.text.toString() == "3个月") {
                        srchfromValue = "7776000"
                    } else if (view.text.toString() == "6个月") {
                        srchfromValue = "15552000"
                    } else if (view.text.toString() == "1年") {
                        srchfromValue = "31536000"
                    }
                    // This dismiss also fires the dismiss listener, which resets the header
                    // styling.
                    popupWindowTime!!.dismiss()
                    showTime = false
                }
            }
        }
        // An empty listener makes the content root handle its own taps, so tapping inside the
        // popup does nothing.
        root2.setOnClickListener( { v: View? -> }
        )
        popupWindowTime!!.setContentView(root2)
        // The translucent background together with outside-touchable lets a tap outside close the
        // popup.
        popupWindowTime!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindowTime!!.setOutsideTouchable(true)
        popupWindowTime!!.setClippingEnabled(true)
        // Every way of closing the popup, option pick or outside tap, resets showTime and the
        // header styling here.
        popupWindowTime!!.setOnDismissListener(   ) {
            showTime = false
            tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_down_search)
            tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4c))
        }
        // Anchored under the filter bar with 20 and 30 pixel offsets; showTime is set true on
        // every open.
        popupWindowTime!!.showAsDropDown(tv_filter_only_post, 20, 30)
        showTime = true
    }

    // Marks or unmarks one time option. A marked option also writes its seconds value to
    // srchfromValue, for example "3个月" sets "7776000"; a label not listed here is left untouched.
    private fun changePopStatus(view: TextView, viewTagStr: String, selected: Boolean) {
        if (viewTagStr == "全部时间" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "0"
        } else if (viewTagStr == "全部时间" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (viewTagStr == "1天" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "86400"
        } else if (viewTagStr == "1天" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (viewTagStr == "2天" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "172800"
        } else if (viewTagStr == "2天" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (viewTagStr == "1周" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "604800"
        } else if (viewTagStr == "1周" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (viewTagStr == "1个月" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "2592000"
        } else if (viewTagStr == "1个月" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (viewTagStr == "3个月" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "7776000"
        } else if (viewTagStr == "3个月" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (viewTagStr == "6个月" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "15552000"
        } else if (viewTagStr == "6个月" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (viewTagStr == "1年" && selected) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            view.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "31536000"
        } else if (viewTagStr == "1年" && !selected) {
            view.setTextColor(getAppColor(R.color.color_4d))
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * 显示版块列表popwindow
     */
    private fun showColumn() {
        // The header is highlighted on each tap; closing through the range popup's own area or by
        // picking an item resets it.
        tv_search_range_up_only_post.setImageResource(R.mipmap.icon_up_search)
        tv_search_range_only_post.setTextColor(getAppColor(R.color.color_409c))
        // The range popup is rebuilt by selectColumn on each open, so its list reflects the
        // current fid.
        if (leftPopupWindow == null) {
            selectColumn()
        } else {
            if (showColumn) {
                showColumn = false
                leftPopupWindow!!.dismiss()
                tv_search_range_up_only_post.setImageResource(R.mipmap.icon_down_search)
                tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4c))
            } else {
                selectColumn()
                showColumn = true
            }
        }
    }

    // Builds the forum range popup as one flat list: for each category, a title row followed by
    // the forums it names, with an "all forums" row first in the first category.
    private fun selectColumn() {
        var mAdapter: HomeLeftAdapter? = null
        val hours : MutableList<HomeVo.ForumlistBean> = ArrayList()
        // The list is built from the cached home data; with no data, the popup opens with an empty
        // list.
        val data = OtherUtils.getHomeData()
        if (data != null) {
            val catlistList = data.catlist
            if (catlistList != null) {
                for (k in catlistList.indices) {
                    val bean = catlistList[k]
                    // Each fid in the category's forums is matched by a linear search of
                    // data.forumlist, and the match is tagged with the category index k in outId.
                    for (j in bean.forums.indices) {
                        var foundSmallInfo: HomeVo.ForumlistBean? = null
                        val smallInfo = data.forumlist
                        for (k2 in smallInfo.indices) {
                            val bean2 = smallInfo[k2]
                            if (bean2.fid == bean.forums[j]) {
                                foundSmallInfo = bean2
                                break
                            }
                        }
                        // foundSmallInfo stays null when no forum has that fid, and it is still
                        // added to the category's list.
                        foundSmallInfo?.outId = k
                        bean.forumlist.add(foundSmallInfo)
                    }
                    // newObject1 is the category title row (title true) and newObject is the "all
                    // forums" row with fid "all", which resets the range.
                    bean.id = k
                    val newObject1 = HomeVo.ForumlistBean()
                    newObject1.outId = k
                    newObject1.name = bean.name
                    newObject1.title = true
                    val newObject = HomeVo.ForumlistBean()
                    newObject.outId = k
                    newObject.name = "全部版块"
                    newObject.fid = "all"
                    newObject.title = false
                    // Both rows are inserted at index 0, so the first category starts with the
                    // "all forums" row and then its title row.
                    if (k == 0) { //第一组的第一个为全部板块
                        bean.forumlist.add(0, newObject1)
                        bean.forumlist.add(0, newObject)
                        hours.addAll(bean.forumlist)
                    } else if (k == 1 || k == 2) { //第二组、第三组去掉最后一项
                        bean.forumlist.add(0, newObject1)
                        bean.forumlist.removeAt(bean.forumlist.size - 1)
                        hours.addAll(bean.forumlist)
                    } else {
                        bean.forumlist.add(0, newObject1)
                        hours.addAll(bean.forumlist)
                    }
                }
            }
        }
        // The same height formula as the topic popup, so all three popups fill the same area below
        // the filter bar.
        val root1 = makeView(R.layout.pop_post_range)
        leftPopupWindow = PopupWindow(
            ViewGroup.LayoutParams.FILL_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f) -
                    getStatusBarHeight(this) - ScreenUtils.dpToPx(104f))
                .toInt()
        )
        val student_rv = root1.findViewById<View>(R.id.rv_student) as RecyclerView
        // Tapping the popup's own background closes it without changing fid.
        root1.setOnClickListener(View.OnClickListener {
            leftPopupWindow?.dismiss()
            showColumn = false
            tv_search_range_up_only_post.setImageResource(R.mipmap.icon_down_search)
            tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4c))
        })
        if (mAdapter != null) {
            mAdapter!!.setSelection(0)
            mAdapter!!.isNightModel()
        }
        // The adapter receives the current fid along with the flat list.
        val mostRecommendListAdapter = PostLeftAdapterSearch(hours,fid)
        val manager = LinearLayoutManager(this)
        student_rv.layoutManager = manager
        student_rv.adapter = mostRecommendListAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter?.setSelection(position)
            val layoutManager = student_rv.layoutManager
            var mStudentManager: LinearLayoutManager
            mStudentManager = layoutManager as LinearLayoutManager
            mStudentManager.stackFromEnd = true
        }
        // Positions index the flat hours list directly, which matches the adapter's data.
        mostRecommendListAdapter.setOnItemClickListener { adapter, view, position ->
            val item = hours[position]
            // Rows without a fid are ignored; the title rows built above never set one.
            if (item.fid != null) {
                leftPopupWindow?.dismiss()
                showColumn = false
                tv_search_range_only_post.text = item.name
                tv_search_range_up_only_post.setImageResource(R.mipmap.icon_down_search)
                tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4c))
                // Only fid is stored; the new range applies on the next search or load-more.
                fid = item.fid
            }
        }
        // Favourite clicks are given an empty handler in this popup.
        mostRecommendListAdapter.setOnFavClickListener { adapter, view, position -> }
        leftPopupWindow?.contentView = root1
        leftPopupWindow?.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        // Outside touches do not close this popup; it closes by tapping its background, picking a
        // forum or tapping the range header again.
        leftPopupWindow?.isOutsideTouchable = false
        leftPopupWindow?.isClippingEnabled = true
        leftPopupWindow?.setOnDismissListener {
        }
        // showColumn is set true here after every open.
        leftPopupWindow?.showAsDropDown(tv_filter_only_post, 0, 0, Gravity.BOTTOM)
        showColumn = true
    }
}
