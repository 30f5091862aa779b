/*
 * Tests the Me tab and the screens it leads to: profile counts, profile edits, favourite threads
 * and forums, view history, and the user's own threads and replies with their search screens. Each
 * test reaches the server, builds screens with Robolectric and waits for loads with
 * TestServer.await. It then checks both the UI and the server's profile or favourite responses,
 * fetched through OkManager on the forum base query. Some waits read values the app caches through
 * getSpValue and getSpListValue. pickOtherForum switches a search screen's range to another forum
 * through its popup.
 */
package com.welnotro.app.ui.me

import com.welnotro.app.row
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.getSpListValue
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.network.OkManager
import com.welnotro.app.adapter.PostLeftAdapterSearch
import org.robolectric.RuntimeEnvironment
import com.welnotro.app.vo.ViewHisVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import android.widget.LinearLayout
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {
    /**
     * Base of the forum API query; each call appends &module= and any id.
     */
    private val forum = "https://forum.example/api/mobile/index.php?mobile=no&version=1"


    @Test
    fun meTabShowsTheUsersNameAndCounts() {
        TestServer.login("13800000002", "Alice2024")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the counts the main screen stores once the profile has loaded
        TestServer.await { getSpValue("chase_user_theme", -1) != -1 }
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_notifications
        // Counts render as the number, a newline, then a label. The view may be null until the
        // tab's content exists, hence the safe call.
        TestServer.await { main.findViewById<TextView>(R.id.main_threadNum)?.text == "2\n主题" }
        assertEquals("alice", main.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("1\n回复", main.findViewById<TextView>(R.id.main_postNum).text.toString())
    }

    @Test
    fun editedProfileFieldIsSavedOnTheServer() {
        TestServer.login("13800000002", "Alice2024")
        val profile = Robolectric.buildActivity(PersonInfoAct::class.java).setup().get()
        // a birthday never set shows empty
        TestServer.await { profile.findViewById<TextView>(R.id.tv_birth).text.toString() == "--" }
        profile.findViewById<View>(R.id.rl_qq).performClick()
        // InputAct is built from the started intent. tv_right confirms it, and the value is on the
        // profile screen right after the click, with no wait.
        val input = Robolectric.buildActivity(InputAct::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        input.findViewById<EditText>(R.id.et_content).setText("10086")
        input.findViewById<TextView>(R.id.tv_right).performClick()
        assertEquals("10086", profile.findViewById<TextView>(R.id.tv_qq).text.toString())
        // a picker offers its options: the blood type
        profile.findViewById<View>(R.id.rl_blood).performClick()
        val options = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_container)
        (0 until options.childCount).map { options.getChildAt(it) }.first { (it as? TextView)?.text == "AB" }.performClick()
        assertEquals("AB", profile.findViewById<TextView>(R.id.tv_blood).text.toString())
        profile.findViewById<TextView>(R.id.tv_right).performClick()
        // Each poll fetches the profile again. All four fields must match: the unset birth year is
        // saved empty and the unset gender as "0".
        TestServer.await {
            val saved = TestServer.call { OkManager.getInstance().httpGet("$forum&module=profile", it) }.response
            // a gender never set shows 保密 and is saved as a code
            saved.contains("\"qq\":\"10086\"") && saved.contains("\"bloodtype\":\"AB\"") && saved.contains("\"birthyear\":\"\"") && saved.contains("\"gender\":\"0\"")
        }
    }

    @Test
    fun favouritedThreadIsListedAndDeletingItRemovesIt() {
        TestServer.login("13800000002", "Alice2024")
        val thread = TestServer.openThread("104")
        thread.findViewById<View>(R.id.right_image).performClick()
        // right_image favourites the thread. The server's favourite check for id 104 is polled
        // until its response contains fav.
        TestServer.await { TestServer.call { OkManager.getInstance().httpGet("$forum&module=myfavthread&id=104", it) }.response.contains("\"fav\"") }
        val collect = Robolectric.buildActivity(MyCollectAct::class.java).setup().get()
        val list = collect.findViewById<RecyclerView>(R.id.rl_view)
        TestServer.await { list.adapter!!.itemCount == 1 }
        // Deleting from row 0 must empty both the list and the server's favourite-thread listing.
        list.row(0).findViewById<View>(R.id.tv_delete).performClick()
        TestServer.await { list.adapter!!.itemCount == 0 }
        assertFalse(TestServer.call { OkManager.getInstance().httpGet("$forum&module=myfavthread", it) }.response.contains("\"tid\":\"104\""))
    }

    @Test
    fun aStarredForumIsListedAmongTheForumFavourites() {
        TestServer.login("13800000002", "Alice2024")
        // Stars forum 6 directly on the server with an empty form body, so only the listing is
        // under test.
        TestServer.call { OkManager.getInstance().httpPost4("$forum&module=favforum&id=6", mutableMapOf<String, String>(), it) }
        val collect = Robolectric.buildActivity(MyCollectAct::class.java).setup().get()
        collect.findViewById<View>(R.id.tv_replay).performClick()
        // tv_replay switches to the tab held in themeReplay. Its view is awaited before the list
        // inside it is read.
        TestServer.await { collect.themeReplay!!.view != null }
        val list = collect.themeReplay!!.requireView().findViewById<RecyclerView>(R.id.rl_view)
        // The adapter may not be set yet; the elvis counts that case as zero.
        TestServer.await { list.adapter?.itemCount ?: 0 > 0 }
        // The row is found by fid in the adapter's data, and its title must be the forum's name.
        val starred = (list.adapter as com.welnotro.app.adapter.MyCollectThemeAdapter).data.indexOfFirst { it.fid == "6" }
        assertEquals("文书讨论", list.row(starred).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun threadOneHasReadIsInTheViewHistory() {
        // No login here; the history is read for the session the test starts with.
        TestServer.server
        TestServer.openThread("103")
        // Advances the main looper six seconds, so work the thread screen posts with a delay up to
        // that long runs before the history opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val history = Robolectric.buildActivity(MyPostHisAct::class.java).setup().get()
        val items = (history.findViewById<RecyclerView>(R.id.rl_view).adapter as com.welnotro.app.adapter.ViewHisAdapter).data
        // The history adapter's items are cast to ViewHisVo to read their tid.
        assertTrue(items.any { (it as ViewHisVo).tid == "103" })
    }

    @Test
    fun myThreadsListsOnesThreadsCountsTheRepliesAndSearchesThem() {
        TestServer.login("13800000002", "Alice2024")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_notifications
        TestServer.await { main.findViewById<View>(R.id.rl_my_post) != null }
        main.findViewById<View>(R.id.rl_my_post).performClick()
        val posts = Robolectric.buildActivity(MyPostListAct::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The tab labels carry counts, and the reply count loading is what this waits on.
        TestServer.await { posts.findViewById<TextView>(R.id.tv_replay).text == "我的回复 1" }
        assertEquals("我的主题 2", posts.findViewById<TextView>(R.id.tv_theme).text.toString())
        val list = posts.findViewById<RecyclerView>(R.id.rl_view)
        TestServer.await { list.adapter!!.itemCount == 2 }
        // times read as dates
        assertTrue(list.row(0).findViewById<TextView>(R.id.tv_time2).text.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        // the search over the threads just listed
        posts.findViewById<View>(R.id.tv_quer).performClick()
        val search = Robolectric.buildActivity(SearchMyThreadAct::class.java, shadowOf(posts).nextStartedActivity).setup().get()
        search.findViewById<EditText>(R.id.et_content).setText("时间线")
        // Clicking iv_cancel runs the search over the typed text on this screen.
        search.findViewById<View>(R.id.iv_cancel).performClick()
        assertEquals(listOf("我的申请时间线"), search.adapter!!.data.map { it.subject })
        search.findViewById<RecyclerView>(R.id.rc_friends).row(0).performClick()
        // Tapping a result starts an intent whose extra "0" holds the thread's tid.
        assertEquals("102", shadowOf(search).nextStartedActivity.getSerializableExtra("0"))
        // another forum picked in the range popup: the thread is not in it
        pickOtherForum(search, search.adapter!!.data[0].fid)
        search.findViewById<View>(R.id.iv_cancel).performClick()
        // With the other forum as range, the same text finds nothing.
        assertEquals(0, search.adapter!!.data.size)
        // and over the replies, by the subject of the thread replied to
        posts.findViewById<View>(R.id.tv_replay).performClick()
        // The reply search reads the replies cached under SearchMyPost, so the test waits for the
        // replies tab to store them before opening it.
        TestServer.await { getSpListValue("SearchMyPost", com.welnotro.app.vo.MyReplayItem::class.java).isNotEmpty() }
        posts.findViewById<View>(R.id.tv_quer).performClick()
        val replies = Robolectric.buildActivity(SearchMyPostAct::class.java, shadowOf(posts).nextStartedActivity).setup().get()
        replies.findViewById<EditText>(R.id.et_content).setText("推荐信")
        replies.findViewById<View>(R.id.iv_cancel).performClick()
        // The reply search matches on the subject of the thread replied to, and tapping the hit
        // opens that thread's tid.
        assertEquals(listOf("推荐信找谁写比较好？"), replies.adapter!!.data.map { it.subject })
        replies.findViewById<RecyclerView>(R.id.rc_friends).row(0).performClick()
        assertEquals("103", shadowOf(replies).nextStartedActivity.getSerializableExtra("0"))
        pickOtherForum(replies, replies.adapter!!.data[0].fid)
        replies.findViewById<View>(R.id.iv_cancel).performClick()
        assertEquals(0, replies.adapter!!.data.size)
    }

    /** Picks, in a search screen's forum popup, a forum other than the one given. */
    private fun pickOtherForum(search: android.app.Activity, fid: String) {
        // Opens the range popup, whose list is reached through the application shadow's latest
        // popup window.
        search.findViewById<View>(R.id.tv_search_range_only_post).performClick()
        val rows = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_student)
        // Picks the first row whose fid is set, is not "all" and differs from the given fid.
        // Entries may be null, hence the safe call.
        rows.row((rows.adapter as PostLeftAdapterSearch).data.indexOfFirst { it?.fid != null && it.fid != "all" && it.fid != fid }).performClick()
    }
}
