/*
 * Opens MainActivity against the local forum server and waits for the events list to hold three
 * events. It then picks 进行中 from the second filter's popup and expects one event to remain and the
 * filter label to show the choice.
 */
package com.welnotro.app.ui.act

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActFragmentTest {
    @Test
    fun eventsTabListsTheEventsAndAFilterNarrowsThem() {
        TestServer.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rc_act_list)
        // The count must be exactly three, so the wait lasts until the whole list has arrived.
        TestServer.await { list.adapter!!.itemCount == 3 }

        main.findViewById<TextView>(R.id.tv_filter_two).performClick()
        // The popup is the latest one the application shadow has recorded, opened by the filter
        // tap.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val conditions = popup.contentView.findViewById<LinearLayout>(R.id.ll_pop_container)
        (0 until conditions.childCount).map { conditions.getChildAt(it) as TextView }.first { it.text == "进行中" }.performClick()
        TestServer.await { list.adapter!!.itemCount == 1 }
        assertEquals("进行中", main.findViewById<TextView>(R.id.tv_filter_two).text)
    }
}
