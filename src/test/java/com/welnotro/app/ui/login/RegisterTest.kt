package com.welnotro.app.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.row
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.widget.UpdateEmailDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Registration by phone from the login screen, and the e-mail address waiting for its activation. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    private inline fun <reified T : Activity> next(from: Activity): T {
        TestServer.await { shadowOf(from).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** The register screen with a number and its SMS code filled in, the area code chosen on the area screen. */
    private fun phoneStep(areaName: String, phone: String): PhoneRegisterAct {
        TestServer.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.btn_register).performClick()
        val register = next<PhoneRegisterAct>(login)
        register.findViewById<View>(R.id.tv_area).performClick()
        val area = next<Area2Act>(register)
        val list = area.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.adapter!!.itemCount).map { list.row(it) }
            .first { it.findViewById<TextView>(R.id.tv_item_city)?.text == areaName }.performClick()
        val code = register.findViewById<TextView>(R.id.tv_area).text.toString()
        register.findViewById<EditText>(R.id.et_phone).setText(phone)
        register.findViewById<View>(R.id.tv_code).performClick()
        TestServer.passCaptcha()
        TestServer.await { TestServer.server.smsCode(code.removePrefix("+") + phone) != null }
        register.findViewById<EditText>(R.id.et_code).setText(TestServer.server.smsCode(code.removePrefix("+") + phone))
        register.findViewById<View>(R.id.btn_next).performClick()
        return register
    }

    @Test
    fun aNewNumberRegistersAndItsActivationMailCanBeSentAgain() {
        val register = phoneStep("中国香港", "61234567")
        val password = next<PhoneRegisterPassword>(register)
        password.findViewById<EditText>(R.id.et_pass1).setText("Grace2024")
        password.findViewById<EditText>(R.id.et_pass2).setText("Grace2024")
        password.findViewById<View>(R.id.btn_next).performClick()
        val info = next<RegisterInfoAct>(password)
        info.findViewById<EditText>(R.id.et_name).setText("grace")
        info.findViewById<EditText>(R.id.et_email).setText("grace@example.com")
        info.findViewById<View>(R.id.btn_next).performClick()
        val wait = next<WaitVerifyActivity>(info)
        assertEquals("grace", OtherUtils.getUserName())
        assertEquals("grace@example.com", wait.findViewById<TextView>(R.id.tv_email).text.toString())
        assertEquals(1, TestServer.server.mails("grace@example.com").size)
        wait.findViewById<View>(R.id.btn_resend).performClick()
        TestServer.await { !wait.findViewById<View>(R.id.btn_resend).isEnabled }
        assertEquals(2, TestServer.server.mails("grace@example.com").size)
    }

    @Test
    fun aNumberWithAnAccountShowsTheLoginLinksInstead() {
        val register = phoneStep("中国大陆", "13800000002")
        TestServer.await { register.findViewById<View>(R.id.rl_container).visibility == View.VISIBLE }
        assertNull(shadowOf(register).peekNextStartedActivity())
    }

    @Test
    fun anEmailChangeFromTheAccountPageSendsItsActivationMail() {
        TestServer.login("bob@example.com", "Bob20240")
        val page = Robolectric.buildActivity(UserPageActivity::class.java).setup().get()
        TestServer.await { page.findViewById<TextView>(R.id.tv_status).text == "已激活" }
        page.findViewById<View>(R.id.btn_register).performClick()
        val dialog = ShadowDialog.getLatestDialog() as UpdateEmailDialog
        dialog.findViewById<EditText>(R.id.tv_gold).setText("bob2@example.com")
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "邮箱已更改,激活邮件已发送" }
        assertEquals(1, TestServer.server.mails("bob2@example.com").size)
    }
}
