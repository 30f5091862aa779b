/*
 * Tests the forgotten-password flow. requestCode opens the first step with no cookies, enters a
 * number, passes the captcha and waits for the SMS code the TestServer recorded under the number
 * with 86 in front. The right code leads to a second step that sets the new password and returns
 * to LoginActivity. After that, the session is still a guest's and the new password logs in. A
 * wrong code keeps the first step open with an error toast.
 */
package com.welnotro.app.ui.me

import android.view.View
import android.widget.EditText
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.network.OkManager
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

/** frank forgets his password. */
@RunWith(RobolectricTestRunner::class)
class ForgetPassActTest {
    private fun requestCode(phone: String): ForgetPassAct {
        TestServer.server
        OkManager.getInstance().clearCookies() // as at the app's start: no session from an earlier test
        val step1 = Robolectric.buildActivity(ForgetPassAct::class.java).setup().get()
        step1.findViewById<EditText>(R.id.et_phone).setText(phone)
        step1.findViewById<View>(R.id.tv_code).performClick()
        TestServer.passCaptcha()
        // The key is 86 followed by the number, the area this helper assumes for this screen.
        TestServer.await { TestServer.server.smsCode("86$phone") != null }
        return step1
    }

    @Test
    fun aNewPasswordSetAfterTheSmsCodeLogsIn() {
        val step1 = requestCode("13800000007")
        // The SMS code goes into et_pass on this first step.
        step1.findViewById<EditText>(R.id.et_pass).setText(TestServer.server.smsCode("8613800000007"))
        step1.findViewById<View>(R.id.btn_next).performClick()
        TestServer.await { shadowOf(step1).peekNextStartedActivity() != null }
        // The second step is built from the intent the first started, so it receives that step's
        // extras.
        val step2 = Robolectric.buildActivity(ForgetPassAct2::class.java, shadowOf(step1).nextStartedActivity).setup().get()
        step2.findViewById<EditText>(R.id.et_pass1).setText("Frank2025x")
        step2.findViewById<EditText>(R.id.et_pass2).setText("Frank2025x")
        step2.findViewById<View>(R.id.btn_next).performClick()
        TestServer.await { shadowOf(step2).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(step2).nextStartedActivity.component!!.className)
        // the app's requests are a guest's until the login
        val profile = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=profile", it) }
        // A uid of "0" is what the profile reports for the guest session, so resetting the
        // password did not sign the user in.
        assertTrue(profile.response.contains("\"member_uid\":\"0\""))
        // The new password works for a normal login.
        TestServer.login("13800000007", "Frank2025x")
        assertEquals("frank", OtherUtils.getUserName())
    }

    @Test
    fun aWrongSmsCodeIsRefused() {
        val step1 = requestCode("13800000001")
        step1.findViewById<EditText>(R.id.et_pass).setText("000000")
        step1.findViewById<View>(R.id.btn_next).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(shadowOf(step1).peekNextStartedActivity())
    }
}
