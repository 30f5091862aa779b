/*
 * Checks thread and user search against the local forum server. searchIds replays the two-step
 * search directly through OkManager, while the UI tests drive SearchPostAct and read its adapter
 * data and the history list stored under the SearchPost key, whose entries are a uid, an
 * underscore and the term.
 */
package com.welnotro.app.adapter

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.network.OkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchPostActTest {
    /** A thread search as SearchPostAct runs it: search.php, then the result its redirect names. */
    private fun searchIds(filter: String): List<String> {
        // The first reply's text after its first question mark is appended directly after page=1
        // of the mobile search URL, with no separator added.
        val redirect = TestServer.call {
            OkManager.getInstance().httpPostSearch("https://forum.example/search.php?",
                mapOf("srchfilter" to filter, "before" to "0", "srchfrom" to "0", "srchfid[0]" to "all", "srchtxt" to "申请", "searchsubmit" to "yes"), it)
        }.response
        val found = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=search&page=1" + redirect.substringAfter("?"), it) }.response
        // Thread ids are pulled from the raw JSON with a regex on quoted tid values, in reply
        // order and with duplicates kept.
        return Regex("\"tid\":\"(\\d+)\"").findAll(found).map { it.groupValues[1] }.toList()
    }

    @Test
    fun aSearchFindsASeededThreadAndKeepsTheTermInTheHistoryUntilCleared() {
        TestServer.server
        val search = Robolectric.buildActivity(SearchPostAct::class.java).setup().get()
        search.findViewById<EditText>(R.id.et_content).setText("时间线")
        // Here the search for the typed term is started by a tap on iv_cancel.
        search.findViewById<View>(R.id.iv_cancel).performClick()
        val results = search.findViewById<RecyclerView>(R.id.rc_friends)
        TestServer.await { (results.adapter as SearchPostAdapter).data.any { it.tid == "102" } }
        // a result shows its date, and the list has the room to show the whole row
        assertTrue((results.adapter as SearchPostAdapter).data.first { it.tid == "102" }.dateline.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        TestServer.await { results.childCount > 0 }
        assertTrue(results.getChildAt(0).bottom <= results.height)
        // a guest's history entries carry an empty uid
        assertEquals(listOf("_时间线"), getSpListValue("SearchPost", String::class.java))
        search.findViewById<View>(R.id.iv_delete).performClick()
        assertTrue(getSpListValue("SearchPost", String::class.java).isEmpty())
    }

    @Test
    fun anotherAccountsHistoryIsNeitherShownNorCleared() {
        TestServer.server
        // An entry for uid 7 is stored before the screen opens, so it is present when the screen
        // reads its history.
        putSpValue("SearchPost", arrayListOf("7_gmat"))
        val search = Robolectric.buildActivity(SearchPostAct::class.java).setup().get()
        // With no entry for the current user, the history area stays hidden.
        assertEquals(View.GONE, search.findViewById<View>(R.id.floatLayout).visibility)
        search.findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(listOf("7_gmat"), getSpListValue("SearchPost", String::class.java))
    }

    @Test
    fun theDigestFilterNarrowsASearch() {
        TestServer.server
        // containsAll lets other threads match as well, while the digest search must return thread
        // 102 alone.
        assertTrue(searchIds("all").containsAll(listOf("102", "105")))
        assertEquals(listOf("102"), searchIds("digest"))
    }

    @Test
    fun aUserSearchFindsASeededUser() {
        TestServer.login("13800000002", "Alice2024")
        // The query is only bo, yet bob must be in the reply.
        val found = TestServer.call { OkManager.getInstance().httpGet("https://forum.example/api/mobile/index.php?module=friend&mod=spacecp&ac=search&username=bo&searchsubmit=yes", it) }.response
        assertTrue(found.contains("\"username\":\"bob\""))
    }
}
