/*
 * Shows the signed-in user's friends in expandable groups, and links out to friend requests,
 * friend search, group editing, friend details and a QR scan for adding friends. Each onResume
 * clears res and lv0 and reloads. If shared preferences hold groups stamped with the current uid,
 * getListBG merges the server's friends into them; otherwise getList builds groups from the server
 * and appends them to that cache. Both paths build one Levelzero per group with a Levelone per
 * friend, copy them into res (the adapter's list) and update the friend total.
 */
package com.welnotro.app.ui.notifications

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.FriendsListAdapter
import com.welnotro.app.adapter.SearchFriendsAct
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.chat.FriendsGroupEditAct
import com.welnotro.app.ui.chat.FriendsInfoAct
import com.welnotro.app.ui.home.ScanningActivity
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.Levelone
import com.welnotro.app.vo.Levelzero
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.widget.TitleBar
import com.google.zxing.integration.android.IntentIntegrator
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue

/**
 * desc 好友列表 主页面
 */
class FriendsListAct : BaseActivity() {


    /**
     * 切换 日\夜
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-reads the night-mode flag after a configuration change and repaints the same views
        // that doCreateAct colours at start.
        var isNight = OtherUtils.isNightModel()
        updataNightPattern(isNight)
    }

    /**
     * Both branches touch the same fixed set of views and differ only in using the _night colour
     * resources, so a view added to one branch needs its twin in the other. Views are looked up by
     * id on every call, so each id must exist in this screen's layout. If getContext() returns
     * null, the safe call sets those backgrounds to null.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.background_view).background = getContext()?.getDrawable(R.color.color_f7_night)
            findViewById<LinearLayout>(R.id.top_item_background).background = getContext()?.getDrawable(R.color.white_night)
            findViewById<RecyclerView>(R.id.rc_friends).background = getContext()?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.rl_all_title).background = getContext()?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_all_friend_title).setTextColor(getAppColor(R.color.color_99_night))
            findViewById<RelativeLayout>(R.id.rl_post).background = getContext()?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.rl_add_friend).background = getContext()?.getDrawable(R.color.white_night)
            findViewById<RelativeLayout>(R.id.rl_search).background = getContext()?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_4d_night))
            findViewById<TextView>(R.id.tv_system).setTextColor(getAppColor(R.color.color_4d_night))
            findViewById<TextView>(R.id.tv_friends).setTextColor(getAppColor(R.color.color_4d_night))
            findViewById<View>(R.id.line_view_height).background = getContext()?.getDrawable(R.color.color_f7_night)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = getContext()?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = getContext()?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))

        } else {
            findViewById<LinearLayout>(R.id.background_view).background = getContext()?.getDrawable(R.color.color_f7)
            findViewById<LinearLayout>(R.id.top_item_background).background = (getContext()?.getDrawable(R.color.white))
            findViewById<RecyclerView>(R.id.rc_friends).background = (getContext()?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_all_title).background = (getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_all_friend_title).setTextColor(getAppColor(R.color.color_99))
            findViewById<RelativeLayout>(R.id.rl_post).background = (getContext()?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_add_friend).background = (getContext()?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_search).background = (getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_4d))
            findViewById<TextView>(R.id.tv_system).setTextColor(getAppColor(R.color.color_4d))
            findViewById<TextView>(R.id.tv_friends).setTextColor(getAppColor(R.color.color_4d))
            findViewById<View>(R.id.line_view_height).background = getContext()?.getDrawable(R.color.color_f7)
            findViewById<View>(R.id.v_title_bar_line).background = getContext()?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = getContext()?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }

    }

    /**
     * Every view id looked up in this class must exist in this layout.
     */
    override fun setLayout(): Int {
        return R.layout.activity_friends_list
    }

    /**
     * Built in doCreateAct with res as its data; both loaders hand the same res back through
     * setNewData after refilling it.
     */
    var adapter: FriendsListAdapter? = null
    /**
     * Rows shown by the list. onResume clears it before one loader appends the group headers
     * again, so a return to this screen does not duplicate groups.
     */
    var res = mutableListOf<MultiItemEntity>()
    /**
     * Group headers built during a load before they are copied into res; also cleared on each
     * onResume.
     */
    var lv0 = mutableListOf<Levelzero>()
    /**
     * Each load appends the name of every group it processes (both server and cached ones in
     * getListBG), and onResume does not clear it.
     */
    var groupNames = ArrayList<String>()

