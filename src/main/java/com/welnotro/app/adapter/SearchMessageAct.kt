/*
 * Searches locally stored chat messages and keeps a per-user search history, switching the screen
 * between a history list and a result list. Typing a query and tapping the search icon, or tapping
 * a history entry, runs doQuery against messages saved under "save_message_data" and records the
 * query under "SearchMessage". History entries are stored as the user id, an underscore and the
 * query text, so several users share one stored list and SearchMessage() filters it by prefix.
 * Clearing the text field or deleting a record reloads the history view.
 */
package com.welnotro.app.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.chat.ChatActivity
import com.welnotro.app.utils.OtherUtils
import com.hyphenate.easeui.ui.ChatMsgVo
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import kotlinx.android.synthetic.main.activity_search_post.*

class SearchMessageAct : BaseActivity() {
    // Adapter for matching messages; it is set in doCreateAct before any listener can use it,
    // which the !! calls rely on.
    var adapter: SearchMessage? = null
    var pageNum = 1
    // Adapter for the current user's past queries, filled by SearchMessage().
    var searchMessageHistorical: SearchMessageRecord? = null

    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.color_f7))
        StatusBarUtil.setDarkMode(this)
        // 1 = vertical divider orientation
        rc_friends.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rc_friends.layoutManager = LinearLayoutManager(this)
        adapter = SearchMessage(ArrayList(), this)
        adapter!!.openLoadAnimation()
        rc_friends.adapter = adapter
        rc_historical_search.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        rc_historical_search.layoutManager = LinearLayoutManager(this)
        searchMessageHistorical = SearchMessageRecord(ArrayList(), this)
        searchMessageHistorical!!.openLoadAnimation()
        rc_historical_search.adapter = searchMessageHistorical
        // Opens a chat with the other party of the tapped message: if the current user wrote it,
        // the recipient touid is used, otherwise the author; e.g. user 42 tapping a message with
        // authorid 42 and touid 9 opens the chat with 9.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            val item = adapter?.getItem(position) as ChatMsgVo.VariablesBean.ChatMsgBean

            if (OtherUtils.getUId() == item.authorid) {
                skip(ChatActivity::class.java,item.touid,item.msgtitle)
            }else{
                skip(ChatActivity::class.java,item.authorid,item.msgtitle)
            }
        }
        iv_cancel.setOnClickListener {
            // An empty field only shows a toast and changes nothing else.
            if (TextUtils.isEmpty(et_content.text.toString())) {
                toast("请输入内容")
            } else {
                doQuery(et_content.text.toString())
                iv_historical_search.visibility = View.GONE
                rc_friends.visibility = View.VISIBLE
                rc_historical_search.visibility = View.GONE
                OtherUtils.hideSoftInput(et_content)
                //保存字符串记录
                var spListValue = getSpListValue("SearchMessage", String::class.java) as ArrayList<String>
                var isExit = true
                for (i in 0 until spListValue.size) {
                    if (isExit == true) {
                        if (spListValue.get(i) == OtherUtils.getUId()+"_"+et_content.text) {
                            isExit = false
                            spListValue.removeAt(i)
                        }
                    }
                }
                spListValue.add(0, OtherUtils.getUId()+"_"+et_content.text)
                spListValue?.let { putSpValue(key = "SearchMessage", value = it) }
            }
        }
        et_content?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only an emptied field reacts here; typing alone does not search until the icon
                // is tapped.
                if (s.length == 0) {
                    iv_historical_search.visibility = View.VISIBLE
                    rc_friends.visibility = View.GONE
                    rc_historical_search.visibility = View.VISIBLE
                    SearchMessage()
                }
            }
        })
        // After a record is removed, the history list and view visibility are rebuilt from
        // storage.
        searchMessageHistorical!!.setDeleteRecord {
            SearchMessage()
        }
        searchMessageHistorical!!.setRecordSearch {
            iv_historical_search.visibility = View.GONE
            rc_friends.visibility = View.VISIBLE
            rc_historical_search.visibility = View.GONE
            // Setting the text first means the stored history entry below is built from the tapped
            // query.
            et_content.setText(it)
            doQuery(it)
            //保存字符串记录
            var spListValue = getSpListValue("SearchMessage", String::class.java) as ArrayList<String>
            var isExit = true
            for (i in 0 until spListValue.size) {
                if (isExit == true) {
                    if (spListValue.get(i) == OtherUtils.getUId()+"_"+et_content.text) {
                        isExit = false
                        spListValue.removeAt(i)
                    }
                }
            }
            spListValue.add(0, OtherUtils.getUId()+"_"+et_content.text)
            spListValue?.let { putSpValue(key = "SearchMessage", value = it) }
        }
        SearchMessage()
    }

    private fun doQuery(name: String) {
        // Every saved message is read on each query, then filtered in memory.
        var saveMessage = getSpListValue("save_message_data", ChatMsgVo.VariablesBean.ChatMsgBean::class.java) as ArrayList<ChatMsgVo.VariablesBean.ChatMsgBean>
        var saveMessageScreen = ArrayList<ChatMsgVo.VariablesBean.ChatMsgBean>()

        for (i in saveMessage){
            // Keeps only messages stored for the current user whose text contains the query as a
            // plain substring, so "ok" matches "book".
            if (OtherUtils.getUId()==i.currentUid&&i.message.indexOf(name)!=-1){
                saveMessageScreen.add(i)
            }
        }

        // An empty match clears the previous results from the adapter.
        adapter?.setNewData(saveMessageScreen)
    }

    override fun setLayout(): Int {
        return R.layout.activity_search_post
    }

    // Rebuilds the history list for the current user from storage and chooses which views are
    // visible.
    private fun SearchMessage() {
        val stringList = java.util.ArrayList<String>()
        //获取所有保存的搜索字符串
        val spListValue = getSpListValue("SearchMessage", String::class.java) as ArrayList<String>
        //遍历筛选出当前候人的字符串数组
        for (i in 0 until spListValue.size) {
            // Entries are kept only when they start with this user's prefix, and the prefix is
            // removed before the text is shown.
            if (spListValue.get(i).startsWith(OtherUtils.getUId()+"_")) {
                stringList.add(spListValue.get(i).removePrefix(OtherUtils.getUId()+"_"))
            }
        }
        searchMessageHistorical!!.setNewData(stringList)
        //更换历史搜索页面
        if (stringList.size > 0) {
            iv_historical_search.visibility = View.VISIBLE
            rc_friends.visibility = View.GONE
            rc_historical_search.visibility = View.VISIBLE
            // A fixed last entry is appended to the list after it is handed to the adapter; the
            // check keeps it from being added twice.
            if (stringList.last() != "清空历史搜索") {
                stringList.add(stringList.size, "清空历史搜索")
            }
        } else {
            // With no history, the result and history views are both hidden.
            iv_historical_search.visibility = View.GONE
            rc_friends.visibility = View.GONE
            rc_historical_search.visibility = View.GONE
        }
    }
}
