/*
 * Hosts the bottom-navigation screen, where each of four tabs maps to one fragment held in a list.
 * showFragment swaps between them by hiding the visible fragment and then adding or showing the
 * chosen one, and it also repaints the tab icons and the status bar and saves the tab index. Two
 * tabs need a login and otherwise open the login screen. EventBus events pass an area code into
 * the phone-binding dialog and, through the saved tab index, move the selection back. For
 * logged-in users it checks phone binding on every resume and loads the profile once at start,
 * which can then trigger a chain of avatar upload requests.
 */
package com.welnotro.app

import android.graphics.BitmapFactory
import android.os.CountDownTimer
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.act.ActFragment
import com.welnotro.app.ui.home.HomeFragment
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.me.MeFragment
import com.welnotro.app.ui.notifications.MsgFragment
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.BindVo
import com.welnotro.app.vo.DialogEvent
import com.welnotro.app.vo.UserInfoVo
import com.welnotro.app.widget.BindPhoneDialog
import com.welnotro.app.widget.BindPhoneDialog1
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    /**
     * The fragment now visible, compared by identity in showFragment so that reselecting the same
     * tab starts no transaction.
     */
    private var mCurrentFragment: Fragment? = null
    private var fragments: MutableList<Fragment>? = mutableListOf()
    private var timer: CountDownTimer? = null

    override fun doCreateAct() {
        EventBus.getDefault().register(this)
        // Set to 0 here and to -1 in onDestroy, so the stored value shows whether this screen is
        // alive.
        putSpValue("chase_dream_main_start", 0)
        // If this ends up empty, getUserInfo skips the avatar upload chain.
        image_path = getVo("0") as String
        val controller = findNavController(R.id.nav_host_fragment)
        nav_view.setupWithNavController(controller)
        nav_view.itemIconTintList = null
        // Returning true highlights the tapped item, and returning false keeps the old item
        // highlighted, as happens when a login-only tab sends the user to the login screen.
        nav_view.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_act -> {
                    showFragment(0)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_home -> {
                    showFragment(1)
                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_dashboard -> {
                    if (OtherUtils.isLogin()){
                        showFragment(2)
                        return@setOnNavigationItemSelectedListener true
                    }else{
                        skip(LoginActivity::class.java)
                        return@setOnNavigationItemSelectedListener false
                    }
                }
                R.id.navigation_notifications -> {
                    if (OtherUtils.isLogin()) {
                        showFragment(3)
                        return@setOnNavigationItemSelectedListener true
                    }else{
                        skip(LoginActivity::class.java)
                        return@setOnNavigationItemSelectedListener false
                    }
                }
            }
            false
        }
        initFragment()

        // Setting the selected id runs the listener above, so initFragment must already have
        // filled the list or showFragment(0) would return early.
        nav_view.selectedItemId = nav_view.menu.getItem(0).itemId

        if (OtherUtils.isLogin())
            getUserInfo()
    }

    override fun setLayout() = R.layout.activity_main

    /**
     * Tabs 0, 1 and 2 get the light grey bar and tab 3 gets white, both with dark status icons.
     */
    private fun setBarBg(position: Int) {
        when (position) {
            0, 1, 2 -> {
                setStatusBarColor(getAppColor(R.color.color_f7))
                StatusBarUtil.setDarkMode(this)
            }
            else -> {
                setStatusBarColor(getAppColor(R.color.white))
                StatusBarUtil.setDarkMode(this)
            }
        }

    }

    /**
     * The order added here is the index that showFragment uses: 0 act, 1 home, 2 the message
     * fragment under the dashboard item, and 3 the me fragment under the notifications item.
     */
    private fun initFragment() {
        fragments?.clear()
        fragments?.add(ActFragment())
        fragments?.add(HomeFragment())
        fragments?.add(MsgFragment())
        fragments?.add(MeFragment())
    }

    private var selectIndex = 0
    private fun showFragment(type: Int) {
        setBarBg(type)
        // Saved so that onLoginEvent can later compare it with selectIndex.
        putSpValue("chase_dream_position", type)
        selectIndex = type
        // Each branch sets the selected icon on the chosen tab and the plain icons on the other
        // three.
        if (type == 0) {
            val menuItem = nav_view.menu.findItem(R.id.navigation_act)
            menuItem.setIcon(R.mipmap.icon_1)
            val menuItem1 = nav_view.menu.findItem(R.id.navigation_home)
            menuItem1.setIcon(R.mipmap.icon_22)
            val menuItem2 = nav_view.menu.findItem(R.id.navigation_dashboard)
            menuItem2.setIcon(R.mipmap.icon_33)
            val menuItem3 = nav_view.menu.findItem(R.id.navigation_notifications)
            menuItem3.setIcon(R.mipmap.icon_44)

        }
        if (type == 1) {
            val menuItem1 = nav_view.menu.findItem(R.id.navigation_home)
            menuItem1.setIcon(R.mipmap.icon_2)
            val menuItem = nav_view.menu.findItem(R.id.navigation_act)
            menuItem.setIcon(R.mipmap.icon_11)
            val menuItem2 = nav_view.menu.findItem(R.id.navigation_dashboard)
            menuItem2.setIcon(R.mipmap.icon_33)
            val menuItem3 = nav_view.menu.findItem(R.id.navigation_notifications)
            menuItem3.setIcon(R.mipmap.icon_44)
        }
        if (type == 2) {
            val menuItem2 = nav_view.menu.findItem(R.id.navigation_dashboard)
            menuItem2.setIcon(R.mipmap.icon_3)
            val menuItem = nav_view.menu.findItem(R.id.navigation_act)
            menuItem.setIcon(R.mipmap.icon_11)
            val menuItem1 = nav_view.menu.findItem(R.id.navigation_home)
            menuItem1.setIcon(R.mipmap.icon_22)
            val menuItem3 = nav_view.menu.findItem(R.id.navigation_notifications)
            menuItem3.setIcon(R.mipmap.icon_44)
        }
        if (type == 3) {
            val menuItem3 = nav_view.menu.findItem(R.id.navigation_notifications)
            menuItem3.setIcon(R.mipmap.icon_4)
            val menuItem = nav_view.menu.findItem(R.id.navigation_act)
            menuItem.setIcon(R.mipmap.icon_11)
            val menuItem1 = nav_view.menu.findItem(R.id.navigation_home)
            menuItem1.setIcon(R.mipmap.icon_22)
            val menuItem2 = nav_view.menu.findItem(R.id.navigation_dashboard)
            menuItem2.setIcon(R.mipmap.icon_33)
        }

        // An empty list, such as after onDestroy clears it, leaves only the icons and bar updated.
        if (fragments == null || fragments!!.size <= 0) {
            return
        }
        val fragment = fragments!![type] ?: return
        if (mCurrentFragment !== fragment) {
            val transaction = supportFragmentManager.beginTransaction()
            if (null != mCurrentFragment) {
                transaction.hide(mCurrentFragment!!)
            }
            mCurrentFragment = fragment
            // A fragment is added to the container the first time its tab is chosen and only shown
            // after that, so each tab keeps its state across switches.
            if (!fragment.isAdded) {
                transaction.add(R.id.nav_host_fragment, fragment)
            } else {
                transaction.show(fragment)
            }
            // Commits even after state has been saved, so a switch that arrives late is not
            // rejected.
            transaction.commitAllowingStateLoss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(areaEvent: AreaEvent) {
        // Only type 3 events apply, and they are ignored while the bind dialog has not been
        // created yet.
        if (areaEvent.type == 3) {
            bindDialog?.setAreaCode(areaEvent.areaCode)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: DialogEvent) {
        // If the saved index differs from the tab on screen, setting selectedItemId runs the
        // listener again and shows that tab.
        val position = getSpValue("chase_dream_position", 0) as Int
        if (position != selectIndex) {
            nav_view.selectedItemId = nav_view.menu.getItem(position).itemId
        }
    }

    override fun onResume() {
        super.onResume()
        if (OtherUtils.isLogin()) {
            getIsBindPhone()
        }
    }

    /**
     * 是否绑定手机
     */
    private fun getIsBindPhone() {
        OkManager.getInstance()
            .httpGet("https://id.app.example/api/v1/auth/check_mobile_binding") { any ->
                val bindVo =
                    GsonUtil.getObject(any.response, BindVo::class.java)
                if (bindVo != null && bindVo.data != null) {
                    // The dialog appears only when the server reports the phone as unbound, and it
                    // is created once and reused so repeated resumes never stack copies.
                    if (!bindVo.data!!.isBind) {
                        if (bindDialog1 == null) {
                            bindDialog1 = BindPhoneDialog1(this) {}
                        }
                        if (bindDialog1?.isShowing != true) {
                            bindDialog1?.show()
                        }
                    }
                }
            }
    }

    var bindDialog: BindPhoneDialog? = null
    var bindDialog1: BindPhoneDialog1? = null

    /**
     * Lazily creates the other binding dialog and shows it unless it is already visible.
     */
    fun showBindDialog() {
        if (bindDialog == null) {
            bindDialog = BindPhoneDialog(this) {}
        }
        if (bindDialog?.isShowing != true) {
            bindDialog?.show()
        }
    }

    override fun onDestroy() {
        putSpValue("chase_dream_main_start", -1)
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Removes every fragment the manager still holds and empties the local list, so no tab
        // fragment outlives this activity.
        val fragments = supportFragmentManager.fragments
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in fragments) {
            transaction.remove(fragment)
        }
        transaction.commitAllowingStateLoss()
        this.fragments?.clear()
    }


    private fun getUserInfo() {
        OkManager.getInstance()
            .httpGet("https://forum.app.example/api/mobile/index.php?mobile=no&version=1&module=profile") { any ->
                val userInfo =
                    GsonUtil.getObject(any.response, UserInfoVo::class.java)
                // Nothing is saved unless the response has both variables and space, because the
                // fields below read space.
                if (userInfo != null && userInfo.variables != null && userInfo.variables!!.space != null) {
                    putSpValue("chase_dream_cookie_pre", userInfo.variables!!.cookiepre)
                    putSpValue("chase_dream_uid", userInfo.variables!!.member_uid)
                    putSpValue("chase_dream_formhash", userInfo.variables!!.formhash)
                    // Stored as posts minus threads; for example, 50 posts and 8 threads save 42.
                    putSpValue(
                        "chase_user_post",
                        userInfo.variables!!.space!!.posts - userInfo.variables!!.space!!.threads
                    )
                    putSpValue("chase_user_theme", userInfo.variables!!.space!!.threads)
                    putSpValue("chase_user_friends", userInfo.variables!!.space!!.friends)
                    if (userInfo.variables!!.space!!.group != null) {
                        putSpValue("chase_user_group_title", userInfo.variables!!.space!!.group!!.grouptitle)
                    }
                    // The group flag is true only when groupid is exactly the string "1".
                    if ("1".equals(userInfo.variables!!.space!!.groupid))
                        putSpValue("chase_dream_group", true)
                    else
                        putSpValue("chase_dream_group", false)
                    // The avatar upload begins only after a successful profile load has saved the
                    // values above.
                    if (image_path.isNotEmpty()) {
                        uploadFile(image_path)
                    }
                }
            }
    }

    var image_path = ""
    fun uploadFile(path: String) {
        OkManager.getInstance().httpGet("https://forum.app.example/home.php?mod=spacecp&ac=avatar&reload=1") {
            // Parsing happens only when the page contains the marker text, so any other response
            // ends the chain quietly.
            if (it.response != null && it.response!!.contains("input_agent")) {
                // Parse the query parameters of the avatar upload widget out of the page
                val s0 = it.response!!.split("/images/camera.swf?")
                // Takes the text after the widget path, cuts it at the first tag end and strips
                // quotes, leaving a string such as appid=1&input=abc&agent=xyz.
                val result = s0[1].split("/>")[0].replace("\"", "")
                val aa = result.split("&")
                val params: MutableMap<String, Any?> = LinkedHashMap()
                // Each pair is split on '=' and stored as first to last piece, so appid=1 becomes
                // appid to 1, and a piece with no '=' maps to itself.
                for (i in aa.indices) {
                    val aa = aa[i].split("=")
                    params[aa.first()] = aa.last()
                }
                firstUpData(params, path)
            }
        }
    }

    private fun firstUpData(params: MutableMap<String, Any?>, path: String) {
        val url =
            "https://forum.app.example/uc_server/index.php?m=user&inajax=1&a=uploadavatar&appid=" + params["appid"] + "&input=" + params["input"] + "&agent=" + params["agent"] + "&avatartype=virtual"
        val newF = File(path)
        val date = Date()
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
        val s = sdf.format(date)
        val param: MutableMap<String, String> = LinkedHashMap()
        // The name is the current time as yyyyMMddHHmmss, 14 digits, followed by .png.
        param["Filename"] = "$s.png"
        param["Upload"] = "Submit Query"
        OkManager.getInstance().httpPostFile3(url, param, path) {
            if (it.response != null) {
                // Any non-null response moves on to the second request, whatever its content.
                secondUpData(params, newF, path)
            }
        }
    }

    private fun secondUpData(params: Map<String, Any?>, newF: File, path: String) {
        // The same local file is decoded again into a bitmap for the second request, which reuses
        // appid, input and agent from the parsed widget parameters.
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options())
        val re = "https://forum.app.example/uc_server/index.php?m=user&inajax=1&a=rectavatar&appid=" + params["appid"] + "&input=" + params["input"] + "&agent=" + params["agent"] + "&avatartype=virtual"
        OkManager.getInstance().httpPostFile4(re, bitmap) {
            // The chain continues only when the reply contains success="1".
            if (it.response != null && it.response!!.contains("success=\"1\"")) {
                thirdUpData()
            }
        }
    }

    private fun thirdUpData() {
        // Loads the avatar page again as the last step, and its result is not used.
        OkManager.getInstance().httpGet("https://forum.app.example/home.php?mod=spacecp&ac=avatar&reload=1") {

        }
    }
}
