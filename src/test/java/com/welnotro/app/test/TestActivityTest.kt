/*
 * Opens TestActivity for forum 2 against the local forum server and checks its pager of thread
 * lists: the tab count, row dates, a type tab, the sticky area, the digest filter and switching
 * forum from the title. open waits until the pager has an adapter, and threads selects a tab and
 * waits until its list passes a check.
 */
package com.welnotro.app.test

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.R
import com.welnotro.app.adapter.DynamicFragmentAdapter
import com.welnotro.app.vo.ColumnVo
import com.welnotro.app.TestServer
import com.welnotro.app.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    /**
     * Extras 0 and 1 carry the forum id and name; the controller is returned so a test can pause
     * and resume the screen.
     */
    private fun open(fid: String, name: String): ActivityController<TestActivity> {
        TestServer.server
        val intent = Intent(ApplicationProvider.getApplicationContext(), TestActivity::class.java).putExtra("0", fid).putExtra("1", name)
        val controller = Robolectric.buildActivity(TestActivity::class.java, intent).setup()
        TestServer.await { controller.get().findViewById<ViewPager>(R.id.viewpager).adapter != null }
        return controller
    }

    /** The threads of the pager's tab, once loaded. */
    @Suppress("UNCHECKED_CAST")
    private fun threads(act: TestActivity, tab: Int, loaded: (List<ColumnVo.VariablesBean.ForumThreadlistBean>) -> Boolean = { it.isNotEmpty() }): List<ColumnVo.VariablesBean.ForumThreadlistBean> {
        val pager = act.findViewById<ViewPager>(R.id.viewpager)
        // A lambda, so each poll selects the tab again and rereads the current fragment's adapter;
        // before the fragment has a view or adapter it yields an empty list.
        val rows = {
            pager.currentItem = tab
            val fragment = (pager.adapter as DynamicFragmentAdapter).getCurrentItem(tab)
            (fragment.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter as BaseQuickAdapter<ColumnVo.VariablesBean.ForumThreadlistBean, *>?)?.data ?: emptyList()
        }
        // The check defaults to a non-empty list; the digest test passes its own to wait for
        // exactly one thread.
        TestServer.await { loaded(rows()) }
        return rows()
    }

    @Test
    fun forumShowsATabPerThreadTypeAndItsThreads() {
        val act = open("2", "留学申请").get()
        // all threads, then one tab per thread type of the forum
        assertEquals(3, act.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        threads(act, 0)
        // row lays the list out tall enough for every row, so position 0 has a view holder without
        // a real screen layout.
        val row = act.findViewById<ViewPager>(R.id.viewpager).findViewById<RecyclerView>(R.id.mRecyclerView).row(0)
        // row times read as dates
        assertTrue(row.findViewById<TextView>(R.id.tv_time).text.matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
    }

    @Test
    fun aTypeTabListsOnlyThatTypesThreads() {
        // type 2 (提问求助) of forum 2 has thread 103 only
        assertEquals(listOf("103"), threads(open("2", "留学申请").get(), 2).map { it.tid })
    }

    @Test
    fun theForumStickyTabShowsItsStickyThreadAboveTheListWhichLeavesItOut() {
        val controller = open("2", "留学申请")
        val act = controller.get()
        act.findViewById<View>(R.id.ll_top_1).performClick()
        val sticky = act.findViewById<LinearLayout>(R.id.ll_top_container)
        assertEquals("版规：发帖前请先阅读", ((sticky.getChildAt(0) as RelativeLayout).getChildAt(0) as TextView).text.toString())
        // The thread shown above the list must not appear in the list a second time.
        assertTrue(threads(act, 0).none { it.tid == "101" })
        // back from a thread: the sticky rows are built again
        controller.pause().resume()
        // The container found before the pause is read again, so the rows must be rebuilt inside
        // that same view.
        assertEquals("版规：发帖前请先阅读", ((sticky.getChildAt(0) as RelativeLayout).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun theDigestFilterLeavesTheDigestThreads() {
        val act = open("2", "留学申请").get()
        assertTrue(threads(act, 0).size > 1)
        act.findViewById<View>(R.id.iv_select).performClick()
        // One second of looper time lets the filter popup open before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<LinearLayout>(R.id.ll_pop_container)
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == "只看精华" }.performClick()
        // Waits for exactly one row, because the list still holds the unfiltered threads at first.
        assertEquals(listOf("102"), threads(act, 0) { it.size == 1 }.map { it.tid })
        // the digest mark shows on its row
        val row = act.findViewById<ViewPager>(R.id.viewpager).findViewById<RecyclerView>(R.id.mRecyclerView).row(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_top).visibility)
    }

    @Test
    fun pickingAnotherForumShowsItsThreads() {
        val act = open("2", "留学申请").get()
        act.findViewById<View>(R.id.tv_title).performClick()
        val forums = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_student)
        @Suppress("UNCHECKED_CAST")
        val rows = (forums.adapter as BaseQuickAdapter<com.welnotro.app.vo.HomeVo.ForumlistBean, *>).data
        // The forum list is laid out in full, so the row of forum 5 exists wherever it sits, and
        // that row is tapped.
        forums.row(rows.indexOfFirst { it.fid == "5" }).performClick()
        assertEquals("考试交流", act.findViewById<TextView>(R.id.tv_title).text.toString())
        // Passes only once every loaded thread belongs to forum 5, so rows left over from forum 2
        // keep it waiting.
        threads(act, 0) { l -> l.isNotEmpty() && l.all { it.fid == "5" } }
    }
}
