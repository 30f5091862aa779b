/*
 * Searches the signed-in user's own threads, which are read from the list stored under the
 * "SearchMyThread" key, and keeps a history of past queries and three drop-down filters. Pressing
 * the search button or tapping a history row runs doQuery, then moves that query to the front of
 * the list stored under "SearchMyThreadHistory". Clearing the field or deleting a record switches
 * back to history mode, where SearchMessage rebuilds the history rows for the current value and
 * user id. The topic, time and range popups are opened and closed through shown flags, and each
 * writes its choice into fields such as srchfilterValue, srchfromValue, beforeValue and fid. Night
 * colours are applied by updataNightPattern at start and on every configuration change, and that
 * method needs the history adapter to exist already.
 */
package com.welnotro.app.ui.me

import android.content.Context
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
import com.welnotro.app.adapter.MyPostListThemeAdapter
import com.welnotro.app.adapter.PostLeftAdapterSearch
import com.welnotro.app.adapter.SearchMyThreadRecord
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.chat.ChatActivity
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.MyThemeVo
import com.welnotro.app.ui.home.PostDetailAct
import java.io.Serializable
import com.hyphenate.easeui.ui.ChatMsgVo
import com.jankin.popupwindowcompat.lib.PopupWindowCompat
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue

/**
 * Screen state is spread over these fields. The three popups, their shown flags and the filter
 * values are read and written by several click listeners, so a change to one show or dismiss path
 * usually needs the matching flag and header arrow updated as well.
 */
class SearchMyThreadAct : BaseActivity() {
    /**
     * Results adapter. It starts with an empty list and is refilled only by doQuery through
     * setNewData.
     */
    var adapter: MyPostListThemeAdapter? = null
    /**
     * Topic filter popup. It is built once in showArraw and then shown and dismissed again without
     * being rebuilt.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Range popup. selectColumn replaces it with a new instance each time the range header opens
     * it.
     */
    var leftPopupWindow: PopupWindow? = null
    /**
     * Time popup. showSelectTime replaces it with a new instance on every open, so the choices it
     * shows are rebuilt from the header text and isSelectBefore each time.
     */
    var popupWindowTime: PopupWindowCompat? = null
    /**
     * Each flag is true while its popup is on screen. showArraw, showSelect and showColumn read
     * the flag to decide whether a header tap opens or closes the popup.
     */
    var showFlag: Boolean = false
    var showTime: Boolean = false
    var showColumn: Boolean = false
    /**
     * History adapter. updataNightPattern dereferences it with !!, so it must be assigned before
     * that method first runs.
     */
    var searchMessageHistorical: SearchMyThreadRecord? = null
    /**
     * Content view of the topic popup, kept so that updataNightPattern and later re-shows can
     * recolour the popup's rows. It stays null until showArraw first builds the popup.
     */
    var popupView_ll: View? = null
    /**
     * Label of the time row the user last tapped. It becomes the time header text, with
     * isSelectBefore appended unless the label is "全部时间".
     */
    var preText: String = ""
    /**
     * Empty at start. The first open of the time popup sets it to "以内", and the two toggle buttons
     * then switch it between "以内" and "以前".
     */
    var isSelectBefore: String = ""
    /**
     * "all" means doQuery keeps threads from every forum. Any other value comes from the fid of a
     * row picked in the range popup, and doQuery compares it with each thread's getFid().
     */
    var fid: String = "all"
    /**
     * "all" or "digest", set by the two rows of the topic popup. It decides which of those rows is
     * painted in the highlight colour.
     */
    var srchfilterValue: String = "all"
    /**
     * "0" while the time toggle is on "以内" and "1" while it is on "以前".
     */
    var beforeValue: String = "0"
    /**
     * String taken from the time row that is selected, "0" for "全部时间". Both the row click handler
     * and changePopStatus write it.
     */
    var srchfromValue: String = "0"

    var pageNum = 1
    /**
     * Set from getVo("0") in doCreateAct. It forms the first segment of every history key, so
     * history is scoped by this value as well as by user id.
     */
    var value = ""
    override fun setLayout(): Int {
        return R.layout.activity_search_post
    }

