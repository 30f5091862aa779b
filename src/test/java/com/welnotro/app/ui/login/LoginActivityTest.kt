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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun seededUserLogsInAndMainScreenOpens() {
        val activity = TestServer.loginActivity("13800000002", "Alice2024")
        TestServer.await { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(OtherUtils.isLogin())
        assertEquals("alice", OtherUtils.getUserName())
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndStays() {
        val activity = TestServer.loginActivity("13800000002", "Wrong2024")
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertFalse(OtherUtils.isLogin())
    }

    @Test
    fun thePrivacyLinkShowsThePrivacyPolicy() {
        TestServer.server
        val login = org.robolectric.Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(com.welnotro.app.R.id.tv_private).performClick()
        val rules = org.robolectric.Robolectric.buildActivity(RulesActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertEquals(login.getString(com.welnotro.app.R.string.text_private), rules.findViewById<android.widget.TextView>(com.welnotro.app.R.id.tv_text).text.toString())
    }
}
