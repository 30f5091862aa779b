/*
 * Exercises settings and tool screens one at a time: posting a doing in MyRecordAct and commenting
 * on it, the dark appearance, cache clearing, the floating tool box fed from a thread, the about
 * screen and the personal QR code. Each test builds its activity directly with Robolectric, acts
 * on its views and checks either the views or stored state, such as the "chase_float_list"
 * preference or Glide's photo cache directory. The QR test decodes the drawn bitmap with ZXing and
 * feeds the text back to FriendsListAct as a scan result.
 */
package com.welnotro.app.ui.me

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.row
import com.welnotro.app.adapter.QuikeAdapter
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.OtherUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.welnotro.app.ui.home.ScanningActivity
import com.welnotro.app.ui.notifications.FriendsListAct

@RunWith(RobolectricTestRunner::class)
class SettingsAndToolsTest {

    @Test
    fun postedDoingIsListedAndACommentOnItShows() {
        TestServer.login("13800000002", "Alice2024")
        val record = Robolectric.buildActivity(MyRecordAct::class.java).setup().get()
        // The test waits until the send button exists before filling in the form.
        TestServer.await { record.findViewById<View>(R.id.tv_send) != null }
        record.findViewById<EditText>(R.id.et_content).setText("今天交了申请")
        // with the network down the text is kept and the failure told
        TestServer.offline {
            record.findViewById<View>(R.id.tv_send).performClick()
            TestServer.await { ShadowToast.getTextOfLatestToast() == "发布失败，请稍后重试" }
        }
        // The typed text survives the offline failure, so the second click posts it unchanged.
        assertEquals("今天交了申请", record.findViewById<EditText>(R.id.et_content).text.toString())
        record.findViewById<View>(R.id.tv_send).performClick()
        val list = record.findViewById<RecyclerView>(R.id.rl_view)
        // Exactly one entry shows: the post from the second attempt, with nothing added by the
        // failed one.
        TestServer.await { list.adapter!!.itemCount == 1 }
        // Clicking reply on row 0 makes the next send a comment on that entry, which then appears
        // as the only child of the row's ll_container.
        list.row(0).findViewById<View>(R.id.tv_comment_reply).performClick()
        record.findViewById<EditText>(R.id.et_sendmessage).setText("加油")
        record.findViewById<View>(R.id.btn_send).performClick()
        TestServer.await { list.row(0).findViewById<LinearLayout>(R.id.ll_container).childCount == 1 }
        val comment = list.row(0).findViewById<LinearLayout>(R.id.ll_container).getChildAt(0).findViewById<TextView>(R.id.tv_reply_name)
        // The comment line joins the commenter's name and the text with a full-width colon.
        assertEquals("alice：加油", comment.text.toString())
    }

    @Test
    fun choosingDarkAppearanceGivesTheNightColours() {
        val exterior = Robolectric.buildActivity(ExteriorAct::class.java).setup().get()
        exterior.findViewById<View>(R.id.rl_dark).performClick()
        assertTrue(OtherUtils.isNightModel())
        val background = exterior.findViewById<View>(R.id.ll_background).background as ColorDrawable
        // The background's colour is compared with the night resource itself, so a change to that
        // colour value cannot break the test.
        assertEquals(exterior.getColor(R.color.color_f7_night), background.color)
    }

    @Test
    fun clearingTheCacheEmptiesIt() {
        Glide.tearDown() // Glide outlives a test's app; this test's app gets its own
        val cache = Glide.getPhotoCacheDir(ApplicationProvider.getApplicationContext())!!
        // 2048 bytes is 2048 / 1024 = 2.0 KB, the size settings must show for this single file in
        // the fresh cache.
        val picture = File(cache, "picture.0").apply { writeBytes(ByteArray(2048)) }
        val settings = Robolectric.buildActivity(SettingsAct::class.java).setup().get()
        assertEquals("2.0KB", settings.findViewById<TextView>(R.id.iv_clearCache).text.toString())
        settings.findViewById<View>(R.id.rl_clear).performClick()
        // Clearing asks for confirmation first; the file is deleted after tv_sure is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        TestServer.await { !picture.exists() }
    }

