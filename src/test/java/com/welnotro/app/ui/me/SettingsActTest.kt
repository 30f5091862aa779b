/*
 * Checks that logging out from SettingsAct ends the session and opens LoginActivity. The
 * saved-account history under "chase_dream_login_his" stays in place, and later requests go out as
 * a guest's.
 */
package com.welnotro.app.ui.me

import android.widget.TextView
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.UserHisVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.welnotro.app.network.OkManager
import org.junit.Assert.assertTrue
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActTest {
    @Test
    fun logOutClearsTheSessionKeepsSavedAccountsAndReturnsToLogin() {
        TestServer.login("13800000002", "Alice2024")
        // The history is seeded after the login, so the entry checked below is exactly this one.
        putSpValue("chase_dream_login_his", listOf(UserHisVo().apply { uid = "2"; nickName = "alice" }))
        val settings = Robolectric.buildActivity(SettingsAct::class.java).setup().get()
        settings.findViewById<TextView>(R.id.tv_out).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertFalse(OtherUtils.isLogin())
        assertEquals("alice", getSpListValue("chase_dream_login_his", UserHisVo::class.java)[0].nickName)
        // the app's requests are a guest's now
        val profile = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=profile", it) }
        // member_uid 0 is the profile of a guest.
        assertTrue(profile.response.contains("\"member_uid\":\"0\""))
    }
}
