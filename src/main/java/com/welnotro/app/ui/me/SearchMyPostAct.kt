/*
 * Searches a stored list of posts for those cached under the current uId and keeps a search
 * history per value and uId. doCreateAct sets up a results list and a history list. A search from
 * the button or from a history tap runs doQuery, which filters the posts stored under SearchMyPost
 * by uid, subject substring and forum fid. The query then moves to the front of
 * SearchMyPostHistory as value_uId_query, and SearchMessage reads it back and picks which section
 * is visible. Three header popups set the topic, time and forum filters, each toggled through its
 * own boolean flag.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.adapter.MyPostReplayAdapter
import com.welnotro.app.adapter.PostLeftAdapterSearch
import com.welnotro.app.adapter.SearchMyPostRecord
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.chat.ChatActivity
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.MyReplayItem
import com.welnotro.app.ui.home.PostDetailAct
import com.hyphenate.easeui.ui.ChatMsgVo
import com.jankin.popupwindowcompat.lib.PopupWindowCompat
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import kotlinx.android.synthetic.main.activity_search_post.*
import java.io.Serializable

/**
 * Holds the state of one search screen: the results, the history list and three filter popups.
 * Whether each popup is open is tracked in a boolean field rather than read back from the window.
 */
class SearchMyPostAct : BaseActivity() {

    /**
     * Results adapter. doQuery replaces its rows with each search's matches, and its item click
     * opens the row's thread.
     */
    var adapter: MyPostReplayAdapter? = null
    /**
     * Forum range popup built by selectColumn. It is null until the range header is first tapped
     * and is rebuilt on every reopening.
     */
    var leftPopupWindow: PopupWindow? = null
    /**
     * True while the range popup is on screen. showColumn reads it to choose between closing and
     * rebuilding, so every path that dismisses leftPopupWindow sets it back to false itself; the
     * window's own dismiss listener does nothing.
     */
    var showColumn : Boolean = false
    /**
     * Topic filter popup. The window is created once in showArraw and reused afterwards, so its
     * content view popupView_ll keeps the last check marks between openings.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Open flag of the topic popup. That window has no dismiss listener, so showArraw, its item
     * handlers, its root tap and onConfigurationChanged each set this flag by hand.
     */
    var showFlag: Boolean = false
    /**
     * Open flag of the time popup. It is also cleared by that popup's dismiss listener, because
     * this popup closes on outside touches.
     */
    var showTime: Boolean = false
    /**
     * Time filter popup. showSelectTime replaces it with a new window on every opening.
     */
    var popupWindowTime: PopupWindowCompat? = null
    var pageNum = 1
    /**
     * Content view of the topic popup. It is null before the first showArraw call, which is why
     * updataNightPattern reaches into it only through safe calls.
     */
    var popupView_ll: View ? = null
    /**
     * History adapter. updataNightPattern dereferences it with !!, so it must be assigned before
     * the first call to that method.
     */
    var searchMessageHistorical: SearchMyPostRecord? = null
    /**
     * Prefix for history keys, read from the activity's "0" argument. Keys are stored as
     * value_uId_query, so one stored list can hold histories for several values and users side by
     * side.
     */
    var value: String = ""
    /**
     * Bare label of the last tapped time option, such as 1周, without the 以内 or 以前 suffix.
     */
    var preText: String = ""
    /**
     * Forum id that results are limited to; "all" lets doQuery accept posts from any forum. Only a
     * row pick in the range popup changes it, and the change applies from the next search on.
     */
    var fid:String = "all"
    /**
     * Holds 以内 or 以前 once the time popup has been built; showSelectTime treats any other content
     * as 以内 and writes 以内 back.
     */
    var isSelectBefore: String = ""//记录当前选中状态
    /**
     * Topic choice, "all" or "digest". When the topic popup is reopened or recoloured, this value
     * decides which of the two items gets the highlight colour.
     */
    var srchfilterValue: String = "all"
    /**
     * Mirrors isSelectBefore as a flag: "0" goes with 以内 and "1" with 以前.
     */
    var beforeValue: String = "0"
    /**
     * Length of the chosen time span in seconds, as a string, with "0" for 全部时间. For example, 1周
     * gives 7 × 86400 = 604800.
     */
    var srchfromValue: String = "0"

