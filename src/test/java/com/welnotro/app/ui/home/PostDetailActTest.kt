package com.welnotro.app.ui.home

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotro.app.R
import com.welnotro.app.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.vo.PostDetail

@RunWith(RobolectricTestRunner::class)
class PostDetailActTest {

    @Test
    fun threadShowsItsSubjectAndReplies() {
        val act = TestServer.openThread("102")
        assertEquals("我的申请时间线", act.findViewById<TextView>(R.id.tv_content_title).text.toString())
        assertEquals(listOf("感谢分享！", "加精了。"), act.adapter.data.take(2).map { it.message })
    }

    @Test
    fun pageTwoOpensPostMoreDetailActWithTheNextReplies() {
        val act = TestServer.openThread("106")
        assertEquals(9, act.adapter.data.size) // the first post is the body
        act.findViewById<View>(R.id.tv_next).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(PostMoreDetailAct::class.java.name, next.component!!.className)
        val more = Robolectric.buildActivity(PostMoreDetailAct::class.java, next).setup().get()
        TestServer.await { more.adapter.data.isNotEmpty() }
        assertEquals(listOf("第11天打卡。", "第12天打卡。", "第13天打卡。"), more.adapter.data.map { it.message })
    }

    @Test
    fun aVoteChangesThePollsCounts() {
        TestServer.login("13800000002", "Alice2024")
        val act = TestServer.openThread("105")
        val options = act.findViewById<LinearLayout>(R.id.ll_toupiao_container)
        assertEquals(3, options.childCount)
        options.getChildAt(1).findViewById<CheckBox>(R.id.cb_box).isChecked = true
        act.findViewById<View>(R.id.tv_toupiao_submit).performClick()
        TestServer.await { act.findViewById<TextView>(R.id.tv_toupiao_header).text.contains("共有1人参与投票") }
        assertEquals("您已经投过票，谢谢您的参与", act.findViewById<TextView>(R.id.tv_toupiao_tips).text.toString())
        val reply = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=viewthread&tid=105", it) }
        val poll = GsonUtil.getObject(reply.response, PostDetail::class.java).variables.special_poll
        assertEquals("1", poll.polloptions.x_2.votes)
        assertEquals("100.00", poll.polloptions.x_2.percent)
    }
}
