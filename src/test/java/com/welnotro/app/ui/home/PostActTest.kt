/*
 * Robolectric tests of writing threads and polls as an admin account: publishing, drafts, editing
 * a thread and a poll, attaching a file, the draft toolbox's time and publishing a poll.
 * writeThread logs in, opens PostAct with a forum column and fid and fills the subject and
 * message; tests then press tv_post and wait for the activity that publishing starts. Several
 * tests create a thread directly through the API, take its tid from the reply and open it with
 * TestServer.openThread. What reached the server is always checked against the raw viewthread or
 * forum list responses, fetched through TestServer.call.
 */
package com.welnotro.app.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.welnotro.app.next
import com.welnotro.app.ui.me.MyPostHisAct
import com.welnotro.app.utils.Utils
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import java.io.File
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.welnotro.app.R
import com.welnotro.app.TestServer
import android.widget.CheckBox
import android.widget.LinearLayout
import com.welnotro.app.row
import com.welnotro.app.vo.HomeVo
import org.robolectric.RuntimeEnvironment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.me.MyLocalDataAct
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.LocalDataVo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Threads are written as admin. */
@RunWith(RobolectricTestRunner::class)
class PostActTest {
    /** A new thread written as admin in PostAct, opened as the forum's thread list opens it (column name and forum id). */
    private fun writeThread(column: String, fid: String, subject: String, message: String): PostAct {
        TestServer.login("13800000001", "Admin2024")
        // PostAct takes the column name under key "0" and the forum id under key "1".
        val intent = Intent(ApplicationProvider.getApplicationContext(), PostAct::class.java).putExtra("0", column).putExtra("1", fid)
        val post = Robolectric.buildActivity(PostAct::class.java, intent).setup().get()
        TestServer.await { true }
        post.findViewById<EditText>(R.id.et_subject).setText(subject)
        post.findViewById<EditText>(R.id.et_content).setText(message)
        return post
    }

    @Test
    fun aNewThreadIsOnTheServerAndOpensInPostDetailAct() {
        val post = writeThread("留学申请", "2", "新生报到帖", "欢迎新同学在这里报到。")
        // tv_post publishes; the detail screen it starts is what the test waits for.
        post.findViewById<View>(R.id.tv_post).performClick()
        TestServer.await { shadowOf(post).peekNextStartedActivity() != null }
        val opened = shadowOf(post).nextStartedActivity
        assertEquals(PostDetailAct::class.java.name, opened.component!!.className)
        val thread = Robolectric.buildActivity(PostDetailAct::class.java, opened).setup().get()
        // The title is filled after the thread loads, so the test waits for it before comparing.
        TestServer.await { thread.findViewById<TextView>(R.id.tv_content_title).text.isNotEmpty() }
        assertEquals("新生报到帖", thread.findViewById<TextView>(R.id.tv_content_title).text.toString())
    }

    @Test
    fun aSavedDraftIsListedInMyLocalDataActOpensAgainAndCanBeDeleted() {
        // leaving a new thread offers to save it as a draft on the server
        val post = writeThread("考试交流", "5", "备考计划（草稿）", "待补充")
        // Going back from an unfinished thread opens a popup offering to save it.
        post.findViewById<View>(R.id.iv_back).performClick()
        // Popups are not dialogs, so this one is found through the application's latest popup
        // window.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_save).performClick()
        // Saving finishes PostAct; waiting for that keeps the draft list from loading before the
        // save is done.
        TestServer.await { post.isFinishing }
        val screen = Robolectric.buildActivity(MyLocalDataAct::class.java).setup()
        val drafts = screen.get()
        val list = drafts.findViewById<RecyclerView>(R.id.rl_view)
        @Suppress("UNCHECKED_CAST")
        val data = { (list.adapter as BaseQuickAdapter<LocalDataVo, *>).data }
        TestServer.await { data().any { it.subject == "备考计划（草稿）" } }
        // a draft opens in PostAct again
        list.row(data().indexOfFirst { it.subject == "备考计划（草稿）" }).performClick()
        // The draft opens PostAct with its subject already filled in.
        val reopened = Robolectric.buildActivity(PostAct::class.java, shadowOf(drafts).nextStartedActivity).setup().get()
        assertEquals("备考计划（草稿）", reopened.findViewById<EditText>(R.id.et_subject).text.toString())
        drafts.findViewById<CheckBox>(R.id.tv_select_all).isChecked = true
        drafts.findViewById<View>(R.id.tv_do_delete).performClick()
        // The delete empties the list on the spot, with no wait.
        assertEquals(0, data().size)
        // the server still holds the draft, listed again on return; as an account without drafts no row stays
        screen.pause().resume()
        TestServer.await { data().isNotEmpty() }
        // Pause, change account, then resume, so the reload on resume runs as the account without
        // drafts.
        screen.pause()
        TestServer.login("13800000002", "Alice2024")
        screen.resume()
        // With no calls running, the reload has finished; otherwise the list could still be
        // holding the previous account's drafts.
        TestServer.await { OkManager.getInstance().client.dispatcher.runningCallsCount() == 0 }
        assertEquals(0, data().size)
    }