    override fun doCreateAct() {
        // Applies the current day or night colours once at creation; later switches go through
        // onConfigurationChanged.
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        TitleBar(this)
                .back().title("好友列表").right2(R.mipmap.icon_management) {
                    skip(FriendsGroupEditAct::class.java)
                }

        val manager = LinearLayoutManager(this)
        adapter = FriendsListAdapter(res)
        findViewById<RecyclerView>(R.id.rc_friends).adapter = adapter
        findViewById<RecyclerView>(R.id.rc_friends).layoutManager = manager

        // Row taps and group-header taps both open the friend's profile with their uid as authorId
        // under request code 10. Coming back runs onResume, which reloads the list. That result
        // also reaches onActivityResult, where the scan parser returns null for it.
        adapter?.setChildClick {

            var intent = Intent(this, FriendsInfoAct::class.java)
            intent.putExtra("authorId", it.friendsVo.uid)
            startActivityForResult(intent, 10)
        }

        adapter?.setHeaderClick {
            var intent = Intent(this, FriendsInfoAct::class.java)
            intent.putExtra("authorId", it.friendsVo.uid)
            startActivityForResult(intent, 10)
        }

        findViewById<TextView>(R.id.tv_post).setOnClickListener {
            skip(FriendsRequestAct::class.java)
        }

        findViewById<TextView>(R.id.tv_friends).setOnClickListener {
            skip(SearchFriendsAct::class.java)
        }

        // Starts a ZXing scan in ScanningActivity with an empty prompt and a beep on success; the
        // decoded text comes back through onActivityResult.
        findViewById<TextView>(R.id.tv_system).setOnClickListener {
            val integrator = IntentIntegrator(this)
            integrator.setCaptureActivity(ScanningActivity::class.java)
            integrator.setPrompt("")
            integrator.setBeepEnabled(true)
            integrator.initiateScan()
        }


        Utils.updateLog("My-Friend")
        Utils.foundWebView(this, getView())
    }

