/*
 * Covers changing the password, changing the phone number and closing an account, each through its
 * own activity under Robolectric, with TestServer as the backend. Every test logs in as a
 * different account, so the change one test makes does not break the logins of the others. Each
 * test ends by checking the server's side: a later login that succeeds or is refused, or a guest
 * profile response.
 */
package com.welnotro.app.ui.me

import android.view.View
import com.welnotro.app.widget.UnbindUserDialog
import org.robolectric.shadows.ShadowDialog
import android.widget.EditText
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.OtherUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** carol's password is the one that changes; no other test logs her in. */
@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    @Test
    fun aChangedPasswordIsTheOneThatLogsIn() {
        TestServer.login("13800000004", "Carol2024")
        val change = Robolectric.buildActivity(UpdatePassAct::class.java).setup().get()
        change.findViewById<EditText>(R.id.et_pass1).setText("Carol2024")
        change.findViewById<EditText>(R.id.et_new).setText("Carol2025x")
        change.findViewById<EditText>(R.id.et_pass2).setText("Carol2025x")
        change.findViewById<View>(R.id.btn_next).performClick()
        // The change ends by opening LoginActivity; the test waits for that start before asserting
        // on it.
        TestServer.await { shadowOf(change).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(change).nextStartedActivity.component!!.className)
        // the app's requests are a guest's until the next login
        val profile = TestServer.call { com.welnotro.app.network.OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=profile", it) }
        // A member_uid of 0 in the profile response shows the session ended with the change.
        assertTrue(profile.response.contains("\"member_uid\":\"0\""))
        // Only the new password is used here, so success shows the change reached the server.
        TestServer.login("13800000004", "Carol2025x")
        assertTrue(OtherUtils.isLogin())
    }

    @Test
    fun aWrongCurrentPasswordIsRefusedWhenChangingThePhone() {
        TestServer.login("13800000002", "Alice2024")
        val step1 = Robolectric.buildActivity(ChangePhoneStep1Act::class.java).setup().get()
        step1.findViewById<EditText>(R.id.et_pass1).setText("Wrong2024")
        step1.findViewById<View>(R.id.btn_next).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertNull(shadowOf(step1).peekNextStartedActivity())
        // with the network down the password is not taken as right either
        step1.findViewById<EditText>(R.id.et_pass1).setText("Alice2024")
        // The expected toast text is the same as before, so the record is cleared; otherwise the
        // earlier toast would satisfy the wait at once.
        ShadowToast.reset()
        // While offline, the step must give the same refusal as a wrong password and start
        // nothing.
        TestServer.offline {
            step1.findViewById<View>(R.id.btn_next).performClick()
            TestServer.await { ShadowToast.getTextOfLatestToast() == "密码错误" }
        }
        assertNull(shadowOf(step1).peekNextStartedActivity())
    }

    @Test
    fun thePhoneNumberChangesAfterThePasswordAndAnSmsCode() {
        TestServer.login("13800000005", "Dave2024")
        val step1 = Robolectric.buildActivity(ChangePhoneStep1Act::class.java).setup().get()
        step1.findViewById<EditText>(R.id.et_pass1).setText("Dave2024")
        step1.findViewById<View>(R.id.btn_next).performClick()
        TestServer.await { shadowOf(step1).peekNextStartedActivity() != null }
        // Step two is built from the intent step one started, so whatever step one put in that
        // intent reaches it.
        val step2 = Robolectric.buildActivity(ChangePhoneAct::class.java, shadowOf(step1).nextStartedActivity).setup().get()
        step2.findViewById<EditText>(R.id.et_phone).setText("13900000005")
        step2.findViewById<View>(R.id.tv_code).performClick()
        TestServer.passCaptcha()
        // The code is looked up under 86 followed by the new number.
        TestServer.await { TestServer.server.smsCode("8613900000005") != null }
        step2.findViewById<EditText>(R.id.et_code).setText(TestServer.server.smsCode("8613900000005"))
        step2.findViewById<View>(R.id.btn_next).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "修改成功" }
        // The new number with the unchanged password reaches dave, so only the number changed.
        TestServer.login("13900000005", "Dave2024")
        assertEquals("dave", OtherUtils.getUserName())
    }

    @Test
    fun aClosedAccountCanNoLongerLogIn() {
        TestServer.login("13800000006", "Erin2024x")
        val close = Robolectric.buildActivity(UnBindUserAct::class.java).setup().get()
        // Ticks the agreement box before submitting; the confirmation dialog then closes the
        // account.
        close.findViewById<android.widget.CheckBox>(R.id.cb_box).isChecked = true
        close.findViewById<View>(R.id.tv_submit).performClick()
        TestServer.await { ShadowDialog.getLatestDialog() is UnbindUserDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(close).nextStartedActivity.component!!.className)
        // A fresh attempt with the old credentials is refused with a toast and starts no activity.
        val again = TestServer.loginActivity("13800000006", "Erin2024x")
        TestServer.await { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertNull(shadowOf(again).peekNextStartedActivity())
    }
}
