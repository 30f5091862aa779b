/*
 * Shows one forum's thread screen: a collapsing header holding sticky-thread blocks and ads, above
 * a ViewPager with one DemoFragment per thread type. doCreateAct wires the views and calls
 * getAllData. Its network callback sorts threads into list1–list3 by displayorder, rebuilds the
 * tabs and calls changeSelect. changeSelect refills ll_top_container through createPage, which
 * adds the thread rows and then calls addMiddleAd for the ad block. adDataArr fills
 * adCornerbannerData and adFloatData from stored ad data, and both changeSelect (row heights) and
 * addMiddleAd (content) read those lists. The companion LiveData values link the activity with its
 * fragments, and ads the user closes are remembered in the "chase_ad_data_closure" preference list
 * so later rebuilds hide them.
 */
package com.welnotro.app.test

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.forEach
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.adapter.DynamicFragmentAdapter
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.adapter.PostLeftAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.home.AdWebview
import com.welnotro.app.ui.home.PostAct
import com.welnotro.app.ui.home.PostDetailAct
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.GlideUtils
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.SystemUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AdVoItem
import com.welnotro.app.vo.ColumnVo
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.widget.AppBarStateChangeListener
import com.welnotro.app.widget.TitleBar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.jankin.popupwindowcompat.lib.PopupWindowCompat
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.util.DensityUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * Also acts as the CommonTabPagerAdapter.TabPagerListener through getFragment. Most state lives in
 * fields rather than locals because doCreateAct can run more than once (see
 * onConfigurationChanged) and later calls must see what earlier ones built.
 */
class TestActivity : BaseActivity(), CommonTabPagerAdapter.TabPagerListener {
    /**
     * These are companion values, so every instance and any fragment share them. That is why the
     * observer this activity adds with observeForever is removed both before re-registering in
     * doCreateAct and in onDestroy.
     */
    companion object {
        /**
         * Of the values posted here, this activity acts only on -1, which stops the srl_push
         * refresh spinner; every other value is ignored.
         */
        var doRefresh = MutableLiveData<Int>()
        var pullRefresh = MutableLiveData<Int>()
        /**
         * Carries the query fragment chosen in showSelect, for example
         * "&filter=lastpost&orderby=lastpost", or an empty string when the tapped row matches none
         * of the known option texts.
         */
        var leftQueryFilter = MutableLiveData<String>()
    }

    /**
     * Forum id on screen. It is read from getVo("0") only while uninitialised, and is replaced
     * when a forum is picked in selectColumn. The ad filters in adDataArr and showAd compare
     * stored fids lists against it.
     */
    lateinit var fid: String
    var leftPopupWindow: PopupWindow? = null
    var classAdapter: HomeLeftAdapter? = null
    var studentAdapter: PostLeftAdapter? = null
    private var adapter: DynamicFragmentAdapter?=null
    var tabLayout: TabLayout? = null
    var viewpager: ViewPager? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var appbar: AppBarLayout? = null
    /**
     * Index of the selected tab, written by the tab listener in getAllData. The refresh handler
     * uses it both to fetch the fragment and as the index into typeIds, so it must stay below
     * typeIds.size.
     */
    var selsectTabIndex = 0
    /**
     * 999 marks that onResume has not yet run: the first onResume only resets it to 0. After that
     * it is the index of the corner banner addMiddleAd shows on its next rebuild.
     */
    var selectBanner = 999
    /**
     * Holds only the most recently started CountDownTimer; every ad binding below overwrites it.
     */
    private var timer: CountDownTimer? = null
    private var refreshObserver: Observer<Int>? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    /**
     * Sticky threads from the latest getAllData response: list1 holds displayorder 1, list2 holds
     * displayorder 2, and list3 holds displayorder 3 with any kept displayorder 4 threads placed
     * in front.
     */
    var list1: MutableList<ColumnVo.VariablesBean.ForumThreadlistBean> = ArrayList()
    var list2: MutableList<ColumnVo.VariablesBean.ForumThreadlistBean> = ArrayList()
    var list3: MutableList<ColumnVo.VariablesBean.ForumThreadlistBean> = ArrayList()

    /**
     * Runs parallel to the tabs: entry 0 is 0 for the "全部" tab, then one parsed threadtypes key
     * per further tab. It stays empty until the first response is handled, which the refresh
     * handler checks.
     */
    var typeIds: MutableList<Int> = ArrayList()

    /**
     * Text of the sort row last tapped in showSelect; when the popup opens again, the row with
     * equal text is drawn selected.
     */
    var preText = ""

    /**
     * Tracked from the app bar offset listener; the iv_select handler reads it to decide whether
     * it must collapse the bar before showing the popup.
     */
    var appBarState: AppBarStateChangeListener.State = AppBarStateChangeListener.State.EXPANDED

    /**
     * Holds the forum name from getVo("1") only briefly; doCreateAct then overwrites it with "返回".
     * addMiddleAd uses whatever value it holds as the prefix of ad closure keys.
     */
    var title: String = ""

    /**
     * Rebuilds the screen in place. Adapters refresh their night colours, and doCreateAct reruns,
     * which reloads data for the kept fid and replaces the listeners. The visible sticky block is
     * then redrawn with isbanner true, because preIndex is unchanged and changeSelect would
     * otherwise skip the rebuild.
     */
    override fun onConfigurationChanged(newConfig: Configuration) { //监听系统变化切换界面
        super.onConfigurationChanged(newConfig)
        val newModel = OtherUtils.isNightModel()
        classAdapter?.isNightModel()
        studentAdapter?.isNightModel()
        updataNightPattern(newModel)
        doCreateAct()
        // preIndex 0, 1 and 2 map to list3, list2 and list1, the same mapping as the ll_top click
        // handlers. The starting value -1 matches no branch, so nothing is built before the first
        // load.
        when(preIndex){
            0-> changeSelect(preIndex,list3,true)
            1-> changeSelect(preIndex,list2,true)
            2-> changeSelect(preIndex,list1,true)
        }
    }

