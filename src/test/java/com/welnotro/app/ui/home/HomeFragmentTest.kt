package com.welnotro.app.ui.home

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Test
    fun forumTabShowsTheDirectory() {
        TestServer.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
        TestServer.await { true }
        // three categories; each category's title row and its forums on the right
        assertEquals(3, main.findViewById<RecyclerView>(R.id.rv_class).adapter!!.itemCount)
        assertEquals(3 + 7, main.findViewById<RecyclerView>(R.id.rv_student).adapter!!.itemCount)
    }
}
