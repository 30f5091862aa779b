/*
 * Drives ChatActivity between bob and admin against the local forum server: sending text, paging
 * back through older private messages, and sending a picture with a message. chat opens the screen
 * with the other user's uid and name as extras 0 and 1, each test logs in first, and messages are
 * read from the chat fragment's conversation or fetched from the server through OkManager.
 */
package com.welnotro.app.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welnotro.app.row
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.OtherUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** bob (who logs in by e-mail) talks with admin; no other test writes to either. */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    private val api = "https://forum.example/api/mobile/index.php?mobile=no&version=1"

    private fun chat(uid: String, name: String): ChatActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ChatActivity::class.java).putExtra("0", uid).putExtra("1", name)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    @Test
    fun sentTextIsStoredOnTheServerAndShowsInTheChat() {
        TestServer.login("bob@example.com", "Bob20240")
        val act = chat("1", "admin")
        // The condition already holds, so this only idles the main looper once.
        TestServer.await { true }
        // The text ends in an emoji written as a surrogate pair; the server check below looks only
        // for the text before it.
        act.findViewById<EditText>(R.id.et_sendmessage).setText("请问版规在哪里？\uD83D\uDE00")
        act.findViewById<View>(R.id.btn_send).performClick()
        TestServer.await { act.chatFragment!!.conversation.allMessages.any { it.message == "请问版规在哪里？\uD83D\uDE00" } }
        val stored = TestServer.call { OkManager.getInstance().httpGet("$api&module=mypm&mod=space&do=pm&subop=view&touid=1", it) }.response
        assertTrue(stored.contains("请问版规在哪里？"))
    }

    @Test
    fun theOtherUsersMessagesShowAndOlderOnesComeWhenPagingBack() {
        TestServer.login("13800000001", "Admin2024")
        // Admin sends 25 numbered messages to uid 3, bob, each with the current form hash, so the
        // chat has older pages to load.
        for (i in 1..25) {
            TestServer.call { OkManager.getInstance().httpPost4("$api&module=mypm&mod=spacecp&ac=pm&op=send&touid=3", mapOf("message" to "第${i}条", "formhash" to OtherUtils.getFormHash()), it) }
        }
        TestServer.login("bob@example.com", "Bob20240")
        val act = chat("1", "admin")
        TestServer.await { act.chatFragment!!.conversation.allMessages.any { it.message == "第25条" } }
        val messages = act.chatFragment!!.conversation.allMessages
        assertEquals("admin", messages.last().msgfrom)
        val before = messages.size
        // the screen attaches its pull handler 300 ms after it opens; then pull down on the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val swipe = act.findViewById<View>(R.id.chat_refresh_layout).let { (it as android.view.ViewGroup).getChildAt(0) as SwipeRefreshLayout }
        // The refresh listener is read from the private mListener field by reflection and called
        // directly, in place of a pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // The first pull must add exactly ten messages.
        TestServer.await { act.chatFragment!!.conversation.allMessages.size == before + 10 }
        // Assumes every loaded message is numbered: with 10 shown at first and 20 after the pull,
        // the oldest is 26 - 10 - 10, which is 第6条.
        assertEquals("第${26 - before - 10}条", act.chatFragment!!.conversation.allMessages[0].message)
        // each further pull brings the page before, until the first page has come
        for (pull in 1..5) {
            val size = act.chatFragment!!.conversation.allMessages.size
            listener.onRefresh()
            // A pull that adds nothing within the wait's 10 seconds makes it fail, and that ends
            // the loop; at most five more pulls are made.
            if (runCatching { TestServer.await { act.chatFragment!!.conversation.allMessages.size > size } }.isFailure) break
        }
        val numbered = act.chatFragment!!.conversation.allMessages.map { it.message }.filter { it.matches(Regex("第\\d+条")) }
        // All 25 numbered messages must be present once each, oldest first, with none skipped or
        // repeated across pages.
        assertEquals((1..25).map { "第${it}条" }, numbered)
    }

    @Test
    fun aPictureGoesWithTheNextMessage() {
        TestServer.login("bob@example.com", "Bob20240")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val act = chat("1", "admin")
        TestServer.await { true }
        val menu = act.findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu
        // The extend menu's second child starts an activity for a result, and that request is
        // answered below with the picture file's URI.
        menu.getChildAt(1).performClick()
        val gallery = shadowOf(act).nextStartedActivityForResult
        val picture = File(act.filesDir, "screenshot.jpg")
        // An 8 by 8 JPEG is written with ImageIO on the JVM.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture)
        shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        TestServer.await { menu.childCount == 4 }
        // a file picked from the menu is added beside it
        menu.getChildAt(2).performClick()
        val notes = File(act.filesDir, "notes.txt").apply { writeText("申请材料清单") }
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        // The picked file adds one more child to the menu, making five.
        assertEquals(5, menu.childCount)
        act.findViewById<EditText>(R.id.et_sendmessage).setText("截图在这里")
        act.findViewById<View>(R.id.btn_send).performClick()
        TestServer.await { act.chatFragment!!.conversation.allMessages.any { it.message == "截图在这里" } }
        // the picture shows in the message's bubble on both sides; one's own bubble sits at the end
        for ((uid, account) in listOf("1" to ("bob@example.com" to "Bob20240"), "3" to ("13800000001" to "Admin2024"))) {
            TestServer.login(account.first, account.second)
            val again = chat(uid, "")
            // The stored message is the text, a br tag and an img tag whose source lies under
            // data/attachment/forum/.
            TestServer.await { again.chatFragment!!.conversation.allMessages.any { it.message.startsWith("截图在这里<br /><img src=\"data/attachment/forum/") } }
            val position = again.chatFragment!!.conversation.allMessages.indexOfFirst { it.message.startsWith("截图在这里") }
            // row lays out the whole message list, so the message's row exists at its index.
            val row = again.chatFragment!!.messageList.row(position) as ViewGroup
            val bubble = row.getChildAt(1) as ViewGroup
            // the stand-in's picture, fetched through the server setting, is drawn
            TestServer.await { ((bubble.getChildAt(1) as ImageView).drawable?.intrinsicWidth ?: 0) > 0 }
            assertTrue(bubble.width < row.width - row.paddingLeft - row.paddingRight)
            // The bubble reaches the right padding only in bob's view, where uid 1 is the other
            // side and the message is bob's own.
            assertEquals(uid == "1", bubble.right == row.width - row.paddingRight)
        }
    }
}
