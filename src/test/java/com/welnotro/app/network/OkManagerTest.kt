/*
 * Talks to the local forum server through OkManager directly. A failed login reply carries its
 * JSON body in errorMsg, and storing the login reply's cookie prefix, salt key and auth in
 * preferences is enough for later requests to act as that user, as the profile name and a newly
 * added favourite forum show.
 */
package com.welnotro.app.network

import com.google.gson.JsonParser
import com.qtstorm.app.utils.putSpValue
import com.welnotro.app.TestServer.call
import com.welnotro.app.utils.OtherUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OkManagerTest {
    private val api = "https://forum.site.example/api/mobile/index.php?mobile=no&version=1"

    /**
     * Posts the account and password to the login endpoint and waits on the main looper for the
     * reply.
     */
    private fun login(account: String, password: String) = call {
        OkManager.getInstance().httpPost("https://id.forum.example/api/v1/auth/verify/login",
            linkedMapOf<String, Any>("mobile_email" to account, "password" to password), it)
    }

    @Test
    fun wrongPasswordGivesErrorReply() {
        val reply = login("alice", "nope")
        assertFalse(reply.isOk)
        assertEquals("账号或密码错误", JsonParser.parseString(reply.errorMsg).asJsonObject["msg"].asString)
    }

    @Test
    fun storedSessionTravelsAsCookieAndFormPostChangesState() {
        val data = JsonParser.parseString(login("alice", "Alice2024").response).asJsonObject["data"].asJsonObject
        // what the login screens store
        putSpValue("chase_dream_cookie_pre", data["cookiepre"].asString)
        putSpValue("chase_dream_salt_key", data["saltkey"].asString)
        putSpValue("chase_dream_auth", data["auth"].asString)
        // isLogin turns true from these stored values alone, with no login screen involved.
        assertTrue(OtherUtils.isLogin())

        val profile = call { OkManager.getInstance().httpGet("$api&module=profile", it) }
        assertEquals("alice", JsonParser.parseString(profile.response).asJsonObject["Variables"].asJsonObject["member_username"].asString)

        val fav = call { OkManager.getInstance().httpPost4("$api&module=favforum&id=5", mutableMapOf<String, String>(), it) }
        assertEquals("favorite_do_success", JsonParser.parseString(fav.response).asJsonObject["Message"].asJsonObject["messageval"].asString)
        // Exactly [5] is expected, so the list must contain no favourite but the one just added.
        val list = call { OkManager.getInstance().httpGet("$api&module=myfavforum&perpage=100&page=1=", it) }
        val fids = JsonParser.parseString(list.response).asJsonObject["Variables"].asJsonObject["list"].asJsonArray.map { it.asJsonObject["fid"].asInt }
        assertEquals(listOf(5), fids)
    }
}
