package com.welnotro.app.ui.home

import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.welnotro.app.R
import com.welnotro.app.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostDetailActTest {
    @Test
    fun threadShowsItsSubjectAndReplies() {
        TestServer.server
        val intent = Intent(ApplicationProvider.getApplicationContext(), PostDetailAct::class.java).putExtra("0", "102")
        val act = Robolectric.buildActivity(PostDetailAct::class.java, intent).setup().get()
        TestServer.await { act.findViewById<TextView>(R.id.tv_content_title).text.isNotEmpty() }
        assertEquals("我的申请时间线", act.findViewById<TextView>(R.id.tv_content_title).text.toString())
        assertEquals(2, act.adapter.data.size)
    }
}
