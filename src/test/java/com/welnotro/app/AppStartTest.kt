/*
 * Starts the app from its launcher with the local forum server running and follows the screens it
 * opens for three seconds of app time; when logged out, the splash screen comes first and login
 * second.
 */
package com.welnotro.app

import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.login.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun launcherShowsSplashThenLoginWhenLoggedOut() {
        TestServer.server
        val shown = StartApp.follow(3).map { it.javaClass }
        assertEquals(listOf(WelcomeActivity::class.java, LoginActivity::class.java), shown.take(2))
    }
}