    @Test
    fun threadAddedToTheToolBoxOpensFromItAndDeletingRemovesIt() {
        TestServer.login("13800000002", "Alice2024")
        // a device has apps that share text, and the share sheet lists its own entries beside them
        val share = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.tencent.mm"; name = "Share" } }
        // Registers a match for plain-text share intents, so the share sheet has an app to list
        // beside its own entries.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), share)
        val thread = TestServer.openThread("101")
        thread.findViewById<View>(R.id.right_image2).performClick()
        // Choosing float adds the thread to the tool box and finishes the thread screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_float).performClick()
        assertTrue(thread.isFinishing)

        val history = Robolectric.buildActivity(MyPostHisAct::class.java).setup().get()
        history.findViewById<View>(R.id.float_img).performClick()
        val box = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rl_view)
        // The box holds one entry, the thread just floated.
        assertEquals(1, box.adapter!!.itemCount)
        box.row(0).performClick()
        val opened = shadowOf(history).nextStartedActivity
        assertEquals(PostDetailAct::class.java.name, opened.component!!.className)
        // Extras are keyed by position as strings; "0" carries the thread id.
        assertEquals("101", opened.getSerializableExtra("0"))

        history.findViewById<View>(R.id.float_img).performClick()
        val box2 = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rl_view)
        box2.row(0).findViewById<View>(R.id.tv_delete).performClick()
        // Deleting empties both the adapter and the list stored under chase_float_list.
        assertEquals(0, (box2.adapter as QuikeAdapter).data.size)
        assertTrue(com.qtstorm.app.utils.getSpListValue("chase_float_list", com.welnotro.app.vo.FloatVo::class.java).isEmpty())
    }

    @Test
    fun aboutShowsTheAppsVersion() {
        val about = Robolectric.buildActivity(AboutAct::class.java).setup().get()
        assertEquals("版本号 v1.0.0", about.findViewById<TextView>(R.id.et_content).text.toString())
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    fun myQrCodeScansBackToMyUid() {
        TestServer.login("13800000002", "Alice2024")
        val friends = Robolectric.buildActivity(FriendsListAct::class.java).setup().get()
        friends.findViewById<View>(R.id.tv_system).performClick()
        val scanning = shadowOf(friends).nextStartedActivityForResult.intent
        val scan = Robolectric.buildActivity(ScanningActivity::class.java, scanning).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) // a frame: the screen is laid out
        val code = scan.findViewById<ImageView>(R.id.iv_zx)
        TestServer.await { code.drawable is BitmapDrawable }
        val at = IntArray(2).also { code.getLocationInWindow(it) } // the code is on screen
        // The code's bottom edge, which is its top y in the window plus its height, must not pass
        // the bottom of the window.
        assertTrue(code.height > 0 && at[1] + code.height <= scan.window.decorView.height)
        val bitmap = (code.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Reads the pixels the way ZXing reads a photo: luminance from the ARGB array, then a
        // binarizer, then the QR reader.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("WelnoTro2,Namealice", text)
        // scanned back, the code opens alice's add-friend page; one with the mark but no comma is no friend's code
        shadowOf(friends).receiveResult(scanning, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", text))
        // The uid taken from the text, 2, is passed as extra "0" to the add-friend page.
        assertEquals("2", shadowOf(friends).nextStartedActivity.getSerializableExtra("0"))
        // Clearing the record of started activities lets the null check below see only what the
        // second result starts.
        shadowOf(friends).clearNextStartedActivities()
        shadowOf(friends).receiveResult(scanning, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "WelnoTro2"))
        assertNull(shadowOf(friends).nextStartedActivity)
    }
}
