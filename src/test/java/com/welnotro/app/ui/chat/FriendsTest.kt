/*
 * Robolectric tests that drive the friend screens against the test server: a user's profile and
 * following, a friend request sent into a chosen group and then accepted, finding the friend in
 * the grouped list and in both searches, editing groups, and changing a friend's note and group.
 * Each step logs in with TestServer.login before building the activity it needs, so that screen's
 * requests run as that account. Tests switch accounts partway through: one side sends a request
 * and the other accepts it. Loads are asynchronous, so every check on loaded data sits inside
 * TestServer.await, and TestServer.call reads what the server actually stored.
 */
package com.welnotro.app.ui.chat

import com.welnotro.app.row
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.notifications.AddFriendsAct
import com.welnotro.app.ui.notifications.FriendsRequestAct
import com.welnotro.app.ui.notifications.FriendsListAct
import com.welnotro.app.adapter.SearchAllFriendAct
import com.welnotro.app.adapter.SearchFriendsAct
import com.welnotro.app.vo.Levelzero
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.vo.Levelone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** alice follows bob; bob asks admin to be friends; henry asks dave (no other test touches these pairs). */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    /**
     * Base for direct server calls; each call appends its module and options as further query
     * parameters joined with &.
     */
    private val api = "https://forum.example/api/mobile/index.php?mobile=no&version=1"

    @Test
    fun aUsersPageShowsTheirProfileAndFollowingChangesTheServer() {
        TestServer.login("13800000002", "Alice2024")
        // The authorId extra picks whose page loads; "3" must be the account whose name the page
        // is awaited to show.
        val intent = Intent(ApplicationProvider.getApplicationContext(), FriendsInfoAct::class.java).putExtra("authorId", "3")
        val page = Robolectric.buildActivity(FriendsInfoAct::class.java, intent).setup().get()
        // The name arrives from an asynchronous load, so the UID line is only checked after the
        // name shows.
        TestServer.await { page.findViewById<TextView>(R.id.tv_name).text == "bob" }
        assertEquals("UID：3", page.findViewById<TextView>(R.id.tv_uid).text.toString())
        page.findViewById<View>(R.id.tv_follow).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "收听成功" }
        // Reads the profile straight from the server, so the follower count checks stored state
        // rather than the screen; a count of exactly 1 depends on no other test following this
        // user.
        val profile = TestServer.call { OkManager.getInstance().httpGet("$api&module=profile&uid=3", it) }.response
        assertEquals(true, profile.contains("\"follower\":1"))
    }

    @Test
    fun addingAFriendPutsThemInTheChosenGroupWhereASearchFindsThem() {
        TestServer.login("bob@example.com", "Bob20240")
        // AddFriendsAct takes the target's uid under key "0" and their name under key "1", both as
        // strings.
        val intent = Intent(ApplicationProvider.getApplicationContext(), AddFriendsAct::class.java).putExtra("0", "1").putExtra("1", "admin")
        val add = Robolectric.buildActivity(AddFriendsAct::class.java, intent).setup().get()
        TestServer.await { add.list.size == 8 } // the groups, once loaded
        // tv_status opens the group picker; the picked group's name is then written back into
        // tv_status.
        add.findViewById<View>(R.id.tv_status).performClick()
        // Index 6 is the seventh group row, which the next assertion shows is 同学; if the group
        // order changed, this click would pick another group and the assertion would fail.
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_container).getChildAt(6).performClick()
        assertEquals("同学", add.findViewById<TextView>(R.id.tv_status).text.toString())
        add.findViewById<View>(R.id.btn_register).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "好友请求已发送，请等待对方验证" }

        // The receiving account logs in before its request list is built, so the list loads that
        // account's pending requests.
        TestServer.login("13800000001", "Admin2024")
        val requests = Robolectric.buildActivity(FriendsRequestAct::class.java).setup().get()
        val list = requests.findViewById<RecyclerView>(R.id.rl_view)
        TestServer.await { list.adapter!!.itemCount > 0 }
        // In a request row, tv_views_num is the control that accepts; the toast names the sender
        // once the friendship is made.
        list.row(0).findViewById<View>(R.id.tv_views_num).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "您和 bob 成为了好友" }

        // Back to the sender, whose friend list should now hold the new friend in the chosen
        // group.
        TestServer.login("bob@example.com", "Bob20240")
        val friends = TestServer.call { OkManager.getInstance().httpGet("$api&module=friend&mod=space&do=friend&opt=friendall", it) }.response
        val groups = GsonUtil.getObject(friends, MyFriendsRespVo::class.java).variables.list
        // first throws if no group is named 同学, so a missing group fails the test too; the new
        // friend must be the only member there.
        assertEquals(listOf("admin"), groups.first { it.groupname == "同学" }.friends.map { it.username })

        // the friend is found among one's friends, and the same term searches the whole site
        val friendsList = Robolectric.buildActivity(FriendsListAct::class.java).setup().get()
        // The adapter's data mixes group headers (Levelzero) and friend rows (Levelone) in one
        // list.
        TestServer.await { friendsList.adapter!!.data.isNotEmpty() }
        // the friend shows in their group and opens their page
        val rows = friendsList.findViewById<RecyclerView>(R.id.rc_friends)
        // The group header is clicked before the friend's row is looked up, so the friend's index
        // comes from the data as it stands after that click.
        rows.row(friendsList.adapter!!.data.indexOfFirst { (it as? Levelzero)?.friendGroup == "同学" }).performClick()
        val friendRow = rows.row(friendsList.adapter!!.data.indexOfFirst { (it as? Levelone)?.friendsVo?.username == "admin" })
        assertEquals("admin", friendRow.findViewById<TextView>(R.id.title_one).text.toString())
        friendRow.performClick()
        // nextStartedActivity removes the intent it returns, so this one takes the friend's page
        // and the next call takes the search screen; uid "1" matches the target given to
        // AddFriendsAct above.
        assertEquals("1", org.robolectric.Shadows.shadowOf(friendsList).nextStartedActivity.getStringExtra("authorId"))
        friendsList.findViewById<View>(R.id.tv_friends).performClick()
        val search = Robolectric.buildActivity(SearchFriendsAct::class.java, org.robolectric.Shadows.shadowOf(friendsList).nextStartedActivity).setup().get()
        search.findViewById<android.widget.EditText>(R.id.et_content).setText("adm")
        // The click on iv_cancel is what runs the search here; the results are read without
        // waiting, so the filtering has to finish within the click.
        search.findViewById<View>(R.id.iv_cancel).performClick()
        assertEquals(listOf("admin"), search.adapter!!.data.map { it.username })
        search.findViewById<View>(R.id.rc_all_friends).performClick()
        val all = Robolectric.buildActivity(SearchAllFriendAct::class.java, org.robolectric.Shadows.shadowOf(search).nextStartedActivity).setup().get()
        // The site-wide search opens with the term already entered and its results come
        // asynchronously, hence the wait.
        TestServer.await { all.adapter!!.data.any { it.username == "admin" } }
    }

    @Test
    fun groupsAreDeletedCreatedAndRenamed() {
        TestServer.login("13800000002", "Alice2024")
        // The controller is kept so the list can be paused and resumed after the edits.
        val screen = Robolectric.buildActivity(FriendsListAct::class.java).setup()
        val friends = screen.get()
        TestServer.await { friends.adapter!!.data.isNotEmpty() }
        // right_image2 opens the group editor, which is built from the intent the list started.
        friends.findViewById<View>(R.id.right_image2).performClick()
        val edit = Robolectric.buildActivity(FriendsGroupEditAct::class.java, org.robolectric.Shadows.shadowOf(friends).nextStartedActivity).setup().get()
        val rows = edit.findViewById<RecyclerView>(R.id.rl_view)
        // Row 6 is renamed through the dialog its tv_edit_title opens.
        rows.row(6).findViewById<View>(R.id.tv_edit_title).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.tv_edit).setText("研究生同学")
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // The name of row 7 is read before it is deleted, because the row is gone afterwards.
        val deleted = rows.row(7).findViewById<TextView>(R.id.tv_name).text.toString()
        rows.row(7).findViewById<View>(R.id.tv_delete_grouping).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // text_add_btn opens the same kind of name dialog, this time for a new group.
        edit.findViewById<View>(R.id.text_add_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.tv_edit).setText("考研群")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // Only after tv_right is clicked do the rename, delete and add have to show up in the
        // list.
        edit.findViewById<View>(R.id.tv_right).performClick()
        // Pausing and resuming makes the list reload; the wait lasts until the renamed group
        // appears.
        screen.pause().resume()
        TestServer.await { friends.adapter!!.data.any { (it as? Levelzero)?.friendGroup == "研究生同学" } }
        val groups = friends.adapter!!.data.mapNotNull { (it as? Levelzero)?.friendGroup }
        // The new group is expected to come after every existing group.
        assertEquals("考研群", groups.last())
        assertEquals(false, groups.contains(deleted))
    }

    /** dave's friends screen: the group that holds henry, once loaded. */
    private fun henrysGroup(): String? {
        // A fresh activity on every call, so the groups come from whichever account is logged in
        // at that moment.
        val friends = Robolectric.buildActivity(FriendsListAct::class.java).setup().get()
        TestServer.await { friends.adapter!!.data.isNotEmpty() }
        // A null subItems counts as an empty group; the result is null when no group holds the
        // friend.
        return friends.adapter!!.data.filterIsInstance<Levelzero>().firstOrNull { g -> g.subItems.orEmpty().any { it.friendsVo.username == "henry" } }?.friendGroup
    }

    @Test
    fun aFriendMadeLaterIsListedAndTheirNoteAndGroupChange() {
        TestServer.login("dave@example.com", "Dave2024")
        assertEquals(null, henrysGroup()) // the first visit keeps dave's groups
        TestServer.login("13800000008", "Henry2024")
        // The request is sent by direct API call as the other account, with the form hash fetched
        // under that account's session, asking uid 5 into group 1.
        TestServer.call { OkManager.getInstance().httpPost4("$api&module=friend&mod=spacecp&ac=friend&op=add", mapOf("uid" to "5", "gid" to "1", "addsubmit" to "true", "formhash" to com.welnotro.app.utils.OtherUtils.getFormHash()), it) }
        TestServer.login("dave@example.com", "Dave2024")
        // The reverse request into gid 2 completes the friendship; the next assertion shows gid 2
        // is the group 通过活动认识.
        TestServer.call { OkManager.getInstance().httpPost4("$api&module=friend&mod=spacecp&ac=friend&op=add", mapOf("uid" to "8", "gid" to "2", "addsubmit" to "true", "formhash" to com.welnotro.app.utils.OtherUtils.getFormHash()), it) }
        assertEquals("通过活动认识", henrysGroup())
        // SearchFriendsAct built without extras still searches the current account's friends; as
        // above, the results are read straight after the click.
        val search = Robolectric.buildActivity(SearchFriendsAct::class.java).setup().get()
        search.findViewById<android.widget.EditText>(R.id.et_content).setText("hen")
        search.findViewById<View>(R.id.iv_cancel).performClick()
        assertEquals(listOf("henry"), search.adapter!!.data.map { it.username })

        // a note, then another group, from henry's page
        val intent = Intent(ApplicationProvider.getApplicationContext(), FriendsInfoAct::class.java).putExtra("authorId", "8")
        val page = Robolectric.buildActivity(FriendsInfoAct::class.java, intent).setup().get()
        // right_image2 opens the profile's menu dialog; each action needs it opened again.
        page.findViewById<View>(R.id.right_image2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_friend_remark).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.widget.EditText>(R.id.et_pass).setText("篮球队长")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // The note change must report success before the group change starts.
        TestServer.await { ShadowToast.getTextOfLatestToast() == "操作成功" }
        page.findViewById<View>(R.id.right_image2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_friend_grouping).performClick()
        // The picker's rows load asynchronously; eight children means every group is listed.
        TestServer.await { ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_container)?.childCount == 8 }
        // the picker is as wide as 加为好友's, and each group's row shows
        assertEquals(ScreenUtils.getScreenWidth() * 2 / 3, ShadowDialog.getLatestDialog().window!!.attributes.width)
        // A width above zero shows the group row was actually laid out inside the dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_container).getChildAt(6).width > 0)
        // Clearing the toasts stops the identical success text from the note step from satisfying
        // the next wait.
        ShadowToast.reset()
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.ll_container).getChildAt(6).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "操作成功" }
        val friends = Robolectric.buildActivity(FriendsListAct::class.java).setup().get()
        // Waits until the friend is under the new group, not merely until the list has loaded.
        TestServer.await { friends.adapter!!.data.filterIsInstance<Levelzero>().any { g -> g.friendGroup == "同学" && g.subItems.orEmpty().any { it.friendsVo.username == "henry" } } }
        val rows = friends.findViewById<RecyclerView>(R.id.rc_friends)
        // The group is expanded first; the friend's index is then taken from the data after the
        // expansion.
        rows.row(friends.adapter!!.data.indexOfFirst { (it as? Levelzero)?.friendGroup == "同学" }).performClick()
        val henry = rows.row(friends.adapter!!.data.indexOfFirst { (it as? Levelone)?.friendsVo?.username == "henry" })
        // The stored note is shown behind a fixed prefix.
        assertEquals("备注：篮球队长", henry.findViewById<TextView>(R.id.title_note).text.toString())
    }
}
