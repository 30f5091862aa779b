package com.welnotro.app.ui.login

import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.widget.JyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /** Fills the form, taps login and passes the captcha as its page does. */
    private fun login(phone: String, password: String): LoginActivity {
        TestServer.server
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_email).setText(phone)
        activity.findViewById<EditText>(R.id.et_pass).setText(password)
        activity.findViewById<CheckBox>(R.id.cb_box).isChecked = true
        activity.findViewById<Button>(R.id.btn_login).performClick()
        val captcha = ShadowDialog.getLatestDialog() as JyDialog
        val bridge = shadowOf(captcha.findViewById<WebView>(R.id.webview)).getJavascriptInterface("jsBridge") as JyDialog.JsBridge
        bridge.getData("{\"randstr\":\"r1\",\"ticket\":\"t1\"}")
        return activity
    }

    @Test
    fun seededUserLogsInAndMainScreenOpens() {
        val activity = login("13800000002", "Alice2024")
        TestServer.await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(OtherUtils.isLogin())
        assertEquals("alice", OtherUtils.getUserName())
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndStays() {
        val activity = login("13800000002", "Wrong2024")
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(OtherUtils.isLogin())
    }
}
