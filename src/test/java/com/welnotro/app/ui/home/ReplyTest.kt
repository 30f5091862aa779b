/*
 * Drives the thread-detail screen under Robolectric against the TestServer to check that replies
 * reach both the server and the on-screen list. The replies covered are plain, quoted,
 * quick-phrase, with a camera picture, with a picked file, and edited. Each test logs in, opens a
 * thread through TestServer.openThread, acts on views by id, then polls with TestServer.await
 * until the adapter's data or the server's viewthread response shows the result. serverThread
 * reads the thread straight from the server, so a server-side check does not depend on what the
 * screen has rendered.
 */
package com.welnotro.app.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.row
import com.welnotro.app.network.OkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Replies are sent as admin, whose counts no other test reads. */
@RunWith(RobolectricTestRunner::class)
class ReplyTest {

    /**
     * Fills the message field and clicks send. It returns without waiting, so every caller follows
     * it with an await on the outcome.
     */
    private fun send(act: PostDetailAct, text: String) {
        act.findViewById<EditText>(R.id.et_sendmessage).setText(text)
        act.findViewById<View>(R.id.btn_send).performClick()
    }

    /**
     * Wraps the callback-style httpGet in TestServer.call and returns the body it reports as
     * response, for the viewthread module of the given tid.
     */
    private fun serverThread(tid: String) =
        TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=viewthread&tid=$tid", it) }.response


    @Test
    fun replyAppearsInTheThreadOnTheServerAndOnScreen() {
        TestServer.login("13800000001", "Admin2024")
        val act = TestServer.openThread("103")
        send(act, "可以找直属领导")
        // The screen is awaited first, so by the time the server is asked the reply has already
        // round-tripped once.
        TestServer.await { act.adapter.data.any { it.message.contains("可以找直属领导") } }
        assertTrue(serverThread("103").contains("可以找直属领导"))
    }

    @Test
    fun quotedReplyCarriesTheQuote() {
        TestServer.login("13800000001", "Admin2024")
        val act = TestServer.openThread("102")
        val list = act.findViewById<RecyclerView>(R.id.rl_view)
        // The index found in the adapter's data is also used as the RecyclerView row, which
        // assumes rows and adapter positions line up one to one.
        val floor = act.adapter.data.indexOfFirst { it.author == "bob" }
        list.row(floor).findViewById<View>(R.id.iv_comment).performClick()
        val field = act.findViewById<EditText>(R.id.et_sendmessage)
        // Clicking a floor's comment icon prefills the field with a reply prefix naming that
        // floor's author. The test keeps the prefix and appends its own text.
        assertEquals("回复bob:", field.text.toString())
        send(act, field.text.toString() + "同意")
        TestServer.await { act.adapter.data.any { it.message.contains("同意") } }
        val reply = act.adapter.data.last { it.message.contains("同意") }.message
        // The reply, as the adapter now holds it, must contain a blockquote and the quoted floor's
        // text. The message itself is passed as the assertion's failure text.
        assertTrue(reply, reply.contains("<blockquote>") && reply.contains("感谢分享！"))
    }

