/*
 * Robolectric tests of the home tab's forum directory, where a left list of categories sits beside
 * a right list of category title rows, each followed by its forums. homeTab builds MainActivity,
 * switches to the home tab and waits for the directory to load; every test starts from it.
 * Starring a forum adds a favourites category on the left and a favourites section on the right,
 * and also writes the forum into a list kept in shared preferences, so the tests check both the
 * screen and the saved list. Scanning a user's code leads to AddFriendsAct.
 */
package com.welnotro.app.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.row
import com.qtstorm.app.utils.getSpListValue
import com.welnotro.app.ui.notifications.AddFriendsAct
import com.welnotro.app.vo.FavListVo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private fun homeTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the item switches tabs, which builds the home fragment whose lists are read
        // below.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
        TestServer.await { main.findViewById<RecyclerView>(R.id.rv_student)?.adapter?.itemCount ?: 0 >= 10 }
        return main
    }


    @Test
    fun forumTabShowsTheDirectory() {
        TestServer.server
        val main = homeTab()
        // three categories; each category's title row and its forums on the right
        assertEquals(3, main.findViewById<RecyclerView>(R.id.rv_class).adapter!!.itemCount)
        // Three title rows plus seven forums make ten rows.
        assertEquals(3 + 7, main.findViewById<RecyclerView>(R.id.rv_student).adapter!!.itemCount)
    }

    @Test
    fun favouritingAForumAddsTheFavouritesSectionAndUnfavouritingRemovesIt() {
        TestServer.login("13800000001", "Admin2024")
        val main = homeTab()
        val left = main.findViewById<RecyclerView>(R.id.rv_class)
        val right = main.findViewById<RecyclerView>(R.id.rv_student)
        // Row 0 is the first category's title, so row 1 is its first forum.
        right.row(1).findViewById<View>(R.id.iv_fav).performClick()
        // Both the new left category and the saved list must be updated before going on.
        TestServer.await { left.adapter!!.itemCount == 4 && getSpListValue("chase_dream_fav_list", FavListVo.FavList::class.java).size == 1 }
        // Two rows are added on the right, a favourites title and the forum's copy: 3 + 7 + 2 =
        // 12.
        assertEquals(3 + 7 + 2, right.adapter!!.itemCount)
        // a second forum, starred and unstarred on its directory row: its copy under 收藏版块 goes, its row stays
        val rows = (right.adapter as com.welnotro.app.adapter.HomeRightAdapter).data
        // The name is read before any tap, because row positions change as the favourites section
        // grows and shrinks.
        val second = rows[4].name
        right.row(4).findViewById<View>(R.id.iv_fav).performClick()
        TestServer.await { getSpListValue("chase_dream_fav_list", FavListVo.FavList::class.java).size == 2 }
        // Row 5 rather than 4: the new copy in the favourites section pushes the directory row
        // down by one.
        right.row(5).findViewById<View>(R.id.iv_fav).performClick()
        TestServer.await { getSpListValue("chase_dream_fav_list", FavListVo.FavList::class.java).size == 1 }
        // Only the second forum's copy goes; the first favourite keeps the section, so the count
        // stays at 12.
        assertEquals(3 + 7 + 2, right.adapter!!.itemCount)
        assertEquals(listOf(second), rows.filter { it.name == second }.map { it.name })
        assertEquals(0, rows.first { it.name == second }.isFavorited)
        // A row with outId -1 that is not a title is a copy under the favourites section; exactly
        // one copy is left.
        assertEquals(1, rows.count { it.outId == -1 && !it.title })
        // Unstarring the last favourite removes the whole section: the left list drops back to 3
        // and the right to 10.
        right.row(1).findViewById<View>(R.id.iv_fav).performClick()
        TestServer.await { left.adapter!!.itemCount == 3 }
        assertEquals(3 + 7, right.adapter!!.itemCount)
    }

    @Test
    fun scannedUserCodeOpensAddFriends() {
        TestServer.server
        val main = homeTab()
        main.findViewById<View>(R.id.iv_scan).performClick()
        // The scan button starts ScanPostActivity for a result, which the test answers itself.
        val scan = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanPostActivity::class.java.name, scan.intent.component!!.className)
        // The scan text is returned as the scanner's result; AddFriendsAct must then receive "3"
        // as the uid under key "0".
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "WelnoTro3,Namebob"))
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AddFriendsAct::class.java.name, next.component!!.className)
        assertEquals("3", next.getSerializableExtra("0"))
    }
}
