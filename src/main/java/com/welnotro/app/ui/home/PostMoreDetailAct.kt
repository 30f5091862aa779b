/*
 * Shows one page of a forum thread, ten posts at a time, from the forum's mobile API, and lets the
 * user page through it, reply, quote a floor, attach files, favorite, share, report, block the
 * author and add the thread to a tool box. doCreateAct reads the thread id and paging values from
 * the extras, wires the views and starts getData. Each successful getData refreshes the shared
 * state (fid, tid, subject, page counts, author id) that the reply, upload, favorite and report
 * requests later build their URLs from. Reply state lives in floorItem and imageParams. It is set
 * by toComment and uploadFile and cleared after a successful post.
 */
package com.welnotro.app.ui.home

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.adapter.PostFloorAdapter
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.chat.FriendsInfoAct
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.me.PersonInfoAct
import com.welnotro.app.utils.FileUtil
import com.welnotro.app.utils.GlideUtils
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.ImageTools
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.ShareUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AdVoItem
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.EventClosePostAct
import com.welnotro.app.vo.FavVo
import com.welnotro.app.vo.FloatVo
import com.welnotro.app.vo.ImageRespVo
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.ShiedModel
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UploadImageItemVo
import com.welnotro.app.widget.FloatTipsDialog
import com.welnotro.app.widget.JubaoDialog
import com.welnotro.app.widget.PostDetailNumber
import com.welnotro.app.widget.ReplayDialog
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.ToLoginDialog
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.leaf.library.StatusBarUtil
import com.leon.lfilepickerlibrary.LFilePicker
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus

/**
 * The overridden setLayout and doCreateAct are the BaseActivity hooks this screen plugs into.
 * Almost every member reads or writes the var fields declared further down, so their values depend
 * on which network callback ran last.
 */
class PostMoreDetailAct : BaseActivity() {
    /**
     * Called only when the activity handles a configuration change itself instead of being
     * recreated. It re-reads night mode, tells the adapter to restyle its rows, then repaints the
     * fixed views so a theme switch shows without reloading the thread.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val nightModel = OtherUtils.isNightModel()
        if(adapter!=null){
            adapter.isNightModel()
        }
        updataNightPattern(nightModel)
    }
    /**
     * Both branches touch exactly the same views, one with the night resources and one with the
     * day ones. A view added to only one branch would keep the previous palette after a switch.
     * getDrawable on a color resource yields a plain color drawable used as the background.
     */
    fun updataNightPattern(isNight:Boolean) {
        if(isNight){
            findViewById<NestedScrollView>(R.id.nv_scroll).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<LinearLayout>(R.id.post_detail_background_more).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.title_view_BG_more).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<RelativeLayout>(R.id.rl_detail_title_item_more).setBackground(context?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_line_more).setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<View>(R.id.v_line_more2).setBackground(context?.getDrawable(R.color.color_f7_night))

            findViewById<TextView>(R.id.tv_name).setTextColor(getAppColor(R.color.color_3a_night))
            findViewById<TextView>(R.id.tv_sub).setTextColor(getAppColor(R.color.color_33_night))

            findViewById<RelativeLayout>(R.id.rl_next_page_more).setBackground(context?.getDrawable(R.color.color_f7_night))
            findViewById<TextView>(R.id.tv_pre_page).setTextColor(getAppColor(R.color.color_66_night))
            findViewById<TextView>(R.id.tv_pre_page).setBackground(context?.getDrawable(R.color.white_line_night))
            findViewById<TextView>(R.id.tv_next).setTextColor(getAppColor(R.color.color_66_night))
            findViewById<TextView>(R.id.tv_next).setBackground(context?.getDrawable(R.color.white_line_night))
        }else{
            findViewById<NestedScrollView>(R.id.nv_scroll).setBackground(context?.getDrawable(R.color.white))
            findViewById<LinearLayout>(R.id.post_detail_background_more).setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.title_view_BG_more).setBackground(context?.getDrawable(R.color.white))
            findViewById<RelativeLayout>(R.id.rl_detail_title_item_more).setBackground(context?.getDrawable(R.color.white))
            findViewById<View>(R.id.v_line_more).setBackground(context?.getDrawable(R.color.color_f1))
            findViewById<View>(R.id.v_line_more2).setBackground(context?.getDrawable(R.color.color_f1))

            findViewById<TextView>(R.id.tv_name).setTextColor(getAppColor(R.color.color_33))
            findViewById<TextView>(R.id.tv_sub).setTextColor(getAppColor(R.color.color_33))