    @Test
    fun editingOnesThreadChangesItsText() {
        TestServer.login("13800000001", "Admin2024")
        // The thread is created by direct API call so that it exists before its screen opens.
        val created = TestServer.call {
            OkManager.getInstance().httpPost4("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=newthread&fid=2&topicsubmit=yes",
                mapOf("subject" to "选校问题汇总", "message" to "第一版", "typeid" to "1", "formhash" to OtherUtils.getFormHash()), it)
        }
        // The tid is taken from the reply's JSON text; a reply containing "tid":"123" gives 123,
        // and a missing tid fails on !!.
        val tid = Regex("\"tid\":\"(\\d+)\"").find(created.response)!!.groupValues[1]
        val thread = TestServer.openThread(tid)
        // iv_edit on one's own thread opens PostAct to edit it.
        thread.findViewById<View>(R.id.iv_edit).performClick()
        val opened = shadowOf(thread).nextStartedActivity
        assertEquals(PostAct::class.java.name, opened.component!!.className)
        val edit = Robolectric.buildActivity(PostAct::class.java, opened).setup().get()
        // Waits for the stored text to load into the field, so the load cannot overwrite the new
        // text typed next.
        TestServer.await { edit.findViewById<EditText>(R.id.et_content).text.toString() == "第一版" }
        edit.findViewById<EditText>(R.id.et_content).setText("第二版：补充了时间线")
        edit.findViewById<View>(R.id.tv_post).performClick()
        // PostAct finishes once the edit has been saved, so the server can be read after this.
        TestServer.await { edit.isFinishing }
        val stored = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=viewthread&tid=$tid", it) }
        assertEquals(true, stored.response.contains("第二版：补充了时间线"))
    }

    @Test
    fun editingOnesPollChangesItInPlace() {
        TestServer.login("13800000001", "Admin2024")
        val created = TestServer.call {
            OkManager.getInstance().httpPost4("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=newthread&fid=2&topicsubmit=yes",
                mapOf("subject" to "周末去哪自习", "message" to "选一个", "typeid" to "1", "special" to "1", "polloption[0]" to "图书馆",
                    "polloption[1]" to "咖啡馆", "formhash" to OtherUtils.getFormHash()), it)
        }
        val tid = Regex("\"tid\":\"(\\d+)\"").find(created.response)!!.groupValues[1]
        val opened = TestServer.openThread(tid)
        opened.findViewById<View>(R.id.iv_edit).performClick()
        // The edit button on a poll opens PostToupAct instead of PostAct.
        val edit = next<PostToupAct>(opened)
        TestServer.await { edit.findViewById<EditText>(R.id.et_content).text.toString() == "选一个" }
        edit.findViewById<EditText>(R.id.et_subject).setText("周末去哪里自习")
        edit.findViewById<EditText>(R.id.et_content).setText("选一个吧")
        // Child 1 of the option container is the second option, whose text is replaced.
        edit.findViewById<LinearLayout>(R.id.ll_container).getChildAt(1).findViewById<EditText>(R.id.et_content).setText("自习室")
        edit.findViewById<View>(R.id.tv_post).performClick()
        TestServer.await { shadowOf(edit).peekNextStartedActivity() != null }
        val stored = thread(tid)
        // The replaced option must be gone, not just the new one added.
        assertTrue(stored.contains("周末去哪里自习") && stored.contains("选一个吧") && stored.contains("\"polloption\":\"自习室\"") && !stored.contains("咖啡馆"))
        val list = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=forumdisplay&tpp=50&fid=2&page=1", it) }.response
        // Both the old and the new subject contain this text, so a count of one means the thread
        // was changed in place and not posted again.
        assertEquals(1, Regex("周末去哪").findAll(list).count())
    }

    /**
     * The raw viewthread response for a tid, searched as text by the assertions.
     */
    private fun thread(tid: String) =
        TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=viewthread&tid=$tid", it) }.response

