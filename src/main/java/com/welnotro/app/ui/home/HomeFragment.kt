/*
 * Builds and runs the home screen, a two-pane forum directory with a category list on the left and
 * a flat list of forums with header rows on the right. Both lists come from OtherUtils.getHomeData
 * and are saved to preferences, then reread into leftList and rightList, and initAdapter binds
 * them and syncs scrolling and selection between the panes. Logged-in users also get a 收藏版块
 * category (id -1, rows with outId -1) at index 0 of both lists, which doLike, doUnLike and
 * getFavList patch in place. The screen also covers QR scanning, a dismissible top ad, probation
 * and email notices from the profile, and day/night theming.
 */
package com.welnotro.app.ui.home

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.adapter.HomeRightAdapter
import com.welnotro.app.adapter.SearchPostAct
import com.welnotro.app.base.BaseFragment
import com.welnotro.app.network.OkManager
import com.welnotro.app.test.TestActivity
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.login.UserPageActivity
import com.welnotro.app.ui.notifications.AddFriendsAct
import com.welnotro.app.utils.DateUtils
import com.welnotro.app.utils.GlideUtils
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AdVoItem
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.FavListVo
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UserInfoVo
import com.google.zxing.integration.android.IntentIntegrator
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.util.DensityUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {
    /**
     * Adapter for rightList; it is recreated on every initAdapter call, so listeners must be set
     * again after each rebuild.
     */
    var studentAdapter: HomeRightAdapter? = null
    var classAdapter: HomeLeftAdapter? = null
    /**
     * A flat list in category order: each category's header row (title = true) followed by its
     * forums. The header of leftList[i] sits at the sum of forumlist sizes of leftList[0 until i],
     * which the left-pane click handler depends on.
     */
    var rightList: MutableList<HomeVo.ForumlistBean> = arrayListOf()
    /**
     * Categories, where each one's id equals its index as built; the favorites category, when
     * present, is at index 0 with id -1.
     */
    var leftList: MutableList<HomeVo.CatlistBean> = arrayListOf()
    var showFlag = false
    var isPreLogin: Boolean = false
    private var timer: CountDownTimer? = null
    /**
     * Rotating index of the corner banner shown in the right adapter. Starting at 999 makes the
     * first advance wrap to 0, because 999 is never below cornerbanner.size - 1 unless there are
     * more than 1000 banners.
     */
    var selectBanner: Int = 999
    var bannerHelperModel: BaseViewHolder? = null
    /**
     * Set to "isNavLogin" when the user taps the login text, so that the next onFragmentResume
     * after a login rebuilds the lists once and then clears the flag.
     */
    var isNavLogin: String = ""
    var popupWindow: PopupWindow? = null
    /**
     * Kept so that initAdapter can detach the previous listener before attaching a new one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun initData() {
        // Paired with the unregister in onDestroy; while registered, AreaEvent posts reach
        // onMessageEvent.
        EventBus.getDefault().register(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Requires the fragment's view to exist, since every branch calls requireView. The two
     * adapters' isNightModel is called whether isNight is true or not, and then each background
     * and the search text color are set from the night or the day resources. The !! on getAppColor
     * throws if actvity is null.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (classAdapter != null) {
            classAdapter!!.isNightModel()
        }
        if (studentAdapter != null) {
            studentAdapter!!.isNightModel()
        }
        if (isNight) {
            requireView().findViewById<ImageView>(R.id.home_title_logo).setImageResource(R.mipmap.icon_small_logo_night)
            requireView().findViewById<View>(R.id.home_background).background =
                context?.getDrawable(R.color.color_f7_night)
            requireView().findViewById<LinearLayout>(R.id.rv_right_list).background =
                context?.getDrawable(R.color.white_night)
            requireView().findViewById<RecyclerView>(R.id.rv_class).background =
                context?.getDrawable(R.color.color_f7_night)
            requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).background =
                context?.getDrawable(R.color.color_f7_night)
            requireView().findViewById<TextView>(R.id.tv_query).setTextColor(actvity?.getAppColor(R.color.color_99_night)!!)
            requireView().findViewById<TextView>(R.id.tv_query).background =
                context?.getDrawable(R.color.color_f7_night)
        } else {
            requireView().findViewById<ImageView>(R.id.home_title_logo).setImageResource(R.mipmap.icon_small_logo)
            requireView().findViewById<View>(R.id.home_background).background = context?.getDrawable(R.color.color_f7)
            requireView().findViewById<LinearLayout>(R.id.rv_right_list).background = context?.getDrawable(R.color.white)
            requireView().findViewById<RecyclerView>(R.id.rv_class).background = context?.getDrawable(R.color.color_f7)
            requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).background =
                context?.getDrawable(R.color.color_f7)
            requireView().findViewById<TextView>(R.id.tv_query).setTextColor(actvity?.getAppColor(R.color.color_99)!!)
            requireView().findViewById<TextView>(R.id.tv_query).background = context?.getDrawable(R.color.color_f7)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in initData, so the EventBus no longer delivers AreaEvent to a
        // destroyed fragment.
        EventBus.getDefault()?.unregister(this)
    }

    /**
     * Runs on the main thread, so it can touch views directly. Any AreaEvent re-applies the theme
     * from the current night-mode setting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(areaEvent: AreaEvent) {
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Applies the theme, binds the post, login and scan buttons, shows the ad only when ad data is
     * stored, and requests the profile. The list data itself is loaded later, in onFragmentResume.
     */
    override fun initView() {
        updataNightPattern(OtherUtils.isNightModel())
        requireView().findViewById<ImageView>(R.id.iv_post).setOnClickListener {
            showSelect()
        }
        selectBanner = 999
        requireView().findViewById<TextView>(R.id.tv_login_status).setOnClickListener {
            isNavLogin = "isNavLogin"
            actvity?.skip(LoginActivity::class.java)
        }
        //扫码
        requireView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            // Starts the ZXing scan with ScanPostActivity as the capture screen, an empty prompt
            // and a beep on success. The result comes back through onActivityResult.
            val qrCodeIntentIntegrator = IntentIntegrator.forSupportFragment(this)
            qrCodeIntentIntegrator.setCaptureActivity(
                ScanPostActivity::class.java
            )
            qrCodeIntentIntegrator.setPrompt("")
            qrCodeIntentIntegrator.setBeepEnabled(true)
            qrCodeIntentIntegrator.initiateScan()
        }

        // showAd reads element 0 of this list, so it is called only when the list has at least one
        // item; otherwise the ad block is hidden.
        if (getSpListValue("chase_ad_data", AdVoItem::class.java).size > 0) {
            showAd()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.GONE
        }
        getUserInfo()

        Utils.updateLog("Forum")
        Utils.foundWebView(activity as BaseActivity?, requireView())
    }

    /**
     * Builds the directory for a logged-out user, with no favorites category. Each category is
     * stamped with id = its index and each forum row with outId = the same index, which is how the
     * scroll listener maps a right-pane row back to its left-pane category.
     */
    private fun unLoginInit() {
        val homeData = OtherUtils.getHomeData()
        val rightList = arrayListOf<HomeVo.ForumlistBean>()
        val leftList = arrayListOf<HomeVo.CatlistBean>()
        val catlist = homeData?.catlist
        catlist?.let { list ->

            list.forEachIndexed { index, catlistBean ->
                catlistBean.forums.forEach { forum ->
                    var targetForum = homeData?.forumlist!!.find {
                        // Matches each fid listed in the category's forums against
                        // homeData.forumlist. The !! throws if forumlist is null.
                        it.fid == forum
                    }?.apply {
                        // A matched forum gets outId set to its category's index, so that it links
                        // to the right left-pane row.
                        this.outId = index
                    }
                    // find returns null when no forum has that fid, and the result is added as is.
                    catlistBean.forumlist.add(targetForum)
                }

                catlistBean.id = index
                leftList.add(catlistBean)

                // A synthetic header row that has the category's name and index but no fid.
                // Because the item click handler ignores a null fid, tapping a header opens
                // nothing.
                val titleBean = HomeVo.ForumlistBean()
                titleBean.outId = index
                titleBean.name = catlistBean.name
                titleBean.title = true
                // The header goes to position 0 so that each category's block on the right starts
                // with its title. Example: categories A with 2 forums and B with 1 give the rows
                // [A header, A1, A2, B header, B1].
                catlistBean.forumlist.add(0, titleBean)
                rightList.addAll(catlistBean.forumlist)
            }


        }

        // The built lists are saved under these keys and then read back into the fields, so the
        // adapters are bound to what getSpListValue returns for those keys.
        putSpValue("chase_dream_right_value", rightList)
        putSpValue("chase_dream_left_value", leftList)

        this.leftList.clear()
        this.leftList.addAll(
            getSpListValue(
                "chase_dream_left_value",
                HomeVo.CatlistBean::class.java
            )
        )
        this.rightList.clear()
        this.rightList.addAll(
            getSpListValue(
                "chase_dream_right_value",
                HomeVo.ForumlistBean::class.java
            )
        )

        initAdapter()
    }

    /**
     * A logged-in user's directory is built by getHomeListData, which adds the favorites category.
     */
    private fun lLoginInit() {
        getHomeListData()
    }

    /**
     * Builds the same per-category lists as unLoginInit, then fetches the user's favorite forums,
     * prepends them as a category, saves both lists and rebinds the adapters inside the response
     * callback.
     */
    private fun getHomeListData() {
        val homeData = OtherUtils.getHomeData()
        val rightList = arrayListOf<HomeVo.ForumlistBean>()
        val leftList = arrayListOf<HomeVo.CatlistBean>()
        val catlist = homeData?.catlist
        catlist?.let { list ->

            list.forEachIndexed { index, catlistBean ->
                catlistBean.forums.forEach { forum ->
                    var targetForum = homeData?.forumlist!!.find {
                        it.fid == forum
                    }?.apply {
                        this.outId = index
                    }
                    catlistBean.forumlist.add(targetForum)
                }

                catlistBean.id = index
                leftList.add(catlistBean)

                val titleBean = HomeVo.ForumlistBean()
                titleBean.outId = index
                titleBean.name = catlistBean.name
                titleBean.title = true
                catlistBean.forumlist.add(0, titleBean)
                rightList.addAll(catlistBean.forumlist)
            }


        }
        //--------------------fav ----------------

        OkManager.getInstance()
            .httpGet("https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=myfavforum&perpage=100&page=1=") { responseData ->
                val data = GsonUtil.getObject(responseData.response, FavListVo::class.java)
                // The favorites category is added only when the response parses and has a
                // non-empty list; otherwise an empty favorites list is saved, so that doLike later
                // sees size 0 and creates the category itself.
                if (data != null && data.variables != null && Utils.isNotEmptyList(data.variables.list)) {
                    val category = HomeVo.CatlistBean()
                    category.fid = "-1"
                    category.id = -1
                    category.name = "收藏版块"
                    val leftCatList = mutableListOf<String>()
                    val leftForumList = arrayListOf<HomeVo.ForumlistBean>()

                    // Each favorite is looked up in the directory rows by fid. A favorite whose
                    // fid matches no row is skipped, so it gets neither a flag nor a copy.
                    data.variables.list.forEach { fav ->
                        val index = rightList.indexOfFirst { it1 ->
                            !TextUtils.isEmpty(it1.fid) && it1.fid == fav.fid.toString()
                        }
                        // The directory row gets isFavorited = 1 so that its star shows as
                        // selected. A separate copy with outId -1 goes to the favorites block,
                        // leaving the directory row where it was.
                        if (index != -1) {
                            rightList[index].isFavorited = 1
                            val catlistBean = rightList[index]
                            leftCatList.add(fav.fid.toString())
                            val listBean = HomeVo.ForumlistBean()
                            listBean.title = false
                            listBean.fid = catlistBean.fid
                            listBean.desc = catlistBean.desc
                            listBean.name = catlistBean.name
                            // outId -1 matches the category id -1 below, so the scroll listener
                            // selects the favorites entry in the left pane while these rows are on
                            // top.
                            listBean.outId = -1
                            listBean.isFavorited = 1
                            leftForumList.add(listBean)
                        }
                    }
                    // Header for the favorites block, with fid "-1"; the item click handler skips
                    // fid "-1", so tapping it opens nothing.
                    val titleBean = HomeVo.ForumlistBean()
                    titleBean.title = true
                    titleBean.fid = "-1"
                    titleBean.desc = "收藏栏目"
                    titleBean.name = "收藏版块"
                    titleBean.outId = -1
                    leftForumList.add(0, titleBean)

                    category.forums = leftCatList
                    category.forumlist = leftForumList

                    // Both the category and its rows go to index 0, keeping the header-position
                    // rule. With 2 favorites, the favorites block fills right positions 0 to 2 and
                    // every directory row moves down 3.
                    leftList.add(0, category)
                    rightList.addAll(0, leftForumList)
                    // The stored favorites list is what doUnLike searches for a favid and what
                    // doLike checks to decide whether the favorites category exists yet.
                    putSpValue("chase_dream_fav_list", data.variables.list)
                } else {
                    putSpValue("chase_dream_fav_list", arrayListOf<FavListVo.FavList>())
                }
                // Both lists are saved and reloaded in the callback, so the fields and the
                // adapters match the server's favorites as of this response.
                putSpValue("chase_dream_right_value", rightList)
                putSpValue("chase_dream_left_value", leftList)

                this@HomeFragment.leftList.clear()
                this@HomeFragment.leftList.addAll(
                    getSpListValue(
                        "chase_dream_left_value",
                        HomeVo.CatlistBean::class.java
                    )
                )
                this@HomeFragment.rightList.clear()
                this@HomeFragment.rightList.addAll(
                    getSpListValue(
                        "chase_dream_right_value",
                        HomeVo.ForumlistBean::class.java
                    )
                )
                initAdapter()
            }


        //--------------------fav ----------------

    }

    /**
     * On the first resume the lists are built for the current login state. Later resumes rebuild
     * only after a login tap or when logged out, and otherwise just advance the corner banner.
     */
    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        if (first) {
            if (OtherUtils.isLogin()) lLoginInit() else unLoginInit()
        } else {
            if (OtherUtils.isLogin()) {
                // True only after the login button was tapped, so a return from LoginActivity
                // rebuilds the lists once with favorites, and the flag is cleared to avoid
                // rebuilding on every resume.
                if (isNavLogin == "isNavLogin") {
                    isNavLogin = ""
                    lLoginInit()
                }
                // Corner banners are kept only when their extra.fids includes "-1", which the same
                // filter in initAdapter also requires.
                val cornerbannerList = arrayListOf<AdVoItem>()
                val list = getSpListValue("chase_ad_data", AdVoItem::class.java)
                list.forEach { adVo ->
                    if ("cornerbanner" == adVo.type && adVo.parameters != null && adVo.parameters.extra != null &&
                        Utils.isNotEmptyList(adVo.parameters.extra.fids) && adVo.parameters.extra.fids.contains("-1")
                    ) {
                        cornerbannerList.add(adVo)
                    }
                }
                // Round-robin over the banners: with 3 of them, successive resumes give 0, 1, 2,
                // 0. With 0 banners, size - 1 is -1, so the index stays 0.
                if (selectBanner < cornerbannerList.size - 1) {
                    selectBanner += 1
                } else {
                    selectBanner = 0
                }
                studentAdapter?.setSelection(selectBanner)
            } else {
                // A logged-out user's lists are rebuilt on every later resume.
                unLoginInit()
            }
        }
    }

    /**
     * Binds both panes to leftList and rightList and wires all list interactions. It is called
     * after each data build, so it replaces the adapters and listeners each time.
     */
    private fun initAdapter() {

        //left right
        classAdapter = HomeLeftAdapter(R.layout.item_class, leftList)
        requireView().findViewById<RecyclerView>(R.id.rv_class).layoutManager = LinearLayoutManager(actvity)
        requireView().findViewById<RecyclerView>(R.id.rv_class).adapter = classAdapter
        // The first category is highlighted at start, which is the favorites category when it
        // exists.
        classAdapter!!.setSelection(0)
        classAdapter!!.isNightModel()
        val cornerbanner = mutableListOf<String?>()
        val couplebanner = mutableListOf<AdVoItem>()

        // One pass over the stored ads does two things: it counts the corner banners to advance
        // selectBanner, and it logs an impression for each couple banner whose extra.fids includes
        // "-1".
        val list = getSpListValue("chase_ad_data", AdVoItem::class.java)
        list.forEach { adVo ->
            if ("cornerbanner" == adVo.type && adVo.parameters != null && adVo.parameters.extra != null &&
                Utils.isNotEmptyList(adVo.parameters.extra.fids) && adVo.parameters.extra.fids.contains("-1")
            ) {
                cornerbanner.add(adVo.code)
            }
            if ("couplebanner" == adVo.type && adVo.parameters != null && adVo.parameters.extra != null &&
                Utils.isNotEmptyList(adVo.parameters.extra.fids) && adVo.parameters.extra.fids.contains("-1")
            ) {
                val code = adVo.code
                // For position "2", the logged id is the text between "'config', '" and "');" in
                // the code, and it is logged only when the code has the analytics marker. For
                // example, code holding "'config', 'X1');" logs "ADImageViewX1".
                if (adVo.parameters.extra.position.equals("2")) {
                    if (code.contains("Google Analytics")) {
                        Utils.updateGAAndImageLog("ADImageView${code.split("'config', '")[1].split("');")[0].replace("", "")}")
                    }
                }
                // For position "1", the whole ad code is logged after the "NewImageView" prefix.
                if (adVo.parameters.extra.position.equals("1")) {
                    Utils.updateGAAndImageLog("NewImageView${code}")
                }
            }
        }
        // The same wrap-around as in onFragmentResume: the index moves to the next corner banner
        // and returns to 0 after the last.
        if (selectBanner < cornerbanner.size - 1) {
            selectBanner += 1
        } else {
            selectBanner = 0
        }
        // The right adapter gets the banner index chosen just above. activity is cast to
        // Activity?, so a null activity is passed through as null.
        studentAdapter = HomeRightAdapter(activity as Activity?, rightList, selectBanner)
        studentAdapter?.isNightModel()
        requireView().findViewById<RecyclerView>(R.id.rv_student).layoutManager = LinearLayoutManager(actvity)
        requireView().findViewById<RecyclerView>(R.id.rv_student).adapter = studentAdapter
        classAdapter!!.setOnItemClickListener { _, _, position ->
            classAdapter?.setSelection(position)
            // Finds the tapped category's header row by adding up the sizes of all the blocks
            // before it. Example: with blocks of sizes 3 and 5, tapping position 2 scrolls to row
            // 8.
            var index = 0
            for (i in 0 until position) {
                index += leftList[i].forumlist.size
            }
            (requireView().findViewById<RecyclerView>(R.id.rv_student).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                index, 0
            )
            (requireView().findViewById<RecyclerView>(R.id.rv_student).layoutManager as LinearLayoutManager).stackFromEnd =
                true

        }
        //滑动
        scrollListener?.let { requireView().findViewById<RecyclerView>(R.id.rv_student).removeOnScrollListener(it) }
        // Keeps the left selection on the category of the topmost visible right row by matching
        // its outId against each category's id. When no id matches, the selection falls back to 0.
        scrollListener = object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // select the category of the first visible forum
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no row
                // is laid out, and that value is used as the index into rightList.
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val kind = rightList[firstVisibleItem]
                val outId = kind.outId
                // The loop runs to the end without breaking, so if two categories shared an id the
                // last one would be chosen. Ids are unique as built: the indexes plus -1.
                var selectIndex = 0
                for (index in 0 until leftList.size) {
                    if (outId == leftList[index].id) {
                        selectIndex = index
                    }
                }
                classAdapter?.setSelection(selectIndex)
                // A downward scroll of more than 50 px in one callback hides the search bar; a
                // pull-to-refresh shows it again.
                if (dy > 50) {
                    requireView().findViewById<TextView>(R.id.tv_query).visibility = View.GONE
                }
            }
        }
        // The new listener is attached only after the old one was removed above, so repeated
        // initAdapter calls leave one listener, not a stack of them.
        requireView().findViewById<RecyclerView>(R.id.rv_student).addOnScrollListener(scrollListener!!)
        // Opens the forum page for a tapped row. Rows with a null fid (category headers) or fid
        // "-1" (the favorites header) do nothing.
        studentAdapter!!.setOnItemClickListener { adapter, view, position ->
            val bean = rightList[position]
            if (bean != null) {
                if (bean.fid != null && bean.fid != "-1") {
                    actvity?.skip(TestActivity::class.java, bean.fid, bean.name)
                }
            }
        }
        // Toggles a favorite by the row's isFavorited flag: 0 adds it, and any other value removes
        // it. A logged-out user is sent to login instead.
        studentAdapter!!.setOnFavClickListener { imageView, favItem, position ->
            if (OtherUtils.isLogin()) {
                if (favItem.isFavorited == 0) {
                    doLike(favItem, imageView)
                } else {
                    doUnLike(favItem, imageView, position)
                }

            } else {
                actvity?.skip(LoginActivity::class.java)
            }

        }
        // Closing the probation notice saves false under chase_dream_clock, and getUserInfo checks
        // that key before showing the notice again.
        requireView().findViewById<ImageView>(R.id.iv_close_clock).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rl_user_status).visibility = View.GONE
            putSpValue("chase_dream_clock", false)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_email_status).setOnClickListener {
            actvity?.skip(UserPageActivity::class.java)
        }
        // Pull-to-refresh loads no data: it shows the search bar, binds its click (search when
        // logged in, otherwise login) and ends the refresh at once.
        requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout)
            .setOnRefreshListener { refreshLayout ->
                requireView().findViewById<TextView>(R.id.tv_query).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_query).setOnClickListener {
                    if (OtherUtils.isLogin()) {
                        actvity?.skip(SearchPostAct::class.java)
                    } else {
                        actvity?.skip(LoginActivity::class.java)
                    }
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).finishRefresh()
            }
    }

    /**
     * Fetches the profile and updates the email notice, the saved group flag and the probation
     * notice. A null response, variables or space leaves all three unchanged.
     */
    private fun getUserInfo() {

        OkManager.getInstance()
            .httpGet("https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=profile") { responseData ->
                val userVo = GsonUtil.getObject(responseData.response, UserInfoVo::class.java)
                if (userVo != null) {
                    if (userVo.variables != null) {
                        if (userVo.variables.space != null) {
                            // An emailstatus of 1 hides the email-verification prompt; any other
                            // value shows it.
                            if (userVo.variables.space.emailstatus == 1) {
                                requireView().findViewById<RelativeLayout>(R.id.rl_email_status).visibility =
                                    View.GONE
                            } else {
                                requireView().findViewById<RelativeLayout>(R.id.rl_email_status).visibility =
                                    View.VISIBLE
                            }

                            // Saves whether groupid is exactly "1" under chase_dream_group.
                            if ("1" == userVo.variables.space.groupid) {
                                putSpValue("chase_dream_group", true)
                            } else {
                                putSpValue("chase_dream_group", false)
                            }

                            // regdate is parsed with the pattern "yyyy-MM-dd HH:mm". The !! below
                            // throws if DateUtils.getDateLong returns null.
                            val dateLong =
                                DateUtils.getDateLong(userVo.variables.space.regdate, "yyyy-MM-dd HH:mm")
                            val currentMillis = System.currentTimeMillis()
                            // Minutes since registration. The probation window is 720 minutes, or
                            // 12 hours.
                            val minutes = (currentMillis - dateLong!!) / 1000 / 60
                            // Past 720 minutes the notice is hidden. Otherwise it shows the
                            // remaining minutes, unless the user closed it. Example: registered
                            // 200 minutes ago gives 720 - 200 = 520 in the text.
                            if (minutes > 720) {
                                requireView().findViewById<RelativeLayout>(R.id.rl_user_status).visibility =
                                    View.GONE
                            } else {
                                // Defaults to true, so the notice shows until the close button
                                // saves false.
                                if (getSpValue("chase_dream_clock", true) as Boolean) {
                                    requireView().findViewById<RelativeLayout>(R.id.rl_user_status).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.tv_tips)
                                        .setText("会员见习中，部分权限受限。还有${720 - minutes}分钟转正")
                                } else {
                                    requireView().findViewById<RelativeLayout>(R.id.rl_user_status).visibility =
                                        View.GONE
                                }
                            }
                        }
                    }
                }
            }
    }


    /**
     * Adds a forum to favorites on the server and, on success, updates both panes in place without
     * a full rebuild. Then getFavList refreshes the saved favorites list.
     */
    private fun doLike(listBean: HomeVo.ForumlistBean, imageView: ImageView) {
        actvity?.showProgressDialog()
        val params = mutableMapOf<String, String>()
        OkManager.getInstance()
            .httpPost4(
                "https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=favforum&id=${listBean.fid}",
                params
            ) { responseData ->
                actvity?.cancelProgressDialog()
                val data = GsonUtil.getObject(responseData.response, SimpleRespVo::class.java)
                // Success is recognized only by messageval "favorite_do_success"; any other
                // message is shown as a toast, and a response with no message shows nothing.
                if (data?.message != null && data.message.messageval.equals("favorite_do_success")) {
                    imageView.setImageResource(R.mipmap.icon_fav_select)

                    // The tapped row gets flag 1 so that the next star tap goes to doUnLike. The
                    // copy made below goes under the favorites header.
                    listBean.isFavorited = 1
                    val favBean = HomeVo.ForumlistBean()
                    favBean.title = false
                    favBean.fid = listBean.fid
                    favBean.desc = listBean.desc
                    favBean.name = listBean.name
                    favBean.outId = -1
                    favBean.isFavorited = 1

                    // An empty saved favorites list means that no favorites category is in the
                    // lists yet, so one is created. When the list is not empty, the favorites
                    // category is expected at index 0 of both lists.
                    val favFlag =
                        getSpListValue("chase_dream_fav_list", FavListVo.FavList::class.java).size == 0
                    if (favFlag) {
                        val category = HomeVo.CatlistBean()
                        category.fid = "-1"
                        category.id = -1
                        category.name = "收藏版块"
                        leftList.add(0, category)
                        val forumlist = arrayListOf<HomeVo.ForumlistBean>()

                        val titleBean = HomeVo.ForumlistBean()
                        titleBean.title = true
                        titleBean.fid = "-1"
                        titleBean.desc = "收藏栏目"
                        titleBean.name = "收藏版块"
                        titleBean.outId = -1
                        // The new header takes right position 0, so the header-position rule still
                        // holds with a block of size 2 (header plus this forum).
                        rightList.add(0, titleBean)
                        forumlist.add(titleBean)

                        forumlist.add(favBean)
                        category.forumlist = forumlist
                        classAdapter?.notifyDataSetChanged()
                    } else {
                        // An existing favorites block gets the new row appended on the left side,
                        // so its size stays equal to the number of its rows on the right.
                        leftList[0].forumlist.add(favBean)
                    }
                    // On the right the row goes to position 1, just below the favorites header, so
                    // its order there can differ from the left-side list. The block's size still
                    // matches, which is what the click scroll needs.
                    rightList.add(1, favBean)
                    studentAdapter?.notifyDataSetChanged()
                    // Reloads and saves the server's favorites, so that doUnLike can find this
                    // forum's favid.
                    getFavList()
                } else {
                    if (data?.message != null) {
                        actvity?.toast(data.message.messagestr)

                    }
                }
            }
    }

    /**
     * Removes a favorite. The server call needs the favid from the saved favorites list, so it is
     * looked up by fid first.
     */
    private fun doUnLike(listBean: HomeVo.ForumlistBean, imageView: ImageView, position: Int) {
        actvity?.showProgressDialog()

        val favList = getSpListValue("chase_dream_fav_list", FavListVo.FavList::class.java)
        // If the forum is not in the saved list, no favid exists to delete, so the dialog is
        // dismissed and the method returns without sending a request.
        val list = favList.find { _it ->
            _it.fid.toString() == listBean.fid
        } ?: run {
            actvity?.cancelProgressDialog()
            return
        }

        val params = mutableMapOf<String, String>()
        OkManager.getInstance()
            .httpPost4(
                "https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=favforum&op=delete&checkall=1&favorite[]=${list.favid}",
                params
            ) { responseData ->
                actvity?.cancelProgressDialog()
                val data = GsonUtil.getObject(responseData.response, SimpleRespVo::class.java)
                // Success is recognized only by messageval "favorite_delete_succeed"; any other
                // message is shown as a toast.
                if (data?.message != null && data.message.messageval.equals("favorite_delete_succeed")) {
                    imageView.setImageResource(R.mipmap.icon_fav)
                    listBean.isFavorited = 0
                    // The forum's copy under 收藏版块 is removed, whichever row was tapped. Then the
                    // first remaining row with the same fid (its directory row) has its flag cleared.
                    rightList.removeAll { it.outId == -1 && it.fid == listBean.fid }
                    leftList[0].forumlist.removeAll { it.fid == listBean.fid }

                    //删除中
                    val fndex1 = rightList.indexOfFirst { _it ->
                        _it.fid != null && _it.fid.toString() == listBean.fid
                    }
                    // Only the first matching row is cleared. The adapter is refreshed only when
                    // such a row exists.
                    if (fndex1 != -1) {
                        rightList[fndex1].isFavorited = 0
                        studentAdapter?.notifyDataSetChanged()
                    }
                    // If this was the last favorite, getFavList removes the now-empty favorites
                    // category.
                    getFavList()

                } else if (data?.message != null) {
                    actvity?.toast(data.message.messagestr)
                }
            }
    }

    /**
     * Reloads the favorites from the server and saves them. When the server returns none, it
     * removes the favorites block from both panes.
     */
    private fun getFavList() {


        OkManager.getInstance()
            .httpGet("https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=myfavforum&perpage=100&page=1=") { responseData ->
                val data = GsonUtil.getObject(responseData.response, FavListVo::class.java)
                // A null response or null variables leaves the saved list and both panes
                // unchanged.
                if (data != null && data.variables != null) {

                    putSpValue("chase_dream_fav_list", data.variables.list)
                    if (data.variables.list.size == 0) {
                        // This depends on the favorites category being at index 0 of leftList and
                        // its header at index 0 of rightList. Any other rows with outId -1 are
                        // then removed, which leaves only directory rows.
                        leftList.removeAt(0)
                        rightList.removeAt(0)
                        rightList.removeAll { it.outId == -1 }
                        studentAdapter?.notifyDataSetChanged()
                        classAdapter?.notifyDataSetChanged()
                    }
                }
            }

    }


    /**
     * Handles scanner results in two forms: a post link that opens the post, and a friend code
     * that opens add-friend, as described below. Anything else shows 无效二维码.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // parseActivityResult returns null when the request code is not the scanner's, so results
        // of other activities end in the invalid-code toast.
        val scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        if (scanningResult != null) {
            if (!TextUtils.isEmpty(scanningResult.contents)) {
                val scancontent = scanningResult.contents
                // A post link must start with "http" and contain "ForumApp". One without "tid="
                // falls through to the friend-code check.
                if (scancontent.startsWith("http") && scancontent.contains("ForumApp")) {
                    if (scancontent.contains("tid=")) {
                        // The tid is the text after the first "tid=" up to the next "&". For
                        // example, "...?tid=123&page=2" gives "123".
                        val tid = scancontent.split("tid=")[1].split("&")[0]
                        actvity?.skip(PostDetailAct::class.java, tid)
                        return
                    }
                }
                if (scancontent.contains("WelnoTro") && scancontent.contains(",")) {
                    // The user form (ScanningActivity's code) has "WelnoTro" and "Name" stripped and is split on
                    // commas. The uid is before the first comma and the name after it. For example,
                    // "WelnoTro42,Namebob" gives "42" and "bob".
                    val content = scancontent.replace("WelnoTro", "").replace("Name", "")
                    val uid = content.split(",")[0]
                    val userName = content.split(",")[1]
                    // Scanning your own code is refused by comparing the uid with the logged-in
                    // OtherUtils.uId.
                    if (uid == OtherUtils.uId) {
                        actvity?.toast("不能加自己为好友")
                    } else {
                        actvity?.skip(AddFriendsAct::class.java, uid, userName)
                    }
                } else {
                    actvity?.toast("无效二维码")
                }

            }
        } else {
            // The toast for a null parse result; a non-null result with empty contents shows
            // nothing.
            actvity?.toast("无效二维码")
        }

    }

    /**
     * Opens PostAct directly, with no selection step.
     */
    private fun showSelect() {
        actvity?.skip(PostAct::class.java)
    }

    /**
     * Sets the login text and the post button by login state. The sendPost_Switch check runs after
     * it, so it decides iv_post's final visibility: the button shows whenever the switch is on
     * (default true) or the user is a manager, even when logged out.
     */
    override fun onResume() {
        super.onResume()
        if (OtherUtils.isLogin()) {
            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_login_status).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_login_status).visibility = View.VISIBLE
        }
        if (getSpValue("sendPost_Switch", true) as Boolean || OtherUtils.isManageer()) {
            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.VISIBLE
        } else {

            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.GONE
        }

    }

    /**
     * Repeats the onResume logic when the fragment is shown or hidden, so that the visibility
     * updates after tab switches that do not call onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (OtherUtils.isLogin()) {
            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_login_status).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_login_status).visibility = View.VISIBLE
        }
        if (getSpValue("sendPost_Switch", true) as Boolean || OtherUtils.isManageer()) {
            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.VISIBLE
        } else {

            requireView().findViewById<ImageView>(R.id.iv_post).visibility = View.GONE
        }
    }

    /**
     * Shows the first stored ad as an image with a close label. The ad's HTML code is parsed for
     * the image URL and link, and ads the user closed before stay hidden.
     */
    fun showAd() {
        // Uppercase HREF and TARGET are lowercased so that the "href=" and "\" target" splits
        // below match either case.
        val banner =
            getSpListValue("chase_ad_data", AdVoItem::class.java)[0].code.replace("HREF", "href")
                .replace("TARGET", "target")
        // Without both an img tag and an href the ad cannot be built, so the block is hidden and
        // nothing else is set up.
        if (!banner.contains("<img src=") || !banner.contains("href=")) {
            requireView().findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.GONE
            return
        }
        // The image URL is the text after "<img src=" up to " border=", with quotes stripped. For
        // example, <img src="a.png" border=0> gives a.png.
        val imgurl = banner.split("<img src=")[1].split(" border=")[0].replace("\"", "")
        // The link is the text after "href=" up to "\" target", with quotes stripped, and it is
        // passed to AdWebview when the image is tapped.
        val href = banner.split("href=")[1].split("\" target")[0].replace("\"", "")
        if (banner.indexOf("Google Analytics") != -1) {
            banner.split("'config', '").toTypedArray()[1].split("');").toTypedArray()[0].replace("", "")
        }
        // hide the ad if it was closed before
        var mUnitId = true
        // A closed ad is stored as "forum+" plus its image URL, so the same image stays hidden on
        // later visits while a new image shows again.
        getSpListValue<String>("chase_ad_data_closure", String::class.java).forEach {
            if (it.indexOf("forum+${imgurl}") != -1) {
                mUnitId = false
            }
        }
        if (mUnitId) {
            requireView().findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.VISIBLE
            GlideUtils.loadFindImage(actvity, imgurl, requireView().findViewById(R.id.iv_ad))
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.GONE
        }
        // With a total of 0 ms the timer finishes as soon as it starts, so the label is set to 关闭
        // right away.
        timer = object : CountDownTimer(0, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.iv_ad_text)
                    .setText("关闭")
            }
        }
        timer?.start()

        // The close label's position comes from the ad's cdg-content class, matched without case:
        // b1 keeps the layout margins, b2 and unmatched codes move it to the right edge, b3 moves
        // it 90 px down, and b4 does both. The right edge is the screen width minus 20 dp.
        val targetMarginlayoutparams = requireView().findViewById<TextView>(R.id.iv_ad_text).layoutParams
        val margingLayoutParam = targetMarginlayoutparams as ViewGroup.MarginLayoutParams
        val changeW = DensityUtil.dp2px(20f)

        when {
            banner.contains("cdg-content b1", true) -> {
                //没有margin即可
            }
            banner.contains("cdg-content b2", true) -> {
                margingLayoutParam.leftMargin = ScreenUtils.getScreenWidth() - changeW
            }
            banner.contains("cdg-content b3", true) -> {
                margingLayoutParam.topMargin = 90
            }
            banner.contains("cdg-content b4", true) -> {
                margingLayoutParam.topMargin = 90
                margingLayoutParam.leftMargin = ScreenUtils.getScreenWidth() - changeW
            }
            else -> {
                margingLayoutParam.leftMargin = ScreenUtils.getScreenWidth() - changeW
            }
        }
        // Closing hides the block and appends this image's "forum+" key to the saved closure list,
        // which the check above reads on later calls.
        requireView().findViewById<TextView>(R.id.iv_ad_text).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.rl_ad).visibility = View.GONE
            val closureArray = arrayListOf<String>()
            closureArray.addAll(getSpListValue<String>("chase_ad_data_closure", String::class.java))
            closureArray.add("forum+${imgurl}")
            putSpValue("chase_ad_data_closure", closureArray)
        }
        requireView().findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
            val intent = Intent(context, AdWebview::class.java)
            intent.putExtra("href", href)
            startActivity(intent)
        }
    }

    /**
     * The layout inflated for this fragment, which must contain every view ID looked up here.
     */
    override fun setLayoutId(): Int {
        return R.layout.fragment_home
    }
}
