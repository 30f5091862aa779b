package com.welnotro.app

import android.os.Looper
import com.welnotro.app.network.OkManager
import org.robolectric.Shadows.shadowOf
import stubs.server.ForumServer

/** The stand-in server, started once on a free port, with OkManager's setting pointing at it. */
object TestServer {
    val server: ForumServer by lazy {
        ForumServer.start(0).also { System.setProperty(OkManager.SERVER_PROPERTY, it.baseUrl()) }
    }

    /** Runs the main looper until the condition holds (HTTP callbacks arrive there), for 10 s at most. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** One request through OkManager, returning its reply. */
    fun call(request: (OkManager.Fun1) -> Unit): OkManager.ResponseData {
        server
        var result: OkManager.ResponseData? = null
        request(OkManager.Fun1 { result = it })
        await { result != null }
        return result!!
    }
}
