/*
 * A Robolectric shadow and tests for the thread detail screen: subject, body and replies,
 * reporting a floor, shielding and freeing an author, paging, and voting in a poll. DrawnWebView
 * stands in for WebView only in the test that asks for it through @Config; the others use
 * Robolectric's default shadow. Bodies and floors are checked through the HTML handed to each
 * WebView, and server state through TestServer.call. Shielding is checked both on the server and
 * in the list the app keeps in shared preferences.
 */
package com.welnotro.app.ui.home

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.row
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowToast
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
import com.welnotro.app.vo.ShiedModel
import com.qtstorm.app.utils.getSpListValue

/** Robolectric has no web engine: here a WebView keeps the frame it is laid out in, and a page it was given has a height, as a drawn one has. */
@Implements(WebView::class)
class DrawnWebView : ShadowWebView() {
    /**
     * The real WebView behind the shadow, whose frame fields are written directly.
     */
    @RealObject
    private lateinit var web: WebView

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        // Writes View's private frame fields by reflection so the bounds stick; after layout(0, 0,
        // 1080, 1920), mRight is 1080 and mBottom is 1920.
        for ((field, value) in listOf("mLeft" to left, "mTop" to top, "mRight" to right, "mBottom" to bottom)) ReflectionHelpers.setField(View::class.java, web, field, value)
        return true
    }

    @Implementation
    protected fun getContentHeight(): Int = if (lastLoadDataWithBaseURL != null) 200 else 0
}

@RunWith(RobolectricTestRunner::class)
class PostDetailActTest {

    @Test
    fun threadShowsItsSubjectAndReplies() {
        val act = TestServer.openThread("102")
        assertEquals("我的申请时间线", act.findViewById<TextView>(R.id.tv_content_title).text.toString())
        // The first two entries of the adapter's data are the first two replies.
        assertEquals(listOf("感谢分享！", "加精了。"), act.adapter.data.take(2).map { it.message })
        val body = shadowOf(act.findViewById<WebView>(R.id.wb_content))
        TestServer.await { body.lastLoadDataWithBaseURL != null }
        assertTrue(body.lastLoadDataWithBaseURL.data.contains("九月开始准备，十二月提交。"))
        // Each floor shows its message in its own WebView, found inside the row.
        val floor = act.findViewById<RecyclerView>(R.id.rl_view).row(0).findViewById<WebView>(R.id.tv_title)
        assertTrue(shadowOf(floor).lastLoadDataWithBaseURL.data.contains("感谢分享！"))
        // the reply field starts empty; the page indicator stands beside it
        assertEquals("", act.findViewById<EditText>(R.id.et_sendmessage).text.toString())
        // A thread with a single page shows 1/1.
        assertEquals("1/1", act.findViewById<TextView>(R.id.tv_number).text.toString())
    }