    /**
     * Builds the list from the server alone; it runs only when no cached group carries the current
     * uid. A group's count is its friend total, or 0 when friends is null or empty.
     */
    private fun getList() {
        OkManager.getInstance().httpGet("https://forum.welnotro.com/api/mobile/index.php?mobile=no&version=1&module=friend&mod=space&do=friend&opt=friendall&perpage=1000&page=1") {
            var resp = GsonUtil.getObject(it.response, MyFriendsRespVo::class.java)
            if (resp != null && resp.variables != null && Utils.isNotEmptyList(resp.variables.list)) {
                var fcc = 0
                resp!!.variables.list.forEach {
                    fcc = if (Utils.isNotEmptyList(it.friends)) it.friends.size else 0
                    // The header is created before the rename, so it still carries 其他; the loop
                    // over lv0 below renames it to 默认 to match the renamed ListBean.
                    var levelzero = Levelzero(it.groupname, fcc.toString())
                    if (it.groupname.equals("其他")) it.groupname = "默认"
                    groupNames.add(it.groupname)
                    // The stamp lets onResume keep only this account's groups from the shared
                    // cache; the server's name is the one getListBG matches a cached group by.
                    it.loginUid = OtherUtils.getUId()
                    it.oldGroupname = it.groupname
                    if (Utils.isNotEmptyList(it.friends)) {
                        it.friends.forEach {
                            levelzero.addSubItem(Levelone(it))
                        }
                    }
                    lv0.add(levelzero)
                }

                var size = lv0.size
                for (i in 0 until size) {
                    if (lv0[i].friendGroup.equals("其他")) {
                        lv0[i].friendGroup = "默认"
                    }
                    res.add(lv0[i])
                }

                adapter?.setNewData(res)

                // Server groups are appended after whatever the cache already holds, including
                // other accounts' entries. Since these carry the current uid, the next onResume
                // takes getListBG.
                var adlist = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)

                var addlist2 = ArrayList<MyFriendsRespVo.VariablesBean.ListBean>()
                addlist2.addAll(adlist)
                addlist2.addAll(resp!!.variables.list)

                // The total is the sum of friends over all groups. With 0, the label keeps its
                // previous text rather than showing 0.
                var friendsCount = 0
                resp!!.variables.list.forEach {
                    if (it.friends != null) {
                        friendsCount += it.friends.size
                    }
                }
                if (friendsCount != 0) {
                    findViewById<TextView>(R.id.tv_friends_number).text = friendsCount.toString()
                }

                putSpValue("chase_friends_group", addlist2)

            }
        }
    }

    /**
     * Merges the server's friends into the cached groups in adVo and then shows adVo. In each
     * cached group, oldGroupname is the server name it maps to, while groupname is what its header
     * displays.
     */
    private fun getListBG(adVo: ArrayList<MyFriendsRespVo.VariablesBean.ListBean>) {

        var friendsGroupList = ArrayList<Any>()
        var resultList2 = ArrayList<Any>()
        OkManager.getInstance().httpGet("https://forum.welnotro.com/api/mobile/index.php?mobile=no&version=1&module=friend&mod=space&do=friend&opt=friendall&perpage=1000&page=1") {
            var resp = GsonUtil.getObject(it.response, MyFriendsRespVo::class.java)
            // If the response fails to parse or has no groups, friendsGroupList stays empty, so
            // the cached groups are still shown with the friends they had last time.
            if (resp != null && resp.variables != null && Utils.isNotEmptyList(resp.variables.list)) {
                var fcc = 0
                resp!!.variables.list.forEach {
                    fcc = if (Utils.isNotEmptyList(it.friends)) it.friends.size else 0
                    var levelzero = Levelzero(it.groupname, fcc.toString())
                    groupNames.add(it.groupname)
                    it.loginUid = OtherUtils.getUId()
                    if (Utils.isNotEmptyList(it.friends)) {
                        it.friends.forEach {
                            levelzero.addSubItem(Levelone(it))
                        }
                    }
                    resultList2.add(levelzero)
                }
                var friendsCount = 0
                resp!!.variables.list.forEach {
                    if (it.friends != null) {
                        friendsCount += it.friends.size
                    }
                }
                if (friendsCount != 0) {
                    findViewById<TextView>(R.id.tv_friends_number).text = friendsCount.toString()
                }
                friendsGroupList.addAll(resp.variables.list)
            }

            // The default group ("其他") goes first, so the friends that groups without a cached
            // counterpart add to the cached "默认" entry are not replaced by it afterwards.
            friendsGroupList.sortBy { (it as MyFriendsRespVo.VariablesBean.ListBean).groupname != "其他" }
            var size = friendsGroupList.size
            for (i in 0 until size) {
                var bean = friendsGroupList[i] as MyFriendsRespVo.VariablesBean.ListBean

                // Server 其他 is matched as 默认, the name getList stored in oldGroupname for that
                // group.
                if (bean.groupname.equals("其他")) {
                    bean.groupname = "默认"
                    bean.oldGroupname = bean.groupname
                } else {
                    bean.oldGroupname = bean.groupname
                }
                var nf = true
                // Every cached group whose oldGroupname equals the server name gets that group's
                // friend list, replacing its cached one; if several match, all of them receive it.
                for (j in 0 until adVo.size) {
                    if (adVo[j].oldGroupname == bean.groupname) {
                        adVo[j].friends = bean.friends
                        nf = false
                    }
                }

                // Example: the server returns 其他 [A] and 同事 [B], and the cache holds 默认 and 家人. 其他
                // becomes 默认, which sets 默认's friends to [A]. 同事 matches nothing, so 默认 becomes
                // [A, B]. 家人 keeps its cached friends because no server group names it.
                if (nf) {
                    for (k in 0 until adVo.size) {
                        if (adVo[k].oldGroupname == "默认") {
                            adVo[k].friends = (adVo[k].friends ?: listOf()) + (bean.friends ?: listOf())
                        }
                    }
                }

            }

            // Headers come from the cached entries, so display names and order follow the cache,
            // while counts use the merged friend lists.
            adVo.forEach {
                var fcc = if (Utils.isNotEmptyList(it.friends)) it.friends.size else 0
                var levelzero = Levelzero(it.groupname, fcc.toString())
                groupNames.add(it.groupname)
                if (Utils.isNotEmptyList(it.friends)) {
                    it.friends.forEach {
                        levelzero.addSubItem(Levelone(it))
                    }
                }
                lv0.add(levelzero)
            }
            var size2 = lv0.size
            for (i in 0 until size2) {
                res.add(lv0[i])
            }
            adapter?.setNewData(res)
            // the cached groups, with the server's friends, stay in place of this account's earlier ones
            putSpValue("chase_friends_group", adVo + getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java).filter { !it.loginUid.equals(OtherUtils.getUId()) })
        }

    }

    override fun onResume() {
        super.onResume()
        var addVo = ArrayList<Any>()

        // Both lists are emptied before loading; the adapter sees the new rows only when the
        // loader's callback calls setNewData.
        res.clear()
        lv0.clear()

        var alList = getSpListValue("chase_friends_group", MyFriendsRespVo.VariablesBean.ListBean::class.java)
        var newalList = ArrayList<MyFriendsRespVo.VariablesBean.ListBean>()
        // The stored list is treated as non-null. Only entries stamped with the current uid are
        // kept, because the cache also holds other accounts' groups.
        if (alList!!.size > 0) {
            var size = alList.size
            for (i in 0 until size) {
                if (alList[i].loginUid.equals(OtherUtils.getUId())) {
                    newalList.add(alList[i])
                }
            }
        }
        // Cached groups for this uid mean an earlier load ran, so the merge path keeps their names
        // and order. Otherwise the plain server load seeds the cache.
        if (newalList.size > 0) {
            getListBG(newalList)
        } else {
            getList()
        }
    }

    /***
     * 好友扫码
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // IntentIntegrator returns null for request codes other than its own scan code, so results
        // such as the friend-profile code 10 pass through untouched.
        var result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (!TextUtils.isEmpty(result.contents)) {
                //扫码调取
                var foundContet = result.contents
                // Both markers are removed wherever they appear, then the text is split on commas.
                // For example, "WelnoTro42,NameX" becomes "42,X", giving uid "42" and url "X".
                // Content that has the marker but no comma is not a friend's code and is ignored.
                if (foundContet.contains("WelnoTro") && foundContet.contains(",")) {
                    var cm = foundContet.replace("WelnoTro", "")
                    var finalsS = cm.replace("Name", "")
                    // Only the first two comma-separated parts are used, so "42,X,Y" gives uid 42
                    // and url X.
                    val uid = finalsS.split(",")[0]
                    val url = finalsS.split(",")[1]

                    skip(AddFriendsAct::class.java, uid, url)

                }
            }
        }
    }

}
