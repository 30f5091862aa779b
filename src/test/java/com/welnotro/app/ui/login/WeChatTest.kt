/*
 * Tests WeChat login, binding, unbinding and rebinding, with the test playing the WeChat app.
 * installWeChat registers WeChat's package before each test. weChatAnswers delivers an
 * authorisation reply to the app's WXEntryActivity the way the SDK would receive it. The app
 * passes the code on to the TestServer, and the tests treat each code as naming one identity:
 * linked, unlinked, or linked to another account. Outcomes are checked on the server through
 * OkManager calls, app_login by code and check_wechat_binding, as well as on screen.
 */
package com.welnotro.app.ui.login

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.next
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.me.BindWxAct
import com.welnotro.app.ui.me.ISBindWxAct
import com.welnotro.app.ui.me.SafeAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.WxBindInfoVo
import com.welnotro.forum.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** WeChat login and binding; the test plays the WeChat app (installed, and answering the authorisation). */
@RunWith(RobolectricTestRunner::class)
class WeChatTest {
    @Before
    fun installWeChat() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // A package info with WeChat's package name is enough for the package manager to report it
        // installed.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
    }

    /** WeChat's answer to the authorisation request: the code of the identity the user authorised, as the SDK reads it. */
    private fun weChatAnswers(code: String) {
        // WeChat's own screen, which the app's authorisation request opened, is WeChat's to take
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // Drains every queued started activity aimed at WeChat's package, so the test's next peek
        // sees the app's own next screen.
        while (app.peekNextStartedActivity()?.component?.packageName == "com.tencent.mm") app.nextStartedActivity
        // A successful response, errCode 0, carrying the given code. toBundle writes its fields
        // into the extras the entry activity reads.
        val resp = SendAuth.Resp().apply { errCode = 0; this.code = code; state = "test" }
        val extras = Bundle().also { resp.toBundle(it) }
        val content = "weixin://sendresp"
        // The sender package, SDK version and content extras are the same values passed to the
        // checksum call below, so changing one means changing both.
        val intent = Intent(ApplicationProvider.getApplicationContext(), WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x27000D00)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 1)
        // Building and setting up the entry activity delivers the reply, as WeChat launching it
        // would.
        Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }

    private fun weChatLogin(code: String): LoginActivity {
        TestServer.server
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // tv_go_wx starts the authorisation request, which weChatAnswers then answers.
        login.findViewById<View>(R.id.tv_go_wx).performClick()
        weChatAnswers(code)
        return login
    }

    @Test
    fun aLinkedWeChatLogsIntoItsAccount() {
        val login = weChatLogin("wx-code-admin")
        TestServer.await { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(OtherUtils.isLogin())
        val profile = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?mobile=no&version=1&module=profile", it) }
        // The session must belong to the account the code is linked to.
        assertTrue(profile.response!!.contains("\"member_username\":\"admin\""))
        // the name the Me tab shows
        TestServer.await { OtherUtils.getUserName() == "admin" }
    }

    @Test
    fun anUnlinkedWeChatIsLinkedByLoggingIn() {
        val login = weChatLogin("wx-code-guest")
        // An unlinked code leads to ToBindWxAct, where one button goes to login-and-bind and
        // another to registration.
        val choice = next<ToBindWxAct>(login)
        choice.findViewById<View>(R.id.btn_update_email).performClick()
        val bind = next<LoginAndBindActivity>(choice)
        bind.findViewById<View>(R.id.tv_email).performClick()
        bind.findViewById<EditText>(R.id.et_email).setText("bob@example.com")
        bind.findViewById<EditText>(R.id.et_pass).setText("Bob20240")
        bind.findViewById<CheckBox>(R.id.cb_box).isChecked = true
        bind.findViewById<View>(R.id.btn_login).performClick()
        // The captcha is passed after the login click, as the bind login asks for it then.
        TestServer.passCaptcha()
        TestServer.await { OtherUtils.getUserName() == "bob" }
        // Logging in again with the same code now succeeds, which shows the link was stored on the
        // server.
        val again = TestServer.call { OkManager.getInstance().httpGetX("https://id.forum.example/api/v1/wechat/app_login?code=wx-code-guest", it) }
        assertTrue(GsonUtil.getObject(again.response, WxBindInfoVo::class.java).data.isSuccess)
    }

    @Test
    fun anUnlinkedWeChatIsLinkedByRegistering() {
        val choice = next<ToBindWxAct>(weChatLogin("wx-code-new"))
        // This button leads to phone registration, whose steps reuse the helpers from
        // RegisterTest.
        choice.findViewById<View>(R.id.btn_resend).performClick()
        val register = next<PhoneRegisterAct>(choice)
        register.submitNumber("13900000001")
        val password = next<PhoneRegisterPassword>(register)
        password.submitPassword("Ivy20240")
        val info = next<RegisterInfoAct>(password)
        // the WeChat nickname is offered as the user name
        assertEquals("ivy", info.findViewById<EditText>(R.id.et_name).text.toString())
        info.findViewById<EditText>(R.id.et_email).setText("ivy@example.com")
        info.findViewById<View>(R.id.btn_next).performClick()
        next<WaitVerifyActivity>(info)
        // As in the login case, the server now accepts the code as linked.
        val again = TestServer.call { OkManager.getInstance().httpGetX("https://id.forum.example/api/v1/wechat/app_login?code=wx-code-new", it) }
        assertTrue(GsonUtil.getObject(again.response, WxBindInfoVo::class.java).data.isSuccess)
    }

    @Test
    fun aWeChatIsBoundThenUnbound() {
        TestServer.login("13800000002", "Alice2024")
        val safe = Robolectric.buildActivity(SafeAct::class.java).setup().get()
        // rl_about on SafeAct opens BindWxAct, and tv_wx there leads on to ISBindWxAct.
        safe.findViewById<View>(R.id.rl_about).performClick()
        val screen = next<BindWxAct>(safe)
        screen.findViewById<View>(R.id.tv_wx).performClick()
        // tv_bind starts the authorisation, which is answered with an unlinked code.
        next<ISBindWxAct>(screen).findViewById<View>(R.id.tv_bind).performClick()
        weChatAnswers("wx-code-spare")
        // tv_wx then shows the bound WeChat's nickname, and the latest toast reports the binding.
        TestServer.await { screen.findViewById<TextView>(R.id.tv_wx).text == "备用微信" }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.tv_wx).performClick()
        // Clicking tv_wx on a bound account opens a dialog, and tv_sure there unbinds.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        TestServer.await { screen.findViewById<TextView>(R.id.tv_wx).text == "未绑定" }
        val check = TestServer.call { OkManager.getInstance().httpGet("https://id.forum.example/api/v1/auth/check_wechat_binding", it) }
        // The server must now report no binding for this account.
        assertTrue(check.response!!.contains("\"isBind\":false"))
    }

    @Test
    fun aWeChatLinkedToAnotherAccountIsMovedToThisOne() {
        TestServer.login("13800000008", "Henry2024")
        val screen = Robolectric.buildActivity(BindWxAct::class.java).setup().get()
        // This account starts bound. Waiting for its nickname makes sure the binding info has
        // loaded before the click.
        TestServer.await { screen.findViewById<TextView>(R.id.tv_wx).text == "henry的微信" }
        screen.findViewById<View>(R.id.tv_wx).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_bind).performClick()
        // This code is already linked to a different account.
        weChatAnswers("wx-code-dave")
        // that WeChat's account is shown, and the change moves the WeChat here
        val other = next<HasBindWxAct>(screen)
        TestServer.await { other.findViewById<TextView>(R.id.tv_nick).text == "dave" }
        other.findViewById<View>(R.id.btn_change_bind).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "换绑成功" }
        val check = TestServer.call { OkManager.getInstance().httpGet("https://id.forum.example/api/v1/auth/check_wechat_binding", it) }
        // The binding now carries the moved WeChat's nickname.
        assertTrue(check.response!!.contains("\"nickname\":\"dave的微信\""))
    }
}
