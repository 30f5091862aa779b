package com.welnotro.app

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welnotro.app.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun messagesTabAsksAGuestToLogIn() {
        TestServer.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestServer.await { true }
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = R.id.navigation_dashboard
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(R.id.navigation_act, nav.selectedItemId)
    }
}
