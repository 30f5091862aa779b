/*
 * Implements a friend search screen that filters the signed-in user's cached friends locally and
 * keeps a per-user search history in shared preferences. doCreateAct wires two lists: rc_friends
 * shows matches and rc_historical_friend shows past queries, and only one of them is visible at a
 * time. A search from the button or from a history tap does three things: it builds result rows
 * from friendList by substring match, swaps visibility to the results, and moves the query to the
 * front of the stored "SearchUser" list. SearchUser() rebuilds the history view from that stored
 * list whenever the field is cleared or an entry is deleted.
 */
package com.welnotro.app.adapter

import android.content.Intent
import android.content.res.Configuration
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import java.net.URLEncoder

class SearchFriendsAct : BaseActivity() {

    /**
     * Result adapter for rc_friends; its rows are SearchResultVo ListBean items built from cached
     * friends.
     */
    var adapter: SearchFriendsAdapter? = null
    var searchUserHistorical: SearchUser? = null
    /**
     * Flattened friends of the current user, filled once in doCreateAct from the
     * "chase_friends_group" cache and read by both search paths.
     */
    var friendList = ArrayList<MyFriendsRespVo.VariablesBean.FriendsVo>()
    override fun setLayout(): Int {
        return R.layout.activity_search_friends
    }