    @Test
    fun aFilePickedFirstIsAttachedToTheNewThread() {
        val post = writeThread("留学申请", "2", "成绩单模板", "模板见附件")
        val menu = post.findViewById<EaseChatInputMenu>(R.id.input_menu)
        // The third item of the extend menu opens a picker through startActivityForResult.
        menu.extendMenu.getChildAt(2).performClick()
        val picker = shadowOf(post).nextStartedActivityForResult
        shadowOf(post).nextStartedActivity // the picker, taken off the started list
        // The file is written under the app's own files directory so that its URI can be read when
        // the result is handled.
        val file = File(post.filesDir, "transcript.pdf").apply { writeText("%PDF-1.4 transcript") }
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The test goes on only once the extend menu has four children after the pick.
        TestServer.await { menu.extendMenu.childCount == 4 }
        post.findViewById<View>(R.id.tv_post).performClick()
        TestServer.await { shadowOf(post).peekNextStartedActivity() != null }
        // The detail screen receives the new thread's tid under key "0".
        val tid = shadowOf(post).nextStartedActivity.getSerializableExtra("0") as String
        assertTrue(thread(tid).contains("\"filename\":\"transcript.pdf\""))
        // tapping the thread's link opens it in an outside app, and the link fetches the file
        val detail = TestServer.openThread(tid)
        val webView = detail.findViewById<android.webkit.WebView>(R.id.wb_content)
        val body = shadowOf(webView)
        TestServer.await { body.lastLoadDataWithBaseURL != null }
        // Takes the first unquoted href in the body's HTML; the lazy \S+? stops at the first >.
        val link = Regex("href=(\\S+?)>").find(body.lastLoadDataWithBaseURL.data)!!.groupValues[1]
        // Calls the page's client directly, as tapping the link would.
        body.webViewClient.shouldOverrideUrlLoading(webView, link)
        val viewer = shadowOf(detail).nextStartedActivity
        // Action and data are compared together as one pair.
        assertEquals(Intent.ACTION_VIEW to link, viewer.action to viewer.dataString)
        // Fetching the link must return exactly the bytes written to the file.
        assertEquals("%PDF-1.4 transcript", TestServer.call { OkManager.getInstance().httpGet(link, it) }.response)
    }

    @Test
    fun aDraftInTheToolBoxShowsWhenItWasSaved() {
        // The time is taken before and after the save; if the minute changes in between, either
        // formatted value is accepted.
        val opened = Utils.formatTime(System.currentTimeMillis())
        val post = writeThread("考试交流", "5", "口语练习记录", "第一周")
        post.findViewById<View>(R.id.right_image2).performClick()
        val saved = setOf(opened, Utils.formatTime(System.currentTimeMillis()))
        val box = Robolectric.buildActivity(MyPostHisAct::class.java).setup().get()
        // float_img opens a dialog listing the drafts; its first row is expected to be the one
        // just saved.
        box.findViewById<View>(R.id.float_img).performClick()
        val row = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rl_view).row(0)
        assertTrue(saved.any { row.findViewById<TextView>(R.id.tv_info).text.startsWith("上次编辑：$it") })
    }

    @Test
    fun aPollThreadIsPublishedWithItsOptions() {
        // from the 发表 menu of a new thread
        val post = writeThread("留学申请", "2", "", "")
        post.findViewById<View>(R.id.tv_title).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // tv_title opens the publish menu, and tv_tp in it chooses a poll.
        app.latestPopupWindow.contentView.findViewById<View>(R.id.tv_tp).performClick()
        val poll = next<PostToupAct>(post)
        // tv_colomn opens a popup with the forum directory.
        poll.findViewById<View>(R.id.tv_colomn).performClick()
        val forums = app.latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_student)
        @Suppress("UNCHECKED_CAST")
        val forumRow = (forums.adapter as BaseQuickAdapter<HomeVo.ForumlistBean, *>).data.indexOfFirst { it.fid == "2" }
        forums.row(forumRow).performClick()
        TestServer.await { poll.names.isNotEmpty() } // the forum's thread types
        poll.findViewById<View>(R.id.tv_select_type).performClick()
        // The first thread type offered by the forum is chosen.
        app.latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_student).row(0).performClick()
        poll.findViewById<EditText>(R.id.et_subject).setText("你更想去哪个城市读书？")
        poll.findViewById<EditText>(R.id.et_content).setText("欢迎投票")
        val options = poll.findViewById<LinearLayout>(R.id.ll_container)
        for (city in listOf("波士顿", "伦敦", "多伦多")) {
            poll.findViewById<View>(R.id.tv_add).performClick()
            // Each tv_add appends an option row, so the last child is always the one just added.
            options.getChildAt(options.childCount - 1).findViewById<EditText>(R.id.et_content).setText(city)
        }
        poll.findViewById<View>(R.id.tv_post).performClick()
        TestServer.await { shadowOf(poll).peekNextStartedActivity() != null }
        val stored = thread(shadowOf(poll).nextStartedActivity.getSerializableExtra("0") as String)
        // Every option typed in must be stored as its own poll option.
        assertEquals(true, listOf("波士顿", "伦敦", "多伦多").all { stored.contains("\"polloption\":\"$it\"") })
    }
}