    /**
     * Closes any open popup on a configuration change, because each popup's height was computed
     * from the screen height when it was built. Each branch resets the matching open flag and
     * arrow, so the next tap on that header opens its popup instead of trying to close it. The
     * windows are only dismissed, not cleared: showArraw later reshows the same topic window,
     * while the range and time popups are rebuilt.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (leftPopupWindow != null) {
            showColumn = false
            findViewById<ImageView>(R.id.tv_search_range_up_only_post).setImageResource(R.mipmap.icon_down_search)

            leftPopupWindow!!.dismiss()
        }

        if (popupWindow != null) {
            showFlag = false
            findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_down_search)
            popupWindow!!.dismiss()
        }

        if(popupWindowTime != null) {
            showTime = false
            findViewById<ImageView>(R.id.tv_filter_time_up_only_post).setImageResource(R.mipmap.icon_down_search)
            popupWindowTime!!.dismiss()
        }

        // Colours are reapplied after the popups are closed, so the topic popup's kept view is
        // recoloured before its next opening.
        updataNightPattern(OtherUtils.isNightModel)
    }
    /**
     * Switches the screen's views between the night and day colour sets. Screen views are looked
     * up by id on each call. The topic popup's views are reached through popupView_ll with safe
     * calls, so they are skipped until that popup exists. The highlighted topic item follows
     * srchfilterValue: "all" colours tv_all_post, and any other value colours tv_refined. The
     * method ends by calling isNightModel on the history adapter.
     */
    fun  updataNightPattern(isNightModle: Boolean){
        if (isNightModle)
        {
            findViewById<RelativeLayout>(R.id.tv_record_historical).background = context?.getDrawable(R.color.white_night)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.white_night)
            findViewById<EditText>(R.id.et_content).background = context?.getDrawable(R.color.color_f7_night)
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33_night))

            findViewById<LinearLayout>(R.id.tv_filter_only_post).background = context?.getDrawable(R.color.color_d8_night)
            findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<TextView>(R.id.tv_search_range_only_post).setTextColor(getAppColor(R.color.color_33_night))

            findViewById<RecyclerView>(R.id.rc_friends).background = context?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_bottom_only_search).background = context?.getDrawable(R.color.white_night)
            findViewById<RecyclerView>(R.id.rc_historical_search).background = context?.getDrawable(R.color.white_night)

            popupView_ll?.findViewById<TextView>(R.id.tv_post)?.setTextColor(getAppColor(R.color.color_21_night))
            if(this.srchfilterValue.equals("all"))
            {
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_409c))
                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_4d_night))
            }
            else{
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_4d_night))
                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_409c))
            }
            popupView_ll?.findViewById<LinearLayout>(R.id.ll_pop_container)?.background =
                context?.getDrawable(R.color.white_night)
            popupView_ll?.findViewById<View>(R.id.v_line_1)?.background =
                context?.getDrawable(R.color.color_d8_night)
            popupView_ll?.findViewById<View>(R.id.v_line_2)?.background =
                context?.getDrawable(R.color.color_d8_night)
        }
        else
        {
            // Day colours. This branch sets the same views as the night branch, so a view added to
            // one branch needs a counterpart in the other.
            findViewById<RelativeLayout>(R.id.tv_record_historical).background = context?.getDrawable(R.color.color_f7)
            findViewById<LinearLayout>(R.id.background_view).background = context?.getDrawable(R.color.color_f7)
            findViewById<EditText>(R.id.et_content).background = context?.getDrawable(R.color.color_f0)
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33))

            findViewById<LinearLayout>(R.id.tv_filter_only_post).background = context?.getDrawable(R.color.color_f5f5)
            findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(getAppColor(R.color.color_4c))
            findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(getAppColor(R.color.color_4c))
            findViewById<TextView>(R.id.tv_search_range_only_post).setTextColor(getAppColor(R.color.color_4c))

            findViewById<RecyclerView>(R.id.rc_friends).background = context?.getDrawable(R.color.color_f7)
            findViewById<TextView>(R.id.tv_bottom_only_search).background = context?.getDrawable(R.color.white)
            findViewById<RecyclerView>(R.id.rc_historical_search).background = context?.getDrawable(R.color.white)

            popupView_ll?.findViewById<TextView>(R.id.tv_post)?.setTextColor(getAppColor(R.color.color_21))
            if(this.srchfilterValue.equals("all"))
            {
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_409c))
                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_4d))
            }
            else{
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_4d))
                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_409c))
            }
            popupView_ll?.findViewById<LinearLayout>(R.id.ll_pop_container)?.background =
                context?.getDrawable(R.color.white)
            popupView_ll?.findViewById<View>(R.id.v_line_1)?.background =
                context?.getDrawable(R.color.color_d8)
            popupView_ll?.findViewById<View>(R.id.v_line_2)?.background =
                context?.getDrawable(R.color.color_d8)
        }
        searchMessageHistorical!!.isNightModel()
    }

    /**
     * Sets up the screen in a fixed order: read value, build both lists and their adapters, apply
     * colours, wire the listeners, and finally call SearchMessage so the stored history shows on
     * entry. No popup exists yet when updataNightPattern runs here, so only the screen views are
     * recoloured.
     */
    override fun doCreateAct() {
        // The cast succeeds only if the "0" argument is a non-null String. value must be set
        // before SearchMessage and the search handlers build their value_uId_ prefix.
        value = getVo("0") as String

        setStatusBarColor(getAppColor(R.color.color_f7))
        StatusBarUtil.setDarkMode(this)

        // Results list: vertical dividers, a linear layout and an empty adapter that doQuery
        // fills.
        rc_friends.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        rc_friends.setLayoutManager(LinearLayoutManager(this))
        adapter = MyPostReplayAdapter(ArrayList<MyReplayItem>(),this)
        adapter?.openLoadAnimation()
        adapter!!.isNightModel()
        rc_friends.setAdapter(adapter)

        // The history list is created before updataNightPattern runs below, because that method
        // dereferences searchMessageHistorical.
        rc_historical_search.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        rc_historical_search.setLayoutManager(LinearLayoutManager(this))
        searchMessageHistorical = SearchMyPostRecord(ArrayList<String>(), this)
        searchMessageHistorical?.openLoadAnimation()
        searchMessageHistorical!!.isNightModel()
        rc_historical_search.setAdapter(searchMessageHistorical)

        updataNightPattern(OtherUtils.isNightModel)

        // Rows are cast to MyReplayItem, which holds because doQuery only passes MyReplayItem
        // lists to setNewData. The row's tid is the extra handed to PostDetailAct.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val bean = adapter?.getItem(position) as MyReplayItem
            // the row's thread opens, as in 我的帖子
            skip(PostDetailAct::class.java, bean.tid as Serializable)
        }

        // An empty field only shows a toast and leaves the history untouched. Otherwise the
        // handler searches, switches from history to results, hides the keyboard and records the
        // query.
        iv_cancel.setOnClickListener { v ->
            if (TextUtils.isEmpty(et_content.text.toString())) {
                toast("请输入内容")
                return@setOnClickListener
            }
            doQuery(et_content.text.toString())
            tv_record_historical.visibility = View.GONE
            rc_friends.visibility = View.VISIBLE
            rc_historical_search.visibility = View.GONE
            OtherUtils.hideSoftInput(et_content)
            // Moves the query to the front of the stored history: the first entry equal to
            // value_uId_query is removed, then the key is inserted at index 0. With value 3, uId
            // 42 and query abc, the key is 3_42_abc, and searching abc twice still leaves one
            // entry. Once kkBoolean is false the loop stops reading strings[i], so the shortened
            // list is never indexed past its end.
            val strings: ArrayList<String> = getSpListValue("SearchMyPostHistory", String::class.java) as ArrayList<String>
            var kkBoolean = true
            for (i in 0..strings.size - 1) {
                if (kkBoolean) {
                    if (strings[i].equals(value + "_" + OtherUtils.uId + "_" + et_content.text)) {
                        strings.removeAt(i)
                        kkBoolean = false
                    }
                }
            }
            strings.add(0, value + "_" + OtherUtils.uId + "_" + et_content.text)
            putSpValue("SearchMyPostHistory", strings)
        }

        if(et_content != null) {
            // Reacts only to the field becoming empty: the history view returns and SearchMessage
            // reloads it, which hides every section again if no history is stored. Non-empty text
            // changes nothing until a search is started.
            et_content.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 0) {
                        tv_record_historical.visibility = View.VISIBLE
                        rc_friends.visibility = View.GONE
                        rc_historical_search.visibility = View.VISIBLE
                        SearchMessage()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })
        }

        // When the history adapter reports a deleted record, the list is rebuilt from storage so
        // the rows and the trailing 清空历史搜索 entry match what is stored.
        searchMessageHistorical!!.setDeleteRecord {
            SearchMessage()
        }

        // Tapping a history entry searches it again. The lambda's value parameter is the entry
        // text, and the stored key is built from this.value instead. setText puts in non-empty
        // text here, so the text watcher does not switch back to history. The entry then moves to
        // the front of the history, as in the search button handler.
        searchMessageHistorical!!.setRecordSearch {
                value ->
            tv_record_historical.visibility = View.GONE
            rc_friends.visibility = View.VISIBLE
            rc_historical_search.visibility = View.GONE
            et_content.setText(value)
            doQuery(value)
            val kkStrings : ArrayList<String> = getSpListValue("SearchMyPostHistory",String::class.java) as ArrayList<String>
            var kkBoolean = true
            for (i in 0..kkStrings.size -1)
            {
                if(kkBoolean) {
                    if (kkStrings[i].equals(this.value+"_"+OtherUtils.uId +"_"+et_content.text))
                    {
                        kkStrings.removeAt(i)
                        kkBoolean = false
                    }
                }
            }
            kkStrings.add(0,this.value+"_"+OtherUtils.uId +"_"+et_content.text)
            putSpValue("SearchMyPostHistory",kkStrings)
        }

        // Clearing the text fires the watcher's empty branch, which brings the history back.
        tv_search_close_post2.setOnClickListener {
            et_content.setText("")
        }
        // Each header toggles only its own popup and flag.
        tv_filter_post_only_post.setOnClickListener {
            showArraw()
        }
        tv_filter_time_only_post.setOnClickListener {
            showSelect(tv_filter_time_only_post)
        }
        tv_search_range_only_post.setOnClickListener {
            showColumn()
        }

        iv_delete.setOnClickListener {
            // Removes the entries this screen shows, keeping those of other users and values.
            val data = getSpListValue("SearchMyPostHistory",String::class.java) as ArrayList<String>
            data.removeAll { it.startsWith(value+"_"+OtherUtils.uId+"_") }
            putSpValue("SearchMyPostHistory",data)
            // removeAllViews drops the row views directly; the adapter's list is replaced on the
            // next SearchMessage call.
            rc_historical_search.removeAllViews()
            tv_record_historical.visibility = View.GONE
            rc_historical_search.visibility = View.GONE
        }
        SearchMessage()
    }

    override fun setLayout(): Int {
        return R.layout.activity_search_post
    }

    /**
     * Filters the posts stored under SearchMyPost; no request is made here. Example: with fid
     * "all" and name "trip", a post of the same uId titled "Spring trip" is kept, while one titled
     * "Trip notes" is not.
     */
    private fun doQuery(name: String) {
        val searchMyPosts : List<MyReplayItem> = getSpListValue("SearchMyPost", MyReplayItem::class.java)
        val searchList = ArrayList<MyReplayItem>()
        for (item in searchMyPosts)
        {
            // Keeps only posts cached under the current uId whose subject contains the query as a
            // case-sensitive substring, in the forum picked in the range popup. An empty query
            // would match every such post.
            if(OtherUtils.uId.equals(item.getTmpLoginUid()) && item.getSubject().indexOf(name) != -1 && (fid == "all" || fid == item.getFid()))
            {
                searchList.add(item)
            }
        }
        // An empty match clears the adapter's rows, so results of an earlier query are not kept
        // on screen.
        adapter?.setNewData(searchList)
    }

    /**
     * Rebuilds the history for the current value and uId from SearchMyPostHistory and picks which
     * section is visible. With value 3 and uId 42, the stored 3_42_abc shows as abc and 7_42_abc
     * is skipped. Entries keep their stored order, most recent first, because both search paths
     * insert at index 0.
     */
    private fun SearchMessage() {
        val strings = getSpListValue("SearchMyPostHistory", String::class.java) as ArrayList<String>

        val stringNonDuplicateList = ArrayList<String>()
        for (i in 0..strings.size -1){
            // Only entries starting with the value_uId_ prefix are kept, with the prefix stripped.
            // Each user therefore sees only their own history for this value.
            if(strings[i].startsWith(value+"_"+OtherUtils.uId+"_"))
            {
                stringNonDuplicateList.add(strings[i].substring((value+"_"+OtherUtils.uId+"_").length))
            }
        }
        // The list handed to the adapter is the same object that may receive the 清空历史搜索 entry just
        // below.
        searchMessageHistorical!!.setNewData(stringNonDuplicateList)
        // With at least one entry, history is shown in place of results; with none, all three
        // sections are hidden.
        if (stringNonDuplicateList.size > 0) {
            tv_record_historical.visibility = View.VISIBLE
            rc_friends.visibility = View.GONE
            rc_historical_search.visibility = View.VISIBLE
            tv_record_historical.visibility = View.VISIBLE

                // Appends 清空历史搜索 as the last row unless the last stored query already equals it.
                if(!stringNonDuplicateList.last().equals("清空历史搜索"))
                {
                    stringNonDuplicateList.add(stringNonDuplicateList.size,"清空历史搜索")
                }
        } else {
            tv_record_historical.visibility = View.GONE
            tv_record_historical.visibility = View.GONE
            rc_friends.visibility = View.GONE
            rc_historical_search.visibility = View.GONE
        }
    }

    /**
     * Toggles the topic filter popup. The first call builds the window, its colours and its item
     * handlers, shows it and returns. Later calls either close it when showFlag is set, or reshow
     * the same window and recolour it, with the highlighted item taken from srchfilterValue. On
     * entry the header turns blue with an up arrow, and every closing path reverts both.
     */
    private fun showArraw() {
        tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_409c))
        tv_filter_up_only_post.setImageResource(R.mipmap.icon_up_search)

        if (popupWindow == null) {
            popupView_ll = makeView(R.layout.pop_post_filter)
            // 设置背景色
            if(OtherUtils.isNightModel)
            {
                popupView_ll!!.background = context?.getDrawable(R.color.white_night)
            }
            else{
                popupView_ll!!.background = context?.getDrawable(R.color.white)
            }
            // The popup is as wide as the screen. Its height is the screen height minus 20dp, the
            // status bar and 104dp. If dpToPx gives 60 and 312, a 2000px screen with a 75px status
            // bar yields 2000 − 60 − 75 − 312 = 1553px, and toInt() drops any fraction.
            popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f) - getStatusBarHeight(this) - ScreenUtils.dpToPx(104f)).toInt())

            // A tap on the root view that no item handles closes the popup and restores the
            // header, the same as a second tap on the header.
            popupView_ll!!.setOnClickListener(View.OnClickListener {
                popupWindow?.dismiss()
                showFlag = false
                if(OtherUtils.isNightModel)
                {
                    tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                }
                else{
                    tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
                }
                tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
            })

            // Initial colours: both topic items start in the plain colour, whatever
            // srchfilterValue holds.
            if(OtherUtils.isNightModel)
            {
                popupView_ll!!.findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_21_night))
                popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_4d_night))
                popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_4d_night))
                popupView_ll!!.findViewById<LinearLayout>(R.id.ll_pop_container).background = context?.getDrawable(R.color.white_night)
                popupView_ll!!.findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d8_night)
                popupView_ll!!.findViewById<View>(R.id.v_line_2).background = context?.getDrawable(R.color.color_d8_night)
            }
            else{
                popupView_ll!!.findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_21))
                popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_4d))
                popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_4d))

                popupView_ll!!.findViewById<LinearLayout>(R.id.ll_pop_container).background = context?.getDrawable(R.color.white)
                popupView_ll!!.findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d8)
                popupView_ll!!.findViewById<View>(R.id.v_line_2).background = context?.getDrawable(R.color.color_d8)
            }

            // 设置全部主题点击
            popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setOnClickListener(
                View.OnClickListener {
                    tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
                    tv_filter_post_only_post.text = "全部主题"
                    this.srchfilterValue = "all"
                    popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
                    popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_409c))
                    if(OtherUtils.isNightModel)
                    {
                        tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_4d_night))
                    }
                    else{
                        tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_4d))
                    }
                    popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    popupWindow?.dismiss()
                    showFlag = false
                }
            )
            // Same handling for 精华主题, storing digest.
            popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setOnClickListener(
                View.OnClickListener {
                    tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
                    tv_filter_post_only_post.text = "精华主题"
                    this.srchfilterValue = "digest"
                    popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
                    popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_409c))
                    if(OtherUtils.isNightModel)
                    {
                        tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_4d_night))
                    }
                    else{
                        tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_4d))
                    }
                    popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    popupWindow?.dismiss()
                    showFlag = false
                }
            )
            // The popup opens below the tv_filter_only_post bar. showFlag is set here because no
            // dismiss listener keeps it in step.
            popupWindow!!.contentView = popupView_ll

            popupWindow!!.showAsDropDown(tv_filter_only_post, 0, 0, Gravity.BOTTOM)
            showFlag = true
            return
        } else {
            // A second tap while the popup is open closes it and reverts the header.
            if (showFlag) {
                showFlag = false
                popupWindow!!.dismiss()
                tv_filter_up_only_post.setImageResource(R.mipmap.icon_down_search)
                if(OtherUtils.isNightModel)
                {
                    tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                }
                else{
                    tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_4c))
                }
                return
            } else {
                // Reopening reuses popupView_ll, so the colours are reapplied in case night mode
                // changed while the popup was hidden.
                popupWindow!!.showAsDropDown(tv_filter_only_post, 0, 0, Gravity.BOTTOM)

                // 设置背景色
                if(OtherUtils.isNightModel)
                {
                    popupView_ll!!.background = context?.getDrawable(R.color.white_night)
                }
                else{
                    popupView_ll!!.background = context?.getDrawable(R.color.white)
                }

                if(OtherUtils.isNightModel)
                {
                    popupView_ll!!.findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_21_night))
                    if(this.srchfilterValue.equals("all"))
                    {
                        popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_409c))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_4d_night))
                    }
                    else{
                        popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_4d_night))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_409c))
                    }
                    popupView_ll!!.findViewById<LinearLayout>(R.id.ll_pop_container).background = context?.getDrawable(R.color.white_night)
                    popupView_ll!!.findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d8_night)
                    popupView_ll!!.findViewById<View>(R.id.v_line_2).background = context?.getDrawable(R.color.color_d8_night)
                }
                else{
                    popupView_ll!!.findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_21))
                    if(this.srchfilterValue.equals("all"))
                    {
                        popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_409c))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_4d))
                    }
                    else{
                        popupView_ll!!.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_4d))
                        popupView_ll!!.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_409c))
                    }
                    popupView_ll!!.findViewById<LinearLayout>(R.id.ll_pop_container).background = context?.getDrawable(R.color.white)
                    popupView_ll!!.findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d8)
                    popupView_ll!!.findViewById<View>(R.id.v_line_2).background = context?.getDrawable(R.color.color_d8)
                }

                tv_filter_up_only_post.setImageResource(R.mipmap.icon_up_search)
                tv_filter_post_only_post.setTextColor(getAppColor(R.color.color_409c))
                showFlag = true
                return
            }
        }
    }

    /**
     * Toggles the time filter popup. No branch reshows an existing window: both the first tap and
     * a tap while it is closed call showSelectTime, which builds a new popup. On entry the header
     * turns blue with an up arrow; closing through the header or through the dismiss listener
     * reverts both.
     */
    private fun showSelect(view: View) {
        tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_up_search)
        tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_409c))
        if (popupWindowTime == null) {
            showSelectTime(tv_filter_time_only_post)
        } else {
            if (showTime) {
                showTime = false
                popupWindowTime!!.dismiss()
                tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_down_search)
                if(OtherUtils.isNightModel)
                {
                    tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                }
                else{
                    tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4c))
                }
            } else {
                showSelectTime(tv_filter_time_only_post)
                showTime = true
            }
        }
    }

    // 下拉选择具体时间
    private fun showSelectTime(view: View) {
        // Builds and shows a new time popup. The previous choice survives only through
        // isSelectBefore and the header text: the 以内/以前 toggle is restored from isSelectBefore,
        // and the checked duration from the header label with its suffix removed. Tapping a
        // duration writes the new label and srchfromValue and closes the popup, and the dismiss
        // listener then resets showTime and the header.
        val popupView = makeView(R.layout.pop_filter_time)
        //Night mode
        if (OtherUtils.isNightModel) {
            popupView.background = context?.getDrawable(R.color.white_night)
            popupView.findViewById<TextView>(R.id.tv_search_time_item).setTextColor(getAppColor(R.color.color_21_night))
        } else {
            popupView.background = context?.getDrawable(R.color.white)
            popupView.findViewById<TextView>(R.id.tv_search_time_item).setTextColor(getAppColor(R.color.color_21))
        }

        // Uses the same height rule as the topic popup; the new window replaces any earlier one
        // held in popupWindowTime.
        popupWindowTime = PopupWindowCompat(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f) - getStatusBarHeight(
                this
            ) - ScreenUtils.dpToPx(104f)).toInt()
        )

        // The toggle handlers change only the pair's look, isSelectBefore and beforeValue. The
        // header label picks up the new suffix on the next duration tap.
        popupView.findViewById<TextView>(R.id.tv_search_time_within).setOnClickListener { v ->
            v.background = getDrawable(R.drawable.act_select_blue_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).background =
                getDrawable(R.drawable.act_width_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))
            isSelectBefore = "以内"
            beforeValue = "0"
        }

        popupView.findViewById<TextView>(R.id.tv_search_time_outer).setOnClickListener { v ->
            v.background = getDrawable(R.drawable.act_select_blue_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_within).background =
                getDrawable(R.drawable.act_width_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
            isSelectBefore = "以前"
            beforeValue = "1"
        }

        // Restores the toggle from isSelectBefore. Any value other than 以前 selects 以内 and writes
        // 以内 back.
        if (isSelectBefore.equals("以前")) {
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).background =
                getDrawable(R.drawable.act_select_blue_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_within).background =
                getDrawable(R.drawable.act_width_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
            beforeValue = "1"
        } else {
            popupView.findViewById<TextView>(R.id.tv_search_time_within).background =
                getDrawable(R.drawable.act_select_blue_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).background =
                getDrawable(R.drawable.act_width_bg)
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))
            beforeValue = "0"
            isSelectBefore = "以内"
        }

        val ll_pop_time_view = popupView.findViewById<LinearLayout>(R.id.ll_pop_time_view)

        if (OtherUtils.isNightModel) {
            ll_pop_time_view.background = context?.getDrawable(R.color.white_night)
        } else {
            ll_pop_time_view.background = context?.getDrawable(R.color.white)
        }

        // Styles every TextView child of ll_pop_time_view as a duration option. The one matching
        // the current header is checked through changePopStatus, and the rest are cleared.
        for (i in 0..ll_pop_time_view.childCount - 1) {
            val `object` = ll_pop_time_view.getChildAt(i)

            if (`object` is TextView) {
                val btn = `object` as TextView

                if (OtherUtils.isNightModel) {
                    btn.setTextColor(getAppColor(R.color.color_4d_night))
                } else {
                    btn.setTextColor(getAppColor(R.color.color_4d))
                }

                var preFilterText: String
                // Recovers the bare duration from the header: 1周以内 becomes 1周, 3个月以前 becomes 3个月,
                // and 全部时间 stays as it is.
                if (tv_filter_time_only_post.text.equals("全部时间")) {
                    preFilterText = "全部时间"
                } else {
                    preFilterText = tv_filter_time_only_post.text.toString()

                    if (tv_filter_time_only_post.text.indexOf("以内") != -1) {
                        preFilterText = preFilterText.replace("以内", "")
                    } else if (tv_filter_time_only_post.text.indexOf("以前") != -1) {
                        preFilterText = preFilterText.replace("以前", "")
                    }
                }

                if (btn.text.toString().equals(preFilterText)) {
                    // When 全部时间 is the current choice, the 以内/以前 pair is greyed and made
                    // unclickable, matching the suffix-free label this option gets.
                    if (btn.text.toString().equals("全部时间")) {
                        popupView.findViewById<TextView>(R.id.tv_search_time_outer).background =
                            getDrawable(R.drawable.act_width_bg)
                        popupView.findViewById<TextView>(R.id.tv_search_time_within).background =
                            getDrawable(R.drawable.act_width_bg)
                        popupView.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))
                        popupView.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
                        popupView.findViewById<TextView>(R.id.tv_search_time_outer).isClickable = false
                        popupView.findViewById<TextView>(R.id.tv_search_time_within).isClickable = false
                    }
                    changePopStatus(btn, btn.text.toString(), true)
                } else {
                    changePopStatus(btn, btn.text.toString(), false)
                }

                // A duration tap writes the header label and srchfromValue. The suffix comes from
                // isSelectBefore at the moment of the tap, so the toggle has to be set first. With
                // 以前 selected, 1个月 gives the label 1个月以前 and srchfromValue 2592000 (30 × 86400).
                // 全部时间 gets no suffix and 0, and a text outside the listed labels leaves
                // srchfromValue as it was.
                btn.setOnClickListener {
                    preText = btn.text.toString()
                    if (OtherUtils.isNightModel) {
                        tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                    } else {
                        tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4c))
                    }
                    tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_down_search)
                    if (btn.text.toString().equals("全部时间")) {
                        tv_filter_time_only_post.text = preText
                    } else {
                        tv_filter_time_only_post.text = preText + isSelectBefore
                    }
                    if (btn.text.toString().equals("全部时间")) {
                        srchfromValue = "0"
                    } else if (btn.text.toString().equals("1天")) {
                        srchfromValue = "86400"
                    } else if (btn.text.toString().equals("2天")) {
                        srchfromValue = "172800"
                    } else if (btn.text.toString().equals("1周")) {
                        srchfromValue = "604800"
                    } else if (btn.text.toString().equals("1个月")) {
                        srchfromValue = "2592000"
                    } else if (btn.text.toString().equals("3个月")) {
                        srchfromValue = "7776000"
                    } else if (btn.text.toString().equals("6个月")) {
                        srchfromValue = "15552000"
                    } else if (btn.text.toString().equals("1年")) {
                        srchfromValue = "31536000"
                    }

                    popupWindowTime!!.dismiss()
                    showTime = false
                }
            }
        }

        // The empty handler makes the root view consume taps, so a tap on the blank area of the
        // content does nothing.
        popupView.setOnClickListener { v ->
        }

        //设置PopupWindow的View
        popupWindowTime!!.setContentView(popupView)

        //点击空白处时，隐藏掉pop窗口
        popupWindowTime!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        // With outside touches enabled, a tap beyond the content closes this popup, and the
        // dismiss listener below keeps showTime and the header in step.
        popupWindowTime!!.isOutsideTouchable = true

        popupWindowTime!!.isClippingEnabled = true //设置不超过屏幕

        popupWindowTime!!.setOnDismissListener {
            showTime = false
            tv_filter_time_up_only_post.setImageResource(R.mipmap.icon_down_search)
            if (OtherUtils.isNightModel) {
                tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                tv_filter_time_only_post.setTextColor(getAppColor(R.color.color_4c))
            }
        }

        // The popup opens below the same bar as the other two popups, with offsets 20 and 30 where
        // they use 0 and 0.
        popupWindowTime!!.showAsDropDown(tv_filter_only_post, 20, 30)
        showTime = true
    }

    /**
     * Marks one duration option as checked or unchecked. When isAdd is true it sets the check
     * mark, the highlight colour and srchfromValue for that span. When isAdd is false it sets the
     * plain colour for the current mode and removes the drawable. Checking writes srchfromValue,
     * so building the popup sets that value to the span whose label matches the header. Texts
     * outside the eight known labels pass every branch untouched. Values are whole days in
     * seconds: 3个月 is 90 × 86400 = 7776000, and 1年 is 365 × 86400 = 31536000.
     */
    private fun changePopStatus(clickTextView: TextView, textStr: String, isAdd: Boolean) {
        if (textStr.equals("全部时间") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "0"
        } else if (textStr.equals("全部时间") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (textStr.equals("1天") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "86400"
        } else if (textStr.equals("1天") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (textStr.equals("2天") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "172800"
        } else if (textStr.equals("2天") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (textStr.equals("1周") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "604800"
        } else if (textStr.equals("1周") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (textStr.equals("1个月") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "2592000"
        } else if (textStr.equals("1个月") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (textStr.equals("3个月") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "7776000"
        } else if (textStr.equals("3个月") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (textStr.equals("6个月") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "15552000"
        } else if (textStr.equals("6个月") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (textStr.equals("1年") && isAdd) {
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAppDrawable(R.mipmap.icon_pop_choice), null)
            clickTextView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "31536000"
        } else if (textStr.equals("1年") && !isAdd) {
            if (OtherUtils.isNightModel) {
                clickTextView.setTextColor(getAppColor(R.color.color_4d_night))
            } else {
                clickTextView.setTextColor(getAppColor(R.color.color_4d))
            }
            clickTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Toggles the forum range popup. Unlike the topic popup, this one is never reshown: both the
     * first opening and any later reopening call selectColumn, which rebuilds the list and the
     * window.
     */
    private fun showColumn() {
        tv_search_range_up_only_post.setImageResource(R.mipmap.icon_up_search)
        tv_search_range_only_post.setTextColor(getAppColor(R.color.color_409c))

        if (leftPopupWindow == null) {
            selectColumn()
        } else {
            if (showColumn) {
                showColumn = false
                leftPopupWindow!!.dismiss()
                tv_search_range_up_only_post.setImageResource(R.mipmap.icon_down_search)
                if(OtherUtils.isNightModel)
                {
                    tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                }
                else{
                    tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4c))
                }
                return
            } else {
                selectColumn()
                showColumn = true
            }
        }
    }

    /**
     * Builds the forum range popup from OtherUtils.homeData. Each category's forumlist is
     * regenerated from its forums ids and given a title row in front. The lists are then appended
     * in category order to rightList, which backs the single visible list. With no home data, the
     * list is empty.
     */
    private fun selectColumn() {

        var leftAdapter: HomeLeftAdapter? = null
        var rightAdapter: PostLeftAdapterSearch? = null
        var rightList = ArrayList<HomeVo.ForumlistBean>()

        val homeVo = OtherUtils.homeData
        if (homeVo != null) {
            homeVo.catlist?.let {
                // The loop writes into the shared home data: each category's forumlist is cleared
                // and refilled, and outId and id are set to the category index. Clearing first
                // keeps repeated openings from stacking duplicate rows.
                for ((i, categoryListBean) in it.withIndex()) {
                    categoryListBean.forumlist.clear()
                    for (fid in categoryListBean.forums) {
                        // Looks up each forum id in the flat forumlist. The lookup result is added
                        // as it is, which is null when no forum has that id.
                        val forumListBean = homeVo.forumlist.firstOrNull { it.fid == fid }
                        /**
                         * 用来表示跟category的联系，在自己逻辑处理时，为了列表查找效率快
                         */
                        forumListBean?.outId = i
                        categoryListBean.forumlist.add(forumListBean)
                    }
                    categoryListBean.id = i

                    val forumlistBean = HomeVo.ForumlistBean()
                    forumlistBean.outId = i  // 用来表示跟category的联系，在自己逻辑处理时，为了列表查找效率快
                    forumlistBean.name = categoryListBean.name
                    forumlistBean.isTitle = true

                    val forumlistBean2 = HomeVo.ForumlistBean()
                    forumlistBean2.outId = i  // 用来表示跟category的联系，在自己逻辑处理时，为了列表查找效率快
                    forumlistBean2.name = "全部版块"
                    forumlistBean2.fid = "all"
                    forumlistBean2.isTitle = false

                    // Rows per category. The first category becomes [全部版块 (fid all), title,
                    // forums…]. The second and third get the title inserted and then the last row
                    // removed, so forums [a, b, c] become [title, a, b]. All others become [title,
                    // forums…].
                    if (i == 0) {
                        categoryListBean.forumlist.add(0, forumlistBean)
                        categoryListBean.forumlist.add(0, forumlistBean2)
                        rightList.addAll(categoryListBean.forumlist)
                    } else if (i == 1 || i == 2) {
                        categoryListBean.forumlist.add(0, forumlistBean)
                        categoryListBean.forumlist.removeAt(categoryListBean.forumlist.size - 1)
                        rightList.addAll(categoryListBean.forumlist)
                    } else {
                        categoryListBean.forumlist.add(0, forumlistBean)
                        rightList.addAll(categoryListBean.forumlist)
                    }
                }
            }
        }
        // The window is rebuilt on every call, with the same height rule as the other popups.
        val popView = makeView(R.layout.pop_post_range)
        leftPopupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f) - getStatusBarHeight(this) - ScreenUtils.dpToPx(104f)).toInt())
        // 设置背景色
        val tv_post = popView!!.findViewById<TextView>(R.id.tv_post)
        if(OtherUtils.isNightModel)
        {
            //Night mode
            tv_post.setTextColor(getAppColor(R.color.color_21_night))
            tv_post.background = context?.getDrawable(R.color.white_night)
        }
        else{
            tv_post.setTextColor(getAppColor(R.color.color_21))
            tv_post.background = context?.getDrawable(R.color.white)
        }

        val rv_student = popView!!.findViewById<RecyclerView>(R.id.rv_student)
        // A tap on the root view that no row handles closes the popup and reverts the header.
        popView!!.setOnClickListener(View.OnClickListener {
            leftPopupWindow?.dismiss()
            showColumn = false

            tv_search_range_up_only_post.setImageResource(R.mipmap.icon_down_search)
            if(OtherUtils.isNightModel)
            {
                tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4d_night))
            }
            else{
                tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4c))
            }
        })
        leftAdapter?.setSelection(0)
        leftAdapter?.isNightModel()

        val myLinearLayoutManager = LinearLayoutManager(this)
        // The adapter receives the current fid together with the rows.
        rightAdapter = PostLeftAdapterSearch(rightList,fid)
        rv_student.setLayoutManager(myLinearLayoutManager)
        rv_student.setAdapter(rightAdapter)

        leftAdapter?.setOnItemClickListener { adapter, view, pos ->
            leftAdapter?.setSelection(pos)
            val lm = rv_student.getLayoutManager() as LinearLayoutManager?
            lm!!.setStackFromEnd(true)
        }

        //为右边的item绑定事件
        rightAdapter!!.setOnItemClickListener { adapter, view, position ->
            val item = rightList[position]
            // Rows are read from rightList by position, so the adapter's rows must stay in the
            // same order as that list. Rows with a null fid are ignored. Any other row, including
            // 全部版块 with fid all, sets fid, renames the header and closes the popup, and the new
            // fid applies from the next search.
            if(item.fid != null) {
                leftPopupWindow?.dismiss()
                showColumn = false
                tv_search_range_only_post.text = item.name
                tv_search_range_up_only_post.setImageResource(R.mipmap.icon_down_search)
                if(OtherUtils.isNightModel)
                {
                    tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4d_night))
                }
                else{
                    tv_search_range_only_post.setTextColor(getAppColor(R.color.color_4c))
                }
                fid = item.fid
            }
        }
        //为右边的item绑定事件
        rightAdapter!!.setOnFavClickListener { view, bean, position ->
        }

        //设置PopupWindow的View
        leftPopupWindow!!.contentView = popView
        // Solid background. Outside touches are off, so this popup closes only through the root
        // tap, a row pick, the header toggle or a configuration change.
        leftPopupWindow!!.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))

        leftPopupWindow!!.isOutsideTouchable = false
        leftPopupWindow!!.isClippingEnabled = true //设置不超过屏幕

        // The dismiss listener is empty, so each closing path resets showColumn itself.
        leftPopupWindow!!.setOnDismissListener {
        }

        // The popup opens flush below tv_filter_only_post and is then marked open.
        leftPopupWindow!!.showAsDropDown(tv_filter_only_post, 0, 0, Gravity.BOTTOM)
        showColumn = true

    }
}
