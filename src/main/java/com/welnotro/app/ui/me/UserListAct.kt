/*
 * Lists the accounts saved in login history so the user can switch to one, add one, or clear the
 * current session. Tapping an account other than the stored uid opens a verification dialog. Its
 * ticket and randstr are posted with that account's saved credentials to a login endpoint. On
 * success the session values are written to shared preferences, a new uid is appended to the
 * history, profile and feature-switch requests start, and MainActivity opens. The history is
 * reread from preferences in doCreateAct and in every onResume. The skip button wipes preferences
 * except a set of carried-over keys, then also returns to MainActivity.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotro.app.BaseActivity
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.UserHisAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.AddUserActivity
import com.welnotro.app.ui.login.AddUserFailedAct
import com.welnotro.app.utils.AppManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.JyVo
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.vo.UserHisVo
import com.welnotro.app.vo.UserInfoVo
import com.welnotro.app.widget.JyDialog
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.editSp
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue

class UserListAct : BaseActivity() {

    /**
     * Assigned in doCreateAct before the first updataNightPattern call, which dereferences it.
     */
    lateinit var adapter: UserHisAdapter

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rereads the night flag on every configuration change so colours follow the system mode
        // without recreating the screen.
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Both branches style the same four views, the background, title bar, title divider and title
     * text, with night or day resources; the adapter is told to refresh its own mode first.
     */
    fun updataNightPattern(nightModel: Boolean) {
        adapter.isNightModel()

        if (nightModel) {
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_title_bar_line).background = context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        TitleBar(this).back()
            .title("切换账号")

        findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(this)
        adapter = UserHisAdapter(ArrayList())
        adapter.openLoadAnimation()
        findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        // Runs after the adapter is assigned, since updataNightPattern calls into it.
        updataNightPattern(OtherUtils.isNightModel())

        adapter.setOnItemClickListener { quickAdapter, _, position ->
            val item = quickAdapter.getItem(position) as UserHisVo
            // The current uid defaults to an empty string, so when nobody is logged in every row
            // differs from it and can be tapped.
            val uid = getSpValue("chase_dream_uid", "") as String
            // Tapping the account already in use does nothing.
            if (item.uid != uid) {
                jtTest(item, item.userLoginName, item.userPass, item.area_code)
            }
        }

        // The whole history is loaded in one go, so paging stays off.
        adapter.setEnableLoadMore(false)

        getDataPost()

        findViewById<Button>(R.id.btn_login).setOnClickListener {
            skip(AddUserActivity::class.java)
            Utils.updateLog("Account-Add")
        }

        findViewById<TextView>(R.id.btn_skips).setOnClickListener {
            //是否显示微信登陆的弹框
            val showWxDialog: Int = (getSpValue("chase_dream_show_wx_dialog", 0) as Number).toInt()
            //是否同意过用户协议//是否同意过快捷登录协议
            val isAgree = getSpValue("chase_agree", false) as Boolean
            val isAgreePhoneLogin = getSpValue("chase_agree_is_agree_phone_login", true) as Boolean
            //帖子搜索历史
            val SearchPostList = getSpListValue("SearchPost", String::class.java)
            //用户搜索历史
            val SearchUserList = getSpListValue("SearchUser", String::class.java)
            //发布成果搜索历史
            val SearchRecordList = getSpListValue("SearchRecord", String::class.java)
            //所有好友列表
            val MyFriendsRespBean = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)
            //历史登录账号
            val loginHisList = getSpListValue("chase_dream_login_his", UserHisVo::class.java)

            //清空偏好设置
            editSp {
                // This removes every key, which is why the values to keep were read into locals
                // above before clearing.
                it.clear()
            }
            // Dropping cookies means later requests carry no session from the old account.
            OkManager.getInstance().clearCookies()

            //保留的值，重新存入偏好设置
            putSpValue("chase_dream_show_wx_dialog", showWxDialog)
            putSpValue("chase_agree", isAgree)
            putSpValue("chase_agree_is_agree_phone_login", isAgreePhoneLogin)
            putSpValue("chase_dream_login_his", loginHisList)
            putSpValue("SearchPost", SearchPostList)
            putSpValue("SearchUser", SearchUserList)
            putSpValue("SearchRecord", SearchRecordList)
            putSpValue("chase_friends_group", MyFriendsRespBean)
            // Stored as the string "false", not a Boolean, matching the value written after a
            // successful login.
            putSpValue("is_bind_wechat", "false")

            // 只保留当前页面,销毁其他的Activity
            AppManager.getAppManager().keepOnlyActivity(UserListAct::class.java)
            //回到首页界面
            Handler().postDelayed({
                // Runs after a 300 ms delay: it opens MainActivity and then finishes this screen.
                skip(MainActivity::class.java)
                finish()
            }, 300)
        }

        Utils.updateLog("Account-Change")
        Utils.foundWebView(this, getView())
    }

    private fun getDataPost() {
        // The cast requires getSpListValue to return an ArrayList; any other List type would throw
        // ClassCastException.
        val loginHisList = getSpListValue("chase_dream_login_his", UserHisVo::class.java) as ArrayList<UserHisVo>
        adapter.setNewData(loginHisList)
        // Resets the adapter's load-more state after the data is replaced.
        adapter.loadMoreComplete()
    }

    override fun onResume() {
        super.onResume()
        // Rereading here shows accounts added on AddUserActivity once the user comes back.
        getDataPost()
    }

    override fun setLayout(): Int {
        return R.layout.activity_user_his
    }

    /**
     * The dialog's callback receives a JyVo carrying the verification ticket and randstr, which
     * doLogin posts together with the saved credentials.
     */
    private fun jtTest(item: UserHisVo, eamil: String, pass: String, area_code: String) {
        JyDialog.newInstance(this) {
            doLogin(it, item, eamil, pass, area_code)
        }
            .setDialogSize(780, 934)
            .show()
    }

    private fun doLogin(vo: JyVo, item: UserHisVo, eamil: String, pass: String, area_code: String) {
        // A LinkedHashMap keeps the fields in insertion order for the request body.
        val map = LinkedHashMap<String, Any?>()
        map["mobile_email"] = eamil
        map["password"] = pass
        // area_code is sent only when non-empty; toInt turns "44" into 44 and throws
        // NumberFormatException on non-numeric text.
        if (!TextUtils.isEmpty(area_code)) {
            map["area_code"] = area_code.toInt()
            // Saves the Int taken from the map, not the original string.
            putSpValue("chase_dream_area_code", map["area_code"])
        }
        //人机验证
        map["ticket"] = vo.ticket
        map["randstr"] = vo.randstr
        map["platform"] = "4"
        OkManager.getInstance().httpPost(
            "https://id.studyforum.example/api/v1/auth/verify/login",
            map
        ) {
            if (it.isOk) {
                val ret = GsonUtil.getObject(it.response, LoginSuccessVo::class.java)
                // Success needs a parsed object, non-null data and msg exactly "success"; anything
                // else falls through to the failure screen below.
                if (ret != null && ret.data != null && ret.msg == "success") {
                    putSpValue("chase_dream_pass", pass)
                    putSpValue("chase_dream_login_name", eamil)
                    putSpValue("chase_dream_cookie_pre", ret.data!!.cookiepre)
                    putSpValue("chase_dream_upmhash", ret.data!!.uploadhash)
                    putSpValue("chase_dream_salt_key", ret.data!!.saltkey)
                    putSpValue("chase_dream_auth", ret.data!!.auth)
                    putSpValue("chase_dream_name", ret.data!!.member_username)
                    putSpValue("chase_dream_email", eamil)
                    // The uid is stored as a string so it compares equal to UserHisVo.uid in the
                    // row click listener.
                    putSpValue("chase_dream_uid", "" + ret.data!!.uid)
                    putSpValue("is_bind_wechat", "false")

                    //保留微信弹框设置
                    val showWxDialog: Int = (getSpValue("chase_dream_show_wx_dialog", 0) as Number).toInt()
                    putSpValue("chase_dream_show_wx_dialog", showWxDialog)

                    // The history is reread from preferences so entries saved since the screen
                    // loaded are not lost.
                    val loginHisList = getSpListValue("chase_dream_login_his", UserHisVo::class.java) as ArrayList<UserHisVo>
                    val userHisVo = UserHisVo()
                    userHisVo.nickName = ret.data!!.member_username
                    userHisVo.uid = "" + ret.data!!.uid
                    userHisVo.userLoginName = eamil
                    userHisVo.userPass = pass
                    userHisVo.area_code = area_code

                    // Matching is by uid. An existing entry is left as it was, so its stored
                    // password and name are not refreshed by this login.
                    val it1 = loginHisList.firstOrNull { i ->
                        i.uid == ret.data!!.uid.toString()
                    }
                    if (it1 == null) {
                        loginHisList.add(userHisVo)
                        putSpValue("chase_dream_login_his", loginHisList)
                    }

                    // Both requests run without being awaited, so the delayed navigation below can
                    // happen before their callbacks store anything.
                    getUserInfo()

                    appFeatureSwitch()

                    // 只保留当前页面,销毁其他的Activity
                    AppManager.getAppManager().keepOnlyActivity(UserListAct::class.java)
                    //回到首页界面
                    Handler().postDelayed({
                        skip(MainActivity::class.java)
                        finish()
                    }, 300)
                    // Returning here skips the failure navigation that follows.
                    return@httpPost
                }
                // Reached when the request succeeded but the body did not parse or was not a
                // success; the tapped item is passed to the failure screen.
                skip(AddUserFailedAct::class.java, item)
            } else {
                skip(AddUserFailedAct::class.java, item)
            }
        }
    }

    // App所有功能开关
    fun appFeatureSwitch() {
        // The request is posted with an empty body.
        val map = LinkedHashMap<String, Any>()
        OkManager.getInstance().httpPost(
            "https://connect.studyforum.example/api/v2/admin/base/open/appFeatureSwitch",
            map
        ) {
            // A response that does not parse into a map stores nothing; a missing key passes null
            // to putSpValue for that switch.
            val data = GsonUtil.getObject(it.response, Map::class.java) as? Map<String, Any> ?: return@httpPost
            putSpValue("sendPost_Switch", data["sendPost"])
            putSpValue("replyPost_Switch", data["replyPost"])
            putSpValue("message_Switch", data["message"])
            putSpValue("sendDoing_Switch", data["sendDoing"])
            putSpValue("info_Switch", data["info"])
        }
    }

    private fun getUserInfo() {
        // The callback does not check isOk and relies on parsing alone.
        OkManager.getInstance().httpGet(
            "https://forum.studyforum.example/api/mobile/index.php?mobile=no&version=1&module=profile"
        ) {
            val initBean = GsonUtil.getObject(it.response, UserInfoVo::class.java)
            // regdate is saved only when variables and space are both present, so a partial
            // response leaves the old value in place.
            if (initBean != null && initBean.variables != null && initBean.variables.space != null)
                putSpValue("chase_user_regdate", initBean.variables.space.regdate)
        }
    }
}