    /**
     * The popups are sized from the screen height when they are built. A configuration change
     * therefore closes all three popups, clears their flags and resets their arrows before the
     * night colours are reapplied. Only popups that were built at some point are touched.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (leftPopupWindow != null) {
            showColumn = false
            findViewById<ImageView>(R.id.tv_search_range_up_only_post).setImageResource(R.mipmap.icon_down_search);
            leftPopupWindow!!.dismiss()

        }
        if (popupWindow != null) {
            showFlag = false
            findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_down_search);
            popupWindow!!.dismiss()

        }
        if (popupWindowTime != null) {
            showTime = false
            findViewById<ImageView>(R.id.tv_filter_time_up_only_post).setImageResource(R.mipmap.icon_down_search);
            popupWindowTime!!.dismiss()

        }
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Paints the main screen's backgrounds and text in either night or day colours. If the topic
     * popup has been built, its rows are painted too, with the selected row taken from
     * srchfilterValue. Finally the history adapter is told to refresh its own night state. The
     * calls on popupView_ll are null-safe, so this also works before that popup exists.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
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
            findViewById<RecyclerView>(R.id.rc_historical_search).background =
                    context?.getDrawable(R.color.white_night)
            popupView_ll?.findViewById<TextView>(R.id.tv_post)?.setTextColor(getAppColor(R.color.color_21_night))
            // Only the row that matches srchfilterValue gets the highlight colour. For example,
            // "digest" paints tv_refined in color_409c and tv_all_post in the normal text colour.
            if (srchfilterValue.equals("all")) {
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)
                        ?.setTextColor(getAppColor(R.color.color_409c))

                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(
                        getAppColor(R.color.color_4d_night)
                )

            } else {
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)
                        ?.setTextColor(getAppColor(R.color.color_4d_night))

                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(
                        getAppColor(R.color.color_409c)
                )
            }
            popupView_ll?.findViewById<LinearLayout>(R.id.ll_pop_container)?.background =
                    context?.getDrawable(R.color.white_night)
            popupView_ll?.findViewById<View>(R.id.v_line_1)?.background =
                    context?.getDrawable(R.color.color_d8_night)
            popupView_ll?.findViewById<View>(R.id.v_line_2)?.background =
                    context?.getDrawable(R.color.color_d8_night) ?: null



        } else {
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
            //filter 筛选数据
            popupView_ll?.findViewById<TextView>(R.id.tv_post)?.setTextColor(getAppColor(R.color.color_21))
            if (srchfilterValue.equals("all")) {
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_409c))

                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_4d))
            } else {
                popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_4d))
                popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_409c))
            }
            popupView_ll?.findViewById<LinearLayout>(R.id.ll_pop_container)?.background =
                    context?.getDrawable(R.color.white)
            popupView_ll?.findViewById<View>(R.id.v_line_1)?.background = context?.getDrawable(R.color.color_d8)
            popupView_ll?.findViewById<View>(R.id.v_line_2)?.background = context?.getDrawable(R.color.color_d8) ?: null
        }
        // The !! throws if this runs before doCreateAct has assigned the history adapter.
        searchMessageHistorical!!.isNightModel()

    }


    /**
     * Setup order matters here. value must be read before any history key is built. The history
     * adapter must exist before updataNightPattern at the end of this block. SearchMessage runs
     * last so the screen opens in history mode with the stored queries.
     */
    override fun doCreateAct() {
        // The cast throws if getVo("0") does not hold a String, and the whole history key scheme
        // depends on this value.
        value = getVo("0") as String
        setStatusBarColor(getAppColor(R.color.color_f7))
        StatusBarUtil.setDarkMode(this)
        val context: Context = this
        findViewById<RecyclerView>(R.id.rc_friends).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.rc_friends).layoutManager = LinearLayoutManager(context)
        // The results list starts empty. Only doQuery fills it.
        adapter = MyPostListThemeAdapter(ArrayList<MyThemeVo.VariablesBean.DataBean>(), this)
        adapter?.openLoadAnimation()

        adapter!!.isNightModel()

        findViewById<RecyclerView>(R.id.rc_friends).adapter = adapter
        findViewById<RecyclerView>(R.id.rc_historical_search).addItemDecoration(
                DividerItemDecoration(
                        context,
                        DividerItemDecoration.VERTICAL
                )
        )
        findViewById<RecyclerView>(R.id.rc_historical_search).layoutManager = LinearLayoutManager(context)

        // Assigned before updataNightPattern is called a few lines below, because that method uses
        // this field with !!.
        searchMessageHistorical = SearchMyThreadRecord(ArrayList<String>(), this)
        searchMessageHistorical?.openLoadAnimation()
        searchMessageHistorical!!.isNightModel()
        findViewById<RecyclerView>(R.id.rc_historical_search).adapter = searchMessageHistorical
        updataNightPattern(OtherUtils.isNightModel())

