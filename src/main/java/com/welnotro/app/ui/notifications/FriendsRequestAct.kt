/*
 * Lists the pending friend requests and sends the user's answer for one of them. load fetches the
 * request list and replaces the adapter's rows. The adapter's listener turns the chosen action
 * into an op parameter and posts it for that row's fuid, together with the form hash. It then
 * shows the server's message and calls load again.
 */
package com.welnotro.app.ui.notifications

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.FriendsRequestAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.FriendsReqRespVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.widget.TitleBar

/** Friend requests: agree, ignore or reject each; an agreed one leads to a chat. */
class FriendsRequestAct : BaseActivity() {
    /**
     * Base of every answer request; the listener appends &op= with the chosen action and &uid=
     * with the row's fuid.
     */
    private val api = "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=spacecp&ac=friend"
    private lateinit var adapter: FriendsRequestAdapter

    override fun setLayout(): Int = R.layout.activity_friends_requst

    override fun doCreateAct() {
        TitleBar(this).back().title("好友请求")
        // Starts with no rows; the first load call fills it.
        adapter = FriendsRequestAdapter(this, ArrayList())
        adapter.setListener { type, vo ->
            // 0 agree, 1 ignore (kept for later), 2 reject
            val op = when (type) {
                0 -> "add&add2submit=true&gid=1"
                1 -> "ignore&confirm=1"
                else -> "ignore"
            }
            // For example, type 0 for fuid 42 posts to the base with
            // &op=add&add2submit=true&gid=1&uid=42, and the form hash goes in the body.
            OkManager.getInstance().httpPost4("$api&op=$op&uid=${vo.fuid}", linkedMapOf("formhash" to OtherUtils.getFormHash())) {
                // A reply that does not parse, or has no message text, gives an empty toast.
                toast(GsonUtil.getObject(it.response, SimpleRespVo::class.java)?.message?.messagestr ?: "")
                // Reloads after each answer, so the list shows what the server reports once the
                // answer is in.
                load()
            }
        }
        findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        load()
    }

    private fun load() {
        OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=space&do=friend&view=request") {
            val vo = GsonUtil.getObject(it.response, FriendsReqRespVo::class.java)
            // A reply that fails to parse or has no variables leaves the rows that were shown
            // before.
            if (vo?.variables != null) adapter.setNewData(vo.variables.list)
        }
    }
}
