package com.welnotro.app

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.welnotro.app.ui.home.PostDetailAct
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.widget.JyDialog
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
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

    /** Runs the block with the network down: the server setting names a port that nothing listens on. */
    fun offline(block: () -> Unit) {
        val up = server.baseUrl()
        System.setProperty(OkManager.SERVER_PROPERTY, "http://localhost:" + java.net.ServerSocket(0).use { it.localPort })
        try { block() } finally { System.setProperty(OkManager.SERVER_PROPERTY, up) }
    }

    /** One request through OkManager, returning its reply. */
    fun call(request: (OkManager.Fun1) -> Unit): OkManager.ResponseData {
        server
        var result: OkManager.ResponseData? = null
        request(OkManager.Fun1 { result = it })
        await { result != null }
        return result!!
    }

    /** Fills the login form (the e-mail tab for an address), taps login and passes the captcha as its page does. */
    fun loginActivity(phone: String, password: String): LoginActivity {
        server
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        if (phone.contains("@")) activity.findViewById<View>(R.id.tv_email).performClick()
        activity.findViewById<EditText>(R.id.et_email).setText(phone)
        activity.findViewById<EditText>(R.id.et_pass).setText(password)
        activity.findViewById<CheckBox>(R.id.cb_box).isChecked = true
        activity.findViewById<Button>(R.id.btn_login).performClick()
        passCaptcha()
        return activity
    }

    /** Opens a thread as a link to it does and waits for it to load. */
    fun openThread(tid: String): PostDetailAct {
        server
        val intent = Intent(ApplicationProvider.getApplicationContext(), PostDetailAct::class.java).putExtra("0", tid)
        val act = Robolectric.buildActivity(PostDetailAct::class.java, intent).setup().get()
        await { act.findViewById<TextView>(R.id.tv_content_title).text.isNotEmpty() }
        return act
    }

    /** Passes the captcha dialog on screen as its page does, through the page's bridge. */
    fun passCaptcha() {
        val captcha = ShadowDialog.getLatestDialog() as JyDialog
        val bridge = shadowOf(captcha.findViewById<WebView>(R.id.webview)).getJavascriptInterface("jsBridge") as JyDialog.JsBridge
        bridge.getData("{\"randstr\":\"r1\",\"ticket\":\"t1\"}")
    }

    /** Logs in through the login screen and waits for the main screen it opens and the session's form hash. */
    fun login(phone: String, password: String) {
        val before = OtherUtils.getFormHash()
        val activity = loginActivity(phone, password)
        await { OtherUtils.isLogin() && shadowOf(activity).peekNextStartedActivity() != null && OtherUtils.getFormHash() != before }
        shadowOf(activity).nextStartedActivity // the main screen, taken off the started list
    }
}

/** The screen the activity opened next (waiting for it), checked to be a T and started. */
inline fun <reified T : android.app.Activity> next(from: android.app.Activity): T {
    TestServer.await { shadowOf(from).peekNextStartedActivity() != null }
    val intent: Intent = shadowOf(from).nextStartedActivity
    org.junit.Assert.assertEquals(T::class.java.name, intent.component!!.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Lays the list out tall enough for all its rows and returns the row at the position. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 100000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