    @Test
    fun aQuickReplyToAFloorSendsTheChosenPhrase() {
        TestServer.login("13800000001", "Admin2024")
        val act = TestServer.openThread("103")
        // A long press on a floor's comment icon opens a dialog of quick phrases, and tv_mark
        // picks one. The server thread is then polled until it contains that phrase.
        act.findViewById<RecyclerView>(R.id.rl_view).row(1).findViewById<View>(R.id.iv_comment).performLongClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_mark).performClick()
        TestServer.await { serverThread("103").contains("Mark一下") }
        // the thread's own quick reply (a long press on its reply icon)
        act.findViewById<View>(R.id.iv_comment).performLongClick()
        // The thread-level long press shows a PopupWindow rather than a dialog, so its content is
        // reached through the application shadow's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_look).performClick()
        TestServer.await { serverThread("103").contains("看一下") }
    }

    @Test
    fun replyWithAnUploadedPictureCarriesItsAttachment() {
        TestServer.login("13800000001", "Admin2024")
        // The camera and media permissions are granted before the screen opens, so the first
        // extend-menu item can start the camera request without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val act = TestServer.openThread("101")
        val menu = act.findViewById<EasePostDetailInputMenu>(R.id.input_menu)
        menu.extendMenu.getChildAt(0).performClick()
        // The started-for-result intent is kept so the same request can be answered with
        // receiveResult.
        val camera = shadowOf(act).nextStartedActivityForResult
        // the camera app writes its picture where it was asked to
        File(act.phonePath).parentFile!!.mkdirs()
        // An 8 by 8 RGB JPEG is written at phonePath. The result is delivered with no data intent,
        // so the screen can only find the picture at that path.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", File(act.phonePath))
        shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // Waits for the extend menu to reach four children, which is what this test takes as the
        // attachment being in place before it sends.
        TestServer.await { menu.extendMenu.childCount == 4 }
        send(act, "附上截图")
        TestServer.await { act.adapter.data.any { it.message.contains("附上截图") } }
        val reply = act.adapter.data.last { it.message.contains("附上截图") }
        // Exactly one image must be attached to the reply.
        assertEquals(1, reply.imagelist.size)
    }

    @Test
    fun replyWithAPickedFileCarriesItAsAnAttachment() {
        TestServer.login("13800000001", "Admin2024")
        val act = TestServer.openThread("104")
        val menu = act.findViewById<EasePostDetailInputMenu>(R.id.input_menu)
        // Item 2 of the extend menu starts a file picker for result. It is answered with an Intent
        // whose data is a file Uri under filesDir.
        menu.extendMenu.getChildAt(2).performClick()
        val picker = shadowOf(act).nextStartedActivityForResult
        // This text is the payload compared at the end against what the attachment link downloads.
        val file = File(act.filesDir, "minutes.pdf").apply { writeText("%PDF-1.4 minutes") }
        shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestServer.await { menu.extendMenu.childCount == 4 }
        send(act, "会议纪要见附件")
        TestServer.await { act.adapter.data.any { it.message.contains("会议纪要见附件") } }
        // The server's thread JSON must name the attachment under filename.
        assertTrue(serverThread("104").contains("\"filename\":\"minutes.pdf\""))
        val floor = act.findViewById<RecyclerView>(R.id.rl_view).row(act.adapter.data.indexOfFirst { it.message.contains("会议纪要见附件") })
        // The floor body is a WebView. Its shadow keeps the last loadDataWithBaseURL call, whose
        // data is the rendered HTML.
        val body = shadowOf(floor.findViewById<WebView>(R.id.tv_title))
        val html = body.lastLoadDataWithBaseURL.data
        assertTrue(html.contains(">minutes.pdf</a>"))
        // tapping the link opens it in an outside app, and the link fetches the file
        val link = Regex("href=(\\S+?)>").find(html)!!.groupValues[1]
        // Calls shouldOverrideUrlLoading as a tap on the link would. The screen must then start an
        // ACTION_VIEW intent carrying the very same URL.
        body.webViewClient.shouldOverrideUrlLoading(floor.findViewById(R.id.tv_title), link)
        val viewer = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to link, viewer.action to viewer.dataString)
        // Fetching the link must return exactly the bytes written earlier.
        assertEquals("%PDF-1.4 minutes", TestServer.call { OkManager.getInstance().httpGet(link, it) }.response)
    }

    @Test
    fun editedReplyShowsTheNewText() {
        TestServer.login("13800000001", "Admin2024")
        val act = TestServer.openThread("101")
        send(act, "补充一条规则")
        TestServer.await { act.adapter.data.any { it.message.contains("补充一条规则") } }
        val floor = act.adapter.data.indexOfFirst { it.message.contains("补充一条规则") }
        act.findViewById<RecyclerView>(R.id.rl_view).row(floor).findViewById<View>(R.id.iv_edit_floot).performClick()
        // The edit icon starts EditPostDetail, and building it from that started intent hands it
        // the same extras.
        val edit = Robolectric.buildActivity(EditPostDetail::class.java, shadowOf(act).nextStartedActivity).setup().get()
        // The edit field is filled asynchronously with the current text. Waiting keeps that load
        // from landing after, and replacing, the new text.
        TestServer.await { edit.findViewById<EditText>(R.id.iv_edit_view).text.isNotEmpty() }
        edit.findViewById<EditText>(R.id.iv_edit_view).setText("补充：标题写清楚。")
        edit.findViewById<View>(R.id.right_image2).performClick()
        // right_image2 submits the edit, and the screen finishing is taken as the sign the save
        // returned.
        TestServer.await { edit.isFinishing }
        // Each poll opens a fresh thread screen, so the check reads what the server now serves
        // rather than the old screen's list.
        TestServer.await { TestServer.openThread("101").adapter.data.any { it.message.contains("补充：标题写清楚。") } }
    }
}
