/*
 * Searches forum users by name and lists the matches; tapping one opens that user's info screen.
 * initView sets up the list and runs a search with the current who. setType replaces who and
 * searches again. Each usable reply replaces the whole list.
 */
package com.welnotro.app.ui.me

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.R
import com.welnotro.app.adapter.SearchFriendsAdapter
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.chat.FriendsInfoAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.SearchResultVo

/**
 * 功能：搜索网友
 */
class MySearch2 : BaseFragment() {
    var pageNum = 1
    var who = ""
    var adapter: SearchFriendsAdapter? = null
    var canLoadMore = true

    override fun initView() {
        adapter = SearchFriendsAdapter(ArrayList())
        val manager: RecyclerView.LayoutManager = LinearLayoutManager(getActvity())
        requireView().findViewById<RecyclerView>(R.id.rl_view).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        adapter?.setOnItemClickListener { baseQuickAdapter, _, position ->
            val vo = baseQuickAdapter?.getItem(position) as SearchResultVo.VariablesBean.ListBean
            val intent = Intent(activity, FriendsInfoAct::class.java)
            // The tapped row's uid is passed under the key "authorId", and request code 10 tags
            // that screen's result.
            intent.putExtra("authorId", vo.uid)
            startActivityForResult(intent, 10)
        }
        // Runs with whatever who holds at this point, the empty string unless setType was called
        // first.
        doQuery(who)
    }

    override fun setLayoutId(): Int = R.layout.item_search_message_list

    override fun initData() {

    }

    /**
     * 请求数据
     */
    fun setType(str: String) {
        who = str
        pageNum = 1
        doQuery(who)
    }

    /**
     * 按用户名搜索网友
     */
    private fun doQuery(name: String) {
        val url =
            "https://forum.studyboard.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=spacecp&ac=search&username=" + Uri.encode(name) + "&searchsubmit=yes"
        OkManager.getInstance().httpGet(url) { ret ->
            val vo = GsonUtil.getObject(ret.response, SearchResultVo::class.java)
            // An empty or unparseable reply leaves the previous results on screen instead of
            // clearing them.
            if (vo != null && vo.variables != null && Utils.isNotEmptyList(vo.variables.list)) {
                adapter?.setNewData(vo.variables.list)
            }
        }
    }

}
