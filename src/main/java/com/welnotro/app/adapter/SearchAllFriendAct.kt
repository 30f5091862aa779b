/*
 * Friend search screen: a text box sends the entered name to a forum search endpoint and lists the
 * matching users, and tapping a user opens their profile for a result. Search terms are kept in a
 * shared-preference string list under "SearchUser". Each entry is prefixed with the current user's
 * id and an underscore, so the history list shows only this user's terms, with the prefix
 * stripped. Emptying the box shows the history. A search shows the results, whether it comes from
 * the search button, the history list or the value passed in at launch. Night-mode colours are
 * applied at creation and again on each configuration change.
 */
package com.welnotro.app.adapter

import android.content.Intent
import android.content.res.Configuration
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.chat.FriendsInfoAct
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.MyFriendsRespVo
import com.welnotro.app.vo.SearchResultVo
import com.welnotro.app.vo.Threadlist
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import kotlinx.android.synthetic.main.activity_search_friends.*

import java.io.Serializable
import java.net.URLEncoder

class SearchAllFriendAct : BaseActivity() {

    var adapter: SearchFriendsAdapter? = null
    /**
     * Adapter for the history list, created in doCreateAct; SearchUser() and the listeners below
     * reach it with !!, so they must not run before it is assigned.
     */
    var searchUserHistorical: SearchUser? = null
    /**
     * Filled from the cached friend groups in doCreateAct; the shown code only writes to it.
     */
    var friendList: ArrayList<MyFriendsRespVo.VariablesBean.FriendsVo> = ArrayList()
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Row colours are refreshed through the adapter first, then the screen's own views.
        adapter?.isNightModel()
        updataNightPattern(OtherUtils.isNightModel())
    }
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            background_view.background = context?.getDrawable(R.color.white_night)
            et_content.background = context?.getDrawable(R.color.color_f7_night)
            et_content.setTextColor(getAppColor(R.color.color_33_night))
            rc_friends.background = context?.getDrawable(R.color.color_f7_night)
        } else {
            background_view.background = context?.getDrawable(R.color.white)
            et_content.background = context?.getDrawable(R.color.color_f0)
            et_content.setTextColor(getAppColor(R.color.color_33))
            rc_friends.background = context?.getDrawable(R.color.color_f7)
        }
    }
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.color_f7))
        StatusBarUtil.setDarkMode(this)
        adapter = SearchFriendsAdapter(ArrayList())
        rc_friends.layoutManager = LinearLayoutManager(this)
        rc_friends.adapter = adapter
        adapter?.isNightModel()
        // Items are cast to SearchResultVo's ListBean because doQuery fills this adapter with that
        // type; the profile opens with request code 10.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val studentInfo = adapter?.getItem(position) as SearchResultVo.VariablesBean.ListBean
            val intent = Intent(this, FriendsInfoAct::class.java)
            intent.putExtra("authorId", studentInfo.uid)
            startActivityForResult(intent, 10)
        }

        // Cached friend groups stored under "chase_friends_group"; each group's friends are
        // flattened into friendList, and groups whose friends list is null are skipped.
        val list: List<MyFriendsRespVo.VariablesBean.ListBean> =
            getSpListValue(
                "chase_friends_group",
                MyFriendsRespVo.VariablesBean.ListBean::class.java
            )
        val tempList: java.util.ArrayList<MyFriendsRespVo.VariablesBean.ListBean> =
            java.util.ArrayList<MyFriendsRespVo.VariablesBean.ListBean>().apply {
                addAll(list)
            }
        // map is used only for its side effect; its result is discarded.
        list.map {
            val tempData = it.friends
            if (tempData != null) {
                friendList.addAll(tempData)
            }
        }
        rc_historical_friend.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        rc_historical_friend.layoutManager = LinearLayoutManager(this)
        searchUserHistorical = SearchUser(java.util.ArrayList(), this)
        searchUserHistorical!!.openLoadAnimation()
        rc_historical_friend.adapter = searchUserHistorical
        // Picking a history entry fills the box and searches at once, but unlike setRecordSearch
        // it does not move the entry to the top of the saved history.
        searchUserHistorical!!.setOnItemClickListener { adapter, _, position ->
            val record = adapter.getItem(position) as String
            iv_friend_historical.visibility = View.GONE
            rc_friends.visibility = View.VISIBLE
            rc_historical_friend.visibility = View.GONE
            et_content.setText(record)
            doQuery(record)
        }
        // This loads the history and makes it visible, so the two lines below must follow it to
        // hide it again.
        SearchUser()
        // The screen opens on the query's results, not on the history.
        iv_friend_historical.visibility = View.GONE
        rc_historical_friend.visibility = View.GONE

        iv_cancel.setOnClickListener {//搜索
            // An empty box only shows a toast; no query is sent and the history is not touched.
            if (TextUtils.isEmpty(et_content.text.toString())) {
                toast("请输入内容")
                return@setOnClickListener
            }
            OtherUtils.hideSoftInput(et_content)
            iv_friend_historical.visibility = View.GONE
            rc_friends.visibility = View.VISIBLE
            rc_historical_friend.visibility = View.GONE
            rc_all_friends.visibility = View.VISIBLE
            val key = "SearchUser"
            val mList: java.util.ArrayList<String> =
                getSpListValue(key, String::class.java) as ArrayList<String>
            // The flag lets only the first matching entry be removed, and the term is then
            // inserted at index 0, so a repeated search moves to the top instead of being stored
            // twice. Example with user id "7": ["7_bob", "7_ann"] and a search for "ann" becomes
            // ["7_ann", "7_bob"].
            var b = true
            for (i in 0..mList.size - 1) {
                if (b && mList[i] == OtherUtils.getUId() + "_" + et_content.text) {
                    mList.removeAt(i)
                    b = false
                }
            }
            mList.add(0, OtherUtils.getUId() + "_" + et_content.text)
            putSpValue(key = key, value = mList)
            doQuery(et_content.text.toString())
        }
        tv_search_close_post.setOnClickListener {
            // Clearing the box fires afterTextChanged, which switches the screen back to the
            // history.
            et_content.setText("")
        }

        et_content?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only an emptied box changes the view; typing alone never starts a search.
                if (s.length == 0) {
                    iv_friend_historical.visibility = View.VISIBLE
                    rc_friends.visibility = View.GONE
                    rc_historical_friend.visibility = View.VISIBLE
                    SearchUser()
                }
            }
        })
        // After a record is deleted, the history is reloaded from preferences so the list matches
        // what is stored.
        searchUserHistorical!!.setDeleteRecord {
            SearchUser()
        }
        searchUserHistorical!!.setRecordSearch {
            iv_friend_historical.visibility = View.GONE
            rc_friends.visibility = View.VISIBLE
            rc_historical_friend.visibility = View.GONE
            et_content.setText(it)
            doQuery(it)

            // Same move-to-top update as the search button; it reads et_content, which was set to
            // the chosen term just above.
            val key = "SearchUser"
            val mList: java.util.ArrayList<String> =
                getSpListValue(key, String::class.java) as ArrayList<String>
            var b = true
            for (i in 0..mList.size - 1) {
                if (b && mList[i] == OtherUtils.getUId() + "_" + et_content.text) {
                    mList.removeAt(i)
                    b = false
                }
            }
            mList.add(0, OtherUtils.getUId() + "_" + et_content.text)
            putSpValue(key = key, value = mList)
        }
        // The value returned by getVo("0") is cast to String and searched as soon as the screen is
        // created.
        val editText =
            getVo("0") as String
        et_content.setText(editText)
        doQuery(et_content.text.toString())
    }

    /**
     * Keeps only entries that start with "<uid>_" and strips that prefix. Example with uid "7":
     * ["7_ann", "9_bob", "7_cy"] gives ["ann", "cy"]. It then shows the history views.
     */
    private fun SearchUser() { // 搜索用户  历史
        val key = "SearchUser"
        val mList: java.util.ArrayList<String> =
            getSpListValue(key, String::class.java) as ArrayList<String>

        val hisList: java.util.ArrayList<String> = java.util.ArrayList()
        mList.mapIndexed { index, s ->
            if (mList[index].startsWith(OtherUtils.getUId() + "_")) {
                hisList.add(mList[index].removePrefix(OtherUtils.getUId() + "_"))
            }
        }
        searchUserHistorical!!.setNewData(hisList)
        iv_friend_historical.visibility = View.VISIBLE
        rc_historical_friend.visibility = View.VISIBLE
    }

    /**
     * 搜索联系人
     */
    private fun doQuery(searchData: String) {
        // The dialog is closed first thing in the response callback.
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=spacecp&ac=search&username=${URLEncoder.encode(searchData, "UTF-8")}&searchsubmit=yes"
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            val result = GsonUtil.getObject(it.response, SearchResultVo::class.java)
            // If variables is null or its list is empty, the adapter is cleared so no old results
            // remain, and the rc_all_friends view shows the "no users found" text. Otherwise that
            // view is hidden.
            if (result.variables == null
                || !Utils.isNotEmptyList(result.variables.list)
            ) {
                val data = java.util.ArrayList<SearchResultVo.VariablesBean.ListBean>()
                adapter?.setNewData(data)
                rc_all_friends.visibility = View.VISIBLE
                rc_all_friends.text = "没有找到相关用户"
            } else {
                adapter?.setNewData(result.variables.list)
                rc_all_friends.visibility = View.GONE
            }
        }
    }

    /**
     * Layout whose views are reached through the synthetic imports above.
     */
    override fun setLayout(): Int = R.layout.activity_search_friends
}