    @Test
    fun aReportFromAFloorsMenuReachesTheServerWithItsReason() {
        TestServer.login("13800000002", "Alice2024")
        val act = TestServer.openThread("102")
        // iv_more on the first floor opens that floor's menu, and tv_jb in it opens the report
        // dialog.
        act.findViewById<RecyclerView>(R.id.rl_view).row(0).findViewById<View>(R.id.iv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_jb).performClick()
        val report = ShadowDialog.getLatestDialog()
        // A reason is chosen with the ad option before text is typed.
        report.findViewById<View>(R.id.ad).performClick()
        report.findViewById<EditText>(R.id.tv_reason).setText("推广链接")
        report.findViewById<View>(R.id.tv_sure).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "举报成功，感谢您的参与" }
    }

    /** Waits until bob (uid 3) is shielded, or freed, on the server and in the list the app keeps. */
    private fun awaitBob(shielded: Boolean) = TestServer.await {
        // A plain text match on the server's list of blocked users.
        val server = TestServer.call { OkManager.getInstance().httpGet("https://id.example/api/v1/auth/block_user", it) }.response.contains("\"blocked_uid\":\"3\"")
        // The await retries until the server and the saved list both agree with the expected
        // state.
        server == shielded && getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java).any { it.blocked_uid == "3" } == shielded
    }

    private fun shieldFromMenu(menu: View, label: String) {
        menu.performClick()
        val shield = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_shield)
        // The label shows whether the menu offers shielding or freeing, so it is checked before
        // the click.
        assertEquals(label, shield.text.toString())
        shield.performClick()
    }

    @Test
    @Config(shadows = [DrawnWebView::class])
    fun anAuthorIsShieldedFromAFloorAndFromTheThreadMenuAndFreedAgain() {
        TestServer.login("13800000002", "Alice2024")
        val act = TestServer.openThread("103") // bob's thread
        TestServer.await { shadowOf(act.findViewById<WebView>(R.id.wb_content)).lastLoadDataWithBaseURL != null }
        // the screen laid out at a phone's size, as a frame lays it out
        act.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
        shieldFromMenu(act.findViewById(R.id.iv_more), "屏蔽此用户")
        awaitBob(true)
        shieldFromMenu(act.findViewById(R.id.iv_more), "解除屏蔽")
        awaitBob(false)
        val other = TestServer.openThread("102")
        // The floor is found by author rather than by position.
        val bobFloor = other.adapter.data.indexOfFirst { it.author == "bob" }
        // A lambda, so the row is looked up again after each reload.
        val row = { other.findViewById<RecyclerView>(R.id.rl_view).row(bobFloor) }
        shieldFromMenu(row().findViewById(R.id.iv_more), "屏蔽此用户")
        awaitBob(true)
        shieldFromMenu(row().findViewById(R.id.iv_more), "解除屏蔽")
        awaitBob(false)
        // the thread's reload after each change lands before the test ends
        TestServer.await { OkManager.getInstance().client.dispatcher.runningCallsCount() == 0 }
    }

    @Test
    fun pageTwoOpensPostMoreDetailActWithTheNextReplies() {
        val act = TestServer.openThread("106")
        assertEquals(9, act.adapter.data.size) // the first post is the body
        // tv_next starts PostMoreDetailAct for the next page.
        act.findViewById<View>(R.id.tv_next).performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(PostMoreDetailAct::class.java.name, next.component!!.className)
        val more = Robolectric.buildActivity(PostMoreDetailAct::class.java, next).setup().get()
        TestServer.await { more.adapter.data.isNotEmpty() }
        // The second page continues the replies in order.
        assertEquals(listOf("第11天打卡。", "第12天打卡。", "第13天打卡。"), more.adapter.data.map { it.message })
    }

    @Test
    fun aVoteChangesThePollsCounts() {
        TestServer.login("13800000002", "Alice2024")
        val act = TestServer.openThread("105")
        val options = act.findViewById<LinearLayout>(R.id.ll_toupiao_container)
        assertEquals(3, options.childCount)
        // The second option's box is checked before submitting; the server reports this option as
        // x_2.
        options.getChildAt(1).findViewById<CheckBox>(R.id.cb_box).isChecked = true
        act.findViewById<View>(R.id.tv_toupiao_submit).performClick()
        // The header is updated only after the vote goes through, so the wait lasts until it names
        // one voter.
        TestServer.await { act.findViewById<TextView>(R.id.tv_toupiao_header).text.contains("共有1人参与投票") }
        assertEquals("您已经投过票，谢谢您的参与", act.findViewById<TextView>(R.id.tv_toupiao_tips).text.toString())
        val reply = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=viewthread&tid=105", it) }
        val poll = GsonUtil.getObject(reply.response, PostDetail::class.java).variables.special_poll
        assertEquals("1", poll.polloptions.x_2.votes)
        // One vote out of one gives 100.00 percent.
        assertEquals("100.00", poll.polloptions.x_2.percent)
    }
}