            findViewById<RelativeLayout>(R.id.rl_next_page_more).setBackground(context?.getDrawable(R.color.color_f7))
            findViewById<TextView>(R.id.tv_pre_page).setTextColor(getAppColor(R.color.color_80))
            findViewById<TextView>(R.id.tv_pre_page).setBackground(context?.getDrawable(R.color.color_eb))
            findViewById<TextView>(R.id.tv_next).setTextColor(getAppColor(R.color.color_80))
            findViewById<TextView>(R.id.tv_next).setBackground(context?.getDrawable(R.color.color_eb))
        }
    }
    override fun setLayout(): Int {
        return R.layout.activity_more_post_detail
    }

    /**
     * Setup order matters. The title bar and login-dependent buttons come first, then the extras
     * are read into value/pageNum/totalPageNum/floorAuthor, and only then are the list, input menu
     * and page buttons wired and getData/getIsLike started, because both requests build their URLs
     * from value and pageNum.
     */
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))

        StatusBarUtil.setDarkMode(this)
        TitleBar(this)
                .back { _ ->
                    EventBus.getDefault().post(AreaEvent(1?:1,""))
                    finish()
                }
                .title("文章全文")
                .right(R.mipmap.icon_uncollect, {
                    if (!OtherUtils.isLogin()) {
                        ToLoginDialog.newInstance(this) {
                            skip(LoginActivity::class.java)
                        }.show()
                    } else {
                        // favid doubles as the favorite flag: an empty string means not favorited,
                        // so the tap adds the thread; anything else is the id cancelLike deletes.
                        // getIsLike fills it at startup, doLike sets it and cancelLike clears it.
                        if (TextUtils.isEmpty(favid)){
                            doLike()
                        }else{
                            cancelLike()
                        }
                    }
                }, R.mipmap.icon_detail_share, {
                    // floorAuthor comes from extra "3" a few lines below. doShare passes it on so
                    // the report option can use its pid.
                    if (floorAuthor != null) {
                        doShare(
                                floorAuthor!!
                        )
                    }
                })
        // Logged-in users get the favorite and share icons. Everyone else gets a blue text link
        // that opens the login screen. onResume repeats this check for right_image and tv_right
        // after returning from login.
        if (OtherUtils.isLogin()) {
            findViewById<ImageView>(R.id.right_image2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.right_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.right_image2).visibility = View.GONE
            findViewById<ImageView>(R.id.right_image).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).text = "登录"
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                skip(LoginActivity::class.java)
            }
        }
        // Extras by key: "0" is the thread id used as tid in every thread URL, "1" the page count,
        // "2" the page to open, and "3" the floor passed to doShare. The casts are to non-null
        // types, so a missing extra or one of another type throws here.
        value = getVo("0") as String
        totalPageNum = getVo("1") as Int
        pageNum = getVo("2") as Int
        floorAuthor = getVo("3") as PostDetailVo
        findViewById<TextView>(R.id.tv_total_num).setText("/${totalPageNum}页")
        // allFloorNum still holds its default of 1 at this point. The real reply count replaces it
        // when the first getData succeeds.
        findViewById<TextView>(R.id.tv_max).setText("${allFloorNum}")

        findViewById<NestedScrollView>(R.id.nv_scroll).isSmoothScrollingEnabled = true

        findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(this)

        // The adapter starts with an empty list. getData swaps in each page with setNewData, so
        // the list never holds more than one page.
        adapter = PostFloorAdapter(
                this,
                ArrayList<PostDetailVo>()
        )
        adapter.openLoadAnimation()
        findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        adapter.isNightModel()
        // The load-more listener does nothing unless canLoadMore is true. getData always clears
        // that flag; only updatePage sets it, and only when a full page of ten posts comes back.
        adapter.setOnLoadMoreListener({
            if (canLoadMore) {
                getData(value)
            }
        }, findViewById(R.id.rl_view))

        // The listener must exist before registerExtendMenuItem runs, because that method hands it
        // to every menu item it registers.
        extendMenuItemClickListener = MyItemClickListener(this)
        registerExtendMenuItem()
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).init(null)
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).setChatInputMenuListener(object : EasePostDetailInputMenu.ChatInputMenuListener {
            // Opens the page-picker dialog with the current and total page numbers. Its height is
            // the screen height plus the status bar height so it covers the whole window.
            override fun onNumberMessage(content: String?) {
                if (totalPageNum >= 1) {
                    PostDetailNumber.newInstance(this@PostMoreDetailAct, {
                    }, totalPageNum, pageNum, OtherUtils.isNightModel()).setDialogSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(context)).show()
                }

            }

            // Three routes. With a quoted floor and the "回复"+author+":" prefix still in the text,
            // the prefix is stripped and doSuportAuthor sends a quoted reply. With a quoted floor
            // but no prefix, replayPost runs with isQuote true. With no quoted floor, a plain
            // replayPost runs. Empty text sends nothing.
            override fun onSendMessage(edit: EditText, content: String) {
                if (OtherUtils.isLogin()) {
                    if (floorItem != null && !TextUtils.isEmpty(content)) {
                        // Example: floorItem.author is "abc" and the user typed "回复abc:thanks".
                        // The condition holds, and doSuportAuthor receives just "thanks" with
                        // isAuthor false and isQuote true.
                        if (content.contains("回复" + this@PostMoreDetailAct.floorItem!!.author + ":")) {
                            doSuportAuthor(
                                    content.replace("回复" + this@PostMoreDetailAct.floorItem!!.author + ":", ""),
                                    this@PostMoreDetailAct.floorItem!!, false, true
                            )
                        } else {
                            // The replace here finds no prefix, so the text is sent unchanged.
                            // Because floorItem is non-null, replayPost skips the uploaded
                            // attachments in this case.
                            this@PostMoreDetailAct.replayPost(edit, content.replace("回复" + this@PostMoreDetailAct.floorItem!!.author + ":", ""), true)
                        }
                    } else {
                        if (!TextUtils.isEmpty(content)) {
                            this@PostMoreDetailAct.replayPost(edit, content, false)
                        }

                    }
                } else {
                    ToLoginDialog.newInstance(this@PostMoreDetailAct) {
                        skip(LoginActivity::class.java)
                    }.show()
                }
            }

            // When the field holds exactly "回复" plus the quoted author with nothing after it, the
            // field is emptied and floorItem is dropped. The next send then goes out as an
            // ordinary reply instead of a quote.
            override fun onTyping(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    if (floorItem != null) {
                        if (s?.toString() == "回复" + floorItem!!.author) {
                            findViewById<EasePostDetailInputMenu>(R.id.input_menu).primaryMenu.editText.setText("")
                            floorItem = null
                        }
                    }
                }
            }

            override fun onPressToSpeakBtnTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }

            override fun onBigExpressionClicked(emojicon: EaseEmojicon?) {

            }
        })
        // The input bar is hidden only when the stored "replyPost_Switch" preference is false and
        // the user is not a manager. The preference defaults to true when it was never stored.
        if (!(getSpValue(key = "replyPost_Switch", default = true) as Boolean)&& !OtherUtils.isManageer()){
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.GONE
        }else{
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.VISIBLE
        }
        // One progress dialog covers both requests started below. Each callback cancels it, so
        // whichever answers first hides it.
        showProgressDialog()
        getData(value)
        getIsLike(value)
        // Moves forward one page only while pageNum is below totalPageNum. At the last page the
        // tap does nothing.
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            OtherUtils.hideSoftInput(findViewById(R.id.et_page_num))
            if (pageNum < totalPageNum) {
                pageNum += 1
                getData(value)
            }
        }
        // The page is decremented before the check. From page 2 the value drops to 1 and the
        // screen closes instead of loading page 1. From page 5 it drops to 4 and page 4 is
        // fetched.
        findViewById<TextView>(R.id.tv_pre_page).setOnClickListener {
            OtherUtils.hideSoftInput(findViewById(R.id.et_page_num))
            pageNum -= 1
            if (pageNum <= 1) {
                finish()
            } else {
                getData(value)
            }

        }
        // Accepts only whole numbers from 1 to totalPageNum. Entering 1 closes the screen, any
        // other valid number loads that page, and text that is not a number throws inside parseInt
        // and is caught, so nothing happens.
        findViewById<TextView>(R.id.tv_go_next).setOnClickListener {
            OtherUtils.hideSoftInput(findViewById(R.id.et_page_num))
            try {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_page_num).text) && (Integer.parseInt(findViewById<EditText>(R.id.et_page_num).text.toString()) > 0) && Integer.parseInt(findViewById<EditText>(R.id.et_page_num).text.toString()) <= totalPageNum) {
                    pageNum = Integer.parseInt(findViewById<EditText>(R.id.et_page_num).text.toString())
                    if (pageNum <= 1) {
                        finish()
                    } else {
                        getData(value)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Fetches page pageNum of thread tid and applies it. On a usable thread with posts it
     * refreshes the shared state, page labels, ad lists and author click handlers, then renders
     * the title and posts. On a thread with no posts it closes the screen.
     */
    private fun getData(tid: String) {
        // ppp=10 asks for ten posts per page. The totalPageNum formula below and the size check in
        // updatePage rely on that same number.
        var url = "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=viewthread&tid=${tid}&page=${pageNum}&ppp=10"
        OkManager.getInstance().httpGet(url) { response ->
            cancelProgressDialog()
            var data = GsonUtil.getObject(response.response, PostDetail::class.java)
            // A response that fails to parse, or has no variables or thread, leaves the screen as
            // it was. The progress dialog was already cancelled above, so the request ends
            // silently.
            if (data != null && data.variables != null && data.variables.thread != null) {
                if (data.variables != null && data.variables.thread != null) {

                    // Only a non-empty post list updates fid, tid, subject and the counters. An
                    // empty list shows a toast, finishes and returns before initTitle and the
                    // adapter are touched.
                    if (Utils.isNotEmptyList(data.variables.postlist)) {
                        fid = data.variables.thread.fid
                        this.tid = data.variables.thread.tid
                        subject = data.variables.thread.subject
                        allFloorNum = data.variables.thread.replies
                        // Integer division plus one. Example: 25 replies gives 25/10+1 = 3 pages,
                        // and 20 replies also gives 3. This value replaces the page count that
                        // came in extra "1".
                        totalPageNum = (data.variables.thread.replies / 10) + 1
                        findViewById<TextView>(R.id.tv_total_num).setText("/${totalPageNum}页")
                        findViewById<TextView>(R.id.tv_max).setText("${allFloorNum}")
                        // The input menu's page label reads "current/total", for example "2/3" on
                        // the second of three pages.
                        findViewById<EasePostDetailInputMenu>(R.id.input_menu).onNumberText("${pageNum}/${totalPageNum}")
                        (getSpListValue("chase_ad_data", AdVoItem::class.java) as ArrayList<AdVoItem>).forEach {
                            if ("interthread".equals(it.type)) {
                                if (it.parameters != null && it.parameters.extra != null && Utils.isNotEmptyList(it.parameters.extra.fids)) {
                                    if (it.parameters.extra.fids.contains(fid)) {
                                        // Worked example: code <a HREF="X" TARGET="_blank"><img
                                        // src="Y.png"></a> is lower-cased to href/target. The text
                                        // after src= up to .png, with quotes removed, gives Y, so
                                        // url becomes Y.png. Extensions are tried in the order
                                        // gif, jpg, jpeg, and anything else is treated as png.
                                        var data = it.code.replace("HREF", "href").replace("TARGET", "target")
                                        var url = if (data.indexOf(".gif") != -1) {
                                            data.split("src=")[1].split(".gif")[0].replace("\"", "") + ".gif"
                                        } else if (data.indexOf(".jpg") != -1) {
                                            data.split("src=")[1].split(".jpg")[0].replace("\"", "") + ".jpg"
                                        } else if (data.indexOf(".jpeg") != -1) {
                                            data.split("src=")[1].split(".jpeg")[0].replace("\"", "") + ".jpeg"
                                        } else {
                                            data.split("src=")[1].split(".png")[0].replace("\"", "") + ".png"
                                        }
                                        // The link is the text after href= up to the quote before
                                        // target, so the example gives X and the entry
                                        // "X##Y.png##". When the analytics marker text is present,
                                        // the id between "'config', '" and "');" is appended as
                                        // the last field. showAd reads that last field for its log
                                        // call.
                                        var a_url = data.split("href=")[1].split("\" target")[0].replace("\"", "") + "##" + url + "##" + if (data.indexOf("Google Analytics") != -1) {
                                            data.split("'config', '")[1].split("');")[0].replace("", "")
                                        } else {
                                            ""
                                        }
                                        ad_interthreadArr.add(a_url)
                                    }
                                }
                            } else if ("footerbanner".equals(it.type)) {
                                if (it.parameters != null && it.parameters.extra != null && Utils.isNotEmptyList(it.parameters.extra.fids)) {
                                    if (it.parameters.extra.fids.contains(fid)) {
                                        var data1 = it.code.replace("HREF", "href").replace("TARGET", "target")
                                        var url = if (data1.indexOf(".gif") != -1) {
                                            data1.split("src=")[1].split(".gif")[0].replace("\"", "") + ".gif"
                                        } else if (data1.indexOf(".jpg") != -1) {
                                            data1.split("src=")[1].split(".jpg")[0].replace("\"", "") + ".jpg"
                                        } else if (data1.indexOf(".jpeg") != -1) {
                                            data1.split("src=")[1].split(".jpeg")[0].replace("\"", "") + ".jpeg"
                                        } else {
                                            data1.split("src=")[1].split(".png")[0].replace("\"", "") + ".png"
                                        }
                                        // Footer and header entries also carry the full ad code as
                                        // a third field. The tracking id is then the fourth field,
                                        // and showAd still reads it as the last one.
                                        var a_url = data1.split("href=")[1].split("\" target")[0].replace("\"", "") + "##" + url + "##" + data1 + "##" + if (data1.indexOf("Google Analytics") != -1) {
                                            data1.split("'config', '")[1].split("');")[0].replace("", "")
                                        } else {
                                            ""
                                        }
                                        ad_footerArr.add(a_url)
                                    }
                                }
                            } else if ("headerbanner".equals(it.type)) {
                                if (it.parameters != null && it.parameters.extra != null && Utils.isNotEmptyList(it.parameters.extra.fids)) {
                                    if (it.parameters.extra.fids.contains(fid)) {
                                        var data1 = it.code.replace("HREF", "href").replace("TARGET", "target")
                                        var url = if (data1.indexOf(".gif") != -1) {
                                            data1.split("src=")[1].split(".gif")[0].replace("\"", "") + ".gif"
                                        } else if (data1.indexOf(".jpg") != -1) {
                                            data1.split("src=")[1].split(".jpg")[0].replace("\"", "") + ".jpg"
                                        } else if (data1.indexOf(".jpeg") != -1) {
                                            data1.split("src=")[1].split(".jpeg")[0].replace("\"", "") + ".jpeg"
                                        } else {
                                            data1.split("src=")[1].split(".png")[0].replace("\"", "") + ".png"
                                        }
                                        var a_url = data1.split("href=")[1].split("\" target")[0].replace("\"", "") + "##" + url + "##" + data1 + "##" + if (data1.indexOf("Google Analytics") != -1) {
                                            data1.split("'config', '")[1].split("');")[0].replace("", "")
                                        } else {
                                            ""
                                        }
                                        ad_headerArr.add(a_url)
                                    }
                                }
                            } else if ("couplebanner".equals(it.type)) {
                                if (it.parameters != null && it.parameters.extra != null && Utils.isNotEmptyList(it.parameters.extra.fids)) {
                                    if (it.parameters.extra.fids.contains(fid)) {
                                        var data1 = it.code.replace("HREF", "href").replace("TARGET", "target")
                                        // Couple banners are stored as position##html##code##tail.
                                        // A position of "2" is kept only when the analytics marker
                                        // is present, with the extracted id as the tail. Any other
                                        // position is always kept, with the code repeated as the
                                        // tail.
                                        if (it.parameters.extra.position.equals("2")) {
                                            if (data1.indexOf("Google Analytics") != -1) {
                                                var a_url = it.parameters.extra.position + "##" + "html" + "##" + data1 + "##" + data1.split("'config', '")[1].split("');")[0].replace("", "")
                                                ad_couplebannerGAArr.add(a_url)
                                            }
                                        } else {
                                            var a_url = it.parameters.extra.position + "##" + "html" + "##" + data1 + "##" + data1
                                            ad_couplebannerArr.add(a_url)
                                        }
                                    }
                                }
                            }
                        }
                        // Logs which forum, thread and page were shown, as
                        // "Show-fid-…-tid-…-page".
                        Utils.updateLog("Show-fid-${fid}-tid-${tid}-${pageNum}")
                        Utils.foundWebView(this, getView())
                        // Handlers are attached again on every load, and authorId is read at tap
                        // time, so they always open the author of the page shown last. An empty
                        // authorId, meaning initTitle has not run yet, makes the tap do nothing.
                        findViewById<ImageView>(R.id.iv_header).setOnClickListener {
                            if (TextUtils.isEmpty(authorId)) {
                                return@setOnClickListener
                            }
                            if (!OtherUtils.isLogin()) {
                                ToLoginDialog.newInstance(this) {
                                    skip(LoginActivity::class.java)
                                }
                                        .show()
                                return@setOnClickListener
                            }
                            // Tapping your own avatar opens your own profile. Any other author
                            // opens FriendsInfoAct with request code 10, and onActivityResult
                            // answers that code by re-reading the blocked list and reloading the
                            // page.
                            if (authorId == OtherUtils.uId) {
                                skip(PersonInfoAct::class.java)
                            } else {
                                val intent = Intent(this, FriendsInfoAct::class.java)
                                intent.putExtra("authorId", authorId)
                                startActivityForResult(intent, 10)
                            }
                        }
                        findViewById<TextView>(R.id.tv_name).setOnClickListener {
                            if (TextUtils.isEmpty(authorId)) {
                                return@setOnClickListener
                            }
                            if (!OtherUtils.isLogin()) {
                                ToLoginDialog.newInstance(this) {
                                    skip(LoginActivity::class.java)
                                }
                                        .show()
                                return@setOnClickListener
                            }
                            if (authorId == OtherUtils.uId) {
                                skip(PersonInfoAct::class.java)
                            } else {
                                val intent = Intent(this, FriendsInfoAct::class.java)
                                intent.putExtra("authorId", authorId)
                                startActivityForResult(intent, 10)
                            }
                        }
                    } else {
                        toast("文章找不到")
                        finish()
                        return@httpGet
                    }
                }
                // Reached only for a thread with posts, because the empty case returned above. It
                // must run before the block check, since initTitle sets authorId.
                initTitle(data.variables.thread)

                if (data.variables.postlist.size == 10) {
                    adapter.setEnableLoadMore(false)
                    canLoadMore = false
                } else {
                    adapter.setEnableLoadMore(false)
                    canLoadMore = false
                }
                // The adapter receives pageNum minus one, for example 2 while showing page 3.
                adapter.setCurrentPage(pageNum - 1)
                adapter.setNewData(data.variables.postlist)
                findViewById<EditText>(R.id.et_page_num).setText(pageNum.toString())
                // Marks loading as finished with no more data, so the adapter stops asking for
                // further pages after each load.
                adapter.loadMoreEnd(true)
            }

        }
    }

    /**
     * Fills the header from the thread record: author name, category, title with its highlight
     * styling, view count, date and avatar. It also sets authorId and schedules the delayed check
     * that masks the title when the author is blocked.
     */
    private fun initTitle(data: PostDetail.ThreadVo) {
        findViewById<TextView>(R.id.tv_name).setText(data.author)
        try {
            // typeName is expected to be an HTML fragment, and the text between the first '>' and
            // the next "</" is shown. Example: <a href="x">News</a> gives News. A fragment without
            // '>', or a null typeName (through the !!), throws and falls into the catch below.
            findViewById<TextView>(R.id.tv_sub).setText((data.typeName as CharSequence?)?.split(">")!![1].split("</")[0])
        } catch (e: Exception) {
            if (TextUtils.isEmpty(data.typeName)) {
                findViewById<TextView>(R.id.tv_sub).setText("")
            } else {
                findViewById<TextView>(R.id.tv_sub).setText(Html.fromHtml(data.typeName))
            }
        }
        var detail_title = data.subject
        // Decodes only "&amp;"; other entities stay as they are.
        if (detail_title.indexOf("&amp;") != -1) {
            detail_title = detail_title.replace("&amp;", "&")
        }
        // highlight is a style string scanned with plain substring tests. Underline, bold/italic
        // and the two colors are applied independently, and with an empty highlight the title is
        // shown plain.
        if (TextUtils.isEmpty(data.highlight)) {
            findViewById<TextView>(R.id.tv_content_title).setText(detail_title)
        } else {
            if (isUnderline(data.highlight)) {
                findViewById<TextView>(R.id.tv_content_title).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG)
            }
            if (isItalic(data.highlight) && isBold(data.highlight)) {
                findViewById<TextView>(R.id.tv_content_title).setTypeface(null, Typeface.BOLD_ITALIC)
            } else if (isItalic(data.highlight)) {
                findViewById<TextView>(R.id.tv_content_title).setTypeface(null, Typeface.ITALIC)
            } else if (isBold(data.highlight)) {
                findViewById<TextView>(R.id.tv_content_title).setTypeface(null, Typeface.BOLD)
            }
            // Both helpers return "" when no usable color is found. A value that Color.parseColor
            // cannot read throws, and that is swallowed below, so the title keeps its default
            // color and background.
            var fontColor = getTextColor(data.highlight, findViewById<TextView>(R.id.tv_content_title))
            var backGroudColor = getBackGround(data.highlight, findViewById<TextView>(R.id.tv_content_title))

            var span = SpannableString(detail_title)
            if (fontColor.isNotEmpty() && fontColor != "none") {
                try {
                    span.setSpan(ForegroundColorSpan(Color.parseColor(fontColor)), 0, detail_title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                }
            }
            if (backGroudColor.isNotEmpty() && backGroudColor != "none\"") {
                try {
                    span.setSpan(BackgroundColorSpan(Color.parseColor(backGroudColor)), 0, detail_title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                } catch (e: Exception) {
                }
            }

            findViewById<TextView>(R.id.tv_content_title).setText(span)
        }
        // dateline is multiplied by 1000, so it is treated as seconds and passed to the formatter
        // as milliseconds, formatted as yyyy-MM-dd.
        findViewById<TextView>(R.id.tv_views_num).setText(data.views)
        findViewById<TextView>(R.id.tv_time).setText(EaseUserUtils.formatDate(data.dateline.toLong() * 1000, "yyyy-MM-dd"))
        // authorId is what the avatar and name handlers, loadShieldData and the timer below all
        // compare against.
        authorId = data.authorid
        // The avatar URL is built from the author id. Loading through the application context ties
        // the request to the app lifecycle rather than this activity.
        Glide.with(CdApp.appContext)
                .load("https://forum.sample.example/uc_server/avatar.php?uid=${data.authorid}&size=middle")
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById<ImageView>(R.id.iv_header))
        // The blocked-user list is read once here. The timer below checks this snapshot, not the
        // preference as it stands when the timer fires.
        var shield: ArrayList<ShiedModel.DataModel> = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
        // shortly after the title is shown, hide it behind the mosaic if its author is blocked
        this.timer2 = object : CountDownTimer(500L, 500L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                var isBlocked = false
                shield.forEach { user ->
                    if (user.blocked_uid == authorId) {
                        isBlocked = true
                    }
                }
                if (isBlocked) {
                    findViewById<ImageView>(R.id.title_view_mosaic_more).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_content_title).visibility = View.GONE
                }
            }
        }
        timer2!!.start()

    }

    /**
     * True when "bold" appears anywhere in the highlight string, for example "font-weight: bold;".
     * Empty input gives false.
     */
    private fun isBold(text: String): Boolean {
        if (TextUtils.isEmpty(text)) return false
        if (text.contains("bold")) {
            return true
        }
        return false
    }

    /**
     * Same substring test as isBold, looking for "italic".
     */
    private fun isItalic(text: String): Boolean {
        if (TextUtils.isEmpty(text)) return false
        if (text.contains("italic")) {
            return true
        }
        return false
    }

    /**
     * Same substring test as isBold, looking for "underline". A match sets the paint's underline
     * flag on the title.
     */
    private fun isUnderline(text: String): Boolean {
        if (TextUtils.isEmpty(text)) return false
        if (text.contains("underline")) {
            return true
        }
        return false
    }

    /**
     * Takes the text between "color:" and the next ';', trimmed. Example: "color: red;
     * font-weight: bold" gives "red", which maps to "#ff0101". An unmapped value such as "#333333"
     * is returned as is for Color.parseColor.
     */
    private fun getTextColor(text: String, textView: TextView): String {
        var color = ""
        try {
            color = (text.split("color:")[1].split(";")[0].trim())
            if (color.contains("red")) {
                color = "#ff0101"
            } else if (color.contains("orange")) {
                color = "#FFA500"
            } else if (color.contains("yellow")) {
                color = "#FFFF00"
            }
            // color is never null here, so the safe call only reads indexOf. Any value containing
            // "none" becomes "" so that no span is applied.
            if (color?.indexOf("none") != -1) {
                color = ""
            }
        } catch (e: Exception) {
            textView.setTextColor(getAppColor(R.color.color_39))
            color = ""
        }
        return color

    }

    /**
     * Same parsing as getTextColor, using "background:". Example: "background: #ccc;" contains
     * "ccc" and becomes "#cccccc". Red maps to "#FF0000" here, unlike the text color mapping. A
     * value containing "none" or a missing "background:" gives "".
     */
    private fun getBackGround(text: String, textView: TextView): String {
        var backGroud_color = ""
        try {
            backGroud_color = (text.split("background:")[1].split(";")[0].trim())
            if (backGroud_color.contains("red")) {
                backGroud_color = "#FF0000"
            } else if (backGroud_color.contains("orange")) {
                backGroud_color = "#FFA500"
            } else if (backGroud_color.contains("yellow")) {
                backGroud_color = "#FFFF00"
            } else if (backGroud_color.contains("ccc")) {
                backGroud_color = "#cccccc"
            }
            if (backGroud_color.indexOf("none") != -1) {
                backGroud_color = ""
            }
        } catch (e: Exception) {
            backGroud_color = ""
        }
        return backGroud_color

    }

    /**
     * Holds the most recent block-check timer started by initTitle.
     */
    private var timer2: CountDownTimer? = null

    /**
     * Blurs through RenderScript's intrinsic blur at radius 15 into a new ARGB_8888 bitmap of the
     * same size, leaving the input unchanged. Element.U8_4 means four bytes per pixel, so the
     * input is expected in ARGB_8888. The RenderScript context is destroyed before returning.
     */
    fun blurBitmap(context: Context?, bitmap: Bitmap): Bitmap {
        val outputBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val rs = RenderScript.create(context)
        val intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        val tmpIn = Allocation.createFromBitmap(rs, bitmap)
        val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)
        intrinsicBlur.setRadius(15f)
        intrinsicBlur.setInput(tmpIn)
        intrinsicBlur.forEach(tmpOut)
        tmpOut.copyTo(outputBitmap)
        rs.destroy()
        return outputBitmap
    }

    /**
     * Builds a mosaic the same size as bmp. The image is cut into square blocks of side edge, and
     * each block is filled with the color of the pixel at its centre. precent is the block count
     * per pixel, so 0.1 gives 10-pixel blocks. 0 gives one block as wide as the image.
     */
    fun getMosaicsBitmap(bmp: Bitmap, precent: Double): Bitmap {
        val t1 = System.currentTimeMillis()
        val bmpW = bmp.width
        val bmpH = bmp.height
        val mBitmap: Bitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mBitmap)
        val paint = Paint()
        // Example: a 100×60 image with precent 0.1 gives edge 10, verSize 10 and horSize 6, so
        // 10×6 = 60 blocks are drawn.
        val edge = if (precent == 0.0) bmpW.toDouble() else 1 / precent
        // 2、拆分小方块并着色
        val verSize = bmpW.toDouble() / edge
        val horSize = bmpH.toDouble() / edge
        var horIndex = 0
        while (horIndex < horSize) {
            var verIndex = 0
            while (verIndex < verSize) {
                var x = ((verIndex + 0.5) * edge).toInt()
                var y = ((horIndex + 0.5) * edge).toInt();
                // 1、获取颜色
                val color =
                        if (x < bmpW && y < bmpH)
                            bmp.getPixel(x, y)
                        else bmp.getPixel(bmpW / 2, bmpH / 2);
                paint.color = color
                val xstart = (verIndex * edge).toInt()
                val ystart = (horIndex * edge).toInt()
                val xend = ((verIndex + 1) * edge).toInt()
                val yend = ((horIndex + 1) * edge).toInt()

                canvas.drawRect(xstart.toFloat(), ystart.toFloat(), xend.toFloat(), yend.toFloat(), paint)
                verIndex++
            }
            horIndex++
        }
        // Detaches the canvas from mBitmap before the bitmap is returned.
        canvas.setBitmap(null)
        return mBitmap
    }

    /**
     * For each ad list that is not empty, picks one entry at random, splits it on "##", loads its
     * image into the matching view and opens AdWebview with field 0 as "href" when tapped. The
     * last field, when not empty, is sent to the log.
     */
    fun showAd() {
        if (ad_interthreadArr.size > 0) {
            // The range 0..size-1 holds every valid index, so with three entries the index is 0, 1
            // or 2.
            var index = (0..ad_interthreadArr.size - 1).random()
            var showAd = ad_interthreadArr[index].split("##")
            if (showAd.last().length > 0) {
                Utils.updateGAAndImageLog("ADImageView${showAd.last()}")
            }
            // Images whose URL contains "gif" in any case go through loadFindImage with this
            // activity. All others use loadImage.
            if (showAd[1].contains("gif", true)) {
                GlideUtils.loadFindImage(this, showAd[1], findViewById<ImageView>(R.id.iv_ad_interthread))
            } else {
                GlideUtils.loadImage(showAd[1], findViewById<ImageView>(R.id.iv_ad_interthread))
            }

            findViewById<ImageView>(R.id.iv_ad_interthread).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ad_interthread).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", showAd[0])
                startActivity(intent)
            }
        }
        if (ad_footerArr.size > 0) {
            var index = (0..ad_footerArr.size - 1).random()
            var showAd = ad_footerArr[index].split("##")
            if (showAd.last().length > 0) {
                Utils.updateGAAndImageLog("ADImageView${showAd.last()}")
            }
            if (showAd[1].contains("gif", true)) {
                GlideUtils.loadFindImage(this, showAd[1], findViewById<ImageView>(R.id.iv_ad_footer))
            } else {
                GlideUtils.loadImage(showAd[1], findViewById<ImageView>(R.id.iv_ad_footer))
            }
            findViewById<ImageView>(R.id.iv_ad_footer).visibility = View.VISIBLE

            findViewById<ImageView>(R.id.iv_ad_footer).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", showAd[0])
                startActivity(intent)
            }
            // Places the label by the class marker in the ad code: b1 top-left (0,0), b2 right
            // (screen width minus 50) at top 83, b3 left at top 83, b4 right at top 83. Without a
            // marker the label is hidden.
            var params = findViewById<TextView>(R.id.iv_ad_footer_text).getLayoutParams() as ViewGroup.MarginLayoutParams
            if (ad_footerArr[index].contains("cdg-content b1", true)) {
                params.leftMargin = 0
                params.topMargin = 0
            } else if (ad_footerArr[index].contains("cdg-content b2", true)) {
                params.leftMargin = ScreenUtils.getScreenWidth() - 50
                params.topMargin = 83
            } else if (ad_footerArr[index].contains("cdg-content b3", true)) {
                params.topMargin = 83
                params.leftMargin = 0
            } else if (ad_footerArr[index].contains("cdg-content b4", true)) {
                params.topMargin = 83
                params.leftMargin = ScreenUtils.getScreenWidth() - 50
            } else {
                findViewById<TextView>(R.id.iv_ad_footer_text).visibility = View.GONE
            }
        }
        if (ad_headerArr.size > 0) {

            var index = (0..ad_headerArr.size - 1).random()
            var showAd = ad_headerArr[index].split("##")
            if (showAd.last().length > 0) {
                Utils.updateGAAndImageLog("ADImageView${showAd.last()}")
            }
            if (showAd[1].contains("gif", true)) {
                GlideUtils.loadFindImage(this, showAd[1], findViewById<ImageView>(R.id.iv_ad_header))
            } else {
                GlideUtils.loadImage(showAd[1], findViewById<ImageView>(R.id.iv_ad_header))
            }
            findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ad_header).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", showAd[0])
                startActivity(intent)
            }
            // A header ad moves the scroll view down by a 250 px top margin to make room for the
            // banner.
            var params = findViewById<NestedScrollView>(R.id.nv_scroll).getLayoutParams() as ViewGroup.MarginLayoutParams
            params.topMargin = 250
            findViewById<NestedScrollView>(R.id.nv_scroll).setLayoutParams(params)

            var paramss = findViewById<TextView>(R.id.iv_ad_header_text).getLayoutParams() as ViewGroup.MarginLayoutParams
            if (ad_headerArr[index].contains("cdg-content b1", true)) {
                paramss.leftMargin = 0
                paramss.topMargin = 0
            } else if (ad_headerArr[index].contains("cdg-content b2", true)) {
                paramss.leftMargin = ScreenUtils.getScreenWidth() - 50
                paramss.topMargin = 83
            } else if (ad_headerArr[index].contains("cdg-content b3", true)) {
                paramss.topMargin = 83
                paramss.leftMargin = 0
            } else if (ad_headerArr[index].contains("cdg-content b4", true)) {
                paramss.topMargin = 83
                paramss.leftMargin = ScreenUtils.getScreenWidth() - 50
            } else {
                findViewById<TextView>(R.id.iv_ad_header_text).visibility = View.GONE
            }
            findViewById<TextView>(R.id.iv_ad_header_text).setLayoutParams(paramss)

        }
        // Couple-banner entries are not displayed. Only the log call runs, when the first field
        // (the position) is not empty. It uses "NewImageView" for this list and "ADImageView" for
        // the analytics list.
        if (ad_couplebannerArr.size > 0) {
            var index = (0..ad_couplebannerArr.size - 1).random()
            var showAd = ad_couplebannerArr[index].split("##")
            if (showAd.first().length > 0) {
                Utils.updateGAAndImageLog("NewImageView${showAd.last()}")
            }
        }
        if (ad_couplebannerGAArr.size > 0) {
            var index = (0..ad_couplebannerGAArr.size - 1).random()
            var showAd = ad_couplebannerGAArr[index].split("##")
            if (showAd.first().length > 0) {
                Utils.updateGAAndImageLog("ADImageView${showAd.last()}")
            }
        }
    }

    /**
     * Updated by getData from the reply count, and bounds the next, go-to and last-page actions.
     */
    var totalPageNum = 0
    /**
     * One-based page currently shown. It starts at 2 until doCreateAct reads extra "2", and moving
     * to page 1 or below closes the screen.
     */
    var pageNum: Int = 2
    /**
     * Reply count from the last load. Each successful reply adds one, and the dialog labels the
     * new floor as this value plus one.
     */
    var allFloorNum: Int = 1
    lateinit var adapter: PostFloorAdapter
    /**
     * Gate for the adapter's load-more callback. getData clears it, and updatePage sets it only
     * after a full ten-post page.
     */
    var canLoadMore = false
    /**
     * Floor being quoted. Set by toComment, read by onSendMessage, replayPost and doSuportAuthor,
     * and cleared by onTyping or after a successful doSuportAuthor.
     */
    var floorItem: PostDetailVo? = null
    protected var extendMenuItemClickListener: MyItemClickListener? = null
    /**
     * Parallel arrays for the extend menu: label, icon and id share an index.
     * registerExtendMenuItem walks itemStrings' indices, so the other two arrays must be at least
     * as long.
     */
    protected var itemStrings = intArrayOf(com.hyphenate.easeui.R.string.attach_take_pic, com.hyphenate.easeui.R.string.attach_picture, R.string.put_file)
    private val itemdrawables = intArrayOf(com.hyphenate.easeui.R.drawable.ease_chat_takepic_selector, com.hyphenate.easeui.R.drawable.ease_chat_image_selector, com.hyphenate.easeui.R.drawable.ease_chat_file_selector)
    private val itemIds = intArrayOf(1, 2, 3)

    var phonePath = ""
    var favid = ""
    var fid = ""
    var tid = ""
    var value = ""
    var authorId: String = ""
    var ad_interthreadArr: ArrayList<String> = ArrayList()
    var ad_footerArr: ArrayList<String> = ArrayList()
    var ad_headerArr: ArrayList<String> = ArrayList()
    var ad_couplebannerArr: ArrayList<String> = ArrayList()
    var ad_couplebannerGAArr: ArrayList<String> = ArrayList()
    var subject: String = ""
    var floorAuthor: PostDetailVo? = null
    var popupWindow: PopupWindow? = null
    /**
     * Keyed by attachment id. The LinkedHashMap keeps upload order, so replayPost adds the
     * attachment fields in the order the files were uploaded.
     */
    var imageParams: MutableMap<Int, UploadImageItemVo> = LinkedHashMap()
    var imageTool: ImageTools? = null
    /**
     * Routes extend-menu taps back to the activity. It is also set as the click listener on every
     * uploaded attachment item, which is how taps on those items reach removePic.
     */
    class MyItemClickListener constructor(act: PostMoreDetailAct) : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        var activity: PostMoreDetailAct

        init {
            activity = act
        }

        /**
         * Ids 0, 1 and 2 open the camera, the gallery and the file picker. Any other id is treated
         * as an uploaded attachment: itemId goes to removePic as the menu position and view.id as
         * the attachment id.
         */
        override fun onClick(itemId: Int, view: EaseChatExtendMenu.ChatMenuItemModel) {
            when (itemId) {
                0 -> activity.openCamera()
                1 -> activity.openGallery()
                2 -> activity.pickFile()
                else -> {
                    activity.removePic(itemId, view.id)
                }
            }
        }

    }

    /**
     * Shows a popup explaining why the permission is needed, then requests it. The popup is
     * dismissed whether or not the permission is granted, and a grant opens the gallery through
     * ImageTools.
     */
    private fun openGallery() {
        val rxPermissions = RxPermissions(this)
        val view = makeView(R.layout.pop_alert_limits)
        view.findViewById<TextView>(R.id.tv_post).text = "相册权限使用说明"
        view.findViewById<TextView>(R.id.tv_tp).text = "用于上传头像，发表文章、回复文章和编辑文章时上传图片附件等场景"
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt())
        popupWindow!!.setContentView(view)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isClippingEnabled = true
        popupWindow!!.setOnDismissListener {
            popupWindow!!.dismiss()
        }
        popupWindow!!.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)
        //判断系统版本
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // RxPermissions' request emits true only when every listed permission is granted. From
            // API 33 the media permissions are asked for, and below that the storage permissions
            // are.
            rxPermissions
                    .request(
                            android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.READ_MEDIA_VIDEO
                    )
                    .subscribe { granted ->
                        if (granted) {
                            popupWindow!!.dismiss()
                            imageTool = ImageTools(this)
                            imageTool?.openGallery()
                        } else {
                            popupWindow!!.dismiss()
                            ToastUtils.showToast("需要开启相册访问权限")

                        }
                    }
        } else {
            rxPermissions
                    .request(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe { granted ->
                        if (granted) {
                            popupWindow!!.dismiss()
                            imageTool = ImageTools(this)
                            imageTool?.openGallery()
                        } else {
                            popupWindow!!.dismiss()
                            ToastUtils.showToast("需要开启相册访问权限")

                        }
                    }
        }
    }

    /**
     * Removes the attachment in three places: the menu item at position, its entry in imageParams,
     * and the uploaded file on the server through deleteImage.
     */
    private fun removePic(position: Int, aid: Int) {
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.removePic(position)
        imageParams.remove(aid)
        deleteImage(aid)
    }

    /**
     * Clears only the menu and the map, with no server call. replayPost calls it after a reply
     * that carried these attachments succeeds.
     */
    private fun removeAll() {
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.removeAll()
        imageParams.clear()
    }

    /**
     * Same flow as openGallery with CAMERA added to the request. On a grant, save prepares the
     * output file and launches the camera.
     */
    private fun openCamera() {
        val rxPermissions = RxPermissions(this)
        val view = makeView(R.layout.pop_alert_limits)
        view.findViewById<TextView>(R.id.tv_post).text = "相机权限使用说明"
        view.findViewById<TextView>(R.id.tv_tp).text = "用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景"
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt())
        popupWindow!!.setContentView(view)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isClippingEnabled = true
        popupWindow!!.setOnDismissListener {
            popupWindow!!.dismiss()
        }
        popupWindow!!.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)
        //判断系统版本
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            rxPermissions
                    .request(
                            android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.READ_MEDIA_VIDEO,
                            android.Manifest.permission.CAMERA
                    )
                    .subscribe { granted ->
                        if (granted) {
                            popupWindow!!.dismiss()
                            save()
                        } else {
                            popupWindow!!.dismiss()
                            ToastUtils.showToast("需要开启相机权限")

                        }
                    }
        } else {
            rxPermissions
                    .request(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA
                    )
                    .subscribe { granted ->
                        if (granted) {
                            popupWindow!!.dismiss()
                            save()
                        } else {
                            popupWindow!!.dismiss()
                            ToastUtils.showToast("需要开启相机权限")

                        }
                    }
        }
    }

    /**
     * Request codes are checked in order. 10 is the return from FriendsInfoAct and reloads the
     * blocked list and page whatever the result. 0 is the camera, and uploads phonePath.
     * ImageTools.REQUEST_FILE uploads the chosen path as a file. Any other OK result with data is
     * read as a gallery image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            loadShieldData()
            this@PostMoreDetailAct.getData(tid)
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            uploadFile(phonePath, false)
        } else if (requestCode == ImageTools.REQUEST_FILE) {
            ImageTools(this).onAcitvityResult(requestCode, resultCode, data) { _, path -> uploadFile(path, true) }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                val selectedImage: Uri = data!!.data!!
                val filePathColumn = arrayOf<String>(MediaStore.Images.Media.DATA)
                // Reads the file path from the MediaStore DATA column. cursor.use closes the
                // cursor even when reading throws, and the outer catch only prints the error.
                val cursor: Cursor = context!!.getContentResolver().query(selectedImage, filePathColumn, "", null, null)!!
                val picturePath: String = cursor.use {
                    cursor.moveToFirst()
                    val columnIndex: Int = cursor.getColumnIndex(filePathColumn[0])
                    cursor.getString(columnIndex)
                }
                if (picturePath.length > 0) {
                    uploadFile(picturePath, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates a MediaStore entry for a new JPEG in DCIM/Pictures and launches the camera with that
     * entry's Uri as output. The file name is IMG_ plus the current time in milliseconds, so each
     * shot gets its own name.
     */
    private fun save() {
        val pictureUri: Uri?
        val dir = File(Environment.getExternalStorageDirectory(), "DCIM/Pictures")
        if (!dir.exists()) dir.mkdir()

        var imageName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val imagePath = dir.absolutePath + "/" + imageName
        val values = ContentValues()

        //添加图片文件名称
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName)
        if (Build.VERSION.SDK_INT >= 29) {
            //路径格式
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Pictures");
        } else {
            values.put(MediaStore.Images.Media.DATA, imagePath)
        }
        //图片的类型
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")

        //将图片插入媒体库
        pictureUri = getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent("android.media.action.IMAGE_CAPTURE") // 照相
        // phonePath always gets the absolute path under external storage, whatever the API branch.
        // The request-code 0 branch of onActivityResult uploads from it, so it must be set before
        // the camera starts.
        phonePath = imagePath
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri) // 设置拍照后图片保存到新建的file

        startActivityForResult(intent, 0) //启动照相

    }

    /**
     * Single-selection file picker limited to the listed document and archive extensions, started
     * with request code 10086.
     */
    fun pickFile() {
        LFilePicker()
                .withActivity(this)
                .withRequestCode(10086)
                .withMutilyMode(false)
                .withFileFilter(arrayOf<String>(".txt", ".xlsx", ".docx", ".doc", ".pdf", ".rar", ".zip", ".ppt"))
                .start()
    }

    /**
     * Registers one extend-menu entry per index, each sharing extendMenuItemClickListener.
     */
    private fun registerExtendMenuItem() {
        for (i in itemStrings.indices) {
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).registerExtendMenuItem(this@PostMoreDetailAct.itemStrings[i], this@PostMoreDetailAct.itemdrawables[i], this@PostMoreDetailAct.itemIds[i], extendMenuItemClickListener)
        }
    }

    /**
     * Posts a reply to thread tid in forum fid, so a page must have loaded first. The text is
     * wrapped in a color BBCode tag. On success it clears the input and any sent attachments,
     * counts the new floor and offers the result dialog.
     */
    private fun replayPost(editText: EditText, message: String, isQuote: Boolean) {
        showProgressDialog()
        var url = "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=sendreply&fid=${fid}&tid=${tid}&replysubmit=yes&handlekey=fastpost"
        var params = LinkedHashMap<String, String>()
        // Example value: user 7 on thread 99 gives "7_99_" followed by the current milliseconds.
        params["clienttimestamp"] = "${OtherUtils.uId}_${tid}_${System.currentTimeMillis()}"
        params["message"] = "[color=#4d4d4d]${message}[/color]"
        params["formhash"] = OtherUtils.getFormHash()
        var isFile = false
        // Attachments go out only on a reply that quotes no floor. For each uploaded file, the
        // three field names built in uploadFile are sent with empty values. For attachment 123
        // they are attachnew[123][price], [readperm] and [description].
        if (floorItem == null) {
            if (imageParams != null && imageParams.isNotEmpty()) {
                isFile = true
                for (i in imageParams.entries) {
                    var vo = i.value
                    params[vo!!.text1] = ""
                    params[vo!!.text2] = ""
                    params[vo!!.text3] = ""
                }
            }
        }

        OkManager.getInstance().httpPost4(url, params) { response ->
            cancelProgressDialog()
            OtherUtils.hideSoftInput(editText)
            var shieldData = GsonUtil.getObject(response.response, SimpleRespVo::class.java)
            // Success is recognised only by messageval "post_reply_succeed". Any other parsed
            // message shows the server's messagestr, and an unparsable response does nothing.
            if (shieldData != null && shieldData.message != null && shieldData.message.messageval == "post_reply_succeed") {
                if (isFile) {
                    removeAll()
                }
                editText.setText("")
                OtherUtils.hideSoftInput(editText)
                // Example: with 25 replies, the count becomes 26 and the dialog labels the new
                // floor "27#". Choice 0 posts EventClosePostAct and closes the screen, and choice
                // 1 jumps to the last page.
                allFloorNum++
                if (floorItem == null) {
                    ReplayDialog.newInstance(this@PostMoreDetailAct, floorAuthor, isQuote, "${allFloorNum + 1}#", message) {
                        if (it == 0) {
                            EventBus.getDefault().post(EventClosePostAct())
                            finish()
                        }
                        if (it == 1) {
                            getEndPage()
                        }
                    }.show()
                } else {
                    ReplayDialog.newInstance(this@PostMoreDetailAct, floorItem, isQuote, "${allFloorNum + 1}#", message) {
                        if (it == 0) {
                            EventBus.getDefault().post(EventClosePostAct())
                            finish()
                        }
                        if (it == 1) {
                            getEndPage()
                        }
                    }.show()
                }
            } else if (shieldData != null && shieldData.message != null) {
                toast(shieldData.message.messagestr)
            }
        }
    }

    /**
     * Adds thread tid to the favorites. On "favorite_do_success" it switches the icon to selected
     * and re-parses the same response as FavVo to store favid, which cancelLike needs later.
     */
    private fun doLike() {
        showProgressDialog()
        var url = "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=favthread&id=${tid}"
        OkManager.getInstance().httpGet(url) { response ->
            cancelProgressDialog()
            var shieldData = GsonUtil.getObject(response.response, SimpleRespVo::class.java)
            if (shieldData != null && shieldData.message != null && shieldData.message.messageval == "favorite_do_success") {
                toast("收藏成功")
                findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_fav_select)
                var favObj = GsonUtil.getObject(response.response, FavVo::class.java)
                favid = favObj.variables.fav.favid
                Utils.foundWebView(this, getView())
            } else if (shieldData != null && shieldData.message != null) {
                toast(shieldData.message.messagestr)
            }
        }
    }

    /**
     * Deletes the favorite named by favid. On "do_success" it clears favid, so the next tap adds
     * the thread again, and restores the outline icon.
     */
    private fun cancelLike() {
        showProgressDialog()
        var url = "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=favthread&favid=${favid}&op=delete&deletesubmit=yes"
        OkManager.getInstance().httpGet(url) { response ->
            cancelProgressDialog()
            var shieldData = GsonUtil.getObject(response.response, SimpleRespVo::class.java)
            if (shieldData != null && shieldData.message != null && shieldData.message.messageval == "do_success") {
                toast("已取消收藏")
                favid = ""
                findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_uncollect)
                Utils.foundWebView(this, getView())
            } else if (shieldData != null && shieldData.message != null) {
                toast(shieldData.message.messagestr)
            }
        }
    }

    /**
     * Asks whether the thread is already a favorite. A non-empty favid in the reply selects the
     * icon and stores the id, and any other answer shows the outline icon. This callback also
     * cancels the startup progress dialog.
     */
    private fun getIsLike(value: String) {
        var url = "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=myfavthread&id=${value}"
        OkManager.getInstance().httpGet(url) { response ->
            cancelProgressDialog()
            var shieldData = GsonUtil.getObject(response.response, FavVo::class.java)
            if (shieldData != null && shieldData.variables != null && shieldData.variables.fav != null && !TextUtils.isEmpty(shieldData.variables.fav.favid)) {
                findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_fav_select)
                favid = shieldData.variables.fav.favid
            } else {
                findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_uncollect)
            }
        }
    }

    /**
     * Reloads the current page into the list without touching the title, counters or ads. Reached
     * from share option 6.
     */
    private fun updatePage(tid: String) {
        showProgressDialog()
        var url = "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=viewthread&tid=${tid}&page=${pageNum}&ppp=10"
        OkManager.getInstance().httpGet(url) { response ->
            cancelProgressDialog()
            var data = GsonUtil.getObject(response.response, PostDetail::class.java)
            // A thread that exists but returns no posts closes the screen. A response with no post
            // list at all just returns.
            if (data != null && data.variables != null && data.variables.thread != null && !Utils.isNotEmptyList(data.variables.postlist)) {
                toast("文章找不到")
                finish()
                return@httpGet
            }
            if (data?.variables?.postlist == null) return@httpGet
            // Ten posts, the requested page size, means a full page and turns load-more on. A
            // shorter page turns it off.
            if (data.variables.postlist.size == 10) {
                adapter.setEnableLoadMore(true)
                canLoadMore = true
            } else {
                adapter.setEnableLoadMore(false)
                canLoadMore = false
            }
            adapter.setNewData(data.variables.postlist)
            adapter.loadMoreComplete()
        }
    }

    /**
     * Re-checks the login state each time the screen comes back, so returning from the login
     * screen swaps the text link for the favorite icon.
     */
    override fun onResume() {
        super.onResume()
        if (OtherUtils.isLogin()) {
            findViewById<ImageView>(R.id.right_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.right_image).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).text = "登录"
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                skip(LoginActivity::class.java)
            }
        }
    }

    /**
     * Posts a reply quoting itemClick. reppid and reppost carry its pid, and noticetrimstr holds a
     * BBCode quote of it. The result dialog targets floorItem when one is set, otherwise
     * floorAuthor when isAuthor is true, otherwise itemClick.
     */
    fun doSuportAuthor(message: String, itemClick: PostDetailVo, isAuthor: Boolean, isQuote: Boolean) {
        var url = "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=sendreply&fid=${fid}&tid=${tid}&replysubmit=yes"
        var params = LinkedHashMap<String, String>()
        params["handlekey"] = "reply"
        params["usesig"] = "1"
        params["message"] = "[color=#4d4d4d]${message}[/color]"
        params["noticeauthormsg"] = "[color=#4d4d4d]${message}[/color]"
        params["formhash"] = OtherUtils.getFormHash()
        params["reppid"] = itemClick.pid
        params["reppost"] = itemClick.pid
        params["subject"] = ""
        var delHTMLTag = Utils.delHTMLTag(itemClick.message)
        // The quoted text is the floor's message with HTML tags removed, cut to 50 characters plus
        // "..." when longer. An 80-character message keeps its first 50.
        if (delHTMLTag.length > 50) {
            delHTMLTag = delHTMLTag.substring(0, 50) + "..."
        }
        // The quote links to the quoted post by pid and thread, and shows the author and dateline
        // in grey before the excerpt.
        params["noticetrimstr"] = "[quote][size=2][url=forum.php?mod=redirect&goto=findpost&pid=${itemClick.pid}&ptid=${itemClick.tid}][color=#999999]${itemClick.author} 发表于 ${itemClick.dateline}[/color][/url][/size]\n[color=#4d4d4d]${delHTMLTag}[/color][/quote]"
        OkManager.getInstance().httpPost4(url, params) { response ->
            cancelProgressDialog()
            var editText = findViewById<EasePostDetailInputMenu>(R.id.input_menu).getPrimaryMenu().getEditText()
            OtherUtils.hideSoftInput(editText!!)
            var shieldData = GsonUtil.getObject(response.response, SimpleRespVo::class.java)
            if (shieldData != null && shieldData.message != null && shieldData.message.messageval == "post_reply_succeed") {
                findViewById<EasePostDetailInputMenu>(R.id.input_menu).onTextClear()
                allFloorNum++
                if (floorItem == null) {
                    if (isAuthor) {
                        ReplayDialog.newInstance(this, floorAuthor, isQuote, "${allFloorNum + 1}#", message) {
                            if (it == 0) {
                                EventBus.getDefault().post(EventClosePostAct())
                                finish()
                            }
                            if (it == 1) {
                                getEndPage()
                            }
                        }.show()
                    } else {
                        ReplayDialog.newInstance(this, itemClick, isQuote, "${allFloorNum + 1}#", message) {
                            if (it == 0) {
                                EventBus.getDefault().post(EventClosePostAct())
                                finish()
                            }
                            if (it == 1) {
                                getEndPage()
                            }
                        }.show()
                    }
                } else {
                    ReplayDialog.newInstance(this, floorItem!!, isQuote, "${allFloorNum + 1}#", message) {
                        if (it == 0) {
                            EventBus.getDefault().post(EventClosePostAct())
                            finish()
                        }
                        if (it == 1) {
                            getEndPage()
                        }
                    }.show()
                }
                // floorItem is cleared only after a successful post. A failed post keeps it, so
                // resending still quotes the same floor.
                floorItem = null
            } else if (shieldData != null && shieldData.message != null) {
                if (!TextUtils.isEmpty(response.response) && response.response.contains("CDATA")) {
                    toast(shieldData.message.messagestr)
                } else {
                    toast(shieldData.message.messagestr)
                }
            }
        }

    }

    /**
     * Opens the share sheet for this thread. item is used only by the report option, which passes
     * its pid to jb.
     */
    fun doShare(item: PostDetailVo) {
        var shareUtils = ShareUtils()
        shareUtils.init(this, object : ShareUtils.ClickCallBack {
            override fun clickType(type: Int) {
                // Shared text is the subject, a newline, the thread's first-page URL, a newline
                // and a fixed suffix.
                val url = "${subject}\nhttps://forum.sample.example/thread-${tid}-1-1.html\n分享来自SampleForum"
                // 0, 1 and 3 go to ShareUtils' three share methods, 4 copies the link, 5 opens the
                // report dialog, 6 reloads the page and 7 adds the thread to the tool box. Any
                // other type does nothing.
                when (type) {
                    0 -> {
                        shareUtils?.shareQQ(url)
                    }
                    1 -> {
                        shareUtils?.shareWx(url)
                    }
                    3 -> {
                        shareUtils?.shareSina(url)
                    }
                    4 -> {
                        copyUrl()
                    }
                    5 -> {
                        jb(item.pid)
                    }
                    6 -> {
                        updatePage(tid)
                    }
                    7 -> {
                        doClickFloatDialog()
                    }
                }

            }

        })
        shareUtils!!.hideCircle()
    }

    /**
     * Adds this thread to the "chase_float_list" preference list and closes the screen. When the
     * list already holds seven entries, it shows FloatTipsDialog and leaves the list unchanged.
     */
    override fun doClickFloatDialog() {
        super.doClickFloatDialog()
        var obj = FloatVo()
        obj.articleId = getVo("0") as String
        obj.time = System.currentTimeMillis()
        obj.type = 0
        // The article id from extra "0" must be a decimal integer string, because toInt throws
        // otherwise.
        obj.id = obj.articleId.toInt()
        obj.title = subject
        var dbHistoryList: ArrayList<FloatVo> = getSpListValue("chase_float_list", FloatVo::class.java) as ArrayList<FloatVo>
        // The cap is checked before de-duplication, so a full list shows the dialog even when this
        // thread is already in it.
        if (dbHistoryList.size == 7) {
            FloatTipsDialog.newInstance(this).show()
            return
        } else {
            dbHistoryList.add(obj)
            // distinctBy keeps the first entry for each id, so adding a thread already in the list
            // leaves the earlier entry, with its original time, and drops the new one.
            val distinctList = dbHistoryList.distinctBy {
                it.id
            }
            putSpValue(key = "chase_float_list", value = distinctList as ArrayList<FloatVo>)
            toast("已加入工具盒")
            finish()

        }
    }

    /**
     * Puts "回复" plus the floor's author into the input and remembers the floor. onSendMessage then
     * routes the text as a quoted reply.
     */
    fun toComment(item: PostDetailVo) {
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).onTextInsertAt("回复" + item.author)
        floorItem = item
    }

    /**
     * Uploads one file to forum fid. On "upload_succeed" in messagestr, it adds a menu item whose
     * id is the attachment id and records the three attachnew field names that replayPost sends.
     * Any other result shows a failure toast.
     */
    fun uploadFile(path: String, isFile: Boolean) {
        showProgressDialog()
        var url =
                "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=forumupload&fid=${fid}"
        var params = LinkedHashMap<String, String>()
        params["uid"] = OtherUtils.uId
        params["Upload"] = "Submit Query"
        params["hash"] = OtherUtils.getUploadHash()
        params["formhash"] = OtherUtils.getFormHash()
        if (isFile) {

            var ext = FileUtil.getFileName(path)
            var type = FileUtil.getFileType(path)
            // For documents, Filename is FileUtil's name and type joined with a dot, and type is
            // sent alone. For images, the name is always the user id plus "_23.jpg" with type
            // "image".
            params["Filename"] = ext + "." + type
            params["type"] = type
        } else {
            params["Filename"] = OtherUtils.uId + "_23.jpg"
            params["type"] = "image"
        }
        var file = File(path)
        OkManager.getInstance().httpPostFile2(url, params, file) { response ->
            cancelProgressDialog()
            var shieldData = GsonUtil.getObject(response.response, ImageRespVo::class.java)
            if (shieldData != null && shieldData!!.message != null && shieldData.message.messagestr == "upload_succeed") {
                if (isFile) {
                    var item = EaseChatExtendMenu.ChatMenuItemModel()
                    item!!.image = path
                    item.name = FileUtil.getFileName(path)
                    item.image = path
                    // The attachment id from the server is used both as the menu item id and as
                    // the imageParams key. That lets removePic drop the matching entry and delete
                    // it on the server.
                    item!!.id = shieldData.variables.attachment.aid
                    item!!.clickListener = extendMenuItemClickListener
                    findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.addItem(item)
                    var vo = UploadImageItemVo()
                    vo!!.text1 = "attachnew[${item.id}][price]"
                    vo!!.text2 = "attachnew[${item.id}][readperm]"
                    vo!!.text3 = "attachnew[${item.id}][description]"
                    imageParams[item.id] = vo


                } else {
                    var item = EaseChatExtendMenu.ChatMenuItemModel()
                    item!!.image = path
                    item.name = ""
                    item.image = path
                    item!!.id = shieldData.variables.attachment.aid
                    item!!.clickListener = extendMenuItemClickListener
                    findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.addItem(item)
                    var vo = UploadImageItemVo()
                    vo!!.text1 = "attachnew[${item.id}][price]"
                    vo!!.text2 = "attachnew[${item.id}][readperm]"
                    vo!!.text3 = "attachnew[${item.id}][description]"
                    imageParams[item.id] = vo


                }

            } else {
                toast("添加失败")
            }
        }
    }

    /**
     * Asks the server to delete attachment aid for this thread and ignores the response. The local
     * menu and map are updated by removePic before this call.
     */
    private fun deleteImage(aid: Int) {
        var url =
                "https://forum.sample.example/forum.php?mod=ajax&action=deleteattach&inajax=yes&tid=${tid}&pid=&aids[]=${aid}"
        OkManager.getInstance().httpGet(url) { response ->
        }
    }

    /**
     * Posts the same AreaEvent as the title-bar back button, then finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(AreaEvent(1?:1,""))
        finish()
    }

    /**
     * Copies the first-page URL of thread tid to the clipboard and confirms with a toast.
     */
    fun copyUrl() {
        var url = "https://forum.sample.example/thread-" + tid + "-1-1.html"
        Utils.copyString(this, url)
        toast("已复制")
    }

    /**
     * Opens the report dialog. The two values it returns are sent with rid by doJubao.
     */
    fun jb(rid: String) {
        JubaoDialog.newInstance(this) { txt1, txt2 ->
            doJubao(txt1, txt2, rid)
        }.show()
    }

    /**
     * popText picks the action: exactly "屏蔽此用户" blocks uid with a POST, and any other text
     * unblocks with a DELETE to the same endpoint. On msg "success" the local "chase_shield_data"
     * list is updated, then the title mask and page are refreshed.
     */
    fun blockUsers(uid: String, popText: String, isFirst: Boolean) {
        var params = LinkedHashMap<String, String>()
        params["blocked_uid"] = uid
        if (popText == "屏蔽此用户") {
            OkManager.getInstance().httpPost("https://id.sample.example/api/v1/auth/block_user", params) { response ->
                var login = GsonUtil.getObject(response.response, LoginSuccessVo::class.java)
                if (login.msg == "success") {

                    // A block is appended without checking for duplicates. That does no harm to
                    // loadShieldData, which only asks whether any entry matches.
                    var db: ArrayList<ShiedModel.DataModel> = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
                    var insert = ShiedModel.DataModel()
                    insert.uid = OtherUtils.uId
                    insert.blocked_uid = uid
                    insert.id = ""
                    insert.dateline = ""
                    db.add(insert)
                    putSpValue(key = "chase_shield_data", value = db)
                    toast("用户已屏蔽")
                    loadShieldData()
                    this@PostMoreDetailAct.getData(tid)
                }
            }
        } else {
            OkManager.getInstance().httpDelete("https://id.sample.example/api/v1/auth/block_user", params) { response ->
                var login = GsonUtil.getObject(response.response, LoginSuccessVo::class.java)
                if (login.msg == "success") {
                    var db: ArrayList<ShiedModel.DataModel> = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
                    var group = ArrayList<ShiedModel.DataModel>()
                    group.addAll(db)
                    // Iterates the original list while removing from the copy, so the loop is not
                    // affected by removal. Every entry with this blocked_uid is dropped,
                    // duplicates included.
                    for (index in 0 until db.size) {
                        if (db[index].blocked_uid == uid) {
                            group.remove(db[index])
                        }
                    }

                    putSpValue(key = "chase_shield_data", value = group)
                    toast("解除屏蔽")
                    loadShieldData()
                    this@PostMoreDetailAct.getData(tid)
                }
            }


        }


    }

    /**
     * Masks the title when any stored block matches authorId, and otherwise shows it again. Unlike
     * the initTitle timer it works in both directions, so it also undoes a mask after an unblock.
     */
    private fun loadShieldData() {
        var shield: ArrayList<ShiedModel.DataModel> = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
        var isExist = false
        shield.forEach { user ->
            if (user.blocked_uid == authorId) {
                isExist = true
            }
        }
        if (isExist) {
            findViewById<ImageView>(R.id.title_view_mosaic_more).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_content_title).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.title_view_mosaic_more).visibility = View.GONE
            findViewById<TextView>(R.id.tv_content_title).visibility = View.VISIBLE
        }
    }

    /**
     * Sends the chosen option and text, URL-encoded, as a post report on rid in forum fid. Success
     * and failure both show the server's messagestr, and an unparsable response shows nothing.
     */
    private fun doJubao(op: String, jubaoText: String, rid: String) {
        showProgressDialog()
        var url =
                "https://forum.sample.example/api/mobile/index.php?mobile=no&version=1&module=forummisc&report_select=${URLEncoder.encode(op)}&message=${URLEncoder.encode(jubaoText)}&rid=${rid}&fid=${fid}&mod=report&inajax=1&rtype=post&reportsubmit=true"
        OkManager.getInstance().httpGet(url) { response ->
            cancelProgressDialog()
            var shieldData = GsonUtil.getObject(response.response, SimpleRespVo::class.java)
            if (shieldData != null && shieldData.message != null) {
                if (shieldData.message.messageval == "report_succeed") {
                    toast(shieldData.message.messagestr)
                } else {
                    toast(shieldData.message.messagestr)
                }
            }
        }

    }

    /**
     * Loads the given page when it is above 1. Values of 1 or less leave pageNum unchanged and
     * load nothing.
     */
    fun getNextPage(page: Int) {
        OtherUtils.hideSoftInput(findViewById(R.id.et_page_num))
        if (page > 1) {
            try {
                pageNum = page
                if (pageNum == 1) {
                    finish()
                } else {
                    getData(value)
                }
            } catch (e: Exception) {
            }
        }
    }

    fun toFrontPage() {
        finish()
    }

    /**
     * Jumps to the last page when not already there. Example: totalPageNum 4 and pageNum 2 sets
     * pageNum to 4 and fetches it using the tid from the last load.
     */
    fun getEndPage() {
        if ((totalPageNum > pageNum)) {
            OtherUtils.hideSoftInput(findViewById(R.id.et_page_num))
            pageNum = totalPageNum
            getData(tid)
        }
    }
    /**
     * Returns the thread id passed in extra "0", the same value stored in value.
     */
    fun getArtcleId():String{
        return getVo("0") as String
    }
}