        // A tapped result row opens PostDetailAct and passes the thread's tid as a Serializable.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter?.getItem(position) as MyThemeVo.VariablesBean.DataBean
            // the row's thread opens, as in 我的帖子
            skip(PostDetailAct::class.java, item.tid as Serializable)
        }

        // This view acts as the search trigger. An empty field only shows a toast. Otherwise the
        // query runs, the screen switches to result mode, the keyboard is hidden and the query
        // moves to the front of the stored history.
        findViewById<TextView>(R.id.iv_cancel).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())) {
                toast("请输入内容")
                return@setOnClickListener
            }
            doQuery(findViewById<EditText>(R.id.et_content).text.toString())
            findViewById<RelativeLayout>(R.id.tv_record_historical).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rc_historical_search).visibility = View.GONE
            OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_content))
            // The cast to ArrayList lets entries be removed and inserted in place before the list
            // is written back under the same key.
            val getmember =
                    getSpListValue("SearchMyThreadHistory", String::class.java) as ArrayList<String>

            //将本次搜索移到历史记录最前
            var d = true
            // d stops the scan after the first match. The list shrinks when an entry is removed,
            // so calling get(i) on a later index would run past the end. With d false, get is not
            // called again. An empty list gives the range 0..-1, so the loop body never runs.
            for (i in (0..getmember.size - 1)) {
                if (d) {
                    if (getmember.get(i)
                                    .equals(value + "_" + OtherUtils.getUId() + "_" + findViewById<EditText>(R.id.et_content).text)
                    ) {
                        getmember.removeAt(i)
                        d = false
                    }
                }

            }
            // The query goes in at the front whether or not a match was removed. For example, with
            // value "3", uid "42" and stored entries ["3_42_a", "3_42_mba"], a search for "mba"
            // removes index 1 and gives ["3_42_mba", "3_42_a"].
            getmember.add(0, value + "_" + OtherUtils.getUId() + "_" + findViewById<EditText>(R.id.et_content).text)
            // The whole list is written back. Entries from other values and users stay in it,
            // because SearchMessage filters them out by prefix.
            putSpValue(key = "SearchMyThreadHistory", value = getmember)
        }
        // Clearing the field sets it to empty, so the text watcher below returns the screen to
        // history mode.
        findViewById<ImageView>(R.id.tv_search_close_post2).setOnClickListener {
            findViewById<EditText>(R.id.et_content).setText("")
        }
        findViewById<EditText>(R.id.et_content)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Only an empty field acts here. The screen switches back to history mode and the
            // history rows are reloaded. Typing text does not start a search.
            override fun afterTextChanged(s: Editable) {
                if (s.length == 0) {
                    findViewById<RelativeLayout>(R.id.tv_record_historical).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rc_friends).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rc_historical_search).visibility = View.VISIBLE
                    SearchMessage()
                }
            }
        })
        // After the history adapter deletes a record, the visible list is rebuilt from storage. If
        // no history is left, SearchMessage hides the history views.
        searchMessageHistorical?.setDeleteRecord {
            SearchMessage()
        }
        // Tapping a history row searches that stored query again. The result views are shown
        // first, and the non-empty text set next does not trigger the watcher's empty-field
        // branch, so the screen stays in result mode.
        searchMessageHistorical?.setRecordSearch {
            findViewById<RelativeLayout>(R.id.tv_record_historical).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rc_historical_search).visibility = View.GONE
            findViewById<EditText>(R.id.et_content).setText(it)
            // The query comes from the tapped row, not the field. After setText the two hold the
            // same text, and the history key below is built from the field.
            doQuery(it)
            val getmember =
                    getSpListValue("SearchMyThreadHistory", String::class.java) as ArrayList<String>


            //将本次搜索移到历史记录最前
            var d = true
            // Same first-match removal as the search button: d keeps get(i) from running after the
            // list has shrunk.
            for (i in (0..getmember.size - 1)) {
                if (d) {
                    if (getmember.get(i)
                                    .equals(value + "_" + OtherUtils.getUId() + "_" + findViewById<EditText>(R.id.et_content).text)
                    ) {
                        getmember.removeAt(i)
                        d = false
                    }
                }

            }
            getmember.add(0, value + "_" + OtherUtils.getUId() + "_" + findViewById<EditText>(R.id.et_content).text)
            putSpValue(key = "SearchMyThreadHistory", value = getmember)
        }

        // Each filter header opens or closes its own popup. The open and close decision uses that
        // popup's shown flag.
        findViewById<TextView>(R.id.tv_filter_post_only_post).setOnClickListener {
            showArraw()
        }
        findViewById<TextView>(R.id.tv_filter_time_only_post).setOnClickListener {
            showSelect(findViewById<TextView>(R.id.tv_filter_time_only_post))
        }
        findViewById<TextView>(R.id.tv_search_range_only_post).setOnClickListener {
            showColumn()
        }
        // On start the history list is loaded. If no stored entry matches value and the current
        // uid, every list view is hidden.
        SearchMessage()
    }

    /**
     * Reads the stored thread list and keeps the threads whose getTmpLoginUid equals the current
     * user id and that pass the subject and forum checks below. The matches replace whatever the
     * results adapter showed before.
     */
    private fun doQuery(s: String) {
        val getmember =
                getSpListValue("SearchMyThread", MyThemeVo.VariablesBean.DataBean::class.java)
        val searchMyThreadList: ArrayList<MyThemeVo.VariablesBean.DataBean> = ArrayList()
        getmember.forEach {
            // Stored threads from other signed-in users are skipped, so several accounts can share
            // the same stored list.
            if (OtherUtils.getUId().equals(it.getTmpLoginUid())) {
                // This is a plain substring match on the subject via indexOf, and it is
                // case-sensitive. Blank input never reaches here from the search button, because
                // it is rejected earlier. A forum picked in the range popup keeps only its threads.
                if (it.getSubject().indexOf(s) != -1 && (fid == "all" || fid == it.getFid())) {
                    searchMyThreadList.add(it)
                }
            }
        }
        // When nothing matches, the empty list is pushed so the previous results are cleared.
        adapter?.setNewData(searchMyThreadList)
    }

    /**
     * Rebuilds the history rows. Only entries stored under the current value and user id are kept,
     * with that prefix removed. The views switch to history mode when any entry remains, and
     * otherwise every list is hidden.
     */
    private fun SearchMessage() {
        val getmember =
                getSpListValue("SearchMyThreadHistory", String::class.java) as ArrayList<String>
        val searchMessageHistoricalList: ArrayList<String> = ArrayList()
        // Entries are kept in stored order, so the newest query, which the search paths insert at
        // index 0, comes first.
        for (i in 0 until getmember.size) {
            // History entries are stored as value_uid_query. For example, value "3", uid "42" and
            // query "mba" give "3_42_mba". An entry is kept if it starts with the prefix, and the
            // prefix is cut off to recover the query text.
            if (getmember[i].startsWith(value + "_" + OtherUtils.getUId() + "_")) {
                searchMessageHistoricalList.add(getmember[i].substring((value + "_" + OtherUtils.getUId() + "_").length))
            }
        }
        searchMessageHistorical!!.setNewData(searchMessageHistoricalList)
        if (searchMessageHistoricalList.size > 0) {
            findViewById<RelativeLayout>(R.id.tv_record_historical).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rc_historical_search).visibility = View.VISIBLE
            // A last row with the text "清空历史搜索" is added only when that text is not already the
            // last entry, so repeated calls do not stack it.
            if (!searchMessageHistoricalList.last().equals("清空历史搜索")) {
                searchMessageHistoricalList.add(searchMessageHistoricalList.size, "清空历史搜索")
            }
        } else {
            // With no history, the results list is hidden as well, which leaves the area below the
            // search field empty.
            findViewById<RelativeLayout>(R.id.tv_record_historical).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rc_friends).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rc_historical_search).visibility = View.GONE
        }
    }

    /**
     * Works in three states. If the topic popup has never been built, it is built, wired and
     * shown. If it is showing, it is dismissed and the header is reset. Otherwise the same popup
     * is shown again, and its rows are recoloured from the current night mode and srchfilterValue
     * before the header is highlighted.
     */
    private fun showArraw() {
        // The header text and arrow switch to the open look before the branch is chosen. The close
        // branch below sets them back.
        findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(getAppColor(R.color.color_409c))
        findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_up_search);
        if (popupWindow == null) {
            val popupView = makeView(R.layout.pop_post_filter)
            popupView_ll = popupView
            if (OtherUtils.isNightModel()) {
                popupView.background = context?.getDrawable(R.color.white_night)
            } else {
                popupView.background = context?.getDrawable(R.color.white)
            }
            // Width -1 is MATCH_PARENT. The height is the screen height minus 20 dp, the status
            // bar and 104 dp. For example, if getScreenHeight returns 2000, dpToPx(20f) returns
            // 60, the status bar is 75 and dpToPx(104f) returns 312, the height is 2000 − 60 − 75
            // − 312 = 1553.
            popupWindow = PopupWindow(-1,
                    (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)
                            - getStatusBarHeight(this) - ScreenUtils.dpToPx(104f)).toInt()
            )
            // A tap on the popup's root, outside its rows, closes it and resets showFlag, the
            // header colour and the arrow.
            popupView?.setOnClickListener {
                popupWindow?.dismiss()
                showFlag = false
                if (OtherUtils.isNightModel()) {
                    findViewById<TextView>(R.id.tv_filter_post_only_post)
                            .setTextColor(getAppColor(R.color.color_4d_night))
                } else
                    findViewById<TextView>(R.id.tv_filter_post_only_post)
                            .setTextColor(getAppColor(R.color.color_4c))
                findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_down_search)
            }
            // On the first build both choice rows use the plain text colour, and only the title
            // and container follow night or day mode.
            if (OtherUtils.isNightModel()) {
                popupView.findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_21_night))
                popupView.findViewById<TextView>(R.id.tv_all_post)
                        .setTextColor(getAppColor(R.color.color_4d_night))

                popupView.findViewById<TextView>(R.id.tv_refined).setTextColor(
                        getAppColor(R.color.color_4d_night)
                )
                popupView.findViewById<LinearLayout>(R.id.ll_pop_container).background =
                        context?.getDrawable(R.color.white_night)
                popupView.findViewById<View>(R.id.v_line_1).background =
                        context?.getDrawable(R.color.color_d8_night)
                popupView.findViewById<View>(R.id.v_line_2).background =
                        context?.getDrawable(R.color.color_d8_night) ?: null

            } else {
                popupView.findViewById<TextView>(R.id.tv_post).setTextColor(getAppColor(R.color.color_21))

                popupView.findViewById<TextView>(R.id.tv_all_post)
                        .setTextColor(getAppColor(R.color.color_4d))

                popupView.findViewById<TextView>(R.id.tv_refined).setTextColor(
                        getAppColor(R.color.color_4d)
                )
                popupView.findViewById<LinearLayout>(R.id.ll_pop_container).background =
                        context?.getDrawable(R.color.white)
                popupView.findViewById<View>(R.id.v_line_1).background = context?.getDrawable(R.color.color_d8)
                popupView.findViewById<View>(R.id.v_line_2).background = context?.getDrawable(R.color.color_d8)
                        ?: null
            }
            //全部主题
            popupView.findViewById<TextView>(R.id.tv_all_post).setOnClickListener {
                // Choosing "全部主题" sets srchfilterValue to "all" and the header text to that label.
                // The check mark and highlight move to this row and are cleared from tv_refined.
                // The popup then closes with showFlag cleared.
                findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_down_search)
                findViewById<TextView>(R.id.tv_filter_post_only_post).text = "全部主题"
                srchfilterValue = "all"
                popupView.findViewById<TextView>(R.id.tv_all_post)
                        .setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getAppDrawable(R.mipmap.icon_pop_choice), null
                        )
                popupView.findViewById<TextView>(R.id.tv_all_post).setTextColor(
                        getAppColor(R.color.color_409c)
                )
                if (OtherUtils.isNightModel()) {
                    findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(
                            getAppColor(R.color.color_4d_night)
                    )
                    popupView.findViewById<TextView>(R.id.tv_refined).setTextColor(
                            getAppColor(R.color.color_4d_night)
                    )
                } else {
                    findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(
                            getAppColor(R.color.color_4c)
                    )
                    popupView.findViewById<TextView>(R.id.tv_refined).setTextColor(
                            getAppColor(R.color.color_4d)
                    )
                }
                popupView.findViewById<TextView>(R.id.tv_refined)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                popupWindow?.dismiss()
                showFlag = false
            }
            //精华主题
            popupView.findViewById<TextView>(R.id.tv_refined).setOnClickListener {
                // Mirror of the handler above. Choosing "精华主题" sets srchfilterValue to "digest"
                // and moves the check mark and highlight onto tv_refined.
                findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_down_search)
                findViewById<TextView>(R.id.tv_filter_post_only_post).text = "精华主题"
                srchfilterValue = "digest"
                popupView.findViewById<TextView>(R.id.tv_refined)
                        .setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                getAppDrawable(R.mipmap.icon_pop_choice), null
                        )
                popupView.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_409c))
                if (OtherUtils.isNightModel()) {
                    findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(
                            getAppColor(R.color.color_4d_night)
                    )
                    popupView.findViewById<TextView>(R.id.tv_all_post).setTextColor(
                            getAppColor(R.color.color_4d_night)
                    )
                } else {
                    findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(
                            getAppColor(R.color.color_4c)
                    )
                    popupView.findViewById<TextView>(R.id.tv_all_post).setTextColor(
                            getAppColor(R.color.color_4d)
                    )
                }
                popupView.findViewById<TextView>(R.id.tv_all_post)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                popupWindow?.dismiss()
                showFlag = false

            }
            // The content view is set before the first showAsDropDown. The popup opens directly
            // below the filter bar, with no offset.
            popupWindow?.contentView = popupView
            popupWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter_only_post), 0, 0, Gravity.BOTTOM)
            // Set only once the popup is on screen, so the next header tap takes the close branch.
            showFlag = true
        } else if (showFlag) {
            showFlag = false
            popupWindow!!.dismiss();
            findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_down_search)
            if (OtherUtils.isNightModel()) {
                findViewById<TextView>(R.id.tv_filter_post_only_post)
                        .setTextColor(getAppColor(R.color.color_4d_night))
            } else findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(getAppColor(R.color.color_4c))
        } else {
            popupWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter_only_post), 0, 0, Gravity.BOTTOM);

            if (OtherUtils.isNightModel()) {
                popupView_ll?.background = context?.getDrawable(R.color.white_night)
            } else {
                popupView_ll?.background = context?.getDrawable(R.color.white)
            }
            if (OtherUtils.isNightModel()) {
                popupView_ll?.findViewById<TextView>(R.id.tv_post)?.setTextColor(getAppColor(R.color.color_21_night))
                // The highlighted row follows srchfilterValue, matching the choice made the last
                // time the popup was open.
                if (srchfilterValue.equals("all")) {
                    popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_409c))

                    popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_4d_night))
                } else {
                    popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_4d_night))

                    popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_409c))
                }
                popupView_ll?.findViewById<LinearLayout>(R.id.ll_pop_container)?.background = context?.getDrawable(R.color.white_night)
                popupView_ll?.findViewById<View>(R.id.v_line_1)?.background = context?.getDrawable(R.color.color_d8_night)
                popupView_ll?.findViewById<View>(R.id.v_line_2)?.background = context?.getDrawable(R.color.color_d8_night) ?: null

            } else {
                popupView_ll?.findViewById<TextView>(R.id.tv_post)?.setTextColor(getAppColor(R.color.color_21))
                if (srchfilterValue.equals("all")) {
                    popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_409c))

                    popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_4d))
                } else {
                    popupView_ll?.findViewById<TextView>(R.id.tv_all_post)?.setTextColor(getAppColor(R.color.color_4d))

                    popupView_ll?.findViewById<TextView>(R.id.tv_refined)?.setTextColor(getAppColor(R.color.color_409c))
                }
                popupView_ll?.findViewById<LinearLayout>(R.id.ll_pop_container)?.background = context?.getDrawable(R.color.white)
                popupView_ll?.findViewById<View>(R.id.v_line_1)?.background = context?.getDrawable(R.color.color_d8)
                popupView_ll?.findViewById<View>(R.id.v_line_2)?.background = context?.getDrawable(R.color.color_d8) ?: null
            }
            findViewById<ImageView>(R.id.tv_filter_up_only_post).setImageResource(R.mipmap.icon_up_search)
            findViewById<TextView>(R.id.tv_filter_post_only_post).setTextColor(getAppColor(R.color.color_409c))
            showFlag = true
        }
    }

    /**
     * Uses the same three states as showArraw, but there is no reuse. Both the first open and any
     * later reopen go through showSelectTime, which builds a new popup. A tap while the popup is
     * showing only dismisses it and resets the header.
     */
    private fun showSelect(view: View?) {
        findViewById<ImageView>(R.id.tv_filter_time_up_only_post).setImageResource(R.mipmap.icon_up_search)
        findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(getAppColor(R.color.color_409c))
        // The first open sets showTime inside showSelectTime. A later reopen sets it again here
        // after the call.
        if (popupWindowTime == null) {
            showSelectTime(findViewById<TextView>(R.id.tv_filter_time_only_post))
        } else if (showTime) {
            showTime = false
            popupWindowTime!!.dismiss();
            findViewById<ImageView>(R.id.tv_filter_time_up_only_post).setImageResource(R.mipmap.icon_down_search)
            if (OtherUtils.isNightModel()) {
                findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(getAppColor(R.color.color_4d_night))
            } else findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(getAppColor(R.color.color_4c))
        } else {
            showSelectTime(findViewById<TextView>(R.id.tv_filter_time_only_post));
            showTime = true
        }
    }

    /**
     * Uses the same three states for the range popup. selectColumn rebuilds both the list and the
     * popup on each open, and a tap while it is showing dismisses it and resets the header colour
     * and arrow.
     */
    private fun showColumn() {
        findViewById<ImageView>(R.id.tv_search_range_up_only_post).setImageResource(R.mipmap.icon_up_search)
        findViewById<TextView>(R.id.tv_search_range_only_post).setTextColor(getAppColor(R.color.color_409c))
        if (leftPopupWindow == null) {
            selectColumn()
        } else if (showColumn) {
            showColumn = false
            leftPopupWindow?.dismiss()
            findViewById<ImageView>(R.id.tv_search_range_up_only_post).setImageResource(R.mipmap.icon_down_search)
            if (OtherUtils.isNightModel()) {
                findViewById<TextView>(R.id.tv_search_range_only_post)
                        .setTextColor(getAppColor(R.color.color_4d_night))

            } else  findViewById<TextView>(R.id.tv_search_range_only_post).setTextColor(getAppColor(R.color.color_4c))
        }
        else{
            selectColumn()
            showColumn = true
        }
    }

    /**
     * Builds a new time popup each time it opens. The within/before toggle is restored from
     * isSelectBefore, and each TextView child of ll_pop_time_view becomes a time row. The row
     * matching the header text is marked selected. Tapping a row sets the header text and
     * srchfromValue, then closes the popup.
     */
    private fun showSelectTime(view: View?) {
        val popupView = makeView(R.layout.pop_filter_time)
        if (OtherUtils.isNightModel()) {
            popupView.background = context?.getDrawable(R.color.white_night)
            popupView.findViewById<TextView>(R.id.tv_search_time_item).setTextColor(getAppColor(R.color.color_21_night))
        } else {
            popupView.background = context?.getDrawable(R.color.white)
            popupView.findViewById<TextView>(R.id.tv_search_time_item).setTextColor(getAppColor(R.color.color_21))
        }
        // Uses the same height formula as the other two popups. Assigning a new instance here
        // replaces the previous time popup object.
        popupWindowTime = PopupWindowCompat(-1,
                (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)
                        - getStatusBarHeight(this) - ScreenUtils.dpToPx(104f)).toInt()
        )
        // The "within" toggle sets isSelectBefore to "以内" and beforeValue to "0", and swaps the
        // two toggles' backgrounds and colours. The header is not changed until a row is tapped.
        popupView.findViewById<TextView>(R.id.tv_search_time_within).setOnClickListener {
            it.setBackground(getDrawable(R.drawable.act_select_blue_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setBackground(getDrawable(R.drawable.act_width_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))

            isSelectBefore = "以内"
            beforeValue = "0"
        }
        // The "before" toggle sets isSelectBefore to "以前" and beforeValue to "1".
        popupView.findViewById<TextView>(R.id.tv_search_time_outer).setOnClickListener {
            it.setBackground(getDrawable(R.drawable.act_select_blue_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setBackground(getDrawable(R.drawable.act_width_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
            isSelectBefore = "以前"
            beforeValue = "1"
        }
        // Restores the toggle from the last choice. Anything other than "以前", including the empty
        // start value, falls to the else branch, which selects "以内".
        if (isSelectBefore.equals("以前")) {
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setBackground(getDrawable(R.drawable.act_select_blue_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setBackground(getDrawable(R.drawable.act_width_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer)
                    .setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_within)
                    .setTextColor(getAppColor(R.color.color_73))
            beforeValue = "1"
        } else {
            popupView.findViewById<TextView>(R.id.tv_search_time_within).setBackground(getDrawable(R.drawable.act_select_blue_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer).setBackground(getDrawable(R.drawable.act_width_bg))
            popupView.findViewById<TextView>(R.id.tv_search_time_within)
                    .setTextColor(getAppColor(R.color.color_409c))
            popupView.findViewById<TextView>(R.id.tv_search_time_outer)
                    .setTextColor(getAppColor(R.color.color_73))
            beforeValue = "0"
            isSelectBefore = "以内"
        }
        val ll_view = popupView.findViewById<LinearLayout>(R.id.ll_pop_time_view)
        if (OtherUtils.isNightModel()) {
            ll_view.background = context?.getDrawable(R.color.white_night)
                    ?: null
        } else {
            ll_view.background = context?.getDrawable(R.color.white)
                    ?: null
        }
        val ll = ll_view as ViewGroup;
        // Only TextView children count as time rows. Each one first gets the plain text colour for
        // the current mode, and changePopStatus then decides whether it is highlighted.
        for (i in 0 until ll.childCount) {
            val linearLayout = ll.getChildAt(i);
            if (linearLayout is TextView) {
                if (OtherUtils.isNightModel()) {
                    linearLayout.setTextColor(
                            getAppColor(R.color.color_4d_night)
                    )

                } else linearLayout.setTextColor(getAppColor(R.color.color_4d))
                var prefilterItem: String
                // This maps the header text back to a row label. For example, "1周以内" loses "以内"
                // and becomes "1周". "全部时间" is used as it is. Only "以内" and "以前" are stripped here.
                if (findViewById<TextView>(R.id.tv_filter_time_only_post).text.equals("全部时间")) {
                    prefilterItem = "全部时间"
                } else {
                    prefilterItem = findViewById<TextView>(R.id.tv_filter_time_only_post).text.toString()
                    if (findViewById<TextView>(R.id.tv_filter_time_only_post).text.indexOf("以内")
                            != -1
                    ) {
                        prefilterItem = prefilterItem.replace("以内", "")
                    } else if (findViewById<TextView>(R.id.tv_filter_time_only_post).text.indexOf("以前")
                            != -1
                    ) {
                        prefilterItem = prefilterItem.replace("以前", "")
                    }
                }
                // Exactly one row should match the label worked out from the header text.
                // changePopStatus marks it selected and, as a side effect, writes that row's
                // srchfromValue.
                if (linearLayout.text.toString().equals(prefilterItem)) {
                    // When the header is "全部时间", both toggles are greyed and made non-clickable,
                    // because an open-ended range has no within/before choice.
                    if (linearLayout.text.toString().equals("全部时间")) {
                        popupView.findViewById<TextView>(R.id.tv_search_time_outer).setBackground(getDrawable(R.drawable.act_width_bg))
                        popupView.findViewById<TextView>(R.id.tv_search_time_within).setBackground(getDrawable(R.drawable.act_width_bg))
                        popupView.findViewById<TextView>(R.id.tv_search_time_outer)
                                .setTextColor(getAppColor(R.color.color_73))
                        popupView.findViewById<TextView>(R.id.tv_search_time_within)
                                .setTextColor(getAppColor(R.color.color_73))
                        // setOnClickListener makes a view clickable again, so these calls have to
                        // come after the toggle listeners above are attached. Otherwise the
                        // toggles would stay tappable.
                        popupView.findViewById<TextView>(R.id.tv_search_time_outer).setClickable(false)
                        popupView.findViewById<TextView>(R.id.tv_search_time_within).setClickable(false)
                    }
                    changePopStatus(linearLayout!!, linearLayout.text.toString(), true)
                } else {
                    changePopStatus(linearLayout!!, linearLayout.text.toString(), false)
                }
                // A row tap resets the header colour and arrow and writes the new header text and
                // srchfromValue. It then dismisses the popup, which also runs the dismiss listener
                // below.
                linearLayout?.setOnClickListener {
                    preText = linearLayout.text.toString()
                    if (OtherUtils.isNightModel()) {
                        findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(
                                getAppColor(R.color.color_4d_night)
                        )
                    } else {
                        findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(
                                getAppColor(R.color.color_4c)
                        )
                    }
                    findViewById<ImageView>(R.id.tv_filter_time_up_only_post).setImageResource(R.mipmap.icon_down_search)
                    if (linearLayout.text.toString().equals("全部时间")) {
                        findViewById<TextView>(R.id.tv_filter_time_only_post).text = preText
                    } else {
                        // The label is combined with the current toggle. For example, tapping "1周"
                        // while isSelectBefore is "以内" sets the header to "1周以内", and the next
                        // open turns that back into "1周" to find the selected row.
                        findViewById<TextView>(R.id.tv_filter_time_only_post).text = preText + isSelectBefore
                    }
                    // Each label maps to a fixed string. Every value is a multiple of the "1天"
                    // value 86400: 2天 is 2×, 1周 is 7×, 1个月 is 30×, 3个月 is 90×, 6个月 is 180× and 1年
                    // is 365×. A label not listed here leaves srchfromValue unchanged.
                    if (linearLayout.text.toString().equals("全部时间")) {
                        srchfromValue = "0"
                    } else if (linearLayout.text.toString().equals("1天")) {
                        srchfromValue = "86400"
                    } else if (linearLayout.text.toString().equals("2天")) {
                        srchfromValue = "172800"
                    } else if (linearLayout.text.toString().equals("1周")) {
                        srchfromValue = "604800"
                    } else if (linearLayout.text.toString().equals("1个月")) {
                        srchfromValue = "2592000"
                    } else if (linearLayout.text.toString().equals("3个月")) {
                        srchfromValue = "7776000"
                    } else if (linearLayout.text.toString().equals("6个月")) {
                        srchfromValue = "15552000"
                    } else if (linearLayout.text.toString().equals("1年")) {
                        srchfromValue = "31536000"
                    }
                    popupWindowTime!!.dismiss()
                    showTime = false
                }
            }
        }
        // A no-op listener makes the root clickable, so taps on its empty space are consumed and
        // do nothing.
        popupView.setOnClickListener {
        }
        popupWindowTime!!.setContentView(popupView)
        // PopupWindow only handles outside touches when it has a background drawable. With
        // setOutsideTouchable(true), a tap outside dismisses this popup.
        popupWindowTime!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindowTime!!.setOutsideTouchable(true)
        popupWindowTime!!.setClippingEnabled(true)
        // Runs for every dismissal, whether from a row tap, an outside tap or a configuration
        // change, so showTime and the header arrow and colour stay consistent however the popup
        // closes.
        popupWindowTime!!.setOnDismissListener {
            showTime = false
            findViewById<ImageView>(R.id.tv_filter_time_up_only_post).setImageResource(R.mipmap.icon_down_search)
            if (OtherUtils.isNightModel()) {
                findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(getAppColor(R.color.color_4d_night))
            } else findViewById<TextView>(R.id.tv_filter_time_only_post).setTextColor(getAppColor(R.color.color_4c))
        }
        // Unlike the other two popups, this one is offset 20 px right and 30 px down from the
        // filter bar.
        popupWindowTime!!.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter_only_post), 20, 30)
        showTime = true
    }

    /**
     * Flattens the home data into one list for the range popup. Each category in catlist adds a
     * title row followed by its forums, looked up by fid in home.forumlist. The first category
     * also starts with a "全部版块" row whose fid is "all". The list then backs a new
     * PostLeftAdapterSearch inside a new popup.
     */
    private fun selectColumn() {
        var i = 0;
        val forum: ArrayList<HomeVo.ForumlistBean> = arrayListOf()
        // If getHomeData() returns null, the forum list stays empty and the popup opens with no
        // rows.
        OtherUtils.getHomeData()?.let { home ->
            home.catlist?.forEach { className ->
                val forumlist = className.forums
                forumlist.forEach { forumlistName ->
                    val forumlistBean = home.forumlist.find {
                        it.fid == forumlistName
                    }
                    forumlistBean?.outId = i
                    className.forumlist.add(forumlistBean)
                }
                // i counts categories in catlist order, starting at 0, and that position decides
                // the branch below.
                className.id = i
                val forumlistBean = HomeVo.ForumlistBean()
                forumlistBean.outId = i
                forumlistBean.name = className.name
                forumlistBean.isTitle = true
                val forumlistBean1 = HomeVo.ForumlistBean()
                forumlistBean1.outId = i
                forumlistBean1.name = "全部版块"
                forumlistBean1.fid = "all"
                forumlistBean1.isTitle = false
                // The two inserts at index 0 put "全部版块" before the title. For example, a first
                // category "A" with forums [a, b] contributes [全部版块, A, a, b].
                if (i == 0) {
                    className.forumlist.add(0, forumlistBean)
                    className.forumlist.add(0, forumlistBean1)
                    forum.addAll(className.forumlist)
                } else if (i == 1 || i == 2) {
                    className.forumlist.add(0, forumlistBean)
                    className.forumlist.removeAt(className.forumlist.size - 1)
                    forum.addAll(className.forumlist)
                } else {
                    className.forumlist.add(0, forumlistBean)
                    forum.addAll(className.forumlist)
                }
                i++
            }
        }
        // A new popup view and window are built each time, sized by the same height formula as the
        // other popups.
        val popupView = makeView(R.layout.pop_post_range)
        leftPopupWindow = PopupWindow(
                -1,
                (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)
                        - getStatusBarHeight(this) - ScreenUtils.dpToPx(104f)).toInt()
        )
        val tv_student = popupView.findViewById<TextView>(R.id.tv_post)
        if (OtherUtils.isNightModel()) {
            tv_student.setTextColor(getAppColor(R.color.color_21_night))
            tv_student.background = context?.getDrawable(R.color.white_night) ?: null
        } else {
            tv_student.setTextColor(getAppColor(R.color.color_21))
            tv_student.background = context?.getDrawable(R.color.white) ?: null
        }
        val mRecyclerViewRight = popupView.findViewById<RecyclerView>(R.id.rv_student)

        // Tapping the popup's root, outside the list, closes it and resets showColumn, the header
        // colour and the arrow.
        popupView.setOnClickListener {
            leftPopupWindow?.dismiss()
            showColumn = false
            findViewById<ImageView>(R.id.tv_search_range_up_only_post).setImageResource(R.mipmap.icon_down_search)
            if (OtherUtils.isNightModel()) {
                findViewById<TextView>(R.id.tv_search_range_only_post)
                        .setTextColor(getAppColor(R.color.color_4d_night))

            } else  findViewById<TextView>(R.id.tv_search_range_only_post).setTextColor(getAppColor(R.color.color_4c))
        }
        var mAdapterLeft: HomeLeftAdapter? = null
        mAdapterLeft?.setSelection(0)
        mAdapterLeft?.isNightModel()
        // The adapter gets the flattened rows and the current fid.
        val zxig = PostLeftAdapterSearch(forum, fid)
        val layoutManagerRight = LinearLayoutManager(this)
        mRecyclerViewRight.layoutManager = layoutManagerRight
        mRecyclerViewRight.adapter = zxig
        mAdapterLeft?.setOnItemClickListener { adapter, view, position ->
            mAdapterLeft?.setSelection(position)
            val layoutManager = mRecyclerViewRight.layoutManager as LinearLayoutManager
            layoutManager.stackFromEnd = true
        }
        // Positions index straight into forum, because the adapter was built from that same list.
        zxig.setOnItemClickListener { adapter, view, position ->
            var className = forum.get(position)
            // Rows with a null fid are ignored, so only rows that carry a fid can change the
            // filter.
            if (className.fid!=null){
                leftPopupWindow?.dismiss()
                showColumn = false

                findViewById<TextView>(R.id.tv_search_range_only_post).text = className.name
                findViewById<ImageView>(R.id.tv_search_range_up_only_post).setImageResource(R.mipmap.icon_down_search)
                if (OtherUtils.isNightModel()) {
                    findViewById<TextView>(R.id.tv_search_range_only_post)
                            .setTextColor(getAppColor(R.color.color_4d_night))

                } else  findViewById<TextView>(R.id.tv_search_range_only_post).setTextColor(getAppColor(R.color.color_4c))
                // doQuery compares this fid with each thread's fid. The "全部版块" row sets "all",
                // which turns the forum check off.
                fid = className.fid
            }

        }
        zxig.setOnFavClickListener { _, _, _ ->
        }
        leftPopupWindow?.contentView = popupView
        leftPopupWindow?.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        // Outside touches do not close this popup. It closes through the root tap, a row choice, a
        // header tap or a configuration change.
        leftPopupWindow?.isOutsideTouchable = false
        leftPopupWindow?.isClippingEnabled = true
        // The dismiss listener does nothing, so showColumn and the header are reset only by the
        // paths that close the popup themselves.
        leftPopupWindow?.setOnDismissListener {

        }
        // The range popup drops straight below the filter bar with no offset, the same as the
        // topic popup.
        leftPopupWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter_only_post), 0, 0, Gravity.BOTTOM)
        showColumn = true
    }

    /**
     * Paints one time row. A selected row gets the check mark, the highlight colour and its
     * srchfromValue. An unselected row gets the plain colour for the current mode and loses any
     * drawable. Labels that are not listed match no branch and leave the row unchanged.
     */
    private fun changePopStatus(textView: TextView, text: String, isSelect: Boolean) {
        if (text.equals("全部时间") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )

            textView.setTextColor(getAppColor(R.color.color_409c))
            // srchfromValue is written only by selected branches, so while showSelectTime loops
            // over every row, only the matching row sets the value.
            srchfromValue = "0"
        } else if (text.equals("全部时间") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        } else if (text.equals("1天") && isSelect) {
            // Each pair of branches below follows the same pattern for one label. The values
            // written match the row click mapping in showSelectTime, for example "1天" gives
            // "86400".
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "86400"
        } else if (text.equals("1天") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))

            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        } else if (text.equals("2天") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "172800"
        } else if (text.equals("2天") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        } else if (text.equals("1周") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "604800"
        } else if (text.equals("1周") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))

            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        } else if (text.equals("1个月") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "2592000"
        } else if (text.equals("1个月") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))

            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        } else if (text.equals("3个月") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "7776000"
        } else if (text.equals("3个月") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))

            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        } else if (text.equals("6个月") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "15552000"
        } else if (text.equals("6个月") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))

            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        } else if (text.equals("1年") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    getAppDrawable(R.mipmap.icon_pop_choice), null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue = "31536000"
        } else if (text.equals("1年") && !isSelect) {
            if (OtherUtils.isNightModel()) {
                textView.setTextColor(getAppColor(R.color.color_4d_night))

            } else  textView.setTextColor(getAppColor(R.color.color_4d))

            textView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null, null
            )
        }
    }

}
