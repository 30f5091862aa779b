package com.welnotro.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start (README): the launcher activity of the manifest, through CdApp, with the stand-in server
 * running and OkManager pointed at it. It follows the activities that open for a few seconds, printing
 * each one and saving a PNG of it to target/screens/. It drives nothing else.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestServer.server
        for (activity in follow(6)) println("shown: " + activity.javaClass.name)
    }

    companion object {
        /** Starts the launcher and follows started activities for the given seconds of app time; each is saved as a PNG. */
        fun follow(seconds: Int): List<Activity> {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val shown = mutableListOf<Activity>()
            var current: Activity? = null
            // the looper's clock, in half seconds
            for (step in 1..seconds * 2) {
                val next = intent
                if (next != null) {
                    val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                    val activity = Robolectric.buildActivity(cls, next).setup().get()
                    current = activity
                    shown.add(activity)
                    shadowOf(Looper.getMainLooper()).idle()
                    save(activity, "${shown.size}-${cls.simpleName}")
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                Thread.sleep(100)
                intent = current?.let { shadowOf(it).nextStartedActivity }
            }
            return shown
        }

        private fun save(activity: Activity, name: String) {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screens").mkdirs()
            FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
