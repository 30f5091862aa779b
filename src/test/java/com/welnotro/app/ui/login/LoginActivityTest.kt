/*
 * Tests the login screen under Robolectric against the TestServer: password login success and
 * failure, the privacy link, and the one-key login that reads the device's number from a system
 * property. Success is judged by MainActivity being the next started activity and by OtherUtils
 * reporting a login and user name. Failure is judged by a toast and by no started activity.
 * agreeWithDeviceNumber sets the property only while the screen is built and its consent dialog
 * accepted, then clears it in a finally block so later tests see no number.
 */
package com.welnotro.app.ui.login

import com.welnotro.app.MainActivity
import com.welnotro.app.TestServer
import com.welnotro.app.utils.OtherUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.welnotro.app.network.OkManager
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun seededUserLogsInAndMainScreenOpens() {
        val activity = TestServer.loginActivity("13800000002", "Alice2024")
        // peek leaves the intent queued, so the next line can still take it with
        // nextStartedActivity.
        TestServer.await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(OtherUtils.isLogin())
        assertEquals("alice", OtherUtils.getUserName())
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndStays() {
        val activity = TestServer.loginActivity("13800000002", "Wrong2024")
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        // The toast must show the server's own error text, and the screen must neither finish nor
        // leave a login behind.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(OtherUtils.isLogin())
    }

    @Test
    fun thePrivacyLinkShowsThePrivacyPolicy() {
        // The bare reference is kept for its side effect of initialising TestServer before the
        // screen is built; the same pattern recurs below.
        TestServer.server
        val login = org.robolectric.Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(com.welnotro.app.R.id.tv_private).performClick()
        // RulesActivity is built from the intent the link started. Its text must equal the bundled
        // privacy string.
        val rules = org.robolectric.Robolectric.buildActivity(RulesActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertEquals(login.getString(com.welnotro.app.R.string.text_private), rules.findViewById<android.widget.TextView>(com.welnotro.app.R.id.tv_text).text.toString())
    }

    /** Opens the login screen with the device's number set and agrees to the terms, which starts the one-key login. */
    private fun agreeWithDeviceNumber(phone: String): LoginActivity {
        TestServer.server
        System.setProperty("welnotro.phone", phone)
        try {
            val login = org.robolectric.Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.welnotro.app.R.id.yes).performClick()
            // Advances the main looper three seconds, so work the screen posts with a delay up to
            // that long runs before the screen is returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            return login
        } finally {
            // Cleared in finally, so a throwing build or click still leaves no number for later
            // tests.
            System.clearProperty("welnotro.phone")
        }
    }

    @Test
    fun oneKeyLoginSignsInTheDevicesNumber() {
        val login = agreeWithDeviceNumber("13800000002")
        TestServer.await { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("alice", OtherUtils.getUserName())
        // The profile request confirms the server session itself belongs to the one-key account.
        val profile = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=profile", it) }
        assertTrue(profile.response.contains("\"member_username\":\"alice\""))
    }

    @Test
    fun oneKeyLoginOfANumberWithoutAnAccountLeavesThePasswordLogin() {
        val login = agreeWithDeviceNumber("13900000099")
        // The two awaits on an always-true condition bracket a 300 ms wall-clock sleep. This gives
        // the failed one-key request time to answer before the checks that nothing happened.
        TestServer.await { true }
        Thread.sleep(300)
        TestServer.await { true }
        assertFalse(OtherUtils.isLogin())
        assertEquals(null, shadowOf(login).peekNextStartedActivity())
        // Password login must still work afterwards on the same screen state.
        TestServer.login("13800000002", "Alice2024")
        assertTrue(OtherUtils.isLogin())
    }
}
