/*
 * Checks messages, notices and friend requests across two users. One account acts, then
 * TestServer.login switches to the other, who reads the result in the app's screens. Activities
 * are built with the intent helper, and results are read from adapters or from a direct OkManager
 * request. Order within each test matters, because the second user's screens must see what the
 * first user sent.
 */
package com.welnotro.app.ui.notifications

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hyphenate.easeui.ui.ChatMsgVo
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.row
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.chat.ChatActivity
import com.welnotro.app.ui.chat.PostInteractAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.welnotro.app.ui.me.MySearch4
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf

/** admin writes to alice; alice reads (bob has no phone number to log in with). */
@RunWith(RobolectricTestRunner::class)
class MsgFragmentTest {
    /**
     * Puts each string in as an extra keyed by its position. For example, ("2", "alice") gives "0"
     * → "2" and "1" → "alice", which is the peer's uid and then name for ChatActivity and
     * AddFriendsAct.
     */
    private fun intent(cls: Class<*>, vararg extras: String) =
        Intent(ApplicationProvider.getApplicationContext(), cls).apply { extras.forEachIndexed { i, v -> putExtra("$i", v) } }


    @Test
    fun messageFromAnotherUserShowsInTheListWithItsUnreadCountAndIsFoundBySearch() {
        TestServer.login("13800000001", "Admin2024")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent(ChatActivity::class.java, "2", "alice")).setup().get()
        TestServer.await { true }
        chat.findViewById<EditText>(R.id.et_sendmessage).setText("周末一起自习吗？")
        chat.findViewById<View>(R.id.btn_send).performClick()
        // An empty input field is taken as the sign that the send finished before switching users.
        TestServer.await { chat.findViewById<EditText>(R.id.et_sendmessage).text.isEmpty() }

        TestServer.login("13800000002", "Alice2024")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        // The list may not exist yet when the tab is selected, so a missing view or adapter counts
        // as 0 and the wait continues.
        TestServer.await { main.findViewById<RecyclerView>(R.id.rc_chat)?.adapter?.itemCount ?: 0 > 0 }
        @Suppress("UNCHECKED_CAST")
        val first = (main.findViewById<RecyclerView>(R.id.rc_chat).adapter as BaseQuickAdapter<ChatMsgVo.VariablesBean.ChatMsgBean, *>).data[0]
        assertEquals("admin", first.tousername)
        assertEquals("周末一起自习吗？", first.message)
        // One message sent gives a conversation count of 1 and the same total in the unread label.
        assertEquals("1", first.chatNumber)
        assertEquals("未读 1", main.findViewById<TextView>(R.id.tv_unread).text.toString())

        // the tool box's messages search finds it among the conversations just loaded
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.et_content).setText("自习")
        search.findViewById<View>(R.id.iv_cancel).performClick()
        search.findViewById<View>(R.id.tv_message).performClick()
        // The messages tab must list only the matching message from the conversations loaded
        // above.
        TestServer.await { (search.myRecord4Frag as MySearch4).adapter?.data?.map { it.message } == listOf("周末一起自习吗？") }
    }

    @Test
    fun aReplyToOnesThreadShowsInPostInteractions() {
        TestServer.login("13800000001", "Admin2024")
        val thread = TestServer.openThread("104")
        thread.findViewById<EditText>(R.id.et_sendmessage).setText("资料很全，谢谢")
        thread.findViewById<View>(R.id.btn_send).performClick()
        TestServer.await { thread.adapter.data.any { it.message.contains("资料很全") } }

        TestServer.login("13800000002", "Alice2024")
        val interactions = Robolectric.buildActivity(PostInteractAct::class.java).setup().get()
        TestServer.await { interactions.adapter.data.isNotEmpty() }
        // Finds admin's reply notice by its HTML text, which links the thread title, rather than
        // by its position in the list.
        val notice = interactions.adapter.data.indexOfFirst { it.note.startsWith("admin 回复了您的帖子 <a href=") && it.note.contains(">考试备考资料汇总</a>") }
        // the notice opens the thread
        interactions.findViewById<RecyclerView>(R.id.rl_view).row(notice).performClick()
        // The click opens the thread, passing its id 104 as extra "0".
        assertEquals("104", shadowOf(interactions).nextStartedActivity.getSerializableExtra("0"))
    }

    @Test
    fun agreeingToAFriendRequestMakesAFriend() {
        TestServer.login("13800000001", "Admin2024")
        val add = Robolectric.buildActivity(AddFriendsAct::class.java, intent(AddFriendsAct::class.java, "2", "alice")).setup().get()
        TestServer.await { true }
        add.findViewById<View>(R.id.btn_register).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "好友请求已发送，请等待对方验证" }

        TestServer.login("13800000002", "Alice2024")
        val requests = Robolectric.buildActivity(FriendsRequestAct::class.java).setup().get()
        val list = requests.findViewById<RecyclerView>(R.id.rl_view)
        TestServer.await { list.adapter!!.itemCount > 0 }
        // Clicks tv_views_num on the first request row to agree to it.
        list.row(0).findViewById<View>(R.id.tv_views_num).performClick()
        // Each check fetches alice's friend list anew, so the wait ends once the server lists
        // admin.
        val friends = { TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=friend&mod=space&do=friend&opt=friendall", it) }.response }
        TestServer.await { friends().contains("\"username\":\"admin\"") }
    }

    @Test
    fun systemNoticesListOnesOwn() {
        TestServer.login("13800000002", "Alice2024")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_dashboard
        TestServer.await { main.findViewById<View>(R.id.rl_system) != null }
        main.findViewById<View>(R.id.rl_system).performClick()
        val notices = com.welnotro.app.next<com.welnotro.app.ui.chat.SystemNotifyAct>(main)
        TestServer.await { notices.adapter.data.isNotEmpty() }
        // Exactly these two notices, in this order, belong to alice.
        assertEquals(listOf("您的邮箱已验证成功。", "欢迎加入论坛，发帖前请先阅读版规。"), notices.adapter.data.map { it.note })
    }
}
