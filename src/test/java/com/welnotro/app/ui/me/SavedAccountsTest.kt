/*
 * Drives the settings and account-list screens under Robolectric against TestServer and checks the
 * saved-login history stored under the "chase_dream_login_his" preference key. Each test first
 * logs in through TestServer or seeds that key. It then clicks through SettingsAct, UserListAct,
 * AddUserActivity or AddUserFailedAct and reads back the stored UserHisVo list or OtherUtils'
 * current user. The last test instead opens MainActivity and follows the bind-phone dialogs
 * through the area picker and an SMS code.
 */
package com.welnotro.app.ui.me

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.next
import com.welnotro.app.row
import com.welnotro.app.ui.login.AddUserActivity
import com.welnotro.app.ui.login.AddUserFailedAct
import com.welnotro.app.ui.login.Area2Act
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.BindVo
import com.welnotro.app.vo.UserHisVo
import com.welnotro.app.widget.BindPhoneDialog
import com.welnotro.app.widget.BindPhoneDialog1
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Saved accounts (switch, add, a saved login that fails, guest) and binding a phone to an account without one. */
@RunWith(RobolectricTestRunner::class)
class SavedAccountsTest {
    /**
     * Reaches the account list the way a user does, by clicking the change-user row in settings,
     * rather than building UserListAct directly.
     */
    private fun accountList(): UserListAct {
        val settings = Robolectric.buildActivity(SettingsAct::class.java).setup().get()
        settings.findViewById<View>(R.id.rl_change_user).performClick()
        return next(settings)
    }

    /**
     * Returns the saved history as nicknames in stored order; the assertions compare whole lists,
     * so both order and count matter.
     */
    private fun savedNames() = getSpListValue("chase_dream_login_his", UserHisVo::class.java).map { it.nickName }

    @Test
    fun anAddedAccountIsListedAndSwitchedTo() {
        TestServer.login("13800000001", "Admin2024")
        val list = accountList()
        list.findViewById<View>(R.id.btn_login).performClick()
        val add = next<AddUserActivity>(list)
        add.findViewById<EditText>(R.id.et_email).setText("13800000002")
        add.findViewById<EditText>(R.id.et_pass).setText("Alice2024")
        add.findViewById<CheckBox>(R.id.cb_box).isChecked = true
        add.findViewById<View>(R.id.btn_login).performClick()
        TestServer.passCaptcha()
        TestServer.await { add.isFinishing }
        // Both accounts are saved, admin first, yet the current user is still admin: adding an
        // account stores it without switching to it.
        assertEquals(listOf("admin", "alice"), savedNames())
        assertEquals("admin", OtherUtils.getUserName())

        // back on the list, which reloads the saved accounts
        val shown = Robolectric.buildActivity(UserListAct::class.java).setup().get()
        // Row 1 is alice, the second entry in the history asserted above; the uid check below
        // confirms the switch landed on her.
        shown.findViewById<RecyclerView>(R.id.rl_view).row(1).performClick()
        TestServer.passCaptcha()
        TestServer.await { OtherUtils.getUserName() == "alice" }
        assertEquals("2", OtherUtils.getUId())
    }

    @Test
    fun aSavedLoginThatFailsAsksForThePasswordAgain() {
        TestServer.login("13800000001", "Admin2024")
        val stale = UserHisVo().apply { uid = "3"; nickName = "bob"; userLoginName = "bob@example.com"; userPass = "Outdated1"; area_code = "" }
        // Appending after admin's entry puts bob at row 1, where the click below finds him.
        putSpValue("chase_dream_login_his", getSpListValue("chase_dream_login_his", UserHisVo::class.java) + stale)
        val list = accountList()
        list.findViewById<RecyclerView>(R.id.rl_view).row(1).performClick()
        TestServer.passCaptcha()
        val failed = next<AddUserFailedAct>(list)
        // The failure screen names the account whose saved login failed.
        assertEquals("bob", failed.findViewById<TextView>(R.id.tv_text).text.toString())
        failed.findViewById<EditText>(R.id.et_email).setText("bob@example.com")
        failed.findViewById<EditText>(R.id.et_pass).setText("Bob20240")
        failed.findViewById<View>(R.id.btn_login).performClick()
        TestServer.passCaptcha()
        TestServer.await { OtherUtils.getUserName() == "bob" }
    }

    @Test
    fun aLoginKeepsTheSavedPasswordCurrent() {
        // The history is seeded with bob before any login, so the login below must update his
        // entry in place: the list stays one element long and holds only the new password.
        val stale = UserHisVo().apply { uid = "3"; nickName = "bob"; userLoginName = "bob@example.com"; userPass = "Outdated1"; area_code = "" }
        putSpValue("chase_dream_login_his", arrayListOf(stale))
        TestServer.login("bob@example.com", "Bob20240")
        assertEquals(listOf("Bob20240"), getSpListValue("chase_dream_login_his", UserHisVo::class.java).map { it.userPass })
    }

    @Test
    fun aGuestKeepsTheSavedAccounts() {
        TestServer.login("13800000001", "Admin2024")
        val list = accountList()
        // Skipping to guest mode ends the login but leaves the history untouched.
        list.findViewById<View>(R.id.btn_skips).performClick()
        assertFalse(OtherUtils.isLogin())
        assertEquals(listOf("admin"), savedNames())
    }

    @Test
    fun anAccountWithoutAPhoneIsAskedToBindOne() {
        TestServer.login("bob@example.com", "Bob20240")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.await { ShadowDialog.getLatestDialog() is BindPhoneDialog1 }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val bind = ShadowDialog.getLatestDialog() as BindPhoneDialog
        bind.findViewById<View>(R.id.tv_area).performClick()
        // The area picker is started from main, not from the dialog, and its second option writes
        // +852 back into the dialog that is still open.
        val area = next<Area2Act>(main)
        area.findViewById<View>(R.id.tv_two).performClick()
        assertEquals("+852", bind.findViewById<TextView>(R.id.tv_area).text.toString())
        bind.findViewById<EditText>(R.id.et_phone).setText("61234568")
        bind.findViewById<View>(R.id.tv_send_code).performClick()
        // The server keys the code by area code and number without the plus sign: 852 from the
        // picker followed by the eight digits entered gives 85261234568.
        TestServer.await { TestServer.server.smsCode("85261234568") != null }
        bind.findViewById<EditText>(R.id.et_code).setText(TestServer.server.smsCode("85261234568"))
        bind.findViewById<View>(R.id.tv_sure).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "绑定成功" }
        // Confirms the binding with a separate request to the server instead of relying on the
        // toast.
        val check = TestServer.call { OkManager.getInstance().httpGet("https://id.app.example/api/v1/auth/check_mobile_binding", it) }
        assertTrue(GsonUtil.getObject(check.response, BindVo::class.java).data!!.isBind)
    }
}
