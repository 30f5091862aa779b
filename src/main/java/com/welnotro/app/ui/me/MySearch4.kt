/*
 * Searches chat messages cached in shared preferences under "save_message_data" for a keyword and
 * lists the matches. Only messages whose currentUid equals OtherUtils.uId are considered. setType
 * stores the keyword in who and re-runs doQuery, and initView runs the same query once the list is
 * built. Tapping a result opens ChatActivity with the other participant of that message.
 */
package com.welnotro.app.ui.me

import androidx.recyclerview.widget.LinearLayoutManager

import com.welnotro.app.R
import com.welnotro.app.adapter.SearchMessage
import com.welnotro.app.base.BaseFragment
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.chat.ChatActivity
import com.welnotro.app.utils.OtherUtils
import com.hyphenate.easeui.ui.ChatMsgVo
import com.qtstorm.app.utils.getSpListValue
import kotlinx.android.synthetic.main.item_search_message_list.*

class MySearch4 : BaseFragment() {

    var adapter : SearchMessage? = null

    var pageNum = 1
    var canLoadMore = true

    var who = ""

    override fun setLayoutId(): Int {
        return R.layout.item_search_message_list
    }

    override fun initData() {}

    override fun initView() {
        //初始化recyclerview
        rl_view.addItemDecoration(DividerItemDecoration(actvity, LinearLayoutManager.VERTICAL))
        rl_view.layoutManager = LinearLayoutManager(actvity)

        adapter = SearchMessage(ArrayList(), actvity)
        adapter!!.openLoadAnimation();
        rl_view.setAdapter(adapter)

        // who starts empty, and indexOf("") returns 0, so the first query lists every cached
        // message of the current user.
        doQuery(who)

        // If the current user wrote the message, the chat opens with touid; otherwise it opens
        // with authorid. Either way the user lands in the conversation with the other party.
        adapter?.setOnItemClickListener { adapter, view, position ->
            var item = adapter?.getItem(position) as ChatMsgVo.VariablesBean.ChatMsgBean

            if (OtherUtils.uId == item!!.authorid){
                actvity?.skip(ChatActivity::class.java,item!!.touid,item!!.msgtitle)
            }else{
                actvity?.skip(ChatActivity::class.java,item!!.authorid,item!!.msgtitle)
            }
        }
    }

    // A linear scan over the cached list, applying a case-sensitive substring match on each
    // message body.
    private fun doQuery(name : String){
        val list: List<ChatMsgVo.VariablesBean.ChatMsgBean> =
            getSpListValue(
                "save_message_data",
                ChatMsgVo.VariablesBean.ChatMsgBean::class.java
            ) as ArrayList<ChatMsgVo.VariablesBean.ChatMsgBean>


        val messageList = ArrayList<ChatMsgVo.VariablesBean.ChatMsgBean>()

        for (message in list) {
            if (OtherUtils.uId == message.currentUid) {
                if (message.message.indexOf(name) != -1) {
                    messageList.add(message)
                }
            }
        }

        // When nothing matches, the adapter is cleared.
        adapter?.setNewData(messageList)

    }

    // Keeps the keyword so a later initView repeats the same query. If this runs before initView,
    // adapter is still null and the safe call skips the update.
    fun setType(keyword: String) {
        who = keyword
        pageNum = 1
        doQuery(who)
    }
}
