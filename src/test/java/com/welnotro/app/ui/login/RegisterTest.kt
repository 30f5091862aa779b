/*
 * Tests phone registration from the login screen through its SMS code, password and profile steps
 * to the activation-wait screen. It also covers a wrong code, a number that already has an
 * account, and an e-mail change from the account page. submitNumber and submitPassword are
 * extension helpers also used by the WeChat tests. submitNumber reads the SMS code the TestServer
 * recorded for the full number, area code included. Screens are followed through next, and mail
 * checks count the messages the server recorded for an address.
 */
package com.welnotro.app.ui.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.next
import com.welnotro.app.row
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.widget.UpdateEmailDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Enters the number (in the area the screen shows) and the code typed for the SMS code sent to it (that code unless told), and goes on. */
internal fun PhoneRegisterAct.submitNumber(phone: String, typed: (String) -> String = { it }) {
    // The smsCode key is the area code shown in tv_area without its plus sign, followed by the
    // local number; for example, +852 and 61234567 give 85261234567.
    val number = findViewById<TextView>(R.id.tv_area).text.toString().removePrefix("+") + phone
    findViewById<EditText>(R.id.et_phone).setText(phone)
    findViewById<View>(R.id.tv_code).performClick()
    // The captcha is passed after the send click, so the code exists on the server only after this
    // step.
    TestServer.passCaptcha()
    TestServer.await { TestServer.server.smsCode(number) != null }
    // typed maps the sent code to what the user enters. The default enters it unchanged.
    findViewById<EditText>(R.id.et_code).setText(typed(TestServer.server.smsCode(number)!!))
    findViewById<View>(R.id.btn_next).performClick()
}

/** Enters the password twice and goes on. */
internal fun PhoneRegisterPassword.submitPassword(password: String) {
    findViewById<EditText>(R.id.et_pass1).setText(password)
    findViewById<EditText>(R.id.et_pass2).setText(password)
    findViewById<View>(R.id.btn_next).performClick()
}

/** Registration by phone from the login screen, and the e-mail address waiting for its activation. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /** The register screen with a number and its SMS code filled in, the area code chosen on the area screen. */
    private fun phoneStep(areaName: String, phone: String): PhoneRegisterAct {
        TestServer.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btn_register).performClick()
        val register = next<PhoneRegisterAct>(login)
        register.findViewById<View>(R.id.tv_area).performClick()
        val area = next<Area2Act>(register)
        val list = area.findViewById<RecyclerView>(R.id.recyclerView)
        // Checks the list is laid out with children so row() can reach rows. The next lines scan
        // every adapter position and click the row whose city text equals the given name.
        assertTrue(list.height > 0 && list.childCount > 0) // the list shows its countries on screen
        (0 until list.adapter!!.itemCount).map { list.row(it) }
            .first { it.findViewById<TextView>(R.id.tv_item_city)?.text == areaName }.performClick()
        // The number is submitted only after the area is chosen, so the area prefix in the smsCode
        // key matches the choice.
        register.submitNumber(phone)
        return register
    }

    @Test
    fun aNewNumberRegistersAndItsActivationMailCanBeSentAgain() {
        val register = phoneStep("中国香港", "61234567")
        val password = next<PhoneRegisterPassword>(register)
        password.submitPassword("Grace2024")
        val info = next<RegisterInfoAct>(password)
        info.findViewById<EditText>(R.id.et_name).setText("grace")
        info.findViewById<EditText>(R.id.et_email).setText("grace@example.com")
        info.findViewById<View>(R.id.btn_next).performClick()
        val wait = next<WaitVerifyActivity>(info)
        // the new account is logged in
        assertEquals("grace", OtherUtils.getUserName())
        assertTrue(OtherUtils.isLogin())
        assertEquals("grace@example.com", wait.findViewById<TextView>(R.id.tv_email).text.toString())
        // One activation mail is sent on registration, and the resend must add a second.
        assertEquals(1, TestServer.server.mails("grace@example.com").size)
        wait.findViewById<View>(R.id.btn_resend).performClick()
        // The resend button turns disabled once the click is handled, which is what the wait keys
        // on before counting mails.
        TestServer.await { !wait.findViewById<View>(R.id.btn_resend).isEnabled }
        assertEquals(2, TestServer.server.mails("grace@example.com").size)
    }

    @Test
    fun aWrongSmsCodeSaysSoAndTheScreenStays() {
        TestServer.server
        val register = Robolectric.buildActivity(PhoneRegisterAct::class.java).setup().get()
        // Types a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        register.submitNumber("13800000077") { sent -> if (sent == "000000") "111111" else "000000" }
        TestServer.await { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertNull(shadowOf(register).peekNextStartedActivity())
    }

    @Test
    fun aNumberWithAnAccountShowsTheLoginLinksInstead() {
        val register = phoneStep("中国大陆", "13800000002")
        // For a number that already has an account, the screen reveals rl_container and starts no
        // next screen.
        TestServer.await { register.findViewById<View>(R.id.rl_container).visibility == View.VISIBLE }
        assertNull(shadowOf(register).peekNextStartedActivity())
    }

    @Test
    fun anEmailChangeFromTheAccountPageSendsItsActivationMail() {
        TestServer.login("bob@example.com", "Bob20240")
        val page = Robolectric.buildActivity(UserPageActivity::class.java).setup().get()
        // Waiting for the status text makes sure the page's account data has loaded before the
        // e-mail dialog is opened.
        TestServer.await { page.findViewById<TextView>(R.id.tv_status).text == "已激活" }
        page.findViewById<View>(R.id.btn_register).performClick()
        // The cast throws if the latest dialog is of any other type.
        val dialog = ShadowDialog.getLatestDialog() as UpdateEmailDialog
        dialog.findViewById<EditText>(R.id.tv_gold).setText("bob2@example.com")
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "邮箱已更改,激活邮件已发送" }
        // Only the new address is checked, and it must have received exactly one mail.
        assertEquals(1, TestServer.server.mails("bob2@example.com").size)
    }
}
