package com.welnotro.app.test

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.R
import com.welnotro.app.adapter.DynamicFragmentAdapter
import com.welnotro.app.vo.ColumnVo
import com.welnotro.app.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    @Test
    fun forumShowsATabPerThreadTypeAndItsThreads() {
        TestServer.server
        val intent = Intent(ApplicationProvider.getApplicationContext(), TestActivity::class.java).putExtra("0", "2").putExtra("1", "留学申请")
        val act = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        val pager = act.findViewById<ViewPager>(R.id.viewpager)
        TestServer.await { pager.adapter != null }
        // all threads, then one tab per thread type of the forum
        assertEquals(3, pager.adapter!!.count)
        TestServer.await { act.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
    }

    @Test
    fun aTypeTabListsOnlyThatTypesThreads() {
        TestServer.server
        val intent = Intent(ApplicationProvider.getApplicationContext(), TestActivity::class.java).putExtra("0", "2").putExtra("1", "留学申请")
        val act = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        val pager = act.findViewById<ViewPager>(R.id.viewpager)
        TestServer.await { pager.adapter != null }
        pager.currentItem = 2
        val tab = (pager.adapter as DynamicFragmentAdapter).getCurrentItem(2)
        TestServer.await { tab.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
        @Suppress("UNCHECKED_CAST")
        val threads = (tab.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter as BaseQuickAdapter<ColumnVo.VariablesBean.ForumThreadlistBean, *>).data
        // type 2 (提问求助) of forum 2 has thread 103 only
        assertEquals(listOf("103"), threads.map { it.tid })
    }
}
