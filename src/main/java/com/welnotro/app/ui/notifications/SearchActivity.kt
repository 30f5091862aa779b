/*
 * Runs a forum search screen with a query box, three result tabs (MySearch1, MySearch2, MySearch4)
 * and MySearch3, which is shown while the box is empty. The search button, a history chip tap and
 * recordToSearch each build the same parameter map from the filter fields srchfilterValue,
 * beforeValue, srchfromValue and fid, then pass it, or the raw text, to the tab fragments. Each
 * then calls searchBtnAction, which re-shows the current tab and moves the query to the front of a
 * per-user history list in shared preferences before init redraws the chips. Three drop-down
 * popups only write those filter fields, so a change applies from the next search.
 */
package com.welnotro.app.ui.notifications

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
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.adapter.PostLeftAdapterSearch
import com.welnotro.app.adapter.SearchPostAdapter
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.ui.me.MySearch1
import com.welnotro.app.ui.me.MySearch2
import com.welnotro.app.ui.me.MySearch3
import com.welnotro.app.ui.me.MySearch4
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.Threadlist
import com.chen.floatview.view.FloatLayout
import com.jankin.popupwindowcompat.lib.PopupWindowCompat
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue

class SearchActivity : BaseActivity() {
    /**
     * The four fragment fields stay null until doCreateAct assigns them further down;
     * changeFragment and every handler below dereference them with !! or casts, so none of them
     * may run before that assignment.
     */
    var myRecord1Frag: Fragment? = null
    var myRecord2Frag: Fragment? = null
    var myRecord3Frag: Fragment? = null
    var myRecord4Frag: Fragment? = null
    /**
     * Post-type filter popup, built on the first showArraw call and reused on every later call.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Time-range popup; showSelectTime replaces it with a new instance each time the picker opens.
     */
    var popupWindowTime: PopupWindowCompat? = null
    /**
     * The tab that searchBtnAction re-shows after a search; the tab click handlers set it, and it
     * starts as MySearch1.
     */
    var toFragmentAct: Fragment? = null //点击要去的Fragment Act
    var preText = "" //展示已选择的按钮
    /**
     * Forum id sent as srchfid[0]; it stays "all" until a row with a non-null fid is picked in the
     * forum popup, and it is also handed to PostLeftAdapterSearch when that popup is built.
     */
    var fid = "all"
    /**
     * Empty until the time popup first opens, then either 以内 or 以前; it is appended to the chosen
     * time label and paired with beforeValue "0" or "1" respectively.
     */
    var isSelectBefore = ""
    /**
     * True while the post-type popup is showing; showArraw reads it to choose between dismissing
     * and showing.
     */
    var showFlag =false
    /**
     * Either "all" or "digest", set by the two rows of the post-type popup.
     */
    var srchfilterValue = "all"
    var beforeValue = "0"
    /**
     * "0" for 全部时间, otherwise the number mapped from the chosen time label, e.g. 1天 gives "86400".
     */
    var srchfromValue = "0"
    /**
     * showTime and showColumn track whether the time popup and the forum popup are showing, for
     * the same toggle logic as showFlag.
     */
    var showTime =false
    var showColumn =false
    var searchUrl =""
    var page =1
    /**
     * Forum picker popup, rebuilt by every selectColumn call.
     */
    var leftPopupWindow: PopupWindow? = null
    override fun setLayout(): Int {
        return R.layout.activity_search
    }

