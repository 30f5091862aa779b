/*
 * Runs the messages tab. initView builds an adapter for conversation rows and wires the notice and
 * friend rows to their screens, and every resume calls load. load sends two independent GET
 * requests. The private message list fills the adapter, is stamped with the current uid and saved
 * to preferences, and its unread counts are summed into the header. The friend request list sets
 * the pending count badge.
 */
package com.welnotro.app.ui.notifications

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hyphenate.easeui.ui.ChatMsgVo
import com.hyphenate.easeui.utils.EaseUserUtils
import com.welnotro.app.R
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.chat.ChatActivity
import com.welnotro.app.ui.chat.ManageNotifyAct
import com.welnotro.app.ui.chat.PostInteractAct
import com.welnotro.app.ui.chat.SystemNotifyAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.FriendsReqRespVo
import com.qtstorm.app.utils.putSpValue

/**
 * The Messages tab: the private conversations (newest message and unread count each, kept under
 * save_message_data), the notice screens, the friends and the friend requests.
 */
class MsgFragment : BaseFragment() {
    /**
     * Shared query prefix; each request in load adds its own module, mod and filter or view
     * parameters.
     */
    private val api = "https://forum.example/api/mobile/index.php?mobile=no&version=1"
    private lateinit var adapter: BaseQuickAdapter<ChatMsgVo.VariablesBean.ChatMsgBean, BaseViewHolder>

    override fun setLayoutId(): Int = R.layout.fragment_notifications

    override fun initView() {
        val root = requireView()
        // Binds one conversation row: partner name, last message, time, unread badge and round
        // avatar.
        adapter = object : BaseQuickAdapter<ChatMsgVo.VariablesBean.ChatMsgBean, BaseViewHolder>(R.layout.item_chat_record, ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: ChatMsgVo.VariablesBean.ChatMsgBean) {
                helper.setText(R.id.tv_name, item.tousername)
                helper.setText(R.id.tv_content, item.message)
                // A missing dateline is passed as "0", so showTime never gets null.
                helper.setText(R.id.tv_time, EaseUserUtils.showTime(item.dateline ?: "0"))
                helper.setText(R.id.tv_msg_count, item.chatNumber)
                // In this adapter version the flag means visible, so the badge is hidden when the
                // count is null or "0".
                helper.setGone(R.id.tv_msg_count, (item.chatNumber ?: "0") != "0")
                // The avatar is fetched by the partner's touid, cropped to a circle, with the
                // default header shown while loading.
                Glide.with(mContext).load("https://forum.example/uc_server/avatar.php?uid=${item.touid}&size=middle")
                    .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.icon_default_header))
                    .into(helper.getView<ImageView>(R.id.iv_header))
            }
        }
        // A tap opens the chat with that row's touid and tousername, read from the adapter's
        // current data.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            actvity?.skip(ChatActivity::class.java, item.touid, item.tousername)
        }
        root.findViewById<RecyclerView>(R.id.rc_chat).layoutManager = LinearLayoutManager(actvity)
        root.findViewById<RecyclerView>(R.id.rc_chat).adapter = adapter
        root.findViewById<View>(R.id.rl_post).setOnClickListener { actvity?.skip(PostInteractAct::class.java) }
        root.findViewById<View>(R.id.rl_system).setOnClickListener { actvity?.skip(SystemNotifyAct::class.java) }
        root.findViewById<View>(R.id.rl_manage).setOnClickListener { actvity?.skip(ManageNotifyAct::class.java) }
        root.findViewById<View>(R.id.rl_friends).setOnClickListener { actvity?.skip(FriendsListAct::class.java) }
        root.findViewById<View>(R.id.rl_friends_req).setOnClickListener { actvity?.skip(FriendsRequestAct::class.java) }
    }

    override fun initData() {
    }

    /**
     * Reloads on every resume, not only the first, so counts and rows refresh after the user
     * returns from a chat or notice screen.
     */
    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        load()
    }

    private fun load() {
        OkManager.getInstance().httpGet("$api&module=mypm&mod=space&do=pm&filter=privatepm") {
            val vo = GsonUtil.getObject(it.response, ChatMsgVo::class.java)
            // A reply without a list leaves the rows, the saved copy and the unread text as they
            // were.
            if (vo?.variables?.list == null) return@httpGet
            adapter.setNewData(vo.variables.list)
            // cached for the messages search, which reads the entries of the account logged in now
            vo.variables.list.forEach { m -> m.currentUid = OtherUtils.uId }
            putSpValue("save_message_data", vo.variables.list)
            // Null or non-numeric counts add 0; for example, counts "2", "x", null and "3" give 5.
            val unread = vo.variables.list.sumOf { m -> (m.chatNumber ?: "0").toIntOrNull() ?: 0 }
            requireView().findViewById<TextView>(R.id.tv_unread).text = "未读 $unread"
        }
        OkManager.getInstance().httpGet("$api&module=friend&mod=space&do=friend&view=request") {
            // Unlike the message request, a failed parse here only skips the badge update.
            val vo = GsonUtil.getObject(it.response, FriendsReqRespVo::class.java) ?: return@httpGet
            // Only entries with type 0 count as pending; a reply with no variables or list counts
            // 0.
            val pending = vo.variables?.list?.count { r -> r.type == 0 } ?: 0
            // With no pending requests the badge text is empty rather than "0".
            requireView().findViewById<TextView>(R.id.tv_friends_req_count).text = if (pending > 0) "$pending" else ""
        }
    }
}