    /**
     * A theme switch arrives here without recreating the activity, so the adapter and the fixed
     * views are recoloured by hand from OtherUtils.isNightModel.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (adapter != null){
            adapter!!.isNightModel()
        }
        updataNightPattern(OtherUtils.isNightModel)

    }

    /**
     * Sets the background and text colours of the root, the input and both lists; each branch
     * touches the same five properties, so adding a view means adding it to both branches.
     */
    fun updataNightPattern(night: Boolean) {
        if(night){
            findViewById<LinearLayout>(R.id.background_view).background =
                getContext()?.getDrawable(R.color.white_night)
            findViewById<EditText>(R.id.et_content).background =
                getContext()?.getDrawable(R.color.color_f7_night)
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<RecyclerView>(R.id.rc_friends).background =
                getContext()?.getDrawable(R.color.color_f7_night)
            findViewById<RecyclerView>(R.id.rc_historical_friend).background =
                getContext()?.getDrawable(R.color.white_night)
        }else{
            findViewById<LinearLayout>(R.id.background_view).background =
                getContext()?.getDrawable(R.color.white)
            findViewById<EditText>(R.id.et_content).background =
                getContext()?.getDrawable(R.color.color_f0)
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33))
            findViewById<RecyclerView>(R.id.rc_friends).background =
                getContext()?.getDrawable(R.color.color_f7)
            findViewById<RecyclerView>(R.id.rc_historical_friend).background =
                getContext()?.getDrawable(R.color.white)
        }
    }


    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel)
        // The status bar takes the light colour whatever the night setting is.
        setStatusBarColor(getAppColor(R.color.color_f7))
        StatusBarUtil.setDarkMode(this)
        adapter = SearchFriendsAdapter(ArrayList())
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_friends).layoutManager = manager
        findViewById<RecyclerView>(R.id.rc_friends).adapter = adapter;
        if (adapter != null){
            adapter!!.isNightModel()
        }
        // Opens the friend's profile, passing the row's uid under "authorId", with request code
        // 10.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter?.getItem(position) as SearchResultVo.VariablesBean.ListBean
            val intent = Intent(this, FriendsInfoAct::class.java)
            intent.putExtra("authorId", item.uid)
            startActivityForResult(intent, 10);

        }
        // The cache holds one group per login; only groups whose loginUid equals OtherUtils.uId
        // and whose friends list is non-null are merged, so another account's friends never appear
        // in results.
        val binaryData = getSpListValue<MyFriendsRespVo.VariablesBean.ListBean>(
            "chase_friends_group",
            MyFriendsRespVo.VariablesBean.ListBean::class.java
        )
        ArrayList<MyFriendsRespVo.VariablesBean.ListBean>().addAll(binaryData)
        for (item in binaryData) {
            if (item.friends != null && item.loginUid.equals(OtherUtils.uId)) {
                friendList.addAll(item.friends)
            }
        }

        findViewById<RecyclerView>(R.id.rc_historical_friend).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.rc_historical_friend).layoutManager = LinearLayoutManager(this)
        searchUserHistorical = SearchUser(ArrayList(), this)
        // Clicking a history row navigates only when the item is a Threadlist; any other item type
        // returns without doing anything.
        searchUserHistorical!!.openLoadAnimation()
        findViewById<RecyclerView>(R.id.rc_historical_friend).adapter = searchUserHistorical;
        searchUserHistorical!!.setOnItemClickListener { adapter, view, position ->
            val item = adapter!!.getItem(position) as? Threadlist ?: return@setOnItemClickListener
            skip(PostDetailAct::class.java, item.tid)
        }

        // Shows the stored history on first display, before anything has been typed.
        SearchUser()

        findViewById<TextView>(R.id.iv_cancel).setOnClickListener(View.OnClickListener {
            // Empty input shows a toast and stops, so no blank entry is ever written to history.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())) {
                toast("请输入内容")
                return@OnClickListener
            }
            OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_content))
            var mList = ArrayList<SearchResultVo.VariablesBean.ListBean>()
            if (friendList != null && friendList.size > 0) {
                // Matching is a case-sensitive substring test, for example friend "alice01" with
                // query "ice" gives indexOf 2, so it matches, while "ICE" gives -1.
                for (i in 0 until friendList.size) {
                    if (friendList.get(i).username.indexOf(findViewById<EditText>(R.id.et_content).text.toString()) != -1) {
                        val bean = SearchResultVo.VariablesBean.ListBean()
                        bean.username = friendList[i].username;
                        bean.uid = friendList[i].uid
                        bean.groupid = friendList[i].gid;
                        mList.addAll(listOf(bean))
                    }
                }
            }
            // Switches the screen from history mode to result mode; the rc_all_friends text stays
            // visible in both outcomes and offers the network-wide search.
            findViewById<TextView>(R.id.iv_friend_historical).visibility = View.GONE;
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.VISIBLE;
            findViewById<RecyclerView>(R.id.rc_historical_friend).visibility = View.GONE;
            findViewById<TextView>(R.id.rc_all_friends).visibility = View.VISIBLE;
            adapter?.setNewData(mList)
            if (mList.size > 0) {
                findViewById<TextView>(R.id.rc_all_friends).setText("全网查找\"" + findViewById<EditText>(R.id.et_content).text + "\"相关的用户")
            } else {
                findViewById<TextView>(R.id.rc_all_friends).setText("没有找到相关用户\n全网查找\"" + findViewById<EditText>(R.id.et_content).text + "\"相关的用户")
            }
            val objects: ArrayList<String> = getSpListValue<String>(
                "SearchUser",
                String::class.java
            ) as ArrayList<String>
            // Only the first equal entry is removed, and the flag then stops all further reads;
            // without it, objects[i] would be read past the end of the list once it shrinks,
            // because the range was fixed at its original size.
            var isRepetition = true;
            for (i in 0 until objects.size) {
                if (isRepetition) {
                    if (objects[i].equals(OtherUtils.uId + "_" + findViewById<EditText>(R.id.et_content).text)) {
                        isRepetition = false;
                        objects.removeAt(i)
                    }
                }
            }
            // Entries carry the owner prefix, for example uid "42" with query "bob" stores
            // "42_bob". A repeated query is therefore moved to the front, not duplicated.
            objects.add(0, OtherUtils.uId + "_" + findViewById<EditText>(R.id.et_content).text)
            putSpValue(
                key = "SearchUser",
                value = objects
            )
        })

        // Passes the current raw text to SearchAllFriendAct, which does the server-side lookup.
        findViewById<TextView>(R.id.rc_all_friends).setOnClickListener {
            skip(SearchAllFriendAct::class.java, findViewById<EditText>(R.id.et_content).text.toString())
        }

        findViewById<ImageView>(R.id.tv_search_close_post).setOnClickListener {
            // Clearing the text also fires afterTextChanged with length 0, which switches the
            // screen back to history mode.
            findViewById<EditText>(R.id.et_content).setText("")
        }
        findViewById<EditText>(R.id.et_content)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only the transition to empty is handled; typing does not search live, and
                // searching needs the button or a history tap.
                if (s!!.length == 0){
                    findViewById<TextView>(R.id.iv_friend_historical).visibility = View.VISIBLE;
                    findViewById<RecyclerView>(R.id.rc_friends).visibility = View.GONE;
                    findViewById<RecyclerView>(R.id.rc_historical_friend).visibility = View.VISIBLE;
                    findViewById<TextView>(R.id.rc_all_friends).visibility = View.GONE;
                    SearchUser()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        // After a history entry is deleted, the list and visibility are rebuilt from storage.
        searchUserHistorical!!.setDeleteRecord {
            SearchUser()

        }
        // A tapped history query is put in the field and searched with the same matching and
        // history update as the button. Setting non-empty text does not trigger the empty-text
        // reset.
        searchUserHistorical!!.setRecordSearch {

            findViewById<TextView>(R.id.iv_friend_historical).visibility = View.GONE;
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.VISIBLE;
            findViewById<RecyclerView>(R.id.rc_historical_friend).visibility = View.GONE;
            findViewById<TextView>(R.id.rc_all_friends).visibility = View.VISIBLE;
            findViewById<EditText>(R.id.et_content).setText(it)
            var mList = ArrayList<SearchResultVo.VariablesBean.ListBean>()
            if (friendList != null && friendList.size > 0){
                for (i in 0 until friendList.size){
                    if (friendList.get(i).username.indexOf(findViewById<EditText>(R.id.et_content).text.toString()) != -1){
                        val bean = SearchResultVo.VariablesBean.ListBean()
                        bean.username = friendList[i].username;
                        bean.uid = friendList[i].uid
                        bean.groupid = friendList[i].gid;
                        mList.addAll(listOf(bean))
                    }
                }
            }

            // Chooses the label: with matches, it only offers the network-wide search; with none,
            // it first says that nothing was found.
            if (mList != null && mList.size > 0){
                findViewById<TextView>(R.id.rc_all_friends).setText("全网查找\""+findViewById<EditText>(R.id.et_content).text+"\"相关的用户")
            }else{
                findViewById<TextView>(R.id.rc_all_friends).setText("没有找到相关用户\n全网查找\""+findViewById<EditText>(R.id.et_content).text+"\"相关的用户")
            }

            adapter?.setNewData(mList)

            // Same move-to-front update as the button path, keyed by the current uid and the text
            // that was just set.
            val objects: ArrayList<String> = getSpListValue<String>(
                "SearchUser",
                String::class.java
            ) as ArrayList<String>
            var isRepetition = true;
            for (i in 0 until objects.size) {
                if (isRepetition) {
                    if (objects[i].equals(OtherUtils.uId + "_" + findViewById<EditText>(R.id.et_content).text)) {
                        isRepetition = false;
                        objects.removeAt(i)
                    }
                }
            }
            objects.add(0, OtherUtils.uId + "_" + findViewById<EditText>(R.id.et_content).text)
            putSpValue(
                key = "SearchUser",
                value = objects
            )


        }

    }

    // History entries are stored as "<uid>_<query>"; only the current user's entries are shown.
    private fun SearchUser() {
        val objects: ArrayList<String> = getSpListValue<String>(
            "SearchUser",
            String::class.java
        ) as ArrayList<String>
        val mList = ArrayList<String>()
        for (i in 0 until objects.size) {
            if (objects[i].startsWith(OtherUtils.uId + "_")) {
                mList.add(objects[i].substring((OtherUtils.uId + "_").length))
            }
        }
        // The history list is replaced before the trailing label is added below.
        searchUserHistorical!!.setNewData(mList)
        // Any history shows the history views and hides the results. With none, all four views are
        // hidden, leaving only the input.
        if (mList.size > 0) {
            findViewById<TextView>(R.id.iv_friend_historical).visibility = View.VISIBLE;
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.GONE;
            findViewById<RecyclerView>(R.id.rc_historical_friend).visibility = View.VISIBLE;
            findViewById<TextView>(R.id.rc_all_friends).visibility = View.GONE;
            // Appends the fixed trailing label only when the last entry is not already that label,
            // so it is never added twice in a row.
            if (!mList.get(mList.size - 1).equals("清空历史搜索")) {
                mList.add(mList.size, "清空历史搜索")
            }
        } else {
            findViewById<TextView>(R.id.iv_friend_historical).visibility = View.GONE;
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.GONE;
            findViewById<RecyclerView>(R.id.rc_historical_friend).visibility = View.GONE;
            findViewById<TextView>(R.id.rc_all_friends).visibility = View.GONE;
        }
    }


    /**
     * Queries the server's friend search with the name URL-encoded as UTF-8. The callback closes
     * the progress dialog before parsing. Rows are replaced only when the response has variables
     * and a non-empty list, so an empty result leaves the previous rows in place.
     */
    private fun doQuery(username: String) {
        showProgressDialog()
        OkManager.getInstance()
            .httpGet("https://forum.app.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=spacecp&ac=search&username=" + URLEncoder.encode(username, "UTF-8") + "&searchsubmit=yes") { data ->
                cancelProgressDialog()
                val userInfoResp = GsonUtil.getObject(
                    data.response,
                    SearchResultVo::class.java
                )
                if (userInfoResp.variables != null && Utils.isNotEmptyList(
                        userInfoResp.variables.list
                    )
                ) {
                    adapter?.setNewData((userInfoResp.variables.list))
                }
            }
    }

}