    /**
     * Adapter for the rc_friends list; it starts with an empty list.
     */
    var adapter: SearchPostAdapter? = null
    /**
     * Listeners are attached before the fragments are created further down. This works because the
     * tab handlers only touch the fragment fields when clicked, and by then the fields are
     * assigned.
     */
    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        adapter = SearchPostAdapter(ArrayList(),this)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_friends).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rc_friends).adapter = adapter
        // Each row is cast to Threadlist and its tid is passed to PostDetailAct.
        adapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter?.getItem(position)
            skip(PostDetailAct::class.java,(item as Threadlist).tid)
        }


        // Highlights this tab, dims the other two, records MySearch1 as the current tab and shows
        // it. Only this tab shows the tv_filter bar, because only MySearch1 receives the filter
        // map; the other tabs get plain text.
        findViewById<TextView>(R.id.tv_theme).setOnClickListener {
            findViewById<TextView>(R.id.tv_theme).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_theme).setBackgroundColor(getAppColor(R.color.white))
            findViewById<TextView>(R.id.tv_replay).setTextColor(getAppColor(R.color.color_99))
            findViewById<TextView>(R.id.tv_replay).setBackgroundColor(getAppColor(R.color.transparent))
            findViewById<TextView>(R.id.tv_message).setTextColor(getAppColor(R.color.color_99))
            findViewById<TextView>(R.id.tv_message).setBackgroundColor(getAppColor(R.color.transparent))
            toFragmentAct = myRecord1Frag!!
            changeFragment(myRecord1Frag!!)
            findViewById<LinearLayout>(R.id.tv_filter).visibility = View.VISIBLE
        }

        // Second tab: same highlighting pattern, shows MySearch2 and hides the filter bar.
        findViewById<TextView>(R.id.tv_replay).setOnClickListener {
            findViewById<TextView>(R.id.tv_replay).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_replay).setBackgroundColor(getAppColor(R.color.white))
            findViewById<TextView>(R.id.tv_theme).setTextColor(getAppColor(R.color.color_99))
            findViewById<TextView>(R.id.tv_theme).setBackgroundColor(getAppColor(R.color.transparent))
            findViewById<TextView>(R.id.tv_message).setTextColor(getAppColor(R.color.color_99))
            findViewById<TextView>(R.id.tv_message).setBackgroundColor(getAppColor(R.color.transparent))
            toFragmentAct = myRecord2Frag!!
            changeFragment(myRecord2Frag!!)
            findViewById<LinearLayout>(R.id.tv_filter).visibility = View.GONE

        }

        // Third tab: shows MySearch4. MySearch3 has no tab and is reached only through the
        // empty-text path.
        findViewById<TextView>(R.id.tv_message).setOnClickListener {
            findViewById<TextView>(R.id.tv_message).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_message).setBackgroundColor(getAppColor(R.color.white))
            findViewById<TextView>(R.id.tv_theme).setTextColor(getAppColor(R.color.color_99))
            findViewById<TextView>(R.id.tv_theme).setBackgroundColor(getAppColor(R.color.transparent))
            findViewById<TextView>(R.id.tv_replay).setTextColor(getAppColor(R.color.color_99))
            findViewById<TextView>(R.id.tv_replay).setBackgroundColor(getAppColor(R.color.transparent))
            toFragmentAct = myRecord4Frag!!
            changeFragment(myRecord4Frag!!)
            findViewById<LinearLayout>(R.id.tv_filter).visibility = View.GONE
        }
        myRecord1Frag = MySearch1()
        myRecord2Frag = MySearch2()
        myRecord3Frag = MySearch3()
        myRecord4Frag = MySearch4()
        //默认选中第一个Fragment
        toFragmentAct = myRecord1Frag

        // Clearing the box fires afterTextChanged with empty text, which switches the container
        // back to MySearch3.
        findViewById<ImageView>(R.id.tv_search_close).setOnClickListener {
            findViewById<EditText>(R.id.et_content).setText("")
        }
        // Rejects an empty query with a toast. Otherwise it builds the request map from the
        // current filter fields and the typed text and gives it to MySearch1, while MySearch2 and
        // MySearch4 receive only the text.
        findViewById<TextView>(R.id.iv_cancel).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())) {
                toast("请输入内容")
                return@setOnClickListener
            }
            val searchPar = mutableMapOf<String, String>()
            searchPar["srchfilter"] = srchfilterValue
            searchPar["before"] = beforeValue
            searchPar["srchfrom"] =
                srchfromValue
            searchPar["srchfid[0]"] = fid
            searchPar["srchtxt"] =
                findViewById<EditText>(R.id.et_content).text.toString()
            searchPar["searchsubmit"] = "yes"
            // A form hash is read from OtherUtils for every search, so each request carries the
            // value current at that moment.
            searchPar["formhash"] = OtherUtils.getFormHash()

            // The filter bar is made visible after every search, even when the second or third
            // tab, whose click hides it, is current.
            findViewById<LinearLayout>(R.id.tv_filter).visibility = View.VISIBLE

            (myRecord1Frag as MySearch1).setType(
                searchPar
            )
            (myRecord2Frag as MySearch2).setType(findViewById<EditText>(R.id.et_content).text.toString())
            (myRecord4Frag as MySearch4).setType(findViewById<EditText>(R.id.et_content).text.toString())
            // Must run after the setType calls, since it switches to the current tab, which should
            // already hold the new query.
            searchBtnAction()
        }
        // The screen starts on MySearch3, the fragment for an empty query.
        changeFragment(myRecord3Frag as MySearch3)

        //第一个输入框添加文本变化监听
        if(findViewById<EditText>(R.id.et_content).text.toString().isEmpty()){
            // The tab row tv_search_type stays hidden while the box is empty; only searchBtnAction
            // shows it again.
            findViewById<LinearLayout>(R.id.tv_search_type).visibility = View.GONE
        }
        // When the text becomes empty, the first transaction adds the current tab if needed and
        // hides it, then commits. changeFragment then opens a second transaction that shows
        // MySearch3, and setData is called on MySearch3. Non-empty edits do nothing here; a search
        // runs only through an explicit action.
        findViewById<EditText>(R.id.et_content)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    findViewById<LinearLayout>(R.id.tv_search_type).visibility = View.GONE
                    supportFragmentManager.beginTransaction()
                        .apply {
                            if (!toFragmentAct!!.isAdded) {
                                add(R.id.fl_container, toFragmentAct!!)
                            }
                            hide(toFragmentAct!!).commit()
                            changeFragment(myRecord3Frag as MySearch3)
                            (myRecord3Frag as MySearch3).setData()

                        }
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




        // Each filter header toggles its own popup; the popups only change fields read by the next
        // search.
        findViewById<TextView>(R.id.tv_filter_post).setOnClickListener {
            showArraw()
        }

        findViewById<TextView>(R.id.tv_filter_time).setOnClickListener {
            showSelect(findViewById<TextView>(R.id.tv_filter_time))
        }

        findViewById<TextView>(R.id.tv_search_range).setOnClickListener {
            showColumn()
        }
        //搜索来源
        Utils.updateLog("Search-Toolbox")
        Utils.foundWebView(this, getView())
    }

    /**
     * Rebuilds the history chips from the stored list. It keeps only entries that start with the
     * current uid and "_", strips that prefix and preserves their order, which is newest first
     * because searchBtnAction inserts at index 0. Example: uid "7" and list
     * ["7_cat","9_dog","7_sun"] give chips ["cat","sun"].
     */
    fun init(list: List<String>) {
        //复制一份记录用于展示
        val mData = ArrayList<String>()
        val prefix = OtherUtils.getUId()+"_"
        for (i in list.indices) {
            if (list[i].startsWith(prefix)) mData.add(list[i].removePrefix(prefix))
        }
        // 20 matches the number of entries searchBtnAction trims the stored list to.
        findViewById<FloatLayout>(R.id.floatLayout).setMaxNumber(20)
        findViewById<FloatLayout>(R.id.floatLayout).removeAllViews()
        // Holds the delete icon currently revealed by a long press, so at most one is visible.
        // Tapping the chip area or another chip hides it.
        var oldV:ImageView? = null
        findViewById<FloatLayout>(R.id.floatLayout).setOnClickListener {
            if (oldV != null){
                oldV!!.visibility = View.GONE
            }
        }
        findViewById<FloatLayout>(R.id.floatLayout).adapter = object : FloatLayout.FloatAdapter() {
            override fun getCount(): Int {
                return mData.size
            }
            override fun getLayoutID(): Int {
                return R.layout.item_float
            }
            override fun onBindView(v: View, position: Int) {
                // Each chip shows one stripped query; the position indexes mData, the copy built
                // above.
                v.findViewById<TextView>(R.id.tv_name).text = mData[position]
                v.findViewById<TextView>(R.id.tv_name).setOnClickListener {
                    // Tapping a chip hides the chip area, puts the query in the box and runs the
                    // same search path as the search button. The text is non-empty, so the text
                    // watcher does not switch to MySearch3.
                    findViewById<FloatLayout>(R.id.floatLayout).visibility = View.GONE
                    if (oldV != null){
                        oldV!!.visibility = View.GONE
                    }
                    findViewById<EditText>(R.id.et_content).setText(mData[position])
                    val searchPar = mutableMapOf<String, String>()
                    searchPar["srchfilter"] = srchfilterValue
                    searchPar["before"] = beforeValue
                    searchPar["srchfrom"] =
                        srchfromValue
                    searchPar["srchfid[0]"] = fid
                    searchPar["srchtxt"] =
                        mData[position]
                    searchPar["searchsubmit"] = "yes"
                    searchPar["formhash"] = OtherUtils.getFormHash()
                    findViewById<LinearLayout>(R.id.tv_filter).visibility = View.VISIBLE
                    (myRecord1Frag as MySearch1).setType(searchPar)
                    (myRecord2Frag as MySearch2).setType(findViewById<EditText>(R.id.et_content).text.toString())
                    (myRecord4Frag as MySearch4).setType(findViewById<EditText>(R.id.et_content).text.toString())
                    searchBtnAction()
                }
                v.findViewById<TextView>(R.id.tv_name).setOnLongClickListener(object :View.OnLongClickListener{
                    // A long press hides any previously revealed delete icon, reveals this chip's
                    // icon and records it in oldV.
                    override fun onLongClick(vv: View): Boolean {
                        if (v != null){
                            if (oldV !=null){
                                oldV!!.visibility = View.GONE
                            }
                            v.findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
                            // Deleting reloads the stored list, removes the entry with the uid
                            // prefix added back, saves the list and removes this chip's view. The
                            // size check counts the whole stored list, which holds the prefixed
                            // entries of every user.
                            v.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
                                val arrayList = getSpListValue("SearchRecord", String::class.java) as MutableList<String>
                                arrayList.remove(OtherUtils.getUId()+"_"+mData[position])
                                putSpValue(key = "SearchRecord", value = arrayList)
                                findViewById<FloatLayout>(R.id.floatLayout).removeView(v.findViewById(R.id.rl_historical_item))
                                if (arrayList.size ==0){
                                    (myRecord3Frag as MySearch3).hiddenRecord()
                                    findViewById<FloatLayout>(R.id.floatLayout).visibility = View.GONE
                                }else{
                                    (myRecord3Frag as MySearch3).showRecord()
                                    findViewById<FloatLayout>(R.id.floatLayout).visibility = View.VISIBLE
                                }
                            }
                            oldV = v.findViewById<ImageView>(R.id.iv_delete)
                        }
                        // Returning true consumes the long press, so the chip's click handler does
                        // not also fire.
                        return true
                    }

                })
            }

        }

    }


    /**
     * Runs a search for a given value through the same map and setType calls as the search button,
     * without the empty-input check.
     */
    fun recordToSearch(searchValue :String){
        val searchPar = mutableMapOf<String, String>()
        searchPar["srchfilter"] = srchfilterValue
        searchPar["before"] = beforeValue
        searchPar["srchfrom"] =
            srchfromValue
        searchPar["srchfid[0]"] = fid
        searchPar["srchtxt"] =
            searchValue
        searchPar["searchsubmit"] = "yes"
        searchPar["formhash"] = OtherUtils.getFormHash()
        findViewById<LinearLayout>(R.id.tv_filter).visibility = View.VISIBLE
        (myRecord1Frag as MySearch1).setType(searchPar)
        (myRecord2Frag as MySearch2).setType(searchValue)
        (myRecord4Frag as MySearch4).setType(searchValue)
        // The value is written to the box before searchBtnAction, because that method reads the
        // box to build the history entry and the log text.
        findViewById<EditText>(R.id.et_content).setText(searchValue)
        searchBtnAction()
    }


    /**
     * Shows the tab row, re-shows whichever of the four fragments toFragmentAct points to, then
     * updates the stored history and redraws the chips.
     */
    fun searchBtnAction(){
        findViewById<LinearLayout>(R.id.tv_search_type).visibility = View.VISIBLE
        if (toFragmentAct == myRecord1Frag) {
            changeFragment(myRecord1Frag as MySearch1)
        }
        if (toFragmentAct == myRecord2Frag) {
            changeFragment(myRecord2Frag as MySearch2)
        }
        if (toFragmentAct == myRecord3Frag) {
            changeFragment(myRecord3Frag as MySearch3)
        }
        if (toFragmentAct == myRecord4Frag) {
            changeFragment(myRecord4Frag as MySearch4)
        }
        //保存搜索记录
        var list: ArrayList<String> =
            getSpListValue("SearchRecord", String::class.java) as ArrayList<String>
        // The newest query ends up first, and a repeated query moves to the front instead of
        // appearing twice.
        var isNoHave = true //列表中已有当前搜索词时先移除，再添加到最前面
        // With more than 20 entries, every index above 19 is removed from the end, leaving 20.
        // Example: 23 entries lose indices 22, 21 and 20.
        if (list.size > 19) {
            for (i in list.size - 1 downTo 0) {
                if (i > 19) {
                    list.removeAt(i)
                }
            }
        }
        // Removes only the first entry equal to uid, "_" and the box text. Once it is removed,
        // isNoHave blocks further index reads, so the shrinking list is not read past its end.
        for (i in 0..list.size - 1) {
            if (isNoHave) {
                if (list[i].equals(OtherUtils.getUId()+"_"+findViewById<EditText>(R.id.et_content).text)) {
                    list.removeAt(i)
                    isNoHave = false
                }
            }
        }
        // After this insert the list can hold 21 entries until the next search trims it again.
        list.add(0, OtherUtils.getUId()+"_"+findViewById<EditText>(R.id.et_content).getText())
        putSpValue(key = "SearchRecord", value = list)
        // init filters the list to the current user's entries before drawing them.
        init(list)//渲染搜索历史
        //搜索来源统计
        Utils.updateLog("Search-Toolbox&q="+findViewById<EditText>(R.id.et_content).getText())
        Utils.foundWebView(this, getView())
    }


    /**
     * Hides the soft keyboard, adds the target to fl_container if it is not yet added, then in one
     * transaction hides the other three fragments and shows the target. The branch is chosen by
     * equality with the four fields, so exactly one matching branch commits.
     */
    private fun changeFragment(toFragment: Fragment) {
        OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_content))
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        if (!toFragment.isAdded()) {
            transaction.add(R.id.fl_container, toFragment)
        }
        if (toFragment .equals(myRecord1Frag)) {
            transaction.hide(myRecord2Frag!!).hide(myRecord3Frag!!).hide(myRecord4Frag!!).show(toFragment).commit()
        }
        if (toFragment .equals(myRecord2Frag)) {
            transaction.hide(myRecord1Frag!!).hide(myRecord3Frag!!).hide(myRecord4Frag!!).show(toFragment).commit()
        }
        if (toFragment .equals(myRecord3Frag)) {
            transaction.hide(myRecord1Frag!!).hide(myRecord2Frag!!).hide(myRecord4Frag!!).show(toFragment).commit()
        }
        if (toFragment .equals(myRecord4Frag)) {
            transaction.hide(myRecord2Frag!!).hide(myRecord3Frag!!).hide(myRecord1Frag!!).show(toFragment).commit()
        }
    }


    /**
     * The header is always switched to the highlighted "up" state first; the dismissing branch
     * below sets it back.
     */
    private fun showArraw(){
        findViewById<TextView>(R.id.tv_filter_post).setTextColor(getAppColor(R.color.color_409c))
        findViewById<ImageView>(R.id.tv_filter_up).setImageResource(R.mipmap.icon_up_search)
        // The popup is built once. Its height is the screen height minus 20dp, the status bar
        // height and 104dp, converted to Int.
        if (popupWindow == null){
            val view: View = makeView(R.layout.pop_post_filter)
            popupWindow = PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20F) - getStatusBarHeight(this) - ScreenUtils.dpToPx(104F)).toInt()
        )

            // Tapping the popup's root view outside the two rows closes it and restores the header
            // to its resting colour and arrow.
            view?.setOnClickListener {
                popupWindow?.dismiss()
                showFlag = false
                findViewById<TextView>(R.id.tv_filter_post).setTextColor(getAppColor(R.color.color_4c))
                findViewById<ImageView>(R.id.tv_filter_up).setImageResource(R.mipmap.icon_down_search)
            }
        // Selects all posts: sets srchfilterValue to "all", puts the label in the header, and
        // moves the checkmark and highlight to this row while clearing the other row. The popup
        // then closes.
        view.findViewById<TextView>(R.id.tv_all_post).setOnClickListener {
            //恢复未点击筛选项的状态
            findViewById<ImageView>(R.id.tv_filter_up).setImageResource(R.mipmap.icon_down_search)
            findViewById<TextView>(R.id.tv_filter_post).setText("全部主题")
            findViewById<TextView>(R.id.tv_filter_post).setTextColor(getAppColor(R.color.color_4c))
            srchfilterValue = "all"
            view.findViewById<TextView>(R.id.tv_all_post).setCompoundDrawablesWithIntrinsicBounds(null,null,getAppDrawable(R.mipmap.icon_pop_choice),null)
            view.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_409c))
            view.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_4d))
            view.findViewById<TextView>(R.id.tv_refined).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)

            popupWindow?.dismiss()
            showFlag = false
        }

        // Same pattern as the row above, setting srchfilterValue to "digest" and the header label
        // 精华主题.
        view.findViewById<TextView>(R.id.tv_refined).setOnClickListener {
            //恢复未点击筛选项的状态
            findViewById<ImageView>(R.id.tv_filter_up).setImageResource(R.mipmap.icon_down_search)
            findViewById<TextView>(R.id.tv_filter_post).setText("精华主题")
            findViewById<TextView>(R.id.tv_filter_post).setTextColor(getAppColor(R.color.color_4c))
            srchfilterValue = "digest"
            view.findViewById<TextView>(R.id.tv_refined).setCompoundDrawablesWithIntrinsicBounds(null,null,getAppDrawable(R.mipmap.icon_pop_choice),null)
            view.findViewById<TextView>(R.id.tv_refined).setTextColor(getAppColor(R.color.color_409c))
            view.findViewById<TextView>(R.id.tv_all_post).setTextColor(getAppColor(R.color.color_4d))
            view.findViewById<TextView>(R.id.tv_all_post).setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)

            popupWindow?.dismiss()
            showFlag = false
        }
        popupWindow?.contentView = view
        // 设置好参数之后再show
        popupWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter), 0, 0, Gravity.BOTTOM)
        showFlag =true
        }else{
            // On later calls the popup is reused: it is dismissed if showFlag says it is showing,
            // and shown again with the header re-highlighted otherwise.
            if(showFlag){
                showFlag = false
                popupWindow!!.dismiss()
                findViewById<ImageView>(R.id.tv_filter_up).setImageResource(R.mipmap.icon_down_search)
                findViewById<TextView>(R.id.tv_filter_post).setTextColor(getAppColor(R.color.color_4c))
            }else{
                popupWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter), 0, 0, Gravity.BOTTOM)
                findViewById<ImageView>(R.id.tv_filter_up).setImageResource(R.mipmap.icon_up_search)
                findViewById<TextView>(R.id.tv_filter_post).setTextColor(getAppColor(R.color.color_409c))
                showFlag = true
            }
        }
    }

    /**
     * 选择具体某一时间至今
     * @param v
     */
    private fun showSelect(v: View) {
        // Highlights the time header, then either builds a new time popup or, if one exists,
        // dismisses it when showTime is true and rebuilds it otherwise.
        findViewById<ImageView>(R.id.tv_filter_time_up).setImageResource(R.mipmap.icon_up_search)
        findViewById<TextView>(R.id.tv_filter_time).setTextColor(getAppColor(R.color.color_409c))
        if (popupWindowTime == null){
            showSelectTime(findViewById<TextView>(R.id.tv_filter_time))
        }else{
            if (showTime){
                showTime = false
                popupWindowTime!!.dismiss()
                findViewById<ImageView>(R.id.tv_filter_time_up).setImageResource(R.mipmap.icon_down_search)
                findViewById<TextView>(R.id.tv_filter_time).setTextColor(getAppColor(R.color.color_4c))
            }else{
                showSelectTime(findViewById<TextView>(R.id.tv_filter_time))
                showTime = true
            }
        }
    }

    /**
     * Builds a fresh time popup on every call. It restores the within/before choice and the
     * checked row from the current fields and the header text, then shows it under the filter bar.
     */
    private fun showSelectTime(v: View ){
        val view: View = makeView(R.layout.pop_filter_time)
        popupWindowTime = PopupWindowCompat(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20F) - getStatusBarHeight(this) - ScreenUtils.dpToPx(104F)).toInt()
        )

        // The within/before buttons only set isSelectBefore and beforeValue; the header text
        // changes only when a time row is tapped afterwards.
        view.findViewById<TextView>(R.id.tv_search_time_within).setOnClickListener {
            it.background=getDrawable(R.drawable.act_select_blue_bg)
            view.findViewById<TextView>(R.id.tv_search_time_outer).background=getDrawable(R.drawable.act_width_bg)
            view.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_409c))
            view.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))
            isSelectBefore = "以内"
            beforeValue ="0"
        }

        view.findViewById<TextView>(R.id.tv_search_time_outer).setOnClickListener {
            it.background=getDrawable(R.drawable.act_select_blue_bg)
            view.findViewById<TextView>(R.id.tv_search_time_within).background=getDrawable(R.drawable.act_width_bg)
            view.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_409c))
            view.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
            isSelectBefore = "以前"
            beforeValue ="1"
        }
        // Restores the last direction. Any value other than 以前, including the initial empty
        // string, selects 以内 and writes "0" to beforeValue.
        if(isSelectBefore.equals("以前")){
            view.findViewById<TextView>(R.id.tv_search_time_outer).background=getDrawable(R.drawable.act_select_blue_bg)
            view.findViewById<TextView>(R.id.tv_search_time_within).background=getDrawable(R.drawable.act_width_bg)
            view.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_409c))
            view.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
            beforeValue ="1"
        }else{
            view.findViewById<TextView>(R.id.tv_search_time_within).background=getDrawable(R.drawable.act_select_blue_bg)
            view.findViewById<TextView>(R.id.tv_search_time_outer).background=getDrawable(R.drawable.act_width_bg)
            view.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_409c))
            view.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))
            beforeValue ="0"
            isSelectBefore = "以内"
        }

        // The header text is reduced to its bare label to find the row to check. Example: "1周以内"
        // becomes "1周", so only the 1周 row is checked; 全部时间 is compared as is.
        val lineLayout = view.findViewById<LinearLayout>(R.id.ll_pop_time_view)
        val viewGroup = lineLayout as ViewGroup
        val childCount = viewGroup.childCount
        //遍历布局中控件设置状态
        for (i in 0 until childCount){
            val view1 = viewGroup.getChildAt(i)
            if(view1 is TextView) {
                val it = view1
                var str = ""
                if (findViewById<TextView>(R.id.tv_filter_time).getText().equals("全部时间")){
                    str="全部时间"
                }else{
                    str = findViewById<TextView>(R.id.tv_filter_time).getText().toString()
                    if (findViewById<TextView>(R.id.tv_filter_time).getText().indexOf("以内") != -1) {
                        str = str.replace("以内","")
                    } else if (findViewById<TextView>(R.id.tv_filter_time).getText().indexOf("以前") != -1) {
                        str = str.replace("以前","")
                    }
                }
                if (it.getText().toString().equals(str)) {
                    // When 全部时间 is the current choice, both direction buttons are greyed out.
                    // Because setClickable(false) comes after their listeners were set, they stop
                    // responding for this popup instance.
                    if (it.getText().toString().equals("全部时间")){
                        view.findViewById<TextView>(R.id.tv_search_time_outer).background=getDrawable(R.drawable.act_width_bg)
                        view.findViewById<TextView>(R.id.tv_search_time_within).background=getDrawable(R.drawable.act_width_bg)
                        view.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))
                        view.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
                        view.findViewById<TextView>(R.id.tv_search_time_outer).setClickable(false)
                        view.findViewById<TextView>(R.id.tv_search_time_within).setClickable(false)
                    }
                    // changePopStatus also rewrites srchfromValue for the checked row, which keeps
                    // it matched to the header each time the popup opens.
                    changePopStatus(it, it.getText().toString(), true)
                } else {
                    changePopStatus(it, it.getText().toString(), false)
                }

                // Tapping a row sets the header to the label, plus the direction suffix unless the
                // label is 全部时间, and maps the label to srchfromValue. Example: direction 以前 and
                // row 1个月 give header "1个月以前", beforeValue "1" and srchfromValue "2592000".
                it.setOnClickListener { _ ->
                    preText = it.getText().toString()
                    if (it.getText().toString().equals("全部时间")){
                        findViewById<TextView>(R.id.tv_filter_time).setText(preText)
                    }else{
                        findViewById<TextView>(R.id.tv_filter_time).setText(preText+isSelectBefore)
                    }
                    findViewById<TextView>(R.id.tv_filter_time).setTextColor(getAppColor(R.color.color_4c))
                    findViewById<ImageView>(R.id.tv_filter_time_up).setImageResource(R.mipmap.icon_down_search)
                    if (it.getText().toString().equals("全部时间")){
                        srchfromValue = "0"
                        view.findViewById<TextView>(R.id.tv_search_time_outer).background=getDrawable(R.drawable.act_width_bg)
                        view.findViewById<TextView>(R.id.tv_search_time_within).background=getDrawable(R.drawable.act_width_bg)
                        view.findViewById<TextView>(R.id.tv_search_time_outer).setTextColor(getAppColor(R.color.color_73))
                        view.findViewById<TextView>(R.id.tv_search_time_within).setTextColor(getAppColor(R.color.color_73))
                    }else if(it.getText().toString().equals("1天")){
                        srchfromValue = "86400"
                    }else if(it.getText().toString().equals("2天")){
                        srchfromValue = "172800"
                    }else if(it.getText().toString().equals("1周")){
                        srchfromValue = "604800"
                    }else if(it.getText().toString().equals("1个月")){
                        srchfromValue = "2592000"
                    }else if(it.getText().toString().equals("3个月")){
                        srchfromValue = "7776000"
                    }else if(it.getText().toString().equals("6个月")){
                        srchfromValue = "15552000"
                    }else if(it.getText().toString().equals("1年")){
                        srchfromValue = "31536000"
                    }
                    // Dismissing also runs the dismiss listener below, which resets showTime and
                    // the header state.
                    popupWindowTime!!.dismiss()
                    showTime = false
                }


            }
        }
        view.setOnClickListener {
        }
        popupWindowTime!!.contentView = view
        // With a background set and outside touches enabled, a tap outside the popup dismisses it.
        popupWindowTime!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindowTime!!.setOutsideTouchable(true)
        popupWindowTime!!.setClippingEnabled(true)
        // The toggle flag and header are reset here, so they stay in step whether the popup closes
        // by a row tap, an outside tap or showSelect.
        popupWindowTime!!.setOnDismissListener{
            showTime = false
            findViewById<ImageView>(R.id.tv_filter_time_up).setImageResource(R.mipmap.icon_down_search)
            findViewById<TextView>(R.id.tv_filter_time).setTextColor(getAppColor(R.color.color_4c))
        }
        // Offset 20 horizontally and 30 vertically from the filter bar, unlike the other two
        // popups, which use no offset.
        popupWindowTime!!.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter), 20, 30)
        showTime = true

    }

    /**
     * 改变pop中内容颜色
     * @param textView
     * @param nowStr
     */
    private fun changePopStatus(textView: TextView, nowStr: String, isSelect: Boolean) {
        if (nowStr.equals("全部时间") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="0"
        } else if (nowStr.equals("全部时间") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (nowStr.equals("1天") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="86400"
        } else if (nowStr.equals("1天") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (nowStr.equals("2天") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="172800"
        } else if (nowStr.equals("2天") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (nowStr.equals("1周") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="604800"
        } else if (nowStr.equals("1周") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (nowStr.equals("1个月") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="2592000"
        } else if (nowStr.equals("1个月") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (nowStr.equals("3个月") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="7776000"
        } else if (nowStr.equals("3个月") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (nowStr.equals("6个月") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="15552000"
        } else if (nowStr.equals("6个月") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else if (nowStr.equals("1年") && isSelect) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getAppDrawable(R.mipmap.icon_pop_choice),
                null
            )
            textView.setTextColor(getAppColor(R.color.color_409c))
            srchfromValue ="31536000"
        } else if (nowStr.equals("1年") && !isSelect) {
            textView.setTextColor(getAppColor(R.color.color_4d))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Same toggle as showSelect, for the forum popup: it builds a new popup when none exists or
     * when it is hidden, and dismisses it otherwise.
     */
    private fun showColumn(){
        findViewById<ImageView>(R.id.tv_search_range_up).setImageResource(R.mipmap.icon_up_search)
        findViewById<TextView>(R.id.tv_search_range).setTextColor(getAppColor(R.color.color_409c))
        if (leftPopupWindow == null){
            selectColumn()
        }else{
            if (showColumn){
                showColumn = false
                leftPopupWindow!!.dismiss()
                findViewById<ImageView>(R.id.tv_search_range_up).setImageResource(R.mipmap.icon_down_search)
                findViewById<TextView>(R.id.tv_search_range).setTextColor(getAppColor(R.color.color_4c))
            }else{
                selectColumn()
                showColumn = true
            }
        }
    }

    /**
     * Builds a flat row list from getHomeData. Each category's forum ids are looked up in
     * forumlist and tagged with the category index as outId, then a title row with the category
     * name is put first. Category 0 also gets a "全部版块" row with fid "all" at the very front, and
     * categories 1 and 2 drop their last row. Example: category 0 with forums f1 and f2 yields
     * 全部版块, title, f1, f2.
     */
    private fun selectColumn() {
        var classAdapter : HomeLeftAdapter? = null
        val mData: MutableList<HomeVo.ForumlistBean> = ArrayList()
        val homeData = OtherUtils.getHomeData()
        homeData?.catlist?.forEachIndexed { id, s ->
            for (s1 in s.forums!!) {
                // firstOrNull returns null when no forum in forumlist has this fid.
                val receive: HomeVo.ForumlistBean? = homeData?.forumlist!!.firstOrNull(){
                    it.fid ==s1
                }
                receive?.outId = id
                s.forumlist!!.add(receive)
            }
            s.id = id
            val t = HomeVo.ForumlistBean()
            t.outId = id
            t.name = s.name
            t.isTitle = true
            val tt = HomeVo.ForumlistBean()
            tt.outId = id
            tt.name = "全部版块"
            tt.fid = "all"
            tt.isTitle = false
            when (id) {
                0 -> {
                    s.forumlist!!.add(0, t)
                    s.forumlist!!.add(0, tt)
                    mData.addAll(s.forumlist!!)
                }
                1, 2 -> {
                    s.forumlist!!.add(0, t)
                    s.forumlist!!.removeAt(s.forumlist!!.size - 1)
                    mData.addAll(s.forumlist!!)
                }
                else -> {
                    s.forumlist!!.add(0, t)
                    mData.addAll(s.forumlist!!)
                }
            }
        }
        val view: View = makeView(R.layout.pop_post_range)
        leftPopupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
        (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20F) - getStatusBarHeight(this) - ScreenUtils.dpToPx(104F)).toInt()
        )
        val rvStudent : RecyclerView = view.findViewById(R.id.rv_student)

        // Tapping the root outside the list closes the popup and restores the header state.
        view.setOnClickListener {
            //恢复未点击筛选项的状态
            leftPopupWindow?.dismiss()
            showColumn = false
            findViewById<ImageView>(R.id.tv_search_range_up).setImageResource(R.mipmap.icon_down_search)
            findViewById<TextView>(R.id.tv_search_range).setTextColor(getAppColor(R.color.color_4c))

        }
        if (classAdapter != null) {
            classAdapter!!.setSelection(0)
            classAdapter!!.isNightModel()
        }


        val rightLinearLayoutManager = LinearLayoutManager(this)
        val adapter: PostLeftAdapterSearch =
            PostLeftAdapterSearch(mData,fid)
        rvStudent.layoutManager = rightLinearLayoutManager
        rvStudent.adapter = adapter
        if (classAdapter != null) {
            classAdapter?.setOnItemClickListener { adapter, view, position ->
                classAdapter?.setSelection(position)
                (rvStudent.layoutManager as LinearLayoutManager).stackFromEnd = true
            }
        }
        // Rows with a null fid are ignored. Picking a forum closes the popup, shows its name in
        // the header and stores its fid for the next search.
        adapter.setOnItemClickListener { adapter, view, position ->
            val postTwoLevelVo = mData[position]

            if (postTwoLevelVo.fid != null) {
                leftPopupWindow?.dismiss()
                showColumn = false
                findViewById<TextView>(R.id.tv_search_range).setText(postTwoLevelVo.name)
                //恢复未点击筛选项的状态
                findViewById<ImageView>(R.id.tv_search_range_up).setImageResource(R.mipmap.icon_down_search)
                findViewById<TextView>(R.id.tv_search_range).setTextColor(getAppColor(R.color.color_4c))
                fid = postTwoLevelVo.fid!!
            }
        }
        adapter.setOnFavClickListener {adapter, view, position ->

        }
        leftPopupWindow?.contentView = view
        // Outside touches do not dismiss this popup, so only a row pick, a root tap or showColumn
        // closes it.
        leftPopupWindow?.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        leftPopupWindow?.setOutsideTouchable(false)
        leftPopupWindow?.setClippingEnabled(true)
        leftPopupWindow?.setOnDismissListener {
        }
        // Drops down under the filter bar, like the post-type popup, and marks the popup as
        // showing for showColumn.
        leftPopupWindow?.showAsDropDown(findViewById<LinearLayout>(R.id.tv_filter), 0, 0, Gravity.BOTTOM)
        showColumn = true
    }

}
