/*
 * Each test runs a search through search(), which logs in, starts SearchActivity under
 * Robolectric, puts the term in et_content, clicks iv_cancel and returns once the MySearch1
 * fragment's pageNum is 2. The tests then check that fragment's adapter, the MySearch2 fragment
 * after a click on tv_replay, or the SearchRecord list read with getSpListValue before and after
 * iv_delete in the MySearch3 fragment.
 */
package com.welnotro.app.ui.notifications

import android.view.View
import android.widget.EditText
import com.qtstorm.app.utils.getSpListValue
import com.welnotro.app.R
import com.welnotro.app.TestServer
import com.welnotro.app.ui.me.MySearch1
import com.welnotro.app.ui.me.MySearch2
import com.welnotro.app.ui.me.MySearch3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The tool box's search: threads, users and the history of terms (bob searches; nothing is written). */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private fun search(term: String): SearchActivity {
        TestServer.login("bob@example.com", "Bob20240")
        val act = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        act.findViewById<EditText>(R.id.et_content).setText(term)
        act.findViewById<View>(R.id.iv_cancel).performClick()
        // the thread search has answered (its page number moves on)
        val threads = act.myRecord1Frag as MySearch1
        TestServer.await { threads.pageNum == 2 }
        return act
    }

    @Test
    fun aThreadSearchFindsTheSeededThreadAndKeepsTheTerm() {
        val act = search("推荐信")
        assertTrue((act.myRecord1Frag as MySearch1).adapter.data.any { it.tid == "103" })
        // The history must hold exactly one entry, stored as "3_" followed by the term, so an
        // extra entry or a different prefix fails the equality.
        assertEquals(listOf("3_推荐信"), getSpListValue("SearchRecord", String::class.java))
    }

    @Test
    fun theUsersTabFindsASeededUser() {
        val act = search("ali")
        act.findViewById<View>(R.id.tv_replay).performClick()
        val users = act.myRecord2Frag as MySearch2
        // There is no assert here: the awaited condition is the check itself, and the ?. calls
        // cover an adapter or data that is still null while the request runs.
        TestServer.await { users.adapter?.data?.any { it.username == "alice" } == true }
    }

    @Test
    fun clearingTheHistoryRemovesItsTerms() {
        val act = search("申请")
        // emptying the field shows the history again
        act.findViewById<EditText>(R.id.et_content).setText("")
        val history = act.myRecord3Frag as MySearch3
        assertEquals(listOf("3_申请"), getSpListValue("SearchRecord", String::class.java))
        // requireView throws if the history fragment has no view, so this step depends on the
        // emptied field having shown MySearch3.
        history.requireView().findViewById<View>(R.id.iv_delete).performClick()
        assertTrue(getSpListValue("SearchRecord", String::class.java).isEmpty())
    }
}
