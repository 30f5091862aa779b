/*
 * Drives MainActivity against the local forum server: a guest picking the messages tab is sent to
 * login and the bottom bar falls back to the events tab, and a logged-in start with a picture path
 * in extra 0 must lead to a successful avatar request for uid 1.
 */
package com.welnotro.app

import android.content.Intent
import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welnotro.app.network.OkManager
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
        // Reading server starts it once and points OkManager's server setting at it before any
        // request is made.
        TestServer.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The condition already holds, so this only idles the main looper once, running the work
        // posted during setup.
        TestServer.await { true }
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = R.id.navigation_dashboard
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The selection is undone, so the events tab stays selected.
        assertEquals(R.id.navigation_act, nav.selectedItemId)
    }

    @Test
    fun aPictureGivenAtStartBecomesTheAvatarAfterTheProfileLoads() {
        TestServer.login("13800000001", "Admin2024")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val picture = java.io.File(context.cacheDir, "avatar.png")
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(context, MainActivity::class.java).putExtra("0", picture.path)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        TestServer.await {
            TestServer.call { OkManager.getInstance().httpGet("https://forum.app.example/uc_server/avatar.php?uid=1&size=middle", it) }.isOk
        }
    }
}