    /**
     * Applies fixed background and title colours for night (true) or day (false). Every id looked
     * up here must exist in activity_test, since each findViewById result is used directly.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.post_list_background)
                .setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<SmartRefreshLayout>(R.id.srl_push)
                .setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<LinearLayout>(R.id.ll_top_container)
                .setBackground(getContext()?.getDrawable(R.color.color_f7_night))
            findViewById<LinearLayout>(R.id.ll_top)
                .setBackground(getContext()?.getDrawable(R.color.color_f7_night))
            findViewById<TabLayout>(R.id.tab_layout)
                .setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<LinearLayout>(R.id.ll_background)
                .setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar)
                .setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_title_bar_line)
                .setBackground(getContext()?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.post_list_background)
                .setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<SmartRefreshLayout>(R.id.srl_push)
                .setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<LinearLayout>(R.id.ll_top_container)
                .setBackground(getContext()?.getDrawable(R.color.color_f7))
            findViewById<LinearLayout>(R.id.ll_top)
                .setBackground(getContext()?.getDrawable(R.color.color_f7))
            findViewById<TabLayout>(R.id.tab_layout)
                .setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<LinearLayout>(R.id.ll_background)
                .setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<View>(R.id.v_title_bar_line)
                .setBackground(getContext()?.getDrawable(R.color.color_d9d9))
            findViewById<RelativeLayout>(R.id.rl_title_bar)
                .setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    /**
     * May run more than once for the same instance (see onConfigurationChanged), so the observer
     * and tab listener are removed before new ones are added. The pull and click listeners are
     * simply replaced.
     */
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // getVo("1") gives the forum name shown in the title bar. The edit icon passes that name,
        // together with fid, to PostAct.
        title = getVo("1") as String
        TitleBar(this).back().title(getVo("1") as String).right2(R.mipmap.icon_edit) {
            // fid is read when the icon is tapped, not when the lambda is created, so it follows a
            // forum picked later in selectColumn.
            skip(PostAct::class.java, getVo("1") as String, fid)
        }
        // Shows the edit icon to logged-in users. Logged-out users get a "登录" text button that
        // opens LoginActivity instead.
        if (OtherUtils.isLogin()) {
            findViewById<ImageView>(R.id.right_image2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.right_image2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).setText("登录")
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                skip(LoginActivity::class.java)
            }
        }
        // Runs after the login check and decides right_image2 alone. While "sendPost_Switch" is
        // true (its default), or for a manager, the edit icon is shown even to logged-out users.
        if (true == getSpValue(key = "sendPost_Switch", default = true) || OtherUtils.isManageer()) {
            findViewById<ImageView>(R.id.right_image2).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.right_image2).visibility = View.GONE
        }
        // These casts throw if the layout ids point at other view types. The later `!!` uses
        // depend on these assignments having run.
        collapsingToolbar = findViewById<View>(R.id.collapsingToolbar) as CollapsingToolbarLayout
        tabLayout = findViewById<View>(R.id.tab_layout) as TabLayout
        appbar = findViewById<View>(R.id.appbar) as AppBarLayout
        viewpager = findViewById<View>(R.id.viewpager) as ViewPager
        // From this point title keeps "返回", which is the collapsing toolbar text and also the
        // closure-key prefix used in addMiddleAd.
        title = "返回"
        collapsingToolbar!!.setTitle(title)
        // The 00 alpha makes the expanded title fully transparent, so the text only appears once
        // the toolbar is collapsed.
        collapsingToolbar!!.setExpandedTitleColor(Color.parseColor("#00ffffff"))
        //折叠后颜色
        collapsingToolbar!!.setCollapsedTitleTextColor(Color.WHITE)
        initTopColumn()
        initTop()
        // fid must be set before getAllData, adDataArr and showAd, which filter ads by it. A
        // forum picked in the selector is kept when this runs again.
        if (!this::fid.isInitialized) fid = getVo("0") as String
        // Loads the thread list and rebuilds the tabs and sticky blocks for the current fid.
        getAllData(fid)


        // Pulling down asks the current tab's fragment to reload. The spinner is later stopped
        // when a -1 arrives on doRefresh.
        findViewById<SmartRefreshLayout>(R.id.srl_push).setOnRefreshListener {
            // Before the first load typeIds is empty and a pull only stops the spinner. Afterwards
            // the visible tab's fragment reloads with its type id; every page is assumed to be a
            // DemoFragment.
            if (typeIds.isNotEmpty()) {
                ((adapter?.getCurrentItem(selsectTabIndex) as DemoFragment).doPull(
                    typeIds.get(
                        selsectTabIndex
                    )
                ))
            } else {
                findViewById<SmartRefreshLayout>(R.id.srl_push).finishRefresh()
            }
        }
        // Drops the observer left by an earlier doCreateAct run; without this, each rerun would
        // add one more permanent observer.
        refreshObserver?.let { doRefresh.removeObserver(it) }
        // Null values and anything other than -1 are ignored; -1 ends the pull-to-refresh
        // animation.
        val observer = Observer<Int> {
            if (it != null) {
                if (it == -1) {
                    findViewById<SmartRefreshLayout>(R.id.srl_push).finishRefresh()
                }
            }
        }
        refreshObserver = observer
        doRefresh.observeForever(observer)
        // The popup is anchored to iv_select. When the bar is expanded or mid-move, the handler
        // first asks it to collapse and shows the popup 1000 ms later.
        findViewById<ImageView>(R.id.iv_select).setOnClickListener {
            if (appBarState == AppBarStateChangeListener.State.COLLAPSED) {
                showSelect(findViewById<ImageView>(R.id.iv_select))
            } else {
                appbar?.setExpanded(false)
                Handler().postDelayed({
                    val view1 = findViewById<ImageView>(R.id.iv_select)
                    showSelect(view1)
                }, 1000)
            }
        }

        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            selectColumn()
        }
        // the sticky tabs: global (list3), category (list2) and forum (list1) sticky threads
        findViewById<LinearLayout>(R.id.ll_top_3).setOnClickListener { changeSelect(0, list3, false) }
        findViewById<LinearLayout>(R.id.ll_top_2).setOnClickListener { changeSelect(1, list2, false) }
        findViewById<LinearLayout>(R.id.ll_top_1).setOnClickListener { changeSelect(2, list1, false) }

        // Each full collapse rebuilds the current sticky block with isbanner true. That re-reads
        // the closure list and advances the corner banner rotation through addMiddleAd.
        appbar?.addOnOffsetChangedListener(object : AppBarStateChangeListener() {

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State) {
                if (state === AppBarStateChangeListener.State.EXPANDED) {
                    //展开状态
                    appBarState = AppBarStateChangeListener.State.EXPANDED
                } else if (state === AppBarStateChangeListener.State.COLLAPSED) {
                    //折叠状态
                    appBarState = AppBarStateChangeListener.State.COLLAPSED
                    // Same preIndex-to-list mapping as in onConfigurationChanged; nothing happens
                    // while preIndex is -1.
                    when(preIndex){
                        0-> changeSelect(preIndex,list3,true)
                        1-> changeSelect(preIndex,list2,true)
                        2-> changeSelect(preIndex,list1,true)
                    }
                } else {
                    //中间状态
                    appBarState = AppBarStateChangeListener.State.IDLE
                }
            }
        })
        // Fills the two in-header ad lists for the current fid; changeSelect sizes the header from
        // them and addMiddleAd draws them.
        adDataArr()
        // Binds the header banner above the list and logs the couple banner entries. Like
        // adDataArr, it matches ads against the fid at this moment.
        showAd()

        Utils.updateLog("Show-fid-" + fid)
        // Hands the activity and its root view to Utils.foundWebView.
        Utils.foundWebView(this, getView())
    }

    /**
     * Builds and shows the forum picker: categories on the left, and a single flat forum list on
     * the right with one title row per category. Tapping a category scrolls the right list to its
     * rows. Scrolling the right list highlights the category whose title row is at the top.
     * Picking a forum reloads the screen for it.
     */
    private fun selectColumn() {
        val rightList = ArrayList<HomeVo.ForumlistBean>()
        val leftList = ArrayList<HomeVo.CatlistBean>()

        val home = OtherUtils.getHomeData()
        // Each category's forum ids are resolved to ForumlistBean objects from home.forumlist, and
        // each resolved forum gets outId set to the category index.
        home?.catlist?.forEachIndexed { index, catlistBean ->
            catlistBean.forums.forEach {
                // find returns null when no forum has that fid, and that result is still added to
                // the category's forumlist.
                val forumlistBean = home.forumlist.find { forumlistBean -> forumlistBean.fid == it }
                forumlistBean?.outId = index
                catlistBean.forumlist.add(forumlistBean)
            }
            // The category's id becomes its index, and its title row's outId carries the same
            // index, so onScrolled can map a title row back to a left-side position.
            catlistBean.id = index
            leftList.add(catlistBean)
            val forumListBean = HomeVo.ForumlistBean()
            forumListBean.outId = index
            forumListBean.name = catlistBean.name
            forumListBean.isTitle = true
            // For categories 1 and 2, the title row is inserted and then the last entry is
            // dropped. For example, forums [c, d] become [title, c] rather than [title, c, d];
            // other categories keep every forum.
            if (index == 1 || index == 2) {
                catlistBean.forumlist.add(0, forumListBean)
                catlistBean.forumlist.removeAt(catlistBean.forumlist.size - 1)
                rightList.addAll(catlistBean.forumlist)
            } else {
                catlistBean.forumlist.add(0, forumListBean)
                rightList.addAll(catlistBean.forumlist)
            }
        }

        classAdapter = HomeLeftAdapter(R.layout.item_class, leftList)
        classAdapter!!.isNightModel()
        val contentView = makeView(R.layout.pop_post_select_column)
        // Height is the screen height minus 96dp minus the status bar height, so the popup fills
        // the space below the title bar.
        leftPopupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(96f) - getStatusBarHeight(
                this
            )).toInt()
        )
        val rcyClass = contentView.findViewById<RecyclerView>(R.id.rv_class)
        val rcyStudent = contentView.findViewById<RecyclerView>(R.id.rv_student)
        val background = contentView.findViewById<LinearLayout>(R.id.background_view_1)

        // Tapping the content view's own area closes the popup; with outside touches off, this is
        // the dismiss path besides picking a forum.
        contentView.setOnClickListener { leftPopupWindow?.dismiss() }
        rcyClass.layoutManager = LinearLayoutManager(this)
        rcyClass.adapter = classAdapter
        // Starts with the first category highlighted, matching the right list's initial scroll
        // position.
        classAdapter?.setSelection(0)

        // The adapter gets the current fid along with the rows.
        studentAdapter = PostLeftAdapter(rightList,fid)
        rcyStudent.layoutManager = LinearLayoutManager(this)
        rcyStudent.adapter = studentAdapter
        if (OtherUtils.isNightModel()) {
            rcyClass.setBackground(getContext()?.getDrawable(R.color.white_night))
            rcyStudent.setBackground(getContext()?.getDrawable(R.color.white_night))
            background.setBackground(getContext()?.getDrawable(R.color.white_night))
        } else {
            rcyClass.setBackground(getContext()?.getDrawable(R.color.white))
            rcyStudent.setBackground(getContext()?.getDrawable(R.color.white))
            background.setBackground(getContext()?.getDrawable(R.color.white))
        }
        // The scroll target is the sum of the earlier categories' forumlist sizes, title rows
        // included. For example, with sizes 3 and 2, tapping the category at position 2 scrolls to
        // row 5, its title row.
        classAdapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, v, position ->
            classAdapter?.setSelection(position)
            // scroll the forum list to the first row of the chosen category
            var scrollPosition = 0
            for (index in 0 until position) {
                scrollPosition += leftList.get(index).forumlist.size
            }
            val mLayoutManager = rcyStudent.layoutManager as LinearLayoutManager
            mLayoutManager.scrollToPositionWithOffset(scrollPosition, 0)
            // Set after the scroll call, so it affects the layout manager's later layout passes.
            mLayoutManager.stackFromEnd = true
        })
        rcyStudent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // The loop scans rightList for a title row whose index equals the first visible
                // position and highlights its category.
                val manager =
                    recyclerView.layoutManager as LinearLayoutManager? ?: return
                val firstVisiblePosition = manager.findFirstVisibleItemPosition()
                for (index in 0 until rightList.size step 1) {
                    // A first visible position of 0 always highlights category 0. When the top row
                    // is a forum row rather than a title row, the highlight is left unchanged.
                    if (firstVisiblePosition == 0) {
                        classAdapter?.setSelection(firstVisiblePosition)
                        break
                    }
                    val homeVo = rightList[index]
                    if (homeVo.isTitle == true) {
                        if (firstVisiblePosition == index) {
                            classAdapter?.setSelection(homeVo.outId)
                            break
                        }
                    }
                }
            }

        })
        // Rows without a fid, such as the title rows built above, are ignored. Picking a forum
        // closes the popup, shows its name, stores its fid and reloads the threads for it; the ad
        // lists are not rebuilt here.
        studentAdapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val item = rightList[position]
            val fid = item.fid
            if (fid != null) {
                leftPopupWindow?.dismiss()
                findViewById<TextView>(R.id.tv_title).setText(item.name)
                this.fid = item.fid
                getAllData(item.fid)
            }
        })
        studentAdapter?.setOnFavClickListener { _, _, _ -> }
        leftPopupWindow?.setContentView(contentView)
        // Background comes from the application context's white colour, regardless of night mode;
        // the night colours above apply only to the inner views.
        leftPopupWindow?.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        leftPopupWindow?.isOutsideTouchable = false
        leftPopupWindow?.isClippingEnabled = true
        leftPopupWindow?.setOnDismissListener {
            findViewById<TextView>(R.id.tv_title).isClickable = true
        }
        // The title is made unclickable while the picker is open, so a second popup cannot be
        // stacked. The dismiss listener makes it clickable again.
        leftPopupWindow?.showAsDropDown(findViewById<TextView>(R.id.tv_title), 0, 10)
        findViewById<TextView>(R.id.tv_title).isClickable = false
        classAdapter?.isNightModel()
        studentAdapter?.isNightModel()
    }

    /**
     * Fetches the forumdisplay module for fid with a fixed query, splits the sticky threads into
     * list1–list3, and builds one DemoFragment tab for "全部" plus one per thread type. It ends by
     * drawing sticky block 0. The three sticky lists and typeIds are cleared in the callback
     * before use, so each response replaces the previous one.
     */
    fun getAllData(fid: String) {
        val url ="https://forum.example/api/mobile/index.php?mobile=no&version=1&module=forumdisplay&tpp=50&fid=$fid&page=1&hidesticky=0"
        // The dialog opened here is closed at the start of the callback, before the response is
        // parsed.
        showProgressDialog()
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            list1.clear()
            list2.clear()
            list3.clear()
            typeIds.clear()
            val vo = GsonUtil.getObject<ColumnVo>(it.response, ColumnVo::class.java)
            val list = ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean>()
            val fids: MutableList<String> = ArrayList()
            if (vo != null) {
                // With no Variables or an empty forum_threadlist, the sticky lists stay empty and
                // all three ll_top tabs are hidden below.
                if (vo?.variables!=null&&vo?.variables?.forum_threadlist!=null&& vo?.variables?.forum_threadlist!!.size>0){
                    val columnList = vo.variables.forum_threadlist
                    val listPush: MutableList<ColumnVo.VariablesBean.ForumThreadlistBean> = mutableListOf()
                    // filter returns a separate list, so removing items from columnList inside
                    // forEach does not disturb the loop. The removals shrink vo's own
                    // forum_threadlist as well.
                    columnList.filter {
                        it.displayorder == 4
                    }.forEach {
                        listPush.add(it)
                        columnList.remove(it)
                    }
                    columnList.filter {
                        it.displayorder == 3
                    }.forEach {
                        list3.add(it)
                        columnList.remove(it)
                    }
                    columnList.filter {
                        it.displayorder == 2
                    }.forEach {
                        list2.add(it)
                        columnList.remove(it)
                    }
                    columnList.filter {
                        it.displayorder == 1
                    }.forEach {
                        list1.add(it)
                        columnList.remove(it)
                    }
                    // Among the displayorder 4 threads, those whose highlight contains the exact
                    // text "color: #ff0101" are discarded; the rest go to the front of list3. For
                    // example, with four of them and one matching, three are prepended.
                    if (listPush.size > 0) {
                        listPush.filter {
                            it.highlight != null && it.highlight!!.contains("color: #ff0101")
                        }.forEach {
                            listPush.remove(it)
                        }
                        if (listPush.size > 0) {
                            list3.addAll(0, listPush)
                        }
                    }
                }

            }
            // Each sticky tab is shown only when its list has entries.
            findViewById<LinearLayout>(R.id.ll_top_1).visibility = if (Utils.isNotEmptyList(list1)) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_top_2).visibility = if (Utils.isNotEmptyList(list2)) View.VISIBLE else View.GONE
            findViewById<LinearLayout>(R.id.ll_top_3).visibility = if (Utils.isNotEmptyList(list3)) View.VISIBLE else View.GONE

            // An empty response body stops here, so the tabs and sticky block from any earlier
            // load stay as they were.
            if (it.response.length > 0) {
                val jsonObject = try { JSONObject(it.response) } catch (e: JSONException) { null }
                // A response that is not JSON, or lacks "Variables" or "threadtypes", only hides
                // the collapsing toolbar and leaves the single "全部" tab.
                val types = if (jsonObject?.optJSONObject("Variables")
                        ?.optJSONObject("threadtypes") == null
                ) {
                    collapsingToolbar?.visibility = View.GONE
                    null
                } else {
                    jsonObject?.optJSONObject("Variables")?.optJSONObject("threadtypes")
                        ?.optJSONObject("types")
                }
                // The combined list is ordered list1, list2, list3, and every tab's fragment
                // receives this same list.
                val titles: MutableList<String> = ArrayList()
                list.addAll(list1)
                list.addAll(list2)
                list.addAll(list3)
                titles.add("全部")
                fids.add(fid)
                typeIds.add(0)
                // Each threadtypes key becomes a tab titled with its value. Keys must be numeric,
                // because Integer.parseInt throws NumberFormatException for anything else.
                types?.let { types ->
                    val it = types.keys()
                    while (it.hasNext()) {
                        val next = it.next()
                        val msg = types.optString(next)
                        titles.add(msg)
                        val listT = (vo as ColumnVo).variables.forum_threadlist.filter {
                            it.typeid == next
                            }
                        fids.add(fid)
                        typeIds.add(Integer.parseInt(next))

                    }
                }
                // Exactly one fragment is built per title, with typeIds[index] as its type id. For
                // example, titles ["全部", A, B] pair with type ids [0, keyA, keyB].
                val fragments = ArrayList<Fragment>()

                var index = 0
                for (i in titles) {
                    fragments.add(
                        DemoFragment.newInstance(
                            list,
                            fid,
                            typeIds.get(index),
                            OtherUtils.isNightModel()
                        )
                    )
                    index++
                }
                // A new adapter replaces the previous one on each load, and setupWithViewPager
                // recreates the tabs from its titles.
                adapter = DynamicFragmentAdapter(
                    this.supportFragmentManager,
                    fragments,
                    titles
                )
                viewpager!!.adapter = adapter
                tabLayout!!.setupWithViewPager(viewpager)
                // Five or more tabs scroll; up to four share the width. For example, "全部" plus
                // four types makes five tabs, which scroll.
                if (titles.size>4)
                { tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE }else{ tabLayout!!.tabMode = TabLayout.MODE_FIXED}
                // The previous load's listener is removed first, so only one listener ever updates
                // selsectTabIndex.
                tabSelectedListener?.let { tabLayout?.removeOnTabSelectedListener(it) }
                val tabListener = object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // Logs the fid and the selected tab position, then stores the position for
                        // the refresh handler.
                        Utils.updateAnalytic("Show-fid-" + fid + "+child-" + tab!!.position)
                        selsectTabIndex = tab!!.position
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                }
                tabSelectedListener = tabListener
                tabLayout?.addOnTabSelectedListener(tabListener)
                // isbanner true rebuilds the top block for the loaded forum even when tab 0 was
                // already the selected one.
                changeSelect(0,list3,true)

            }
        }
    }

    /**
     * Corner banner entries, each stored as "href##mobile image##ad code##analytics id".
     * addMiddleAd splits on "##" and reads fields 0 and 1.
     */
    var adCornerbannerData = ArrayList<String>()

    /**
     * Float ad entries, each stored as "href##image##analytics id". An ad whose code contains
     * "<ins" is followed by a second entry holding its raw code. For example, two ads where only
     * the first has html give three entries: [ad1, html1, ad2].
     */
    var adFloatData = ArrayList<String>()


    /**
     * Rebuilds both lists from the stored "chase_ad_data" items, keeping only "cornerbanner" and
     * "float" items whose parameters.extra.fids contain the current fid. Each kept item's html
     * code is parsed by splitting strings, so the code must contain "src=" and "href=" followed by
     * "\" target"; otherwise the indexing throws.
     */
    private fun adDataArr() {
        adCornerbannerData.clear()
        adFloatData.clear()
        val adList = getSpListValue("chase_ad_data",AdVoItem::class.java)
        adList.forEach {
            if ("cornerbanner" == it.type && it.parameters!=null && it.parameters.extra!=null && Utils.isNotEmptyList(it.parameters?.extra?.fids) && it.parameters?.extra?.fids!!.contains(fid)){
                // Upper-case HREF and TARGET are lowercased first, so the "href=" and "\" target"
                // splits below match either spelling.
                val code = it.code.replace("HREF", "href").replace("TARGET", "target")
                var imgUrl = ""
                // The extension is chosen by the first of .gif, .jpg, .jpeg or .png found anywhere
                // in the code. Then the text after the first "src=" is cut at that extension,
                // quotes are stripped and the extension is added back. For example, src="a/b.png">
                // becomes a/b.png.
                imgUrl=if (code.indexOf(".gif") != -1){
                    code.split("src=").toTypedArray().get(1).split(".gif")
                        .toTypedArray()[0].replace("\"","")+".gif"
                }else if(code.indexOf(".jpg") != -1){
                    code.split("src=").toTypedArray().get(1).split(".jpg")
                        .toTypedArray()[0].replace("\"","")+".jpg"
                }else if(code.indexOf(".jpeg") != -1){
                    code.split("src=").toTypedArray().get(1).split(".jpeg")
                        .toTypedArray()[0].replace("\"","")+".jpeg"
                }else{
                    code.split("src=").toTypedArray().get(1).split(".png")
                        .toTypedArray()[0].replace("\"","")+".png"
                }

                // Takes the text after the first "href=" up to "\" target" and strips quotes. For
                // example, href="p" target="_blank" yields p.
                var hrefUrl = code.split("href=").toTypedArray()[1].split("\" target").toTypedArray()[0].replace("\"","")

                var firebaseUrl = ""
                // When the code contains the analytics marker text, the id is the text between
                // "'config', '" and "');". Otherwise the field stays empty.
                if (code.indexOf("Google Analytics") != -1) {
                    firebaseUrl = code.split("'config', '").toTypedArray()[1].split("');").toTypedArray()[0].replace("", "")
                }
                // entry format: href##mobile image##code##analytics id
                hrefUrl=hrefUrl+"##"+
                        (if (imgUrl.indexOf(".gif") != -1) imgUrl.replace(".gif", "-mobi.gif") else if (imgUrl.indexOf(".jpg") != -1) imgUrl.replace(".jpg", "-mobi.jpg") else if (imgUrl.indexOf(".jpeg") != -1) imgUrl.replace(".jpeg", "-mobi.jpeg") else imgUrl.replace(".png", "-mobi.png"))+
                        "##"+code+"##"+firebaseUrl
                adCornerbannerData.add(hrefUrl)
            }
            // Float ads go through the same matching and parsing as corner banners, but their
            // entry keeps the original image URL and omits the code field.
            if ("float" == it.type && it.parameters!=null && it.parameters.extra!=null && Utils.isNotEmptyList(it.parameters?.extra?.fids) && it.parameters?.extra?.fids!!.contains(fid)){
                val code = it.code.replace("HREF", "href").replace("TARGET", "target")
                val codeAd=code
                var imgUrl = ""

                imgUrl=if (code.indexOf(".gif") != -1){
                    code.split("src=").toTypedArray().get(1).split(".gif")
                        .toTypedArray()[0].replace("\"","")+".gif"
                }else if(code.indexOf(".jpg") != -1){
                    code.split("src=").toTypedArray().get(1).split(".jpg")
                        .toTypedArray()[0].replace("\"","")+".jpg"
                }else if(code.indexOf(".jpeg") != -1){
                    code.split("src=").toTypedArray().get(1).split(".jpeg")
                        .toTypedArray()[0].replace("\"","")+".jpeg"
                }else{
                    code.split("src=").toTypedArray().get(1).split(".png")
                        .toTypedArray()[0].replace("\"","")+".png"
                }
                var hrefUrl = code.split("href=").toTypedArray()[1].split("\" target").toTypedArray()[0].replace("\"","")

                var firebaseUrl = ""
                if (code.indexOf("Google Analytics") != -1) {
                    firebaseUrl = code.split("'config', '").toTypedArray()[1].split("');").toTypedArray()[0].replace("", "")
                }
                // Field 1 is the image URL without "-mobi"; addMiddleAd reads fields 0 and 1 of
                // this entry.
                hrefUrl=hrefUrl+"##"+imgUrl+ "##"+firebaseUrl
                adFloatData.add(hrefUrl)
                // html ads are kept as raw code right after their entry
                if (code.indexOf("<ins") != -1){
                    adFloatData.add(codeAd)
                }
            }
        }


    }

    /**
     * Index of the sticky tab whose rows are in ll_top_container; -1 until the first build.
     * changeSelect compares against it to skip rebuilding the same tab.
     */
    var preIndex= -1

    /**
     * Highlights ll_top child position (bold text, visible indicator) and dims the others. It then
     * rebuilds ll_top_container only when the position changed or isbanner is true, so a plain
     * re-tap of the current tab keeps the existing rows and ads. Each ll_top child must be a
     * LinearLayout whose child 0 is a TextView and child 1 a view, or the casts throw.
     */
    private fun changeSelect(position: Int,list:List<ColumnVo.VariablesBean.ForumThreadlistBean>,isbanner:Boolean) {
        for (index in 0 until findViewById<LinearLayout>(R.id.ll_top).childCount ) {
            if (position==index ) {
                val view = findViewById<LinearLayout>(R.id.ll_top).getChildAt(index) as LinearLayout
                val textView=view.getChildAt(0) as TextView
                val imageView = view.getChildAt(1) as View
                textView.setTextColor(getAppColor(R.color.color_39))
                textView.setTypeface(null, Typeface.BOLD)
                imageView.visibility = View.VISIBLE
            } else {
                val view = findViewById<LinearLayout>(R.id.ll_top).getChildAt(index) as LinearLayout
                val textView=view.getChildAt(0) as TextView
                val imageView = view.getChildAt(1) as View
                textView.setTextColor(getAppColor(R.color.color_99))
                textView.setTypeface(null, Typeface.NORMAL)
                imageView.visibility = View.GONE
            }
        }
        // A rebuild recomputes the container height from the row count and ad lists, then adds the
        // rows and ads through createPage.
        if (position!=preIndex||isbanner){
            findViewById<LinearLayout>(R.id.ll_top_container).removeAllViews()
            preIndex=position
            // Each thread row is 40dp, matching the row height createPage sets.
            val viewHeight = list.size * ScreenUtils.dpToPx(40f)
            // height of the ad rows, in dp
            var adHeight = 0
            // Heights are in dp: 120 for any corner banner. Float ads add 120 when there are one
            // or two entries. With more than two entries, 150 is added for each entry from the
            // first "<ins" entry onward. For example, [ad1, html1, ad2] adds 150 twice, so with a
            // corner banner adHeight is 120 + 300 = 420.
            if (adCornerbannerData.size>0){
                adHeight = 120
            }

            if (adFloatData.size>0){
                if (adFloatData.size>2){
                    var withhtml=false
                    for (a in adFloatData){
                        if (a.indexOf("<ins") != -1){
                            withhtml=true
                        }
                        if (withhtml){
                            adHeight += 150
                        }
                    }
                }else{
                    adHeight += 120
                }
            }
            // Total height is rows in px, plus 2 px, plus the ad height converted from dp. For
            // example, 3 threads, a corner banner and one float ad give 120dp + 2px + 240dp.
            val lp =
                CollapsingToolbarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (viewHeight + 2 + ScreenUtils.dpToPx(adHeight.toFloat()).toInt()).toInt()
                )
            // The 44dp top margin leaves space above the container inside the collapsing toolbar.
            lp.topMargin = ScreenUtils.dpToPx(44f).toInt()
            findViewById<LinearLayout>(R.id.ll_top_container).setLayoutParams(lp)
            createPage("",  list)
        }
    }

        /**
         * Adds one 40dp row per thread and then the ad block. Rows must stay 40dp to match the
         * height set in changeSelect. Only "&amp;" is decoded in subjects.
         */
        fun createPage(
            fid: String,
            list: List<ColumnVo.VariablesBean.ForumThreadlistBean>
        ){
            // Each thread gets an item_column row, which must be a RelativeLayout whose child 0 is
            // the subject TextView. Rows are added to ll_top_container in list order.
            for (vob in list) {
                val buView = makeView(R.layout.item_column)
                val layout =  buView as RelativeLayout
                val vLine = buView.findViewById<View>(R.id.v_line_postlist_top)
                if (OtherUtils.isNightModel()) {
                    layout.setBackground(getContext()?.getDrawable(R.color.white_night))
                    vLine.setBackground(getContext()?.getDrawable(R.color.color_d8_night))
                } else {
                    layout.setBackground(getContext()?.getDrawable(R.color.white))
                    vLine.setBackground(getContext()?.getDrawable(R.color.color_d8))
                }
                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dpToPx(40f).toInt()
                )
                layout.layoutParams = layoutParams
                var msg = vob.subject
                if (msg.indexOf("&amp;") != -1) {
                    msg = msg.replace("&amp;", "&")
                }
                // Without a highlight, the subject uses the default colour. With one, the
                // highlight text is searched for underline, italic and bold words and for "color:"
                // and "background:" values.
                if (TextUtils.isEmpty(vob.highlight)) {
                    (layout.getChildAt(0) as TextView).text = msg
                    val color = getAppColor(R.color.color_39)
                    (layout.getChildAt(0) as TextView).setTextColor(
                        color
                    )
                } else {
                    val textView = (layout.getChildAt(0) as TextView)
                    if (vob.highlight?.let { isUnderline(it) } == true) {
                        textView.paint.flags = textView.paint.flags or Paint.UNDERLINE_TEXT_FLAG
                    }
                    // Bold and italic together give BOLD_ITALIC; otherwise whichever one is
                    // present is applied, and neither leaves the typeface unchanged.
                    if (vob.highlight?.let { isItalic(it) } == true && vob.highlight?.let { isBold(it) } == true) {
                        textView.setTypeface(null, Typeface.BOLD_ITALIC)
                    } else if (vob.highlight?.let { isItalic(it) } == true) {
                        textView.setTypeface(null, Typeface.ITALIC)
                    } else if (vob.highlight?.let { isBold(it) } == true) {
                        textView.setTypeface(null, Typeface.BOLD)
                    }
                    // Colour errors fall back to color_39 inside getTextColor; background errors
                    // leave the row's background as set above.
                    vob.highlight?.let { getTextColor(it, textView) }
                    vob.highlight?.let { getBackGround(it, textView) }
                    textView.text = msg
                }
                layout.setOnClickListener {
                    // The thread's tid is passed to PostDetailAct as the Serializable extra.
                    skip(PostDetailAct::class.java,vob.tid as Serializable)
                }
                findViewById<LinearLayout>(R.id.ll_top_container).addView(layout)
            }
            // The ad block always goes below the thread rows, even when list is empty.
            addMiddleAd()
        }


    /**
     * Inflates a fresh item_middle_ad block on every rebuild, fills it from adCornerbannerData and
     * adFloatData, and appends it to ll_top_container. Closed ads are looked up in the
     * "chase_ad_data_closure" list each time, so a close takes effect on the next rebuild.
     */
    private fun addMiddleAd() {
        val adLayout =
            makeView(R.layout.item_middle_ad)
        val rl_ad_cornerbanner = adLayout.findViewById<View>(R.id.rl_ad_cornerbanner)
        if (OtherUtils.isNightModel()) {
            rl_ad_cornerbanner.setBackground(getContext()?.getDrawable(R.color.color_f7_night))
        } else {
            rl_ad_cornerbanner.setBackground(getContext()?.getDrawable(R.color.color_f7))
        }
        if (adCornerbannerData.size > 0) {
            val index = adCornerbannerData.size
        } else {
            // With no corner banners, the whole corner banner area is hidden.
            adLayout.findViewById<RelativeLayout>(R.id.rl_ad_cornerbanner).visibility = View.GONE
        }
        // Float layout by entry count: more than two shows the web view slot. Two or more hides
        // the single-ad slot and keeps the two-ad row, while exactly one hides the row and keeps
        // the single slot. No entries hides both.
        if (adFloatData.size > 0) {
            if (adFloatData.size > 2) {
                adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_webview).visibility = View.VISIBLE
            } else {
                adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_webview).visibility = View.GONE
            }
            if (adFloatData.size > 1) {
                adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_one).visibility = View.GONE
            } else {
                adLayout.findViewById<LinearLayout>(R.id.rl_ad_linearLayout).visibility = View.GONE
            }
        } else {
            adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_one).visibility = View.GONE
            adLayout.findViewById<LinearLayout>(R.id.rl_ad_linearLayout).visibility = View.GONE
        }
        if (Utils.isNotEmptyList(adCornerbannerData)) {
            var url = ""
            // Shows the banner at selectBanner, then advances the index with wrap-around, so with
            // three banners successive rebuilds show 0, 1, 2, 0.
            url = adCornerbannerData.get(selectBanner)
            val url_ad = url.split("##")
            // rotate through the corner banners on each rebuild
            if (selectBanner < adCornerbannerData.size - 1) {
                selectBanner += 1
            } else {
                selectBanner = 0
            }

            // ads the user closed are stored as "title+image"
            val list_name = getSpListValue("chase_ad_data_closure",String::class.java)
            // is_close stays true, meaning the banner is shown, unless a stored closure string
            // contains title + "+" + mobile image. The check is indexOf, so a longer stored string
            // that contains the key also counts.
            var is_close=true
            if (list_name.size > 0) {
                for (string in list_name) {
                    if (string.indexOf( title + "+" + url_ad[1]) != -1) {
                        is_close = false
                    }
                }
            }
            // Image URLs containing "gif" in any case are loaded through loadFindImage with this
            // activity; others go through loadImage.
            if (url_ad.get(1).contains("gif", true)) {
                if (is_close) {
                    GlideUtils.loadFindImage(
                        this,
                        url_ad.get(1),
                        adLayout.findViewById<ImageView>(R.id.iv_ad_cornerbanner)
                    )
                } else {
                    adLayout.findViewById<RelativeLayout>(R.id.rl_ad_cornerbanner).visibility = View.GONE
                }
            } else {
                if (is_close) {
                    GlideUtils.loadImage(
                        url_ad.get(1),
                        adLayout.findViewById<ImageView>(R.id.iv_ad_cornerbanner)
                    )
                } else {
                    adLayout.findViewById<RelativeLayout>(R.id.rl_ad_cornerbanner).visibility = View.GONE
                }
            }
            // With a zero duration, CountDownTimer calls onFinish straight from start(), so the
            // close label reads "关闭" as soon as the block is built.
            timer = object : CountDownTimer(0, 1000) {
                override fun onTick(l: Long) {
                }

                override fun onFinish() {
                    adLayout.findViewById<TextView>(R.id.iv_ad_cornerbanner_text).text = "关闭"
                }
            }
            timer!!.start()
            // Closing hides the banner for now and appends its key to the stored closure list, so
            // later rebuilds skip this image.
            adLayout.findViewById<TextView>(R.id.iv_ad_cornerbanner_text).setOnClickListener {
                adLayout.findViewById<RelativeLayout>(R.id.rl_ad_cornerbanner).visibility =
                    View.GONE
                val list = getSpListValue("chase_ad_data_closure",String::class.java)
                val newList = ArrayList<String>()
                newList.addAll(list)
                newList.add(title + "+" + url_ad[1])
                putSpValue(key = "chase_ad_data_closure", value = newList)
            }
            // Tapping the image opens AdWebview with field 0 (the href) of the entry shown.
            adLayout.findViewById<ImageView>(R.id.iv_ad_cornerbanner).setOnClickListener {
                val intent = Intent(this@TestActivity, AdWebview::class.java)
                intent.putExtra("href", url_ad[0])
                this@TestActivity.startActivity(intent)
            }
            val layoutParams1 =
                adLayout.findViewById<TextView>(R.id.iv_ad_cornerbanner_text).layoutParams as ViewGroup.MarginLayoutParams
            // Close label placement is read from the first banner's code, not the one shown. b1
            // puts it top-left, b2 top-right, b3 and b4 lower left and right, and anything else
            // top-right. The margins are in px.
            if (adCornerbannerData.get(0)
                    .contains("cdg-content b1", true)
            ) {
                layoutParams1.leftMargin = 25
                layoutParams1.topMargin = 10
            } else if (adCornerbannerData.get(0)
                    .contains("cdg-content b2", true)
            ) {
                layoutParams1.leftMargin = ScreenUtils.getScreenWidth() - 85
                layoutParams1.topMargin = 10
            } else if (adCornerbannerData.get(0)
                    .contains("cdg-content b3", true)
            ) {
                layoutParams1.topMargin = 260
                layoutParams1.leftMargin = 25
            } else if (adCornerbannerData.get(0)
                    .contains("cdg-content b4", true)
            ) {
                layoutParams1.topMargin = 260
                layoutParams1.leftMargin = ScreenUtils.getScreenWidth() - 85
            } else {
                layoutParams1.leftMargin = ScreenUtils.getScreenWidth() - 85
                layoutParams1.topMargin = 10
            }
        }
        // Exactly one float entry means an image-only ad in the single-ad slot.
        if (adFloatData.size == 1) {
            if (Utils.isNotEmptyList(adFloatData)) {
                val url_ad = adFloatData[0].split("##")

                var is_close=true
                val list_name = getSpListValue("chase_ad_data_closure",String::class.java)
                if (list_name.size > 0) {
                    for (string in list_name) {
                        if (string.indexOf( title + "+" + url_ad[1]) != -1) {
                            is_close = false
                        }
                    }
                }

                if (url_ad.get(1).contains("gif", true)) {
                    if (is_close) {
                        GlideUtils.loadFindImage(
                            this,
                            url_ad.get(1),
                            adLayout.findViewById<ImageView>(R.id.iv_ad_float_one)
                        )
                    } else {
                        adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_one).visibility = View.GONE
                    }
                } else {
                    if (is_close) {
                        GlideUtils.loadImage(
                            url_ad.get(1),
                            adLayout.findViewById<ImageView>(R.id.iv_ad_float_one)
                        )
                    } else {
                        adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_one).visibility = View.GONE
                    }
                }
                timer = object : CountDownTimer(0, 1000) {
                    override fun onTick(l: Long) {
                    }

                    override fun onFinish() {
                        adLayout.findViewById<TextView>(R.id.iv_ad_float_one_text).text = "关闭"
                    }
                }
                timer!!.start()
                adLayout.findViewById<TextView>(R.id.iv_ad_float_one_text).setOnClickListener {
                    adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_one).visibility =
                        View.GONE
                    val list = getSpListValue("chase_ad_data_closure",String::class.java)
                    val newList = ArrayList<String>()
                    newList.addAll(list)
                    newList.add(title + "+" + url_ad[1])
                    putSpValue(key = "chase_ad_data_closure", value = newList)
                }
                adLayout.findViewById<ImageView>(R.id.iv_ad_float_one).setOnClickListener {
                    val intent = Intent(this@TestActivity, AdWebview::class.java)
                    intent.putExtra("href", url_ad[0])
                    this@TestActivity.startActivity(intent)
                }
                val layoutParams1 =
                    adLayout.findViewById<TextView>(R.id.iv_ad_float_one_text).layoutParams as ViewGroup.MarginLayoutParams
                // The close label is placed relative to a 170dp by 100dp box centred on screen.
                // For example, with a 1080 px screen and 3x density, the width is 510 px: b1 gives
                // left 285 px, and b2 gives 285 + 510 - 60 = 735 px.
                val width: Int = DensityUtil.dp2px(170f)
                val height: Int = DensityUtil.dp2px(100f)
                val wcha: Int = DensityUtil.dp2px(20f)
                if (adFloatData[0].contains("cdg-content b1", true)) {
                    layoutParams1.leftMargin = (ScreenUtils.getScreenWidth() - width) / 2
                    layoutParams1.topMargin = 30
                } else if (adFloatData[0].contains("cdg-content b2", true)) {
                    layoutParams1.leftMargin = (ScreenUtils.getScreenWidth() - width) / 2 + width - wcha
                    layoutParams1.topMargin = 30
                } else if (adFloatData[0].contains("cdg-content b3", true)) {
                    layoutParams1.leftMargin = (ScreenUtils.getScreenWidth() - width) / 2
                    layoutParams1.topMargin = height
                } else if (adFloatData[0].contains("cdg-content b4", true)) {
                    layoutParams1.leftMargin = (ScreenUtils.getScreenWidth() - width) / 2 + width - wcha
                    layoutParams1.topMargin = height
                } else {
                    layoutParams1.leftMargin = (ScreenUtils.getScreenWidth() - width) / 2 + width - wcha
                    layoutParams1.topMargin = 30
                }
            }
        } else {
            // Two or more entries: entry 0 goes into the left slot of the two-ad row, and the
            // guard also covers the no-entries case.
            if (Utils.isNotEmptyList(adFloatData)) {
                val url_ad = adFloatData[0].split("##")

                var is_close=true
                val list_name = getSpListValue("chase_ad_data_closure",String::class.java)
                if (list_name.size > 0) {
                    for (string in list_name) {
                        if (string.indexOf( title + "+" + url_ad[1]) != -1) {
                            is_close = false
                        }
                    }
                }
                if (url_ad.get(1).contains("gif", true)) {
                    if (is_close) {
                        GlideUtils.loadFindImage(
                            this,
                            url_ad.get(1),
                            adLayout.findViewById<ImageView>(R.id.iv_ad_float)
                        )
                    } else {
                        adLayout.findViewById<View>(R.id.rl_ad_float).visibility = View.GONE
                    }
                } else {
                    if (is_close) {
                        GlideUtils.loadImage(
                            url_ad.get(1),
                            adLayout.findViewById<ImageView>(R.id.iv_ad_float)
                        )
                    } else {
                        adLayout.findViewById<View>(R.id.rl_ad_float).visibility = View.GONE
                    }
                }
                timer = object : CountDownTimer(0, 1000) {
                    override fun onTick(l: Long) {
                    }

                    override fun onFinish() {
                        adLayout.findViewById<TextView>(R.id.iv_ad_float_text).text = "关闭"
                    }
                }
                timer!!.start()
                adLayout.findViewById<TextView>(R.id.iv_ad_float_text).setOnClickListener {
                    adLayout.findViewById<LinearLayout>(R.id.rl_ad_linearLayout).visibility =
                        View.GONE
                    val list = getSpListValue("chase_ad_data_closure",String::class.java)
                    val newList = ArrayList<String>()
                    newList.addAll(list)
                    newList.add(title + "+" + url_ad[1])
                    putSpValue(key = "chase_ad_data_closure", value = newList)
                }
                adLayout.findViewById<ImageView>(R.id.iv_ad_float).setOnClickListener {
                    val intent = Intent(this@TestActivity, AdWebview::class.java)
                    intent.putExtra("href", url_ad[0])
                    this@TestActivity.startActivity(intent)
                }
                val layoutParams1 =
                    adLayout.findViewById<TextView>(R.id.iv_ad_float_text).layoutParams as ViewGroup.MarginLayoutParams
                // b1 keeps the layout's own margins; the other markers use fixed px offsets of 455
                // left and/or 240 top.
                if (!adFloatData[0].contains("cdg-content b1", true)) {
                    if (adFloatData[0].contains("cdg-content b2", true)) {
                        layoutParams1.leftMargin = 455
                    } else if (adFloatData[0].contains("cdg-content b3", true)) {
                        layoutParams1.topMargin = 240
                    } else if (adFloatData[0].contains("cdg-content b4", true)) {
                        layoutParams1.leftMargin = 455
                        layoutParams1.topMargin = 240
                    } else {
                        layoutParams1.leftMargin = 455
                    }
                }
            }
            // Entry 1 holds either the first ad's raw html (when it contains "<ins") or a second
            // image ad in "href##image##id" form.
            if (Utils.isNotEmptyList(adFloatData)) {
                if (adFloatData.size > 1 && adFloatData[1].indexOf("<ins") != -1) {
                    if (Utils.isNotEmptyList(adFloatData)) {
                        if (adFloatData.size > 1) {
                            val str1: CharSequence = adFloatData[1]
                            if (str1.indexOf("<ins") != -1) {
                                // the second float ad is html code, show it in the web view
                                adLayout.findViewById<ImageView>(R.id.iv_ad_float2)
                                    .visibility = View.GONE
                                adLayout.findViewById<WebView>(R.id.iv_ad_float2_webview)
                                    .visibility =
                                    View.VISIBLE
                                // Only the text from the first "<ins" up to the next "<ins" is
                                // loaded. For example, "x<insA<insB" becomes "<insA".
                                val String_List = str1.split("<ins")
                                var s1 = ""
                                if (String_List.size > 1) {
                                    s1 = "<ins" + String_List[1]
                                }
                                val webView =
                                    adLayout.findViewById<WebView>(R.id.iv_ad_float2_webview)
                                val webSettings: WebSettings = webView.settings
                                webView.settings.domStorageEnabled = true
                                // Web contents debugging is turned on only when the app is built
                                // debuggable.
                                WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                                webSettings.javaScriptEnabled = true

                                // The html is loaded with no base URL and no history URL.
                                webView.loadDataWithBaseURL(
                                    null,
                                    s1,
                                    "text/html; charset=UTF-8",
                                    null,
                                    null
                                )
                                webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                                // Any navigation from the ad is stopped and opened in AdWebview
                                // instead; returning true keeps the WebView itself on the ad.
                                webView.webViewClient = object : WebViewClient() {
                                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                        view.stopLoading()
                                        val intent = Intent(
                                            this@TestActivity.getContext(),
                                            AdWebview::class.java
                                        )
                                        intent.putExtra("href", url)
                                        this@TestActivity.startActivity(intent)
                                        return true
                                    }
                                }
                                timer = object : CountDownTimer(0, 1000) {
                                    override fun onTick(l: Long) {
                                    }

                                    override fun onFinish() {
                                        adLayout.findViewById<TextView>(R.id.iv_ad_float2_text).text = "关闭"
                                    }
                                }
                                timer!!.start()
                                // This close adds title + "+" + the split parts list as the
                                // closure key, a different form from the image ads' keys.
                                adLayout.findViewById<TextView>(R.id.iv_ad_float2_text).setOnClickListener {
                                    adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float2).visibility =
                                        View.GONE
                                    val list = getSpListValue("chase_ad_data_closure",String::class.java)
                                    val newList = ArrayList<String>()
                                    newList.addAll(list)
                                    newList.add(title + "+" + String_List)
                                    putSpValue(key = "chase_ad_data_closure", value = newList)
                                }
                            } else {
                                adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float2).visibility =
                                    View.GONE
                            }
                        } else {
                            adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float2).visibility =
                                View.GONE
                        }
                    } else {
                        adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float2).visibility =
                            View.GONE
                    }
                } else {
                    // Entry 1 is a second image ad: the web view is hidden and entry 1 is parsed
                    // like entry 0.
                    adLayout.findViewById<ImageView>(R.id.iv_ad_float2).visibility = View.VISIBLE
                    adLayout.findViewById<WebView>(R.id.iv_ad_float2_webview).visibility =
                        View.GONE
                    val url_ad = adFloatData[1].split("##")
                    var is_close=true
                    val list_name = getSpListValue("chase_ad_data_closure",String::class.java)
                    if (list_name.size > 0) {
                        for (string in list_name) {
                            if (string.indexOf( title + "+" + url_ad[1]) != -1) {
                                is_close = false
                            }
                        }
                    }
                    if (url_ad.get(1).contains("gif", true)) {
                        if (is_close) {
                            GlideUtils.loadFindImage(
                                this,
                                url_ad.get(1),
                                adLayout.findViewById<ImageView>(R.id.iv_ad_float2)
                            )
                        } else {
                            adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float2).visibility = View.GONE
                        }
                    } else {
                        if (is_close) {
                            GlideUtils.loadImage(
                                url_ad.get(1),
                                adLayout.findViewById<ImageView>(R.id.iv_ad_float2)
                            )
                        } else {
                            adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float2).visibility = View.GONE
                        }
                    }
                    timer = object : CountDownTimer(0, 1000) {
                        override fun onTick(l: Long) {
                        }

                        override fun onFinish() {
                            adLayout.findViewById<TextView>(R.id.iv_ad_float2_text).text = "关闭"
                        }
                    }
                    timer!!.start()
                    adLayout.findViewById<TextView>(R.id.iv_ad_float2_text).setOnClickListener {
                        adLayout.findViewById<LinearLayout>(R.id.rl_ad_linearLayout).visibility =
                            View.GONE
                        val list = getSpListValue("chase_ad_data_closure",String::class.java)
                        val newList = ArrayList<String>()
                        newList.addAll(list)
                        newList.add(title + "+" + url_ad[1])
                        putSpValue(key = "chase_ad_data_closure", value = newList)
                    }
                    adLayout.findViewById<ImageView>(R.id.iv_ad_float2).setOnClickListener {
                        val intent = Intent(this@TestActivity, AdWebview::class.java)
                        intent.putExtra("href", url_ad[0])
                        this@TestActivity.startActivity(intent)
                    }
                    val layoutParams1 =
                        adLayout.findViewById<TextView>(R.id.iv_ad_float2_text).layoutParams as ViewGroup.MarginLayoutParams
                    // The same layout as entry 0, but with 425 px in place of 455 px for the
                    // right-hand positions.
                    if (!adFloatData[1].contains("cdg-content b1", true)) {
                        if (adFloatData[1].contains("cdg-content b2", true)) {
                            layoutParams1.leftMargin = 425
                        } else if (adFloatData[1].contains("cdg-content b3", true)) {
                            layoutParams1.topMargin = 240
                        } else if (adFloatData[1].contains("cdg-content b4", true)) {
                            layoutParams1.topMargin = 240
                            layoutParams1.leftMargin = 425
                        } else {
                            layoutParams1.leftMargin = 425
                        }
                    }
                }
            }
            // Entry 2 is loaded into the wide web view slot only when it contains "<ins";
            // otherwise that slot stays hidden. For example, in [ad1, ad2, html2], entry 2 is
            // html.
            if (Utils.isNotEmptyList(adFloatData)) {
                if (adFloatData.size > 2 && adFloatData[2].indexOf("<ins") != -1) {
                        val str1: CharSequence = adFloatData[2]
                        val String_List = str1.split("<ins")
                        var s1 = ""
                        if (String_List.size > 1) {
                            s1 = "<ins" + String_List[1]
                        }

                        val webView = adLayout.findViewById<WebView>(R.id.iv_ad_float_webview)
                        val webSettings: WebSettings = webView.getSettings()
                        webView.getSettings().setDomStorageEnabled(true)
                        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                        webSettings.javaScriptEnabled = true

                        webView.loadDataWithBaseURL(null, s1, "text/html; charset=UTF-8", null, null)
                        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
                        webView.setWebViewClient(object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                view.stopLoading()
                                val intent = Intent(
                                    this@TestActivity.getContext(),
                                    AdWebview::class.java
                                )
                                intent.putExtra("href", url)
                                startActivity(intent)
                                return true
                            }
                        })

                        timer = object : CountDownTimer(0, 1000) {
                            override fun onTick(l: Long) {
                            }

                            override fun onFinish() {
                                adLayout.findViewById<TextView>(R.id.iv_ad_float_webview_text).text = "关闭"
                            }
                        }
                        timer!!.start()
                        adLayout.findViewById<TextView>(R.id.iv_ad_float_webview_text).setOnClickListener {
                            adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_webview).visibility = View.GONE
                            val list = getSpListValue("chase_ad_data_closure",String::class.java)
                            val newList = ArrayList<String>()
                            newList.addAll(list)
                            newList.add(title + "+" + String_List)
                            putSpValue(key = "chase_ad_data_closure", value = newList)
                        }
                        } else {
                            adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_webview).visibility = View.GONE
                        }
                    } else {
                        adLayout.findViewById<RelativeLayout>(R.id.rl_ad_float_webview).visibility = View.GONE
                    }
        }
        // The ad block is added after the thread rows createPage added, which is the order
        // changeSelect's height allows for.
        findViewById<LinearLayout>(R.id.ll_top_container).addView(adLayout)
    }

    /**
     * Returns the stored ads whose type equals type. A null type matches only items whose type is
     * also null.
     */
    private fun addAdData(type:String?): MutableList<AdVoItem> {
        val adList = getSpListValue("chase_ad_data",AdVoItem::class.java)
        var adListData: MutableList<AdVoItem> = ArrayList()
        for (a in adList) {
            if (type.equals(a.type)){
                adListData.add(a)
            }

        }
        return adListData
    }

    /**
     * The list passed in must be an ArrayList or null; other List types make the cast throw. The
     * night flag is read at creation time.
     */
    override fun getFragment(position: List<ColumnVo.VariablesBean.ForumThreadlistBean>?, fid: String, typeId: Int): Fragment {
        val nextItem =
            DemoFragment.newInstance(position as ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean>?, fid,typeId,OtherUtils.isNightModel())
        return nextItem
    }

    /**
     * Shows the sort/filter popup under view. Tapping a row records it in preText, returns the
     * pager to tab 0 without animation, swaps the iv_select icon and posts the matching query on
     * leftQueryFilter.
     */
    private fun showSelect(view: View) {
        val contentView = makeView(R.layout.pop_select)
        val height = (SystemUtils.getSceenHeight(this) - ScreenUtils.dpToPx(115f)).toInt()
        // The `!!` below needs collapsingToolbar set, so this may only run after doCreateAct.
        val isToolbarVisible: Boolean? = collapsingToolbar?.let { it.visibility == View.VISIBLE }
        // the popup gets taller when the collapsing toolbar is hidden
        val popHeight = (if (!isToolbarVisible!!) height + ScreenUtils.dpToPx(45f).toInt() else height) +
                SystemUtils.getNavHeight(this)
        val popupWindow = PopupWindowCompat(ViewGroup.LayoutParams.MATCH_PARENT, popHeight)
        val childContainer = contentView.findViewById<LinearLayout>(R.id.ll_pop_container)
        // Only TextView children become options; each is drawn selected or not by comparing its
        // text with preText.
        childContainer.forEach { child ->
            if (child is TextView) {
                if (child.text.toString() == preText) {
                    changePopStatus(child, child.text.toString(), true)
                } else {
                    changePopStatus(child, child.text.toString(), false)
                }
                child.setOnClickListener {
                    preText = child.text.toString()
                    viewpager!!.setCurrentItem(0, false)
                    // Indicator and text colours are set so every tab looks unselected while a
                    // filter is active.
                    tabLayout!!.setSelectedTabIndicatorColor(getAppColor(R.color.white))
                    tabLayout!!.setTabTextColors(getAppColor(R.color.color_99), getAppColor(R.color.color_99))
                    val filter = if (preText == "主题创建") {
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_pop_select11)
                        "&filter=author&orderby=dateline"
                    } else if (preText == "最后回复") {
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_pop_select22)
                        "&filter=lastpost&orderby=lastpost"
                    } else if (preText == "查看最多") {
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_pop_select33)
                        "&filter=reply&orderby=views"
                    } else if (preText == "回复最多") {
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_pop_select44)
                        "&filter=reply&orderby=replies"
                    } else if (preText == "只看精华") {
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_pop_select55)
                        "&filter=digest&digest=1&orderby=replies"
                    } else if (preText == "只看热门") {
                        findViewById<ImageView>(R.id.iv_select).setImageResource(R.mipmap.icon_pop_select66)
                        "&filter=heat&orderby=heats"
                    } else {
                        ""
                    }
                    // postValue delivers the filter to observers on the main thread.
                    leftQueryFilter.postValue(filter)
                    popupWindow.dismiss()
                }
            }
        }
        contentView.setOnClickListener { popupWindow.dismiss() }
        popupWindow.setContentView(contentView)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = true
        popupWindow.setOnDismissListener { }
        popupWindow.showAsDropDown(view, 20, 30)
    }

    /**
     * Selected rows get the darker icon variant, a check icon on the right and color_3a.
     * Unselected rows get the plain icon only and color_33. Texts outside the six known options
     * are left unchanged.
     */
    private fun changePopStatus(textView: TextView, text: String, select: Boolean) {
        if (text == "主题创建" && select) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select11), null,
                getAppDrawable(R.mipmap.icon_pop_choice), null)
            textView.setTextColor(getAppColor(R.color.color_3a))
        } else if (text == "主题创建" && !select) {
            textView.setTextColor(getAppColor(R.color.color_33))
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select1), null, null, null)
        } else if (text == "最后回复" && select) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select22), null,
                getAppDrawable(R.mipmap.icon_pop_choice), null)
            textView.setTextColor(getAppColor(R.color.color_3a))
        } else if (text == "最后回复" && !select) {
            textView.setTextColor(getAppColor(R.color.color_33))
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select2), null, null, null)
        } else if (text == "查看最多" && select) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select33), null,
                getAppDrawable(R.mipmap.icon_pop_choice), null)
            textView.setTextColor(getAppColor(R.color.color_3a))
        } else if (text == "查看最多" && !select) {
            textView.setTextColor(getAppColor(R.color.color_33))
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select3), null, null, null)
        } else if (text == "回复最多" && select) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select44), null,
                getAppDrawable(R.mipmap.icon_pop_choice), null)
            textView.setTextColor(getAppColor(R.color.color_3a))
        } else if (text == "回复最多" && !select) {
            textView.setTextColor(getAppColor(R.color.color_33))
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select4), null, null, null)
        } else if (text == "只看精华" && select) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select55), null,
                getAppDrawable(R.mipmap.icon_pop_choice), null)
            textView.setTextColor(getAppColor(R.color.color_3a))
        } else if (text == "只看精华" && !select) {
            textView.setTextColor(getAppColor(R.color.color_33))
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select5), null, null, null)
        } else if (text == "只看热门" && select) {
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select66), null,
                getAppDrawable(R.mipmap.icon_pop_choice), null)
            textView.setTextColor(getAppColor(R.color.color_3a))
        } else if (text == "只看热门" && !select) {
            textView.setTextColor(getAppColor(R.color.color_33))
            textView.setCompoundDrawablesWithIntrinsicBounds(getAppDrawable(R.mipmap.icon_pop_select6), null, null, null)
        }
    }

    /**
     * A plain substring test on the highlight text; null or empty gives false, and the same holds
     * for isItalic and isBold.
     */
    private fun isUnderline(msg: String?): Boolean {
        return if (TextUtils.isEmpty(msg)) {
            false
        } else msg!!.contains("underline")
    }

    private fun isItalic(msg: String?): Boolean {
        return if (TextUtils.isEmpty(msg)) {
            false
        } else msg!!.contains("italic")
    }

    private fun isBold(msg: String?): Boolean {
        return if (TextUtils.isEmpty(msg)) {
            false
        } else msg!!.contains("bold")
    }

    /**
     * Takes the text after the first "color:" up to the next ";" and trims it. Names containing
     * red, orange or yellow become fixed hex values, and anything else goes to Color.parseColor.
     * For example, "color: orange;" gives #FFA500. A missing "color:" or an unparsable value falls
     * back to color_39.
     */
    private fun getTextColor(msg: String, textView: TextView) {
        var msg = msg
        try {
            msg = msg.split("color:").toTypedArray()[1].split(";")
                .toTypedArray()[0].trim()
            msg = if (msg.contains("red")) {
                "#FF0000"
            } else if (msg.contains("orange")) {
                "#FFA500"
            } else if (msg.contains("yellow")) {
                "#FFFF00"
            } else {
                msg
            }
            textView.setTextColor(Color.parseColor(msg))
        } catch (e: Exception) {
            textView.setTextColor(getAppColor(R.color.color_39))
        }
    }

    /**
     * Same parsing as getTextColor but for "background:". On any failure the background is left
     * unchanged.
     */
    private fun getBackGround(msg: String, textView: TextView) {
        var msg = msg
        try {
            msg = msg.split("background:").toTypedArray()[1].split(";")
                .toTypedArray()[0].trim()
            msg = if (msg.contains("red")) {
                "#FF0000"
            } else if (msg.contains("orange")) {
                "#FFA500"
            } else if (msg.contains("yellow")) {
                "#FFFF00"
            } else {
                msg
            }
            textView.setBackgroundColor(Color.parseColor(msg))
        } catch (ignored: Exception) {
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_test
    }

    /**
     * Removes the forever observer, which otherwise keeps this activity reachable from the
     * companion LiveData.
     */
    override fun onDestroy() {
        refreshObserver?.let { doRefresh.removeObserver(it) }
        super.onDestroy()
    }





    /**
     * The first resume only clears the 999 marker. Later resumes rebuild the visible sticky block,
     * rotating the corner banner and re-reading closed ads, then re-check login and the post
     * switch as doCreateAct does.
     */
    override fun onResume() {
        super.onResume()
        if (selectBanner==999){
            selectBanner=0
        }else{
            when(preIndex){
                0-> changeSelect(preIndex,list3,true)
                1-> changeSelect(preIndex,list2,true)
                2-> changeSelect(preIndex,list1,true)
            }
        }
        if (OtherUtils.isLogin()) {
            findViewById<ImageView>(R.id.right_image2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.right_image2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).setText("登录")
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                skip(LoginActivity::class.java)
            }
        }
        if (true == getSpValue(key = "sendPost_Switch", default = true) || OtherUtils.isManageer()) {
            findViewById<ImageView>(R.id.right_image2).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.right_image2).visibility = View.GONE
        }
    }

    private fun initTopColumn(){
    }
    /**
     * Child 0, 1 and 2 of ll_top open list3, list2 and list1 without forcing a rebuild; children
     * beyond index 2 get a listener that does nothing.
     */
    private fun initTop() {
        for (index in 0 until findViewById<LinearLayout>(R.id.ll_top).childCount ) {
            findViewById<LinearLayout>(R.id.ll_top)[index].setOnClickListener {
                when(index){
                    0->{
                        changeSelect(index,list3,false)
                    }
                    1->{
                        changeSelect(index,list2,false)
                    }
                    2->{
                        changeSelect(index,list1,false)
                    }
                }
            }
        }
    }


    /**
     * Handles two stored ad types for the current fid. A "headerbanner" item is shown in rl_ad
     * above the list unless closed. A "couplebanner" item is only logged. When several header
     * banners match, each rebinds the same views, so the last one that matches is what remains.
     */
    private fun showAd(){
        val adList = getSpListValue("chase_ad_data",AdVoItem::class.java)
        adList.forEach {
            // The href and image are parsed like the float ads in adDataArr, and the same code
            // format is required.
            if ("headerbanner" == it.type && it.parameters!=null && it.parameters.extra!=null && Utils.isNotEmptyList(it.parameters?.extra?.fids) && it.parameters?.extra?.fids!!.contains(fid)){
                val code = it.code.replace("HREF", "href").replace("TARGET", "target")
                var hrefUrl = code.split("href=").toTypedArray()[1].split("\" target").toTypedArray()[0].replace("\"","")
                var imgUrl = ""

                imgUrl=if (code.indexOf(".gif") != -1){
                    code.split("src=").toTypedArray().get(1).split(".gif")
                        .toTypedArray()[0].replace("\"","")+".gif"
                }else if(code.indexOf(".jpg") != -1){
                    code.split("src=").toTypedArray().get(1).split(".jpg")
                        .toTypedArray()[0].replace("\"","")+".jpg"
                }else if(code.indexOf(".jpeg") != -1){
                    code.split("src=").toTypedArray().get(1).split(".jpeg")
                        .toTypedArray()[0].replace("\"","")+".jpeg"
                }else{
                    code.split("src=").toTypedArray().get(1).split(".png")
                        .toTypedArray()[0].replace("\"","")+".png"
                }
                // Header banner closures use the key "forum+" + the full image URL, independent of
                // title.
                val self_name = getSpListValue("chase_ad_data_closure",String::class.java)

                var is_close=true
                if (self_name.size > 0) {
                    for (s in self_name) {
                        if (s.indexOf("forum" +"+"+ imgUrl) != -1) {
                            is_close = false
                        }
                    }
                }
                if (imgUrl.contains("gif",true)){
                    if (is_close) {
                        findViewById<RelativeLayout>(R.id.rl_ad).setVisibility(View.VISIBLE)
                        GlideUtils.loadFindImage(this, imgUrl, findViewById<ImageView>(R.id.iv_ad))
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_ad).setVisibility(View.GONE)
                    }

                } else {
                    if (is_close) {
                        findViewById<RelativeLayout>(R.id.rl_ad).setVisibility(View.VISIBLE)
                        GlideUtils.loadImage(imgUrl, findViewById<ImageView>(R.id.iv_ad))
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_ad).setVisibility(View.GONE)
                    }
                }

                // Zero duration, so "关闭" is set as soon as start() is called.
                timer = object : CountDownTimer(0, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }
                    override fun onFinish() {
                        findViewById<TextView>(R.id.iv_ad_text_detail).setText("关闭")
                    }
                }
                timer!!.start()
                val finalImgUrl: String = imgUrl
                val finalHrefUrl: String = hrefUrl
                // The analytics id, when present, is logged each time the banner is bound, whether
                // or not it is shown.
                if (code.indexOf("Google Analytics") != -1){
                    val firebaseUrl = code.split("'config', '").toTypedArray()[1].split("');").toTypedArray()[0].replace("", "")
                    Utils.updateGAAndImageLog("ADImageView"+firebaseUrl)
                }

                // Closing hides rl_ad and stores the "forum+" key, so the next showAd keeps it
                // hidden.
                findViewById<TextView>(R.id.iv_ad_text_detail).setOnClickListener {
                    findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.GONE
                    val list = getSpListValue("chase_ad_data_closure",String::class.java)
                    val newList = ArrayList<String>()
                    newList.addAll(list)
                    newList.add("forum" + "+" +  finalImgUrl)
                    putSpValue(key = "chase_ad_data_closure", value = newList)
                }
                findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
                    val intent = Intent(this@TestActivity, AdWebview::class.java)
                    intent.putExtra("href", finalHrefUrl)
                    startActivity(intent)
                }
                // Placement by marker: b1 keeps the layout margins, b3 moves the label 90 px down,
                // and b2 and b4 (and unknown markers) put it at the screen width minus 20dp.
                val layoutParams1 = findViewById<TextView>(R.id.iv_ad_text_detail).getLayoutParams() as ViewGroup.MarginLayoutParams
                val wcha: Int = DensityUtil.dp2px(20f)
                if (!code.contains("cdg-content b1", true)) {
                    if (code.contains("cdg-content b2", true)) {
                        layoutParams1.leftMargin = ScreenUtils.getScreenWidth() - wcha
                    } else if (code.contains("cdg-content b3", true)) {
                        layoutParams1.topMargin = 90
                    } else if (code.contains("cdg-content b4", true)) {
                        layoutParams1.topMargin = 90
                        layoutParams1.leftMargin = ScreenUtils.getScreenWidth() - wcha
                    } else {
                        layoutParams1.leftMargin = ScreenUtils.getScreenWidth() - wcha
                    }
                }
            }
            // Couple banners are never displayed here. Position "2" logs the analytics id when
            // present, and position "1" logs the full ad code.
            if ("couplebanner" == it.type && it.parameters!=null && it.parameters.extra!=null && Utils.isNotEmptyList(it.parameters?.extra?.fids) && it.parameters?.extra?.fids!!.contains(fid)){
                val code = it.code.replace("HREF", "href").replace("TARGET", "target")
                if (it.parameters.extra.position == "2") {

                    var firebaseUrl = ""
                    if (code.indexOf("Google Analytics") != -1) {
                        firebaseUrl = code.split("'config', '").toTypedArray()[1].split("');").toTypedArray()[0].replace("", "")
                        Utils.updateGAAndImageLog("ADImageView"+firebaseUrl)
                    }
                }
                if (it.parameters.extra.position == "1"){
                    Utils.updateGAAndImageLog("NewImageView"+code)
                }


            }
        }
    }
}
