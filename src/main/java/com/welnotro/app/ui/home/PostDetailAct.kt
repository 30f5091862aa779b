/*
 * Shows one forum thread and its first page of replies. doCreateAct wires up the title bar, both
 * web views, the reply input menu and the page buttons, then calls getData for page 1.
 * onDetailLoaded parses that response and fills the shared fields fid, tid, uid, pid, detailData,
 * floorAuthor, viewVo and the ad lists. It renders the first post as HTML in wb_content and hands
 * the remaining replies to PostFloorAdapter. Later pages open in PostMoreDetailAct. Replies,
 * favourites, blocking, polls, reports and ad closing all read those shared fields, so most
 * actions do nothing useful until the first load has finished.
 */
package com.welnotro.app.ui.home

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.net.http.SslError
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
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.leaf.library.StatusBarUtil
import com.leon.lfilepickerlibrary.LFilePicker
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.adapter.PostFloorAdapter
import com.welnotro.app.network.OkManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.welnotro.app.ui.chat.FriendsInfoAct
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.login.PhoneRegisterAct
import com.welnotro.app.ui.me.PersonInfoAct
import com.welnotro.app.utils.FileUtil
import com.welnotro.app.utils.GlideUtils
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.ImageTools
import com.welnotro.app.utils.MD5Util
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
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.ImageRespVo
import com.welnotro.app.vo.LocalDataVo
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.ShiedModel
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UploadImageItemVo
import com.welnotro.app.vo.ViewHisVo
import com.welnotro.app.widget.FloatTipsDialog
import com.welnotro.app.widget.JubaoDialog
import com.welnotro.app.widget.MoreDialog
import com.welnotro.app.widget.PostDetailNumber
import com.welnotro.app.widget.ReplayDialog
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.ToLoginDialog
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_post_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject


class PostDetailAct : BaseActivity() {
    /**
     * Shared by two kinds of timer. doCreateAct assigns the 5-second view-history timer, which
     * onDetailLoaded starts. showAd, run later from initTitle, overwrites this field with
     * zero-length timers that relabel the ad close buttons.
     */
    private var timer: CountDownTimer? = null
    private var timer2: CountDownTimer? = null
    private var timer3: CountDownTimer? = null
    /**
     * Page number sent by getData and updatePage. Only updatePage sets it, and only to 1.
     * onDetailLoaded builds the first post's HTML only while it is 1.
     */
    var pageNum = 1
    /**
     * Computed as replies / 10 + 1 after each load. For example, 25 replies give 2 + 1 = 3 pages.
     * It starts at 1, so getEndPage reloads this screen when nothing has loaded yet.
     */
    var totalPageNum = 1
    /**
     * Reply count of the thread. Each successful reply adds one, and ReplayDialog is labelled with
     * allFloorNum + 1 followed by '#'.
     */
    var allFloorNum = 1
    /**
     * An empty value means the thread is not favourited. The title-bar star calls doLike while it
     * is empty and cancelLike otherwise. getIsLike and doLike fill it, and cancelLike clears it.
     */
    var favid = "" //收藏id
    /**
     * Label handed to MoreDialog. "屏蔽此用户" stands for an author who is not blocked and "解除屏蔽" for a
     * blocked one. blockUsers branches on this exact text to choose between POST and DELETE, so
     * both strings must stay in step with that method.
     */
    var wpopupText = "屏蔽此用户"
    /**
     * fid, tid, uid and pid are copied from the thread and its first post by onDetailLoaded. Until
     * then they are empty strings, so any request built earlier carries empty ids.
     */
    var fid = ""
    var tid = ""
    var uid = ""
    var pid = ""
    /**
     * Set by initTitle. onAuthorClick and onSecond return at once while it is empty.
     */
    var authorId = ""
    /**
     * Assigned only when a response has a thread and a non-empty post list. The edit and more
     * buttons check isInitialized before reading it.
     */
    lateinit var detailData: PostDetail
    /**
     * Set to false on every load path shown, matching the adapter's load-more, which is disabled
     * after each load.
     */
    var canLoadMore = false
    lateinit var adapter: PostFloorAdapter
    /**
     * Permission explanation popup shared by openCamera and openGallery. Each call replaces it,
     * and the permission result dismisses whichever popup is current.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Filled by onDetailLoaded and written to the view history when the 5-second timer ends. Its
     * subject also forms part of the per-thread ad-closure keys in showAd.
     */
    var viewVo = ViewHisVo()
    var isTouPiao = false
    /**
     * The floor being answered, set by toComment(item). Null means a reply to the thread itself.
     * onTyping clears it when only the bare prefix is left, and doSuportAuthor clears it after a
     * successful reply.
     */
    var floorItem: PostDetailVo? = null
    /**
     * First post of page 1. Sharing, the quick replies on long press and every page jump need it,
     * and each of them does nothing while it is null.
     */
    var floorAuthor: PostDetailVo? = null
    /**
     * Ads matched to this forum by onDetailLoaded, each stored as one '##'-joined string.
     * Interthread entries hold link, image and analytics id. Footer and header entries also carry
     * the raw ad HTML before the id. showAd picks one entry per list at random.
     */
    var ad_interthreadArr = ArrayList<String>()
    var ad_footerArr = ArrayList<String>()
    var ad_headerArr = ArrayList<String>()
    /**
     * Couple banners go to one of two lists. Position "2" entries that mention Google Analytics go
     * to the GA list as 'html##code##id'. All other couple banners are kept as raw HTML and are
     * only logged.
     */
    var ad_couplebannerArr = ArrayList<String>()
    var ad_couplebannerGAArr = ArrayList<String>()
    /**
     * Poll options added by addChild in display order. showTouPiao clears it, and it is handed to
     * PostToupAct when a poll thread is edited.
     */
    var specialPoll: MutableList<PostDetail.X1> = ArrayList()
    /**
     * Thread subject, used in the share text and as the float-list title.
     */
    var subject = ""
    var subData: HomeVo? = null
    var value = ""
    /**
     * Uploaded attachments keyed by the server's aid, kept in insertion order. replayPost posts
     * three empty form fields per entry, removePic drops one entry and removeAll empties the map.
     */
    var imageParams: MutableMap<Int, UploadImageItemVo> = LinkedHashMap()
    /**
     * itemStrings, itemdrawables and itemIds are parallel arrays. Index i of each forms one
     * extend-menu entry, so all three must keep the same length and order. MyItemClickListener
     * maps positions 0, 1 and 2 to camera, gallery and file picking.
     */
    protected var itemStrings = intArrayOf(
        R.string.attach_take_pic, R.string.attach_picture,
        com.welnotro.app.R.string.put_file
    )
    protected var itemdrawables = intArrayOf(
        R.drawable.ease_chat_takepic_selector, R.drawable.ease_chat_image_selector,
        R.drawable.ease_chat_file_selector
    )
    protected var itemIds = intArrayOf(1, 2, 3)
    /**
     * Absolute path chosen by save() for the camera output. onActivityResult uploads it when
     * request code 0 returns RESULT_OK.
     */
    var phonePath = ""
    var imageTool: ImageTools? = null
    /**
     * Created in doCreateAct before registerExtendMenuItem runs. It is also attached to every
     * uploaded thumbnail, so taps on a thumbnail reach removePic.
     */
    protected var extendMenuItemClickListener: MyItemClickListener? = null


    /**
     * Pixelates bmp into square blocks with sides of 1 / precent pixels. Each block is filled with
     * the pixel at its centre. With precent 0.1 the blocks are 10 px, so a 1080 × 2000 bitmap
     * gives 108 columns by 200 rows, sampled at x = 5, 15, 25 and so on. A precent of 0 makes a
     * single block as wide as the image.
     */
    fun getMosaicsBitmap(bmp: Bitmap, precent: Double): Bitmap {
        System.currentTimeMillis()
        val width = bmp.width
        val height = bmp.height
        val newBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val paint = Paint()
        //single color size
        val singleSize: Double = if (precent == 0.0) width.toDouble() else 1 / precent
        // rows
        val rows = height / singleSize
        // cols
        val cols = width / singleSize
        // rows and cols are fractional, so a partial last row or column is still drawn. For
        // example, height 2005 with 10 px blocks gives 200.5, and i runs up to 200.
        var i = 0
        while (i < rows) {
            var j = 0
            while (j < cols) {
                val c_x = (singleSize * (j + 0.5)).toInt()
                val c_y = (singleSize * (i + 0.5)).toInt()
                // A centre that falls outside the image can only occur in a partial last block; it
                // is then replaced by the image's middle pixel. For example, width 1085 with 10 px
                // blocks puts the centre of column 108 at x = 1085, which equals the width, so the
                // fallback is used.
                val color: Int = if (c_x < width && c_y < height) {
                    bmp.getPixel(c_x, c_y)
                } else {
                    bmp.getPixel(width / 2, height / 2)
                }
                paint.setColor(color)
                //use a single color fill block
                canvas.drawRect(
                    (j * singleSize).toInt().toFloat(),
                    (singleSize * i).toInt().toFloat(),
                    ((j + 1) * singleSize).toInt().toFloat(),
                    ((i + 1) * singleSize).toInt().toFloat(),
                    paint
                )
                j++
            }
            i++
        }
        // Detaches the canvas from newBitmap before the bitmap is returned to the caller.
        canvas.setBitmap(null)
        System.currentTimeMillis()
        return newBitmap
    }

    /**
     * Blurs bitmap with the RenderScript intrinsic blur at a fixed radius of 15 into a new
     * ARGB_8888 bitmap of the same size. The RenderScript context is destroyed before returning.
     * The input bitmap is left for the caller to recycle, as the block-menu code does.
     */
    fun blurBitmap(context: Context?, bitmap: Bitmap): Bitmap {
        //create the base Bitmap
        val outBitmap: Bitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        //create the RenderScript
        val rs = RenderScript.create(context)
        //create the Build-in Filter
        val intrinsicBlur =
            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        //create the allocation
        val allIn = Allocation.createFromBitmap(rs, bitmap)
        val allOut = Allocation.createFromBitmap(rs, outBitmap)
        //set blur radius
        intrinsicBlur.setRadius(15f)
        //input from allIn
        intrinsicBlur.setInput(allIn)
        //receive to allOut
        intrinsicBlur.forEach(allOut)
        // forEach writes into the output allocation only. copyTo moves the result back into
        // outBitmap; without it the returned bitmap would stay blank.
        allOut.copyTo(outBitmap)
        //destroy the RenderScript
        rs.destroy()
        return outBitmap
    }

    /**
     * Any AreaEvent on the bus closes this screen. Delivery happens on the main thread and depends
     * on the register call in doCreateAct.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        finish()
    }

    /**
     * Reads the night-mode flag again after a configuration change, tells the adapter to update
     * its own mode, then repaints the fixed views. This needs adapter to be assigned, which
     * doCreateAct does.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isNight = OtherUtils.isNightModel()
        adapter.isNightModel()
        updataNightPattern(isNight)
    }

    /**
     * Repaints the fixed views for night or day, setting backgrounds from color resources and text
     * colors through getAppColor. Both branches touch the same view ids. A view added to one
     * branch must also be added to the other, or it keeps the old look after a switch.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(com.welnotro.app.R.id.post_detail_background).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white_night)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.title_view_BG).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white_night)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.rl_detail_title_item).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white_night)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.web_view_BG).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white_night)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.iv_ad_interthread_view).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_f7_night)
            findViewById<TextView>(com.welnotro.app.R.id.tv_name).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_3a_night)
            )
            findViewById<TextView>(com.welnotro.app.R.id.tv_sub).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_33_night)
            )
            findViewById<RelativeLayout>(com.welnotro.app.R.id.rl_next_page).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_f7_night)
            findViewById<TextView>(com.welnotro.app.R.id.tv_pre_page).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_66_night)
            )
            findViewById<TextView>(com.welnotro.app.R.id.tv_pre_page).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white_line_night)
            findViewById<TextView>(com.welnotro.app.R.id.tv_next).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_66_night)
            )
            findViewById<TextView>(com.welnotro.app.R.id.tv_next).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white_line_night)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.rl_title_bar).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white_night)
            findViewById<View>(com.welnotro.app.R.id.v_title_bar_detail_line).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_d9d9_night)
            findViewById<TextView>(com.welnotro.app.R.id.tv_title).setTextColor(
                getAppColor(com.welnotro.app.R.color.black_night)
            )
        } else {
            findViewById<LinearLayout>(com.welnotro.app.R.id.post_detail_background).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.title_view_BG).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.rl_detail_title_item).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.web_view_BG).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.iv_ad_interthread_view).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_f7)
            findViewById<TextView>(com.welnotro.app.R.id.tv_name).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_33)
            )
            findViewById<TextView>(com.welnotro.app.R.id.tv_sub).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_33)
            )
            findViewById<RelativeLayout>(com.welnotro.app.R.id.rl_next_page).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_f7)
            findViewById<TextView>(com.welnotro.app.R.id.tv_pre_page).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_80)
            )
            findViewById<TextView>(com.welnotro.app.R.id.tv_pre_page).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_eb)
            findViewById<TextView>(com.welnotro.app.R.id.tv_next).setTextColor(
                getAppColor(com.welnotro.app.R.color.color_80)
            )
            findViewById<TextView>(com.welnotro.app.R.id.tv_next).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_eb)
            findViewById<View>(com.welnotro.app.R.id.v_title_bar_detail_line).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.color_d9d9)
            findViewById<RelativeLayout>(com.welnotro.app.R.id.rl_title_bar).background =
                getContext()?.getDrawable(com.welnotro.app.R.color.white)
            findViewById<TextView>(com.welnotro.app.R.id.tv_title).setTextColor(
                getAppColor(com.welnotro.app.R.color.black)
            )
        }
    }

    /**
     * Routes extend-menu taps. Positions 0 to 2 are the three registered entries. Any other
     * position is treated as an uploaded thumbnail and passed to removePic together with the
     * item's id, which uploadFile set to the attachment aid.
     */
    class MyItemClickListener(act: PostDetailAct) :
        EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        var activity: PostDetailAct = act
        override fun onClick(position: Int, view: EaseChatExtendMenu.ChatMenuItemModel) {
            when (position) {
                0 -> activity.openCamera()
                1 -> activity.openGallery()
                2 -> activity.pickFile()
                else -> activity.removePic(position, view.id)
            }
        }

    }
    /**
     * Builds the screen and starts the first load. The adapter and both web-view clients are
     * attached before getData is issued. The click listener is created before
     * registerExtendMenuItem uses it. The history timer object is assigned in this same method, so
     * onDetailLoaded can start it.
     */
    override fun doCreateAct() {

        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // Pairs with unregister in onDestroy. Without it, neither the AreaEvent nor the
        // EventClosePostAct subscriber fires.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.iv_background_image).visibility = View.VISIBLE

        // The block list is fetched, and the more button shown, only for logged-in users.
        // Logged-out users get no more menu at all.
        if (OtherUtils.isLogin()) {
            getShieldData()
            findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_more).visibility = View.GONE
        }

        // The star icon toggles the favourite based on favid. The share icon needs floorAuthor, so
        // it does nothing until page 1 has loaded.
        TitleBar(this).back()
            .title("文章全文")
            .right(R.mipmap.icon_uncollect, { if (TextUtils.isEmpty(favid)) doLike() else cancelLike() }, R.mipmap.icon_detail_share, { floorAuthor?.let { it1 -> doShare(it1) } })

        findViewById<TextView>(R.id.tv_subtitle).visibility = View.VISIBLE
        // Logged-out users see a text button instead of the two icons. It opens LoginActivity and
        // finishes this screen. onResume repeats this check but keeps the screen open.
        if (OtherUtils.isLogin()) {
            findViewById<ImageView>(R.id.right_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.right_image2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.right_image).visibility = View.GONE
            findViewById<ImageView>(R.id.right_image2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).text = "登录"
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                skip(LoginActivity::class.java)
                finish()
            }
        }
        // The thread id, read as the value stored under key "0". The first load, the favourite
        // check and the next-page buttons use it. Later reloads use tid from the response instead.
        value = getVo("0") as String
        findViewById<NestedScrollView>(R.id.nv_scroll).isSmoothScrollingEnabled = true
        findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.rl_view).setLayoutManager(LinearLayoutManager(this))
        adapter = PostFloorAdapter(this, ArrayList())
        adapter.openLoadAnimation()
        findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        adapter?.isNightModel()

        // Load-more asks getEndPage either to reload this screen or to open the last page in
        // PostMoreDetailAct. Every load shown here leaves load-more disabled.
        adapter.setOnLoadMoreListener({
            GlobalScope.launch(Dispatchers.Main) {
                getEndPage()
            }
        }, findViewById<RecyclerView>(R.id.rl_view))

        // JavaScript is needed for the scripts injected after each load and for the pages that
        // report back through the custom URL schemes handled below.
        val ws = findViewById<WebView>(R.id.wb_content).settings
        ws.javaScriptEnabled = true
        findViewById<WebView>(R.id.wb_content).webViewClient = object: WebViewClient(){
            // Runs after every load in wb_content, including the loadDataWithBaseURL calls made
            // later. The scripts below are therefore injected again on each reload.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)


                // Adds a width=device-width viewport, caps every image at the view width with
                // automatic height so wide pictures scale down, and sets each video's width
                // attribute to 350px.
                findViewById<WebView>(R.id.wb_content).loadUrl("javascript:var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); " +
                        "meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta); " +
                        "var imgs = document.getElementsByTagName('img');" +
                        "for (var i in imgs){"+
                        "imgs[i].style.maxWidth='100%';"+
                        "imgs[i].style.height='auto';"+
                        "}; "+
                        "var videos = document.getElementsByTagName('video');"+
                        "for (var j in videos){"+
                        "videos[j].width='350px'"+
                        "}"
                )

                // Second pass: sets the video width through the style property rather than the
                // width attribute, and appends another viewport meta tag.
                findViewById<WebView>(R.id.wb_content).loadUrl("javascript:var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); " +
                        "meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta); " +
                        "var videos = document.getElementsByTagName('video');"+
                        "for (var j in videos){"+
                        "videos[j].style.width='350px'"+
                        "}"
                )

                findViewById<WebView>(R.id.wb_content).loadUrl("javascript:markdownToHtml()")

                // Compares the stored block list against the thread author. For each entry whose
                // blocked_uid differs from the author, the two floor labels are made visible. With
                // an empty list, iv_background_image is hidden and the labels are shown.
                var shiedList = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java)

                if(shiedList.size > 0){
                    for(i in 0..shiedList.size-1){

                        if(shiedList[i].blocked_uid.equals(detailData.variables.thread.authorid)){
                            timer2 = object : CountDownTimer(300, 1000) {

                                override fun onFinish() {

                                }

                                override fun onTick(millisUntilFinished: Long) {

                                }
                            }
                            timer2?.start()
                        } else {
                            timer3 = object : CountDownTimer(500, 1000) {

                                override fun onFinish() {
                                }

                                override fun onTick(millisUntilFinished: Long) {

                                }
                            }
                            timer3?.start()
                            findViewById<TextView>(R.id.tv_Landlord).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_floar).visibility = View.VISIBLE
                        }
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_background_image).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_Landlord).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_floar).visibility = View.VISIBLE
                }
            }

            // Any certificate error cancels the load instead of proceeding.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                handler?.cancel()
            }

            //页面通过自定义协议回调到原生
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                // Each custom scheme is matched anywhere in the URL with indexOf, in this order. A
                // URL matching none of them reaches the file-extension test: thread links reopen
                // this screen, other http(s) links go to AdWebview, and attachments go to an
                // outside app. Every branch returns true, so the web view never navigates by
                // itself.
                if(url.indexOf("updataform://load?") != -1){
                    // The query is URL-decoded and then split on & and =. The first and last
                    // pieces of each pair are used, so 'a=b=c' maps a to c, and a pair without =
                    // maps the word to itself. Because decoding happens first, an encoded & or =
                    // inside a value also splits.
                    var str = URLDecoder.decode(url)
                    str = str.replace("updataform://load?","")
                    val lists = str.split("&")
                    val mapString = mutableMapOf<String,String>()
                    for(i in 0..lists.size-1){
                        mapString[lists[i].split("=").first()] =  lists[i].split("=").last()
                    }

                    // Posts the collected fields to the recruit endpoint. When it replies, a toast
                    // is shown and getEndPage runs.
                    OkManager.getInstance().httpPost("https://id.board.example/recruit", mapString) {
                        toast("您已成功提交申请，3s后自动跳转至您提交的信息处")
                        getEndPage()
                    }
                    return true
                } else if(url.indexOf("alerttext://load?") != -1){

                    // Everything after the prefix, once decoded, is shown as a toast.
                    var str = URLDecoder.decode(url)
                    str = str.replace("alerttext://load?","")
                    toast(str)
                    return true
                } else if(url.indexOf("loginbtn://load?") != -1){

                    // Passes "postDetail" and tid to LoginActivity and closes this screen.
                    skip(LoginActivity::class.java,"postDetail", tid)
                    finish()
                    return true
                }  else if(url.indexOf("registerbtn://load?") != -1){

                    skip(PhoneRegisterAct::class.java)
                    return true
                } else if(url.indexOf("markdownvalue://load?") != -1){

                    var str = URLDecoder.decode(url)
                    str = str.replace("markdownvalue://load?","")
                    if(str.indexOf("<img src=\"") != -1){
                        str = str.replace("<img src=\"","<img src=\"https://forum.board.example/")
                    }
                    if(str.indexOf("<img src=\"https://forum.board.example///") != -1){
                        str = str.replace("<img src=\"https://forum.board.example///","<img src=\"https://forum.board.example//")
                    }
                    if(str.indexOf("<a href=\"") != -1){
                        str = str.replace("<a href=\"","<a href=\"https://forum.board.example/")
                    }
                    if(str.indexOf("<a href=\"https://forum.board.example/http") != -1){
                        str = str.replace("<a href=\"https://forum.board.example/http","<a href=\"http")
                    }

                    // Wraps the result in the apptmp.css styles and a vditor-reset div. It is
                    // loaded with a null base URL, so relative links would not resolve; this is
                    // why they were prefixed above.
                    val fulStr = "<style>${methodCss()}</style><div id=\"vditor-id-0\" class=\"vditor-reset\">" +
                            str + "</div>"
                    findViewById<WebView>(R.id.wb_content).loadDataWithBaseURL(null, fulStr, "text/html; charset=UTF-8", null, null)


                    return true
                } else if(url.indexOf("submitpostpw://load?") != -1){

                    // The page sends 'password##postpw_<pid>'. For example, 'abc##postpw_12'
                    // splits into "abc" and "postpw_12". The stored value is the pw key, a fixed
                    // infix, "postpw_12", '=', and MD5Util.getMD5 of "abc". getData then reloads
                    // the thread so the server sees the entry.
                    var str = URLDecoder.decode(url)
                    str = str.replace("submitpostpw://load?","")
                    val lists = str.split("##")

                    putSpValue(key = "chase_dream_pw_key", value = OtherUtils.getPwKey() + "jcsA_d25e_" + lists.last() + "=" + MD5Util.getMD5(lists.first()) )
                    getData(tid)

                    return true
                } else if(!url.endsWith(".txt")
                    && !url.endsWith(".xlsx")
                    && !url.endsWith(".docx")
                    && !url.endsWith(".doc")
                    && !url.endsWith(".pdf")
                    && !url.endsWith(".attach")
                    && !url.endsWith(".zip")
                    && !url.endsWith(".rar")
                    && !url.endsWith(".xsl")
                    && !url.endsWith(".ppt")){//帖子链接在本页打开，其余网页链接用AdWebview打开
                        // The id is the text between 'thread-' and the next '-'. For example,
                        // '…/thread-123-1-1.html' gives 123, which opens in a new PostDetailAct
                        // while this one finishes.
                        if(url.contains("https://forum.board.example/thread-")){
                            val skipPid = url.split("thread-")[1].split("-")[0]
                            skip(PostDetailAct::class.java, skipPid)
                            finish()
                            return true
                        } else {
                            // Other http or https links open in AdWebview. Any other scheme is
                            // swallowed without action.
                            if(url.startsWith("https") || url.startsWith("http")){
                                val intent = Intent(this@PostDetailAct, AdWebview::class.java)
                                intent.putExtra("href", url)
                                startActivity(intent)
                                return true
                            } else {
                                return true
                            }
                        }

                } else {//附件类链接交给外部应用打开
                    // Links ending in one of the listed attachment extensions go to an outside
                    // browsable app, but only for http or https. Other schemes are ignored.
                    val content_url = Uri.parse(url)
                    val scheme = content_url.scheme
                    if ("https".equals(scheme, true) || "http".equals(scheme, true)) {
                        val intent = Intent(Intent.ACTION_VIEW,content_url)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        startActivity(intent)
                    }
                    return true
                }
            }
        }

        findViewById<WebView>(R.id.wb_signature).webViewClient = object: WebViewClient(){

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                if(!url!!.contains("https://") && !url.contains("http://")){
                    return true
                } else {

                    if(url.contains("board.example/thread") && url.contains("-1-1.html")) {
                        // For example, '…/thread-456-1-1.html' gives 456; any stray quote
                        // characters are removed.
                        val skipPid = url.split("thread-")[1].split("-1-1.html")[0].replace("\"","")
                        skip(PostDetailAct::class.java, skipPid)
                        return true
                    }else {
                        val intent = Intent(this@PostDetailAct, AdWebview::class.java)
                        intent.putExtra("href", url)
                        startActivity(intent)
                        return true
                    }
                }
            }
        }

        // Must exist before registerExtendMenuItem, which hands it to every registered menu entry.
        extendMenuItemClickListener = MyItemClickListener(this)
        //注册更新扩展栏及绑定扩展栏上的点击事件
        registerExtendMenuItem()

        //设置会话页面输入栏样式
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).init(null)
        //设置会话页面输入栏各种事件的回调
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).setChatInputMenuListener(object : EasePostDetailInputMenu.ChatInputMenuListener{

            // A logged-out user gets the login prompt. With a floor selected, text still carrying
            // the '回复<author>:' prefix goes to doSuportAuthor without that prefix. Otherwise
            // replayPost sends it as a quote. For example, author Ann and text '回复Ann:hi' send
            // "hi". Without a floor, non-empty text is a plain reply, and empty text is dropped.
            override fun onSendMessage(edit: EditText, content: String) {
                if(OtherUtils.isLogin()){
                    if(floorItem != null && !TextUtils.isEmpty(content)){
                        if(content.contains("回复" + floorItem!!.author + ":")){
                            doSuportAuthor(content.replace("回复" + floorItem!!.author + ":",""), floorItem!!, false, true)
                            return
                        }
                        replayPost(edit, content.replace("回复" + floorItem!!.author + ":", ""), true)
                        return
                    }
                    if(!TextUtils.isEmpty(content)){
                        replayPost(edit, content, false)
                    }
                } else {
                    ToLoginDialog.newInstance(this@PostDetailAct,{ skip(LoginActivity::class.java) }).show()
                }
            }

            override fun onPressToSpeakBtnTouch(v: View?, event: MotionEvent?): Boolean {
                return false;
            }

            //选择页码跳转
            override fun onNumberMessage(content: String?) {
                // Shows PostDetailNumber with totalPageNum and starting page 1. It is sized to the
                // screen height plus the status bar so it covers the whole window. totalPageNum
                // starts at 1, so the dialog can open before the first load.
                if(totalPageNum >= 1){
                    PostDetailNumber.newInstance(this@PostDetailAct, {

                    }, totalPageNum, 1, OtherUtils.isNightModel()).setDialogSize(
                        ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(context)).show()
                }
            }

            override fun onBigExpressionClicked(emojicon: EaseEmojicon?) {

            }

            //正在输入
            override fun onTyping(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When the text equals '回复' followed by the floor author with nothing after it,
                // the box is cleared and floorItem set to null. The next send then becomes a plain
                // reply.
                if(!TextUtils.isEmpty(s) && floorItem != null){
                    if(s?.toString().equals("回复" + floorItem!!.author)){
                        findViewById<EasePostDetailInputMenu>(R.id.input_menu).primaryMenu.editText.setText("")
                        floorItem = null
                    }
                }
            }
        })

        // replyPost_Switch defaults to true. When it is false, only managers see the input menu
        // and the comment and edit buttons.
        val mwriteReplay = getSpValue(key = "replyPost_Switch", default = true) as Boolean
        if(mwriteReplay || OtherUtils.isManageer()){
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.VISIBLE
        } else {
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.GONE
        }

        // The progress dialog stays up until onDetailLoaded cancels it.
        showProgressDialog()
        getData(value)
        // Writes the view history once, 5 s after onDetailLoaded starts the timer. Existing
        // entries with the same tid get the new time, highlight and type name. viewVo is then
        // appended, and distinctBy keeps the first entry per tid. The updated old entry therefore
        // wins over the new copy and keeps its place.
        timer = object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {

                val viewHisList = getSpListValue("chase_dream_view_his", ViewHisVo::class.java)

                viewHisList.forEach{

                    if(it.tid.equals(viewVo.tid)){
                        it.time = System.currentTimeMillis()
                        it.highlight = viewVo.highlight
                        it.typeName = viewVo.typeName
                    }
                }

                viewHisList.add(viewVo)
                val distinctList = viewHisList.distinctBy { it.tid }
                putSpValue(key = "chase_dream_view_his", value = distinctList)
            }
        }

        getIsLike(value)

        if(mwriteReplay || OtherUtils.isManageer()){
            findViewById<ImageView>(R.id.iv_comment).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_comment).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
        }

        // A long press opens the quick-reply popup for the first post, but only once floorAuthor
        // has loaded.
        findViewById<ImageView>(R.id.iv_comment).setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                val floorAuthor = floorAuthor
                if(floorAuthor != null){
                    saveDb(floorAuthor)
                }
                return true
            }
        })

        // Opens PostMoreDetailAct at page 2, passing the thread id, the total pages, the first
        // post and the reply count.
        tv_next.setOnClickListener {
            OtherUtils.hideSoftInput(et_page_num)
            floorAuthor?.let { it1 ->
                skip(
                    PostMoreDetailAct::class.java,
                    value,
                    totalPageNum,
                    2,
                    it1,
                    allFloorNum,
                )
            }
        }

        // Accepts only pages 2 to totalPageNum. Empty input, page 1 or an out-of-range number does
        // nothing. Non-numeric text throws in toInt and the catch swallows it. For example, with 3
        // pages, '3' opens page 3 and '4' is ignored.
        tv_go_next.setOnClickListener {
            OtherUtils.hideSoftInput(et_page_num)
            try {
                if (et_page_num.text.toString() == ""
                    || et_page_num.text.toString().toInt() <= 1
                    || et_page_num.text.toString().toInt() > totalPageNum
                ) {
                    return@setOnClickListener
                }
                floorAuthor?.let { it1 ->
                    skip(
                        PostMoreDetailAct::class.java,
                        value,
                        totalPageNum,
                        et_page_num.text.toString().toInt(),
                        it1,
                        allFloorNum,
                    )
                }
            } catch (e: Exception) {
            }

        }

        iv_comment.setOnClickListener {
            toComment()
        }

        iv_share.setOnClickListener {
            floorAuthor?.let { it1 -> doShare(it1) }
        }

        // Poll threads (special 1) open PostToupAct with the thread, the forum name, pid and the
        // collected poll options. All other threads open PostAct with the full detailData.
        iv_edit.setOnClickListener {
            val localDataVo = LocalDataVo()
            localDataVo.paramsList = specialPoll
            if (::detailData.isInitialized && detailData.variables != null && detailData.variables.thread != null) {
                if (1 == detailData.variables.thread.special) {
                    skip(
                        PostToupAct::class.java,
                        "editData",
                        detailData.variables.thread,
                        tv_subtitle.text.toString(),
                        pid,
                        localDataVo
                    )
                } else {
                    skip(
                        PostAct::class.java,
                        "editData",
                        detailData,
                        tv_subtitle.text.toString(),
                        pid
                    )
                }
            }
        }

        // The block state is recomputed from the stored list before the menu shows, so the label
        // and the cover views match it. Choice "0" reports the first post, "1" toggles the block
        // and "2" copies the thread link.
        iv_more.setOnClickListener {
            if (::detailData.isInitialized && detailData?.variables?.thread?.authorid!=null) {
            val shieldList = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
            val shieldClickCount = shieldList.filter {
                it.blocked_uid == detailData.variables.thread.authorid
            }
            if (shieldClickCount.isNullOrEmpty()) {
                wpopupText = "屏蔽此用户"
                web_view_mosaic_post.visibility = View.GONE
                title_view_mosaic.visibility = View.GONE
                tv_content_title.visibility = View.VISIBLE
            } else {
                wpopupText = "解除屏蔽"
                web_view_mosaic_post.visibility = View.VISIBLE
                title_view_mosaic.visibility = View.VISIBLE
                tv_content_title.visibility = View.GONE
            }
            MoreDialog.newInstance(this, wpopupText) { which, popText ->
                when (which) {
                    "0" -> {
                        floorAuthor?.let { it1 ->
                            it1.pid?.let { rid -> jb(rid) }
                        }

                    }
                    "1" -> {
                        // When the dialog returns the same label it was given, the content web
                        // view and the title are captured, blurred, pixelated and shown on cover
                        // views. Any other label hides the covers. blockUsers then runs with the
                        // label as it was before the tap.
                        if (popText == wpopupText) {
                            val contentView = findViewById<WebView>(R.id.wb_content)
                            val contentHeight = contentView.contentHeight
                            // contentHeight is in dp, so it is scaled to pixels here; 1000 dp at
                            // density 3 gives 3000 px. A page not loaded yet reports 0, which
                            // createBitmap rejects, so the capture is then 1 px high.
                            var dp2px = DensityUtil.dp2px(contentHeight.toFloat()).coerceAtLeast(1)
                            // The snapshot bitmap is capped at 25000 px in height
                            if ( dp2px > 25000 ){
                                dp2px = 25000
                            }
                            // With ARGB_8888 each pixel takes 4 bytes, so a 1080 px wide page at
                            // the 25000 px cap needs 1080 × 25000 × 4 = 108,000,000 bytes for this
                            // bitmap alone; each copy is recycled once the next is made.
                            val contentbitmap = Bitmap.createBitmap(contentView.width, dp2px, Bitmap.Config.ARGB_8888)  // 位图对象
                            val contentCanvas =  Canvas(contentbitmap)
                            contentView.draw(contentCanvas)
                            val contentBlurBitmap = blurBitmap(context, contentbitmap)
                            contentbitmap.recycle()
                            // getMosaicsBitmap with 0.1 uses 10 px blocks over the blurred page.
                            val mosaicBitmap = contentBlurBitmap?.let { getMosaicsBitmap(it, 0.1) }
                            contentBlurBitmap.recycle()
                            (web_view_mosaic_post.layoutParams as ViewGroup.MarginLayoutParams).height = DensityUtil.dp2px(contentHeight.toFloat())
                            web_view_mosaic_post.setImageBitmap(mosaicBitmap)
                            // The title gets the same blur-and-pixelate treatment, using a capture
                            // of tv_content_title at its laid-out size.
                            val tvContentTitle = findViewById<TextView>(R.id.tv_content_title)
                            val contentTitlebitmap = Bitmap.createBitmap(tvContentTitle.width, tvContentTitle.height, Bitmap.Config.ARGB_8888)  // 位图对象
                            val contentTitleCanvas =  Canvas(contentTitlebitmap)
                            tvContentTitle.draw(contentTitleCanvas)
                            val contentTitleBlurBitmap = blurBitmap(context, contentTitlebitmap)
                            val contentTitleBitmap = contentTitleBlurBitmap?.let { getMosaicsBitmap(it, 0.1) }
                            title_view_mosaic.setImageBitmap(contentTitleBitmap)
                            title_view_mosaic.visibility = View.VISIBLE
                            web_view_mosaic_post.visibility = View.VISIBLE
                            tv_content_title.visibility = View.GONE
                        } else {
                            web_view_mosaic_post.visibility = View.GONE
                            title_view_mosaic.visibility = View.GONE
                            tv_content_title.visibility = View.VISIBLE
                        }
                        // blockUsers changes the server state. Its callback flips wpopupText and
                        // reloads the thread.
                        if (detailData  != null
                            && detailData.variables != null
                            && detailData.variables.thread != null
                            && detailData.variables.thread.authorid != null) {
                            blockUsers(detailData.variables.thread.authorid, wpopupText)
                        }

                    }
                    "2" -> {
                        copyUrl()
                    }
                }
            }.show()
            }

        }

    }

    /**
     * Handles the viewthread response for getData. A missing thread, or a thread with an empty
     * post list, shows the deleted panel and hides input. Otherwise it copies thread fields into
     * the activity, collects matching ads, fills viewVo and starts the history timer. On page 1 it
     * also builds the first post's HTML, fetches inputbox.js to finish loading it, and fills the
     * reply list without the first post.
     */
    private fun onDetailLoaded(
        act: PostDetailAct,
        threadTid: String,
        data: OkManager.ResponseData,
    ) {
        // Closes the progress dialog from doCreateAct on every outcome.
        act.cancelProgressDialog()
        val detail: PostDetail? =
            GsonUtil.getObject(data.getResponse(), PostDetail::class.java)
        if (detail != null && detail.getVariables()!=null && detail.getVariables().getThread() != null) {
            if (!Utils.isNotEmptyList(detail.getVariables().getPostlist())) {
                act.findViewById<LinearLayout>(R.id.iv_delete_linearLayout).visibility = View.VISIBLE
                act.findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.GONE
            } else {
                act.fid = detail.getVariables().getThread().getFid()
                act.tid = detail.getVariables().getThread().tid
                act.uid = detail.getVariables().getThread().getAuthorid()
                act.subject=detail.getVariables().getThread().subject
                // Ten replies per page plus the first post. For example, 9 replies give 1 page, 10
                // give 2 and 25 give 3.
                act.totalPageNum = detail.getVariables().getThread().getReplies() / 10 + 1//计算总页数
                act.allFloorNum = detail.getVariables().getThread().getReplies()
                act.detailData = detail
                act.subData=OtherUtils.getHomeData()
                act.findViewById<EasePostDetailInputMenu>(R.id.input_menu).onNumberText("1/${act.totalPageNum}")
                //获取二级标题
                act.subData?.forumDic?.forEachIndexed { index, any ->
                    if (any.fid==act.fid){
                        // Shows the name of the forum entry whose fid matches. With several
                        // matches the last one wins; with none, the text stays as it was.
                        act.findViewById<TextView>(R.id.tv_subtitle).text=any.name
                    }
                }
                // Edit is shown only to the logged-in author of the thread.
                if (OtherUtils.isLogin()&&OtherUtils.getUId() == act.uid) {
                    act.findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
                } else {
                    act.findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
                }

                // Ads whose fids include this forum are parsed by splitting their HTML. The image
                // runs from the first 'src=' to the first of .gif, .jpg or .jpeg found in that
                // order, and .png otherwise. The link runs from 'href=' to '" target'. Quotes are
                // removed from both. For example, '<a HREF="l" TARGET=_blank><img src="i.png">'
                // gives link l and image i.png.
                var adData = getSpListValue("chase_ad_data", AdVoItem::class.java)

                adData.forEach { adItem ->
                    //interthread
                    if ("interthread" == adItem.type) {
                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {

                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                val html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                var imgUrl = ""
                                if (html.indexOf(".gif") != -1) {
                                    imgUrl = html.split("src=")[1].split(".gif")[0]
                                        .replace("\"", "") + ".gif"
                                } else if (html.indexOf(".jpg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpg")[0]
                                        .replace("\"", "") + ".jpg"
                                } else if (html.indexOf(".jpeg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpeg")[0]
                                        .replace("\"", "") + ".jpeg"
                                } else {
                                    imgUrl = html.split("src=")[1].split(".png")[0]
                                        .replace("\"", "") + ".png"
                                }
                                var jumpUrl = "" + html.split("href=")[1]
                                    .split("\" target")[0].replace("\"", "")
                                var isGA = ""
                                // 取出 'config', ' 与 '); 之间的内容
                                if (html.indexOf("Google Analytics") != -1) {
                                    // The analytics id is the text between "'config', '" and
                                    // "');". It is taken only when the code mentions Google
                                    // Analytics; otherwise the field stays empty.
                                    isGA = "${html.split("'config', '")[1].split("');")[0].replace("", "")}"
                                }
                                // Three fields: link, image and id. The footer and header forms
                                // below insert the full HTML as the third field, so their id is
                                // the fourth.
                                var interthreadStr = "${jumpUrl}##${imgUrl}##${isGA}"
                                act.ad_interthreadArr.add(interthreadStr)
                            }
                        }

                    }
                    //Footer banner
                    if ("footerbanner" == adItem.type) {
                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {
                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                var html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                var imgUrl = ""
                                if (html.indexOf(".gif") != -1) {
                                    imgUrl = html.split("src=")[1].split(".gif")[0]
                                        .replace("\"", "") + ".gif"
                                    /*后面截取到gif*/
                                } else if (html.indexOf(".jpg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpg")[0]
                                        .replace("\"", "") + ".jpg"
                                } else if (html.indexOf(".jpeg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpeg")[0]
                                        .replace("\"", "") + ".jpeg"
                                } else {
                                    imgUrl = html.split("src=")[1].split(".png")[0]
                                        .replace("\"", "") + ".png"
                                    /*后面截取到png*/
                                }
                                var jumpUrl = "" + html.split("href=")[1]
                                    .split("\" target")[0].replace("\"", "")
                                var isGA = ""
                                // 取出 'config', ' 与 '); 之间的内容
                                if (html.indexOf("Google Analytics") != -1) {
                                    isGA = "${html.split("'config', '")[1].split("');")[0].replace("", "")}"
                                }
                                var interthreadStr = "${jumpUrl}##${imgUrl}##${html}##${isGA}"
                                act.ad_footerArr.add(interthreadStr)
                            }
                        }

                    }
                    //header Banner
                    if ("headerbanner" == adItem.type) {
                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {
                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                var html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                var imgUrl = ""
                                if (html.indexOf(".gif") != -1) {
                                    imgUrl = html.split("src=")[1].split(".gif")[0]
                                        .replace("\"", "") + ".gif"
                                    /*后面截取到gif*/
                                } else if (html.indexOf(".jpg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpg")[0]
                                        .replace("\"", "") + ".jpg"
                                } else if (html.indexOf(".jpeg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpeg")[0]
                                        .replace("\"", "") + ".jpeg"
                                } else {
                                    imgUrl = html.split("src=")[1].split(".png")[0]
                                        .replace("\"", "") + ".png"
                                    /*后面截取到png*/
                                }
                                var jumpUrl = "" + html.split("href=")[1]
                                    .split("\" target")[0].replace("\"", "")
                                var isGA = ""
                                // 取出 'config', ' 与 '); 之间的内容
                                if (html.indexOf("Google Analytics") != -1) {
                                    isGA = "${html.split("'config', '")[1].split("');")[0].replace("", "")}"
                                }
                                var interthreadStr = "${jumpUrl}##${imgUrl}##${html}##${isGA}"
                                act.ad_headerArr.add(interthreadStr)
                            }
                        }

                    }

                    //对联
                    if ("couplebanner" == adItem.type) {

                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {
                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                var html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                // Position "2" entries without the analytics marker are dropped.
                                // Entries at any other position are kept whole.
                                if (adItem.parameters.extra?.position == "2") {
                                    if (html.indexOf("Google Analytics") != -1) {
                                        // 取出 'config', ' 与 '); 之间的内容
                                        var isGA =
                                            "${html.split("'config', '")[1].split("');")[0].replace("", "")}"

                                        var interthreadStr = "html##${html}##${isGA}"
                                        act.ad_couplebannerGAArr.add(interthreadStr)
                                    }

                                } else {
                                    act.ad_couplebannerArr.add(html)
                                }
                            }
                        }
                    }
                }
                // Shows '/<pages>页' next to the page box, and the box starts at 1.
                act.findViewById<TextView>(R.id.tv_total_num)
                    .setText("/" +act.totalPageNum + "页")
                act.findViewById<EditText>(R.id.et_page_num).setText("1")
                // special 1 marks a poll thread. Its options are drawn and the poll block is made
                // visible.
                if (detail.getVariables().getThread().getSpecial() == 1) {
                    act.isTouPiao = true
                    var special_poll = detail.getVariables().getSpecial_poll();
                    act.showTouPiao(special_poll)
                    act.findViewById<View>(R.id.in_include).visibility = View.VISIBLE
                }

                Utils.updateLog("Show-fid-" + (act.fid) + "-tid-" + threadTid + "-" + (1))

                Utils.foundWebView(act, act.getView())

                act.findViewById<ImageView>(R.id.iv_header).setOnClickListener { view ->
                    onAuthorClick(view)
                }
                act.findViewById<TextView>(R.id.tv_name).setOnClickListener { view ->
                    onSecond(view)
                }

                act.viewVo.author = detail.getVariables().getThread().getAuthor()
                act.viewVo.tid = detail.getVariables().getThread().tid
                act.viewVo.fid = detail.getVariables().getThread().getFid()
                act.viewVo.replies = "" + detail.getVariables().getThread().getReplies()
                act.viewVo.subject = detail.getVariables().getThread().subject
                act.viewVo.views = detail.getVariables().getThread().getViews()
                act.viewVo.uid = detail.getVariables().getThread().getAuthorid()
                act.viewVo.time = System.currentTimeMillis()
                act.viewVo.postData = detail.getVariables().getThread().getDateline()
                act.viewVo.highlight = detail.getVariables().getThread().getHighlight()
                act.viewVo.typeName = detail.getVariables().getThread().getTypeName()

                // pid of the first post, later passed to the edit screens.
                act.pid = detail.getVariables().getPostlist().get(0).pid

                // Starts the history timer before initTitle runs showAd, which then reassigns the
                // timer field.
                act.timer?.start()

                // The first post, title and reply list are built only for page 1.
                if (act.pageNum == 1) {
                    val thread = detail.getVariables().getThread()
                    act.initTitle(thread)
                    val postlist = detail.getVariables().getPostlist()
                    var showMsg = ""
                    if (Utils.isNotEmptyList(postlist) && !TextUtils.isEmpty(postlist.get(0).message)) {
                        showMsg = postlist.get(0).message
                    }
                    act.floorAuthor = detail.getVariables().getPostlist().get(0)
                    // A list holding only the first post means there are no replies, so the empty
                    // image replaces the list.
                    if (detail.getVariables().getPostlist().size == 1) {
                        act.findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
                        act.findViewById<RecyclerView>(R.id.rl_view).visibility = View.GONE
                    } else {
                        act.findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
                        act.findViewById<RecyclerView>(R.id.rl_view).visibility = View.VISIBLE
                    }

                    // post.html from assets is a format string whose placeholder receives the
                    // first post's message. If the asset cannot be read, getFromAssets returns an
                    // empty template and the message is lost.
                    val html = String.format(
                        act.getFromAssets(),
                        showMsg
                    )

                    var html2 = html


                    // Each id in the first post's image list is looked up under
                    // Variables.postlist[0].attachments in the raw JSON. The host plus url plus
                    // attachment forms the image, which is appended after the body. The inline
                    // [attach]id[/attach] tag is removed. For example, url 'data/' and attachment
                    // 'a.jpg' give host/data/a.jpg.
                    if (Utils.isNotEmptyList(detail.getVariables().getPostlist())
                        &&
                        Utils.isNotEmptyList(detail.getVariables().getPostlist().get(0)?.getImagelist())
                    ) {
                        val jsonObject =
                            JSONObject(data.getResponse()).getJSONObject("Variables").optJSONArray(
                                "postlist"
                            ).getJSONObject(0).getJSONObject("attachments")


                        for (item in detail.getVariables().getPostlist()
                            .get(0)?.getImagelist()!!) {
                            var imgUrl =
                                "https://forum.example/" + jsonObject.getJSONObject(item)
                                    .optString(
                                        "url"
                                    ) + jsonObject.getJSONObject(item
                                ).optString(
                                    "attachment"
                                )
                            var imgStr = "<div align=\"left\"><img width=100% style=width:75%;height:auto src=" + imgUrl + " /></div>"
                            html2 = html2 + imgStr
                            html2 = html2.replace(
                                "[attach]" + item + "[/attach]",
                                ""
                            )
                        }

                    }
                    //为文件附件的情况
                    if (Utils.isNotEmptyList(detail.getVariables().getPostlist())
                        &&
                        Utils.isNotEmptyList(detail.getVariables().getPostlist().get(0)?.getAttachlist())
                    ) {
                        // File attachments use the same lookup. Each becomes a grey rounded link
                        // block with an embedded icon and the filename, followed by a line break,
                        // and its [attach] tag is removed.
                        val jsonObject =
                            JSONObject(data.getResponse()).getJSONObject("Variables").optJSONArray(
                                "postlist"
                            ).getJSONObject(0).getJSONObject("attachments")


                        for (item in detail.getVariables().getPostlist()
                            .get(0)?.getAttachlist()!!) {
                            var imgUrl =
                                "https://forum.example/" + jsonObject.getJSONObject(item)
                                    .optString(
                                        "url"
                                    ) + jsonObject.getJSONObject(item
                                ).optString(
                                    "attachment"
                                )
                            var imgStr = "<a style=\" background-color:#f2f2f2;border-radio: 0px;border-radius:30px ;padding:8px 5px 3px 35px;position: relative;display: block;\" href="
                            imgStr = imgStr + imgUrl + ">" +
                                    "<img  style=\"position: absolute;left: 5px;top: 8px;width: 20px; height:20px\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAQAAABLCVATAAANBGlDQ1BrQ0dDb2xvclNwYWNlR2VuZXJpY0dyYXlHYW1tYTJfMgAAWIWlVwdck9cWv9/IAJKwp4ywkWVAgQAyIjOA7CG4iEkggRBiBgLiQooVrFscOCoqilpcFYE6UYtW6satD2qpoNRiLS6svpsEEKvte+/3vvzud//fPefcc8495557A4DuRo5EIkIBAHliuTQikZU+KT2DTroHyMAYaAN3oM3hyiSs+PgYyALE+WI++OR5cQMgyv6am3KuT+n/+BB4fBkX9idhK+LJuHkAIOMBIJtxJVI5ABqT4LjtLLlEiUsgNshNTgyBeDnkoQzKKh+rCL6YLxVy6RFSThE9gpOXx6F7unvS46X5WULRZ6z+f588kWJYN2wUWW5SNOzdof1lPE6oEvtBfJDLCUuCmAlxb4EwNRbiYABQO4l8QiLEURDzFLkpLIhdIa7PkoanQBwI8R2BIlKJxwGAmRQLktMgNoM4Jjc/WilrA3GWeEZsnFoX9iVXFpIBsRPELQI+WxkzO4gfS/MTlTzOAOA0Hj80DGJoB84UytnJg7hcVpAUprYTv14sCIlV6yJQcjhR8RA7QOzAF0UkquchxEjk8co54TehQCyKjVH7RTjHl6n8hd9EslyQHAmxJ8TJcmlyotoeYnmWMJwNcTjEuwXSyES1v8Q+iUiVZ3BNSO4caViEek1IhVJFYoraR9J2vjhFOT/MEdIDkIpwAB/kgxnwzQVi0AnoQAaEoECFsgEH5MFGhxa4whYBucSwSSGHDOSqOKSga5g+JKGUcQMSSMsHWZBXBCWHxumAB2dQSypnyYdN+aWcuVs1xh3U6A5biOUOoIBfAtAL6QKIJoIO1UghtDAP9iFwVAFp2RCP1KKWj1dZq7aBPmh/z6CWfJUtnGG5D7aFQLoYFMMR2ZBvuDHOwMfC5o/H4AE4QyUlhRxFwE01Pl41NqT1g+dK33qGtc6Eto70fuSKDa3iKSglh98i6KF4cH1k0Jq3UCZ3UPovfi43UzhJJFVLE9jTatUjpdLpQu6lZX2tJUdNAP3GkpPnAX2vTtO5YRvp7XjjlGuU1pJ/iOqntn0c1biReaPKJN4neQN1Ea4SLhMeEK4DOux/JrQTuiG6S7gHf7eH7fkQA/XaDOWE2i4ugg3bwIKaRSpqHmxCFY9sOB4KiOXwnaWSdvtLLCI+8WgkPX9YezZs+X+1YTBj+Cr9nM+uz/+yQ0asZJZ4uZlEMq22ZIAvUa+HMnb8RbEvYkGpK2M/o5exnbGX8Zzx4EP8GDcZvzLaGVsh5Qm2CjuMHcOasGasDdDhVzN2CmtSob3YUfg78Dc7IvszO0KZYdzBHaCkygdzcOReGekza0Q0lPxDa5jzN/k9MoeUa/nfWTRyno8rCP/DLqXZ0jxoJJozzYvGoiE0a/jzpAVDZEuzocXQjCE1kuZIC6WNGpF36oiJBjNI+FE9UFucDqlDmSZWVSMO5FRycAb9/auP9I+8VHomHJkbCBXmhnBEDflc7aJ/tNdSoKwQzFLJy1TVQaySk3yU3zJV1YIjyGRVDD9jG9GP6EgMIzp+0EMMJUYSw2HvoRwnjiFGQeyr5MItcQ+cDatbHKDjLNwLDx7E6oo3VPNUUcWDIDUQD8WZyhr50U7g/kdPR+5CeNeQ8wvlyotBSL6kSCrMFsjpLHgz4tPZYq67K92T4QFPROU9S319eJ6guj8hRm1chbRAPYYrXwSgCe9gBsAUWAJbeKq7QV0+wB+es2HwjIwDyTCy06B1AmiNFK5tCVgAykElWA7WgA1gC9gO6kA9OAiOgKOwKn8PLoDLoB3chSdQF3gC+sALMIAgCAmhIvqIKWKF2CMuiCfCRAKRMCQGSUTSkUwkGxEjCqQEWYhUIiuRDchWpA45gDQhp5DzyBXkNtKJ9CC/I29QDKWgBqgF6oCOQZkoC41Gk9GpaDY6Ey1Gy9Cl6Dq0Bt2LNqCn0AtoO9qBPkH7MYBpYUaYNeaGMbEQLA7LwLIwKTYXq8CqsBqsHlaBVuwa1oH1Yq9xIq6P03E3GJtIPAXn4jPxufgSfAO+C2/Az+DX8E68D39HoBLMCS4EPwKbMImQTZhFKCdUEWoJhwlnYdXuIrwgEolGMC98YL6kE3OIs4lLiJuI+4gniVeID4n9JBLJlORCCiDFkTgkOamctJ60l3SCdJXURXpF1iJbkT3J4eQMsphcSq4i7yYfJ18lPyIPaOho2Gv4acRp8DSKNJZpbNdo1rik0aUxoKmr6agZoJmsmaO5QHOdZr3mWc17ms+1tLRstHy1ErSEWvO11mnt1zqn1an1mqJHcaaEUKZQFJSllJ2Uk5TblOdUKtWBGkzNoMqpS6l11NPUB9RXNH2aO41N49Hm0appDbSrtKfaGtr22iztadrF2lXah7QvaffqaOg46ITocHTm6lTrNOnc1OnX1df10I3TzdNdortb97xutx5Jz0EvTI+nV6a3Te+03kN9TN9WP0Sfq79Qf7v+Wf0uA6KBowHbIMeg0uAbg4sGfYZ6huMMUw0LDasNjxl2GGFGDkZsI5HRMqODRjeM3hhbGLOM+caLjeuNrxq/NBllEmzCN6kw2WfSbvLGlG4aZpprusL0iOl9M9zM2SzBbJbZZrOzZr2jDEb5j+KOqhh1cNQdc9Tc2TzRfLb5NvM2834LS4sIC4nFeovTFr2WRpbBljmWqy2PW/ZY6VsFWgmtVludsHpMN6Sz6CL6OvoZep+1uXWktcJ6q/VF6wEbR5sUm1KbfTb3bTVtmbZZtqttW2z77KzsJtqV2O2xu2OvYc+0F9ivtW+1f+ng6JDmsMjhiEO3o4kj27HYcY/jPSeqU5DTTKcap+ujiaOZo3NHbxp92Rl19nIWOFc7X3JBXbxdhC6bXK64Elx9XcWuNa433ShuLLcCtz1une5G7jHupe5H3J+OsRuTMWbFmNYx7xheDBE83+566HlEeZR6NHv87unsyfWs9rw+ljo2fOy8sY1jn41zGccft3ncLS99r4lei7xavP709vGWetd79/jY+WT6bPS5yTRgxjOXMM/5Enwn+M7zPer72s/bT+530O83fzf/XP/d/t3jHcfzx28f/zDAJoATsDWgI5AemBn4dWBHkHUQJ6gm6Kdg22BecG3wI9ZoVg5rL+vpBMYE6YTDE16G+IXMCTkZioVGhFaEXgzTC0sJ2xD2INwmPDt8T3hfhFfE7IiTkYTI6MgVkTfZFmwuu47dF+UTNSfqTDQlOil6Q/RPMc4x0pjmiejEqImrJt6LtY8Vxx6JA3HsuFVx9+Md42fGf5dATIhPqE74JdEjsSSxNUk/aXrS7qQXyROSlyXfTXFKUaS0pGqnTkmtS32ZFpq2Mq1j0phJcyZdSDdLF6Y3ZpAyUjNqM/onh01eM7lruteU8ik3pjpOLZx6fprZNNG0Y9O1p3OmH8okZKZl7s58y4nj1HD6Z7BnbJzRxw3hruU+4QXzVvN6+AH8lfxHWQFZK7O6swOyV2X3CIIEVYJeYYhwg/BZTmTOlpyXuXG5O3Pfi9JE+/LIeZl5TWI9ca74TL5lfmH+FYmLpFzSMdNv5pqZfdJoaa0MkU2VNcoN4J/SNoWT4gtFZ0FgQXXBq1mpsw4V6haKC9uKnIsWFz0qDi/eMRufzZ3dUmJdsqCkcw5rzta5yNwZc1vm2c4rm9c1P2L+rgWaC3IX/FjKKF1Z+sfCtIXNZRZl88sefhHxxZ5yWrm0/OYi/0VbvsS/FH55cfHYxesXv6vgVfxQyaisqny7hLvkh688vlr31fulWUsvLvNetnk5cbl4+Y0VQSt2rdRdWbzy4aqJqxpW01dXrP5jzfQ186fGVW1Zq7lWsbZjXcy6xvV265evf7tBsKG9ekL1vo3mGxdvfLmJt+nq5uDN9VsstlRuefO18OtbWyO2NtQ41FRtI24r2PbL9tTtrTuYO+pqzWora//cKd7ZsStx15k6n7q63ea7l+1B9yj29OydsvfyN6HfNNa71W/dZ7Svcj/Yr9j/+EDmgRsHow+2HGIeqv/W/tuNh/UPVzQgDUUNfUcERzoa0xuvNEU1tTT7Nx/+zv27nUetj1YfMzy27Ljm8bLj708Un+g/KTnZeyr71MOW6S13T086ff1MwpmLZ6PPnvs+/PvTrazWE+cCzh0973e+6QfmD0cueF9oaPNqO/yj14+HL3pfbLjkc6nxsu/l5ivjrxy/GnT11LXQa99fZ1+/0B7bfuVGyo1bN6fc7LjFu9V9W3T72Z2COwN358OLfcV9nftVD8wf1Pxr9L/2dXh3HOsM7Wz7Kemnuw+5D5/8LPv5bVfZL9Rfqh5ceParr9uw+2hPec/nx5MddTyRPBnrLf9X9deNTp6ff/hb8W1vfpL6uZ9Jn739f8tz0+c4/xv3R0h/f/+BF3ouBlxWvTF/tes183fom7c2jgVlvSW/X/Tn6z+Z30e/uvc97//7fCQ/4Yk7kYoUAAABsZVhJZk1NACoAAAAIAAQBGgAFAAAAAQAAAD4BGwAFAAAAAQAAAEYBKAADAAAAAQACAACHaQAEAAAAAQAAAE4AAAAAAAAAkAAAAAEAAACQAAAAAQACoAIABAAAAAEAAAAkoAMABAAAAAEAAAAkAAAAAEAkCvoAAAAJcEhZcwAAFiUAABYlAUlSJPAAAAAcaURPVAAAAAIAAAAAAAAAEgAAACgAAAASAAAAEgAAAS/SvByiAAAA+0lEQVRIDdSRPwvCMBDFOyko4nf0W3Xs7pBF6FYRHBw6iA5N2oKLuOjkYgd53qV/oGlqgpt3kORC8st7lyDQka3kU8IrD+WyvmMd1UtCoXCmfmqfLawQ3pTI8YY7lFad7Y7zEZRE6abQiRz3GrW9zqyoPiiET1pRQ1DaKawQIekqQDTPyFhNB6qGoAgxHvQBAhfKCinVinbiTi01fnOeGKghiM3d6HpIekArrtNmro3rHxQG6hsoJT2VNtQHNW1f9zSNgwRBEpzIlKmoIKusygOUkA5BGLbHJut1+6Pc/9IP1F6xzx4gPuIXDkV+ED71dyCzueNWHdZ+AX0AAAD//9BIa/0AAAB1SURBVGNgAIOb/+/+Jwfc/X/zP8QEKDliDJr5Hz9EhCaBMMJvzEyEOcAoGqmBjRQIBJgEwohqgU01gwj4B0magNeQVBJg0tKg2///ErAdU/rv/9voKfvWj5tAwXskQpAxNz+glEc3km58BQqSDG98vZEEMQgA8Q6y8tSiT2IAAAAASUVORK5CYII=\">" +
                                    jsonObject.optJSONObject(item).optString("filename") + "</a>"
                            imgStr = imgStr + "<br />"
                            html2 = html2 + imgStr
                            html2 = html2.replace(
                                "[attach]" + item + "[/attach]",
                                ""
                            )
                        }
                    }
                    // Each table is wrapped in a div with overflow auto, so wide tables scroll
                    // sideways instead of widening the page.
                    html2 = html2.replace("<table ", "<div style=\"overflow: auto; width: 100%;\"><table ")
                    html2 = html2.replace("</table>", "</table></div>")
                    if (showMsg == "本帖为密码帖") {
                        val pid = detail.getVariables().getPostlist().get(0).pid
                        var txt_content =
                            "<script>function submitpostpw(pid) {" +
                                    "var obj = document.getElementById('postpw_' +pid);" +
                                    "var message = obj.value + '##' + obj.id;" +
                                    "window.location.href = 'submitpostpw://load?'+message; }" +
                                    "</script>" +
                                    "<div class='hl_mima_top'>" +
                                    "<div class='hl_mima_ico'></div>" +
                                    "<p class='f_c' style='text-align:center; color:#999'>本帖为密码帖 ，请输入密码</p>" +
                                    "</div>" +
                                    "<div class='hl_mima_form cl' style='display:block;textAlign:center;height:150px;width:90%; margin:20px;'>" +
                                    "<div class='hl_mima_input bg_f b_ok' >" +
                                    "<input style='border:1px solid #E6E6E6;font-size:15px;height:38px;width:90%' " +
                                    "type='text' id='postpw_" + pid + "'class='hl_px' placeholder='输入密码'> </div>" +
                                    "<button class='hl_btn bg_c f_f'" +
                                    " type='button' style='margin-top:25px;color:white;background:#0272c4;line-height:44px;font-size:16px;border:none;height:44px;width:90%' " +
                                    "onclick='submitpostpw(" + pid + ")'" +
                                    "<strong>提交</strong></button>" +
                                    "</div>\n"
                        html2 = html2.replace("本帖为密码帖", txt_content)

                        val setting = act.findViewById<WebView>(R.id.wb_content).settings
                        setting.javaScriptEnabled = true
                        // Whole-document drawing lets the later contentView.draw in the more menu
                        // capture content outside the visible area.
                        WebView.enableSlowWholeDocumentDraw()
                        act.findViewById<WebView>(R.id.wb_content).settings.domStorageEnabled = true

                    }

                    // These stylesheets and scripts are placed around the post by onInputBoxData.
                    var h2 = "<link href=\"https://forum.example/static/site/css/citys.css\" rel=\"stylesheet\"/>";
                    var h3 = "<link href=\"https://forum.example/static/site/font/laydate.css?v=5.3.1\" rel=\"stylesheet\"/>";

                    var scr3 = "<script src=\"https://forum.example/static/site/js/citys.js\" type=\"text/javascript\"></script>";
                    var scr4 = "<script src=\"https://forum.example/static/site/font/laydate.js\" type=\"text/javascript\"></script>";
                    var scr5 = "<script src=\"https://forum.example/template/hl_site/static/js/jquery.min.js?Y0N\" type=\"text/javascript\"></script>"
                    var jsarr = "";
                    // The stored registration date replaces the time placeholder in the input-box
                    // script.
                    val welnotro_user_regdate = getSpValue(key = "chase_user_regdate", default = "")
                    // The page is loaded only from this request's callback. html2 and the script
                    // travel in Ref holders. onInputBoxData uses the fetched script, or the
                    // bundled inputBox.js when it is called with null data.
                    OkManager.getInstance().httpGet("https://mat.example/site/recruit/inputbox.js",
                        { response ->
                            onInputBoxData(
                                response,
                                Ref.ObjectRef<String>().apply { element = jsarr },
                                welnotro_user_regdate,
                                Ref.ObjectRef<String>().apply { element = html2 },
                                scr5,
                                scr3,
                                scr4,
                                h2,
                                h3
                            )
                        }
                    )
                    // A non-empty signature loads into its own web view. That view's client
                    // handles signature links separately from wb_content.
                    if (detail.getVariables().getPostlist().get(0).getSignature() != null
                        && detail.getVariables().getPostlist().get(0).getSignature().length > 0
                    ) {
                        act.findViewById<LinearLayout>(R.id.layout_signature).visibility = View.VISIBLE
                        act.findViewById<WebView>(R.id.wb_signature).visibility = View.VISIBLE
                        val setting = act.findViewById<WebView>(R.id.wb_signature).settings
                        setting.javaScriptEnabled = true

                        act.findViewById<WebView>(R.id.wb_signature).loadDataWithBaseURL(
                            null,
                            detail.getVariables().getPostlist().get(0).getSignature(),
                            "text/html; charset=UTF-8",
                            null,
                            null
                        )
                    } else {
                        act.findViewById<LinearLayout>(R.id.layout_signature).visibility = View.GONE
                        act.findViewById<WebView>(R.id.wb_signature).visibility = View.GONE
                    }
                    // The first post is removed so the list starts at the first reply. Both
                    // load-more branches disable loading, and loadMoreEnd(true) ends the footer.
                    detail.getVariables().getPostlist().removeAt(0)
                    act.adapter.setCurrentPage(0)
                    act.adapter.setNewData(detail.getVariables().getPostlist())
                    if (detail.getVariables().getPostlist().size == 9) {
                        act.adapter.setEnableLoadMore(false)
                        act.canLoadMore = false
                    } else {
                        act.adapter.setEnableLoadMore(false)
                        act.canLoadMore = false
                    }
                    act.adapter.loadMoreEnd(true)
                }
            }
        } else {
            act.findViewById<LinearLayout>(R.id.iv_delete_linearLayout).visibility = View.VISIBLE
            act.findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.GONE

        }
    }

    /**
     * Sends a reply quoting itemClick. The message is wrapped in a grey color tag, and reppid and
     * reppost name the quoted post. On success it clears the input, raises allFloorNum, shows
     * ReplayDialog for the right floor, clears floorItem and reloads page 1 through updatePage.
     */
    fun doSuportAuthor(message:String,itemClick: PostDetailVo,isAuthor:Boolean,isQuote:Boolean)
    {
        var url = "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=sendreply&fid=${fid}&tid=${tid}&replysubmit=yes"
        var params= mutableMapOf<String,String>()
        params["handlekey"]="reply"
        params["usesig"]="1"
        params["message"]="[color=#4d4d4d]"+message+ "[/color]"
        params["noticeauthormsg"]="[color=#4d4d4d]"+message+ "[/color]"
        params["formhash"]= OtherUtils.getFormHash()
        params["reppid"]= itemClick.pid
        params["reppost"]= itemClick.pid
        params["subject"]=""
        var replyValue= Utils.delHTMLTag(itemClick.message)

        // For example, a 120-character quote becomes its first 50 characters plus '...', 53 in
        // all. Quotes of 50 characters or fewer stay whole.
        if(replyValue.length>50)
        {
            val replyStr=replyValue.substring(0,50)+"..."
            replyValue=replyStr
        }
        // The quote block links to the quoted pid and tid, and shows the author and dateline in
        // grey above the shortened text.
        params["noticetrimstr"]="[quote][size=2][url=forum.php?mod=redirect&goto=findpost&pid=${itemClick.pid}&ptid=${itemClick.tid}][color=#999999]" +
                "" + itemClick.author + " 发表于 " + itemClick.dateline + "[/color][/url][/size]"+"\n"+
                "[color=#4d4d4d]"+replyValue+"[/color][/quote]"

        // The fixed-phrase checks compare the sent message. Only an exact whole match logs
        // a numbered reply type.
        if (message=="感谢分享")
        {
            Utils.updateLog("Reply-1-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }else if (message=="顶楼主")
        {
            Utils.updateLog("Reply-2-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }else if (message=="看一下")
        {
            Utils.updateLog("Reply-3-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }else if (message=="Mark一下")
        {
            Utils.updateLog("Reply-4-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }

        // On reply choice 0 the screen closes, and on choice 1 getEndPage runs.
        OkManager.getInstance().httpPost4(url,params){ data->
            cancelProgressDialog()
            OtherUtils.hideSoftInput(findViewById<EasePostDetailInputMenu>(R.id.input_menu).primaryMenu.editText)
            val resp = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
            if(resp!=null){
                if(resp.message.messageval=="post_reply_succeed"){
                    findViewById<EasePostDetailInputMenu>(R.id.input_menu).onTextClear()
                    allFloorNum+=1
                    // The dialog target is floorItem when it is set. Otherwise it is floorAuthor
                    // for the quick replies (isAuthor) or itemClick.
                    if (floorItem==null)
                    {
                        if (isAuthor)
                        {
                            ReplayDialog.newInstance(this,floorAuthor,isQuote,
                                "${allFloorNum+1}#",message){r->
                                if (r==0)
                                {
                                    finish()
                                }
                                if(r==1)
                                {
                                    getEndPage()
                                }
                            }.show()
                        }else{
                            ReplayDialog.newInstance(this,itemClick,isQuote,
                                "${allFloorNum+1}#",message){r->
                                if (r==0)
                                {
                                    finish()
                                }
                                if(r==1)
                                {
                                    getEndPage()
                                }
                            }.show()
                        }
                    }else{

                        ReplayDialog.newInstance(this,floorItem,isQuote,
                            "${allFloorNum+1}#",message){r->
                            if (r==0)
                            {
                                finish()
                            }
                            if(r==1)
                            {
                                getEndPage()
                            }
                        }.show()
                    }

                    floorItem=null

                    updatePage(tid)
                }else{
                    // Any other result shows the server's messagestr.
                    if(!TextUtils.isEmpty(data.response)&&data.response.contains("CDATA")){
                        val content = resp.message.messagestr
                        toast(content)
                    }else{
                        val content = resp.message.messagestr
                        toast(content)
                    }


                }
            }
        }

    }
    /**
     * The share text is the subject, the thread link and a fixed tag line. Panel positions: 0
     * shareQQ, 1 shareWx, 3 shareSina, 4 copy link, 5 report item's pid, 6 reload page 1, 7 add to
     * the float list. Position 2 and any other value do nothing.
     */
    fun doShare(item:PostDetailVo){
        val share=ShareUtils()
        share.init(this, object :ShareUtils.ClickCallBack {
            override fun clickType(p: Int) {
                val url="https://forum.example/thread-"+tid+"-1-1.html"
                var message=subject+"\n"+url+"\n分享来自DemoForum"
                when(p){
                    0->{
                        share.shareQQ(message)
                    }
                    1->{
                        share.shareWx(message)
                    }
                    3->{
                        share?.shareSina(message)
                    }
                    4->{
                        copyUrl()
                    }
                    5->{
                        jb(item.pid)
                    }
                    6->{
                        updatePage(tid)
                    }
                    7->{
                        doClickFloatDialog()
                    }
                }
            }
        })
        share.hideCircle()

    }

    /**
     * Copies the '-1-1.html' thread link built from tid. Before the first load tid is empty, so
     * the link has no id.
     */
    fun copyUrl(){
        val url="https://forum.example/thread-"+tid+"-1-1.html"

        Utils.copyString(this,url)
        toast("已复制")
    }

    /**
     * Inserts the '回复<author>' prefix and remembers the floor. onSendMessage and onTyping compare
     * against this same prefix, so changing the text here means changing it there too.
     */
    fun toComment(item: PostDetailVo){
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).onTextInsertAt("回复"+item.author)
        floorItem=item

    }

    /**
     * Inserts empty text and leaves floorItem as it is, so a floor chosen earlier stays the
     * target.
     */
    fun toComment(){

        findViewById<EasePostDetailInputMenu>(R.id.input_menu).insertText("")



    }

    /**
     * Uploads path to the forum upload endpoint. On 'upload_succeed', the returned aid becomes an
     * extend-menu thumbnail wired to extendMenuItemClickListener. It also becomes an imageParams
     * entry holding the attachnew[aid][price], [readperm] and [description] field names, e.g.
     * 'attachnew[901][price]' for aid 901. Any other reply shows a failure toast.
     */
    fun uploadFile(path:String,isFile:Boolean){
        showProgressDialog()
        var url="https://forum.example/api/mobile/index.php?mobile=no&version=1&module=forumupload&fid=${fid}"
        var params= mutableMapOf<String,String>()
        params["uid"]=OtherUtils.getUId()
        params["Upload"]="Submit Query"
        params["hash"]=OtherUtils.getUploadHash()
        params["formhash"]=OtherUtils.getFormHash()
        if (isFile)
        {
            val fileName=FileUtil.getFileName(path)
            val fileType=FileUtil.getFileType(path)
            params["Filename"]="$fileName.$fileType"
            params["type"]=fileType
        }else{
            // The random part is in 0..74 inclusive, so uid 5 can give '5_42.jpg'. Files instead
            // send their own name, extension and type.
            val random =(0..74).random()
            params["Filename"]="${OtherUtils.getUId()}_$random.jpg"
            params["type"]="image"
        }

        val file= File(path.toString())
        OkManager.getInstance().httpPostFile2(url,params,file){data->
            cancelProgressDialog()
            val resp = GsonUtil.getObject(data.response, ImageRespVo::class.java)
            if(resp?.message!=null){
                if(resp.message.messagestr=="upload_succeed"){
                    if (isFile)
                    {
                        val item=EaseChatExtendMenu.ChatMenuItemModel()
                        item.name=FileUtil.getFileName(path)
                        item.image = path
                        item.id = resp.variables.attachment.aid
                        item.clickListener = extendMenuItemClickListener
                        findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.addItem(item)

                        val map= UploadImageItemVo()
                        map.text1 = "attachnew[${item.id}][${"price"}]"
                        //下载权限
                        map.text2 = "attachnew[${item.id}][${"readperm"}]"
                        //描述
                        map.text3 = "attachnew[${item.id}][${"description"}]"
                        imageParams[item.id!!] = map
                    }else{
                        val item=EaseChatExtendMenu.ChatMenuItemModel()
                        item.name=""
                        item.image = path
                        item.id = resp.variables.attachment.aid
                        item.clickListener = extendMenuItemClickListener
                        findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.addItem(item)

                        val map= UploadImageItemVo()
                        map.text1 = "attachnew[${item.id}][${"price"}]"
                        //下载权限
                        map.text2 = "attachnew[${item.id}][${"readperm"}]"
                        //描述
                        map.text3 = "attachnew[${item.id}][${"description"}]"
                        imageParams[item.id!!] = map
                    }

                }else {
                    toast("添加失败")
                }
            }else{
                toast("添加失败")
            }
        }

    }


    /**
     * Any EventClosePostAct on the bus closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadInfo(event:EventClosePostAct) {
        finish()
    }
    /**
     * Only pages above 1 open PostMoreDetailAct. Page 1 and below are ignored, since page 1 is the
     * one shown here.
     */
    fun getNextPage(commitPage: Int){
        OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_page_num))
        if (commitPage>1)
        {
            try {
                if (floorAuthor!=null)
                {

                    skip(PostMoreDetailAct::class.java,value,totalPageNum,commitPage,floorAuthor!!,allFloorNum)
                }
            }catch (e:Exception)
            {

            }
        }

    }

    /**
     * With one page, this screen reloads with tid. With more, PostMoreDetailAct opens at the last
     * page, passing tid where the next-page buttons pass value.
     */
    fun getEndPage(){
        if (totalPageNum==1)
        {
            getData(tid)
        }else{
            if(floorAuthor!=null)
            {
                skip(PostMoreDetailAct::class.java,tid,totalPageNum,totalPageNum,floorAuthor!!,allFloorNum)
            }

        }

    }


    /**
     * Back first hides the keyboard if it is showing. Only a further press closes the screen.
     */
    override fun onBackPressed() {
        if (EaseCommonUtils.isSoftShowing(this)) {
            OtherUtils.hideSoftInput(findViewById<EasePostDetailInputMenu>(R.id.input_menu).primaryMenu.editText)
        } else {
            finish()
        }

    }
    /**
     * Shows the report dialog. The chosen reason and the typed text go to doJubao with rId.
     */
    fun jb(rId:String){
        JubaoDialog.newInstance(this){op,jubaoText->
            doJubao(op,jubaoText,rId)
        }.show()
    }
    /**
     * "屏蔽此用户" sends POST to the block-user endpoint; any other label sends DELETE. Both carry
     * blocked_uid. On msg 'success', the stored list gains an entry with empty id and dateline, or
     * loses every entry for uid. wpopupText then flips, loadShieldData updates the covers and
     * getData reloads. Any other reply changes nothing.
     */
    fun blockUsers(uid:String,popText:String)
    {
        val url="https://id.example/api/v1/auth/block_user"
        var params= mutableMapOf<String,String>()
        params["blocked_uid"]=uid

        if (popText=="屏蔽此用户"){
            OkManager.getInstance().httpPost(url,params){ data->

                val resp = GsonUtil.getObject(data.response, LoginSuccessVo::class.java)

                if(resp!=null){
                    if(resp.msg=="success"){
                        val list=getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
                        val data=ShiedModel.DataModel()
                        data.setUid(OtherUtils.getUId())
                        data.blocked_uid=uid
                        data.id=""
                        data.dateline=""
                        list.add(data)
                        putSpValue(key = "chase_shield_data", value = list)
                        wpopupText="解除屏蔽"
                        toast("用户已屏蔽")
                        loadShieldData()
                        getData(tid)

                    }

                }
            }
        }else{
            OkManager.getInstance().httpDelete(url,params){data->
                val resp = GsonUtil.getObject(data.response, LoginSuccessVo::class.java)


                if(resp!=null){
                    if(resp.msg=="success"){
                        val list=getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
                        val listTemp= arrayListOf<ShiedModel.DataModel>()
                        listTemp.addAll(list)
                        // drop every stored entry for this user
                        listTemp.removeAll { dataModel -> dataModel.blocked_uid==uid }

                        putSpValue(key = "chase_shield_data", value = listTemp)
                        wpopupText="屏蔽此用户"
                        toast("解除屏蔽")
                        loadShieldData()
                        getData(tid)
                    }


                }
            }
        }
    }

    /**
     * Shows an explanation popup while permissions are requested. API 33 and above ask for media
     * images, media video and camera; older versions ask for storage read, storage write and
     * camera. If all are granted, the popup closes and save() starts the camera. Otherwise it
     * closes and a toast asks for the permission.
     */
    private fun openCamera() {
        val rxPermission = RxPermissions(this)
        val contentView = makeView(R.layout.pop_alert_limits)

        val tvPost: TextView = contentView.findViewById<TextView>(R.id.tv_post)
        val tvTp: TextView = contentView.findViewById<TextView>(R.id.tv_tp)

        tvPost.setText("相机权限使用说明")
        tvTp.setText("用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景")

        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt()
        )
        popupWindow!!.setContentView(contentView)
        popupWindow!!.setOutsideTouchable(true)
        popupWindow!!.setClippingEnabled(true)
        popupWindow!!.setOnDismissListener (PopupWindow.OnDismissListener{ popupWindow!!.dismiss() })
        popupWindow!!.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)

        if (Build.VERSION.SDK_INT >= 33) {
            rxPermission.request(Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA)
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
            rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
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
     * Request code 10 returns from an author profile and refreshes the block state, whatever the
     * result code. Code 0 with OK is the camera, which uploads phonePath. ImageTools.REQUEST_FILE
     * is handed to ImageTools, whose callback uploads the file. Any other OK result with data is
     * treated as a gallery pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {
            loadShieldData()
            getData(tid)
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            uploadFile(phonePath, false)
        } else if (requestCode == ImageTools.REQUEST_FILE) {
            ImageTools(this).onAcitvityResult(requestCode, resultCode, data) { _, path -> uploadFile(path, true) }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                val coner = getContext()!!.getContentResolver()
                //选择的图片路径
                val uri: Uri = data.getData()!!
                val pojo = arrayOf<String>(MediaStore.Images.Media.DATA)
                //查询外部数据库
                val cursor: Cursor = coner.query(uri, pojo, "", null, null)!!
                val sourcePath: String = cursor.use {
                    cursor.moveToFirst()
                    val columnIndex: Int = cursor.getColumnIndex(pojo[0])
                    cursor.getString(columnIndex)
                }
                if (sourcePath.length > 0) {
                    uploadFile(sourcePath, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Creates a MediaStore image entry named IMG_<millis>.jpg under DCIM/Pictures. Q and later use
     * RELATIVE_PATH; earlier versions use the absolute DATA path. The matching file path is
     * remembered in phonePath, and the camera starts with the new URI as output under request code
     * 0.
     */
    private fun save() {
        val appDir = File(Environment.getExternalStorageDirectory(), "DCIM/Pictures")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val file = File(appDir.absolutePath + "/" + fileName)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Pictures")
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        }
        //MediaColumns.MIME_TYPE MIME 类型,例如图像 jpeg,文件 zip
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG")
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        phonePath = file.absolutePath
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, 0)
    }

    /**
     * Picks a single file matching .txt, .xlsx, .docx, .doc or .pdf, under request code 10086.
     */
    fun pickFile() {
        LFilePicker().withActivity(this)
            .withRequestCode(10086)
            .withMutilyMode(false)
            .withFileFilter(arrayOf(".txt", ".xlsx", ".docx", ".doc", ".pdf"))
            .start()
    }

    /**
     * Posts a reply. Attachment fields from imageParams are added only for a plain reply, and they
     * are cleared along with the menu thumbnails after success. Success raises allFloorNum, clears
     * the box, shows ReplayDialog for floorItem or floorAuthor, and reloads page 1 only when the
     * thread has a single page.
     */
    private fun replayPost(et_reply: EditText, title: String, isQuote: Boolean) {
        if (floorAuthor != null) {
            Utils.updateLog("Reply-0-fid-${fid}-tid-$tid-pid-${floorAuthor!!.pid}")
            Utils.foundWebView(this, getView())
        }
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=sendreply&fid=$fid&tid=${tid}&replysubmit=yes&handlekey=fastpost"
        val params = LinkedHashMap<String, String>()
        // clienttimestamp is uid_tid_millis, so each send carries a distinct value.
        params["clienttimestamp"] = "${OtherUtils.uId}_${tid}_${System.currentTimeMillis()}"
        params["message"] = "[color=#4d4d4d]${title}[/color]"
        params["formhash"] = OtherUtils.getFormHash()

        //图片回复参数
        var isNeedClear = false
        // For example, aid 901 adds attachnew[901][price], [readperm] and [description], each with
        // an empty value.
        if (floorItem == null && imageParams.isNotEmpty()) {
            isNeedClear = true
            for (i in imageParams) {
                val key = i.key
                val value = i.value
                params[value.text1] = ""
                params[value.text2] = ""
                params[value.text3] = ""
            }
        }

        OkManager.getInstance().httpPost4(url, params) { data ->
                cancelProgressDialog()
                OtherUtils.hideSoftInput(et_reply)
                val item = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (item?.message?.messageval == "post_reply_succeed") {
                    if (isNeedClear) {
                        removeAll()
                    }
                    allFloorNum++
                    et_reply.setText("")
                    OtherUtils.hideSoftInput(et_reply)


                    if (floorItem == null) {
                        ReplayDialog.newInstance(
                            this@PostDetailAct,
                            floorAuthor,
                            isQuote,
                            "${allFloorNum + 1}#",
                            title
                        ) { id: Int ->
                            when (id) {
                                0 -> {
                                    finish()
                                }

                                1 -> {
                                    getEndPage()
                                }
                            }
                        }.show()
                    } else {
                        ReplayDialog.newInstance(
                            this@PostDetailAct,
                            floorItem,
                            isQuote,
                            "${allFloorNum + 1}#",
                            title
                        ) { id: Int ->
                            when (id) {
                                0 -> {
                                    finish()
                                }

                                1 -> {
                                    getEndPage()
                                }
                            }
                        }.show()
                    }
                    if (totalPageNum <= 1) {
                        updatePage(tid)
                    }
                    Utils.updateLog("ReplyView-fid-${fid}-tid-$tid-pid-${floorAuthor!!.pid}")
                    Utils.foundWebView(this@PostDetailAct, getView())
                } else {
                    item?.let {
                        toast(it.message.messagestr)
                    }
                }
        }
    }

    /**
     * On 'favorite_do_success' the star turns selected, and favid is read from the same response
     * parsed as FavVo. Other replies show the server's message.
     */
    private fun doLike() {
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=favthread&id=$tid"
        OkManager.getInstance().httpGet(url) { data ->
                cancelProgressDialog()
                val item = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (item?.message?.messageval == "favorite_do_success") {
                    toast("收藏成功")
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_fav_select)
                    // cancelLike later needs this favid to delete the favourite.
                    favid = GsonUtil.getObject(data.response, FavVo::class.java).variables.fav.favid
                    Utils.foundWebView(this@PostDetailAct, getView())
                } else {
                    item?.let {
                        toast(it.message.messagestr)
                    }
                }
        }
    }

    /**
     * Deletes the favourite named by favid. On 'do_success', favid is cleared so the star calls
     * doLike next time.
     */
    private fun cancelLike() {
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=favthread&favid=$favid&op=delete&deletesubmit=yes"
        OkManager.getInstance().httpGet(url) { data ->
                cancelProgressDialog()
                val item = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (item?.message?.messageval == "do_success") {
                    toast("已取消收藏")
                    favid = ""
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_uncollect)
                    Utils.foundWebView(this@PostDetailAct, getView())
                } else {
                    item?.let {
                        toast(it.message.messagestr)
                    }
                }
        }
    }

    /**
     * A non-empty favid in the response marks the thread as favourited and selects the star.
     * Anything else shows the unselected star.
     */
    private fun getIsLike(tid: String) {
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=myfavthread&id=$tid"
        OkManager.getInstance().httpGet(url) { data ->
                cancelProgressDialog()
                val item = GsonUtil.getObject(data.response, FavVo::class.java)
                if (item != null && item.variables != null && item.variables.fav != null && !TextUtils.isEmpty(
                        item.variables.fav.favid
                    )
                ) {
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_fav_select)
                    favid = item.variables.fav.favid
                } else {
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_uncollect)
                }
        }
    }

    /**
     * Matches the register call in doCreateAct.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
    


    /**
     * Fills the header from the thread: author, type tag, audit notice, styled subject, counts,
     * date, stamp icon and avatar. It ends with showAd, which needs the ad lists that
     * onDetailLoaded filled just before this call.
     */
    private fun initTitle(str: PostDetail.ThreadVo){
        findViewById<TextView>(com.welnotro.app.R.id.tv_name).text = str.author

        try {
            // typeName is HTML such as '<a …>News</a>'. The text after the first '>' up to '</' is
            // shown, here 'News'. Without a '>' the index throws, and the catch shows typeName
            // parsed as HTML, or nothing when it is empty.
            val tagStr =
                str.typeName.split(">".toRegex()).toTypedArray()[1]
            findViewById<TextView>(com.welnotro.app.R.id.tv_sub).text = tagStr.split("</".toRegex()).toTypedArray()[0]
        } catch (e: Exception){
            if (TextUtils.isEmpty(str.typeName)) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_sub).text = ""
            } else {
                findViewById<TextView>(com.welnotro.app.R.id.tv_sub).text = Html.fromHtml(str.typeName)
            }
        }

        // Times are in seconds. The audit label shows while now < dateline + showtime, so dateline
        // 1000 and showtime 600 keep it until second 1600. An empty showtime skips the check.
        val currentTime = (System.currentTimeMillis()/1000).toString()
        if (str.showtime.isNotEmpty()) {
            if (currentTime.toLong() < str.dateline.toLong() + str.showtime.toLong()) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_audit).visibility = View.VISIBLE
                ToastUtils.showToast("您发布的主题正在审核，稍后将与大家见面。")
            } else {
                findViewById<TextView>(com.welnotro.app.R.id.tv_audit).visibility = View.GONE
            }
        }

        var subject = str.subject
        // Only "&amp;" is unescaped; other entities stay literal in the title.
        if (subject.indexOf("&amp;") != -1) {
            subject = subject.replace("&amp;", "&")
        }

        // highlight is a CSS-like string. Bold, italic and underline are detected by substring.
        // Color and background values become spans over the whole subject, and unparseable colors
        // are dropped by the catch blocks.
        if (TextUtils.isEmpty(str.highlight)) {
            findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).text = subject
        } else {
            if (isUnderline(str.highlight)) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).paint.apply { flags = flags or Paint.UNDERLINE_TEXT_FLAG }
            }
            if (isItalic(str.highlight) && isBold(str.highlight)) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).setTypeface(
                    null,
                    Typeface.BOLD_ITALIC
                )
            } else if (isItalic(str.highlight)) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).setTypeface(null, Typeface.ITALIC)
            } else if (isBold(str.highlight)) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).setTypeface(null, Typeface.BOLD)
            }

            val textColor =
                getTextColor(str.highlight, findViewById(com.welnotro.app.R.id.tv_content_title))
            val backGround =
                getBackGround(str.highlight, findViewById(com.welnotro.app.R.id.tv_content_title))

            val spannableStr = SpannableString(subject)
            // "none" is already filtered out by getTextColor, so this mainly guards the empty
            // case.
            if (textColor.isNotEmpty() && textColor != "none") {
                try {
                    spannableStr.setSpan(
                        ForegroundColorSpan(Color.parseColor(textColor)),
                        0,
                        subject.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }catch (e: Exception){

                }
            }
            if (backGround.isNotEmpty() && backGround != "none\"") {
                try {
                    spannableStr.setSpan(
                        BackgroundColorSpan(Color.parseColor(backGround)),
                        0,
                        subject.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }catch (e: Exception){

                }
            }
            findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).text = spannableStr
        }

        findViewById<TextView>(com.welnotro.app.R.id.tv_views_num).text = str.views
        findViewById<TextView>(com.welnotro.app.R.id.tv_comment_num).text = "" + str.replies
        // dateline is in seconds, so it is multiplied by 1000 for the millisecond formatter.
        findViewById<TextView>(com.welnotro.app.R.id.tv_time).text =
            EaseUserUtils.formatDate((str.dateline.toLong() * 1000).toLong(), "yyyy-MM-dd")

        val ivTop = com.welnotro.app.R.id.iv_top
        // Stamp -1 hides the icon and 0 to 8 pick one. Any other value shows the view with
        // whatever image it already had.
        if (str.stamp.toInt() == -1) {
            findViewById<ImageView>(ivTop).visibility = View.GONE
        } else {
            findViewById<ImageView>(ivTop).visibility = View.VISIBLE
            if (str.stamp.toInt() == 0) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp0)
            } else if (str.stamp.toInt() == 1) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp1)
            } else if (str.stamp.toInt() == 2) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp2)
            } else if (str.stamp.toInt() == 3) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp3)
            } else if (str.stamp.toInt() == 4) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp4)
            } else if (str.stamp.toInt() == 5) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp5)
            } else if (str.stamp.toInt() == 6) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp6)
            } else if (str.stamp.toInt() == 7) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp7)
            } else if (str.stamp.toInt() == 8) {
                findViewById<ImageView>(ivTop).setImageResource(com.welnotro.app.R.mipmap.icon_stamp8)
            }
        }

        authorId = str.authorid
        // The avatar is requested by author uid at middle size and cropped to a circle.
        Glide.with(CdApp.appContext)
            .load("https://forum.example/uc_server/avatar.php?uid=" + str.authorid + "&size=middle")
            .apply(RequestOptions.bitmapTransform(CircleCrop()))  // 设置圆形裁剪
            .into(findViewById<ImageView>(com.welnotro.app.R.id.iv_header))

        showAd()
    }


    /**
     * Plain substring test, so any highlight containing 'bold' anywhere counts. isItalic and
     * isUnderline work the same way.
     */
    private fun isBold(words: String): Boolean {
        val result = false
        if (TextUtils.isEmpty(words)) {
            return result
        }

        return words.contains("bold")
    }

    private fun isItalic(words: String): Boolean {
        val result = false
        if (TextUtils.isEmpty(words)) {
            return result
        }
        return words.contains("italic")
    }

    private fun isUnderline(words: String): Boolean {
        val result = false
        if (TextUtils.isEmpty(words)) {
            return result
        }

        return words.contains("underline")
    }

    /**
     * Takes the text after the first 'color:' up to ';', trimmed. Values containing red, orange or
     * yellow map to fixed hex codes, and values containing 'none' give an empty result. For
     * example, 'color: red;' gives '#ff0101'. With no 'color:' the index throws, and the title
     * gets color_39 instead.
     */
    private fun getTextColor(highlight: String, textView: TextView): String {
        var str = ""

        try {
            val strArr = highlight.split("color:")

            // Only the part before the first ';' is used, so 'color:#123456;font-weight:bold'
            // gives '#123456'.
            var colStr = strArr[1].split(";")[0].trim()
            if (colStr.contains("red")) {
                colStr = "#ff0101"
            } else if (colStr.contains("orange")) {
                colStr = "#FFA500"
            } else if (colStr.contains("yellow")) {
                colStr = "#FFFF00"
            }
            if (colStr.indexOf("none") == -1) {
                str = colStr
            }
        } catch (e: Exception) {
            textView.setTextColor(
                getAppColor(com.welnotro.app.R.color.color_39)
            )
        }

        return str
    }

    /**
     * Same parsing after 'background:', with 'ccc' mapped to '#cccccc'. A failure returns an empty
     * string and leaves the view unchanged.
     */
    private fun getBackGround(highlight: String, textView: TextView): String {
        var str = ""
        try {
            val strArr =
                highlight.split("background:")
            var colStr = strArr[1].split(";")[0].trim()
            if (colStr.contains("red")) {
                colStr = "#FF0000"
            } else if (colStr.contains("orange")) {
                colStr = "#FFA500"
            } else if (colStr.contains("yellow")) {
                colStr = "#FFFF00"
            } else if (colStr.contains("ccc")) {
                colStr = "#cccccc"
            }
            if (colStr.indexOf("none") == -1) {
                str = colStr
            }
        } catch (e: java.lang.Exception) {
        }
        return str
    }


    /**
     * Registers one extend-menu entry per index of the three parallel arrays, all sharing
     * extendMenuItemClickListener.
     */
    private fun registerExtendMenuItem() {

        for (i in itemStrings.indices) {
            findViewById<EasePostDetailInputMenu>(com.welnotro.app.R.id.input_menu)
                .registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener)
        }
    }


    /**
     * Same popup and permission flow as openCamera. On API 33 and above it asks for media images
     * and media video; before that, storage read and write. When granted, ImageTools opens the
     * gallery and onActivityResult uploads the pick.
     */
    private fun openGallery() {
        val rxPermissions = RxPermissions(this)
        val contentView = makeView(com.welnotro.app.R.layout.pop_alert_limits)
        val cancel: TextView = contentView.findViewById(com.welnotro.app.R.id.tv_post)
        val confirm: TextView = contentView.findViewById(com.welnotro.app.R.id.tv_tp)
        cancel.text = "相册权限使用说明"
        confirm.text = "用于上传头像，发表文章、回复文章和编辑文章时上传图片附件等场景"
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt()
        )
        popupWindow?.let {
            it.contentView = contentView
            it.isOutsideTouchable = true
            it.isClippingEnabled = true
            it.setOnDismissListener() { popupWindow!!.dismiss() }
            it.showAtLocation(
                getView(),
                Gravity.BOTTOM,
                20,
                20
            )
        }
        // On denial the popup is dismissed and a toast asks for gallery access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf(Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO)
            rxPermissions.request(
                *permissions
            )
                .subscribe { granted -> // If the permissions were granted, perform its operation

                    if (granted) {
                        popupWindow!!.dismiss()
                        imageTool = ImageTools(this)
                        imageTool?.openGallery()
                    } else {
                        popupWindow!!.dismiss()
                        ToastUtils.showToast("需要开启相册访问权限")
                    }

                }
        }else{
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            rxPermissions.request(
                *permissions
            )
                .subscribe { granted -> // If the permissions were granted, perform its operation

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
     * position keys the menu thumbnail. aid keys imageParams and is the server attachment id,
     * which is deleted remotely as well.
     */
    private fun removePic(position: Int, aid: Int){
        // The thumbnail, the map entry and the server copy are removed together, so replayPost
        // never posts fields for a deleted attachment.
        findViewById<EasePostDetailInputMenu>(com.welnotro.app.R.id.input_menu).extendMenu.removePic(position)
        imageParams.remove(aid)
        deleteImage(aid)
    }

    /**
     * delete image
     */
    private fun deleteImage(aid: Int) {
        // Sends tid and the aid. The response is not read.
        val deleteUrl = "https://forum.example/forum.php?mod=ajax&action=deleteattach&inajax=yes&tid=" + tid + "&pid=" + "&aids[]=" + aid
        OkManager.getInstance().httpGet(deleteUrl) { _: OkManager.ResponseData ->
        }
    }


    /**
     * Called after a successful reply that carried attachments, so the next reply starts without
     * them.
     */
    private fun removeAll(){
        findViewById<EasePostDetailInputMenu>(com.welnotro.app.R.id.input_menu).extendMenu.removeAll()
        imageParams.clear()
    }

    /**
     * Rebuilds the poll from scratch. The header comes from allowvote, the voter count and
     * maxchoices, where 1 means single choice. Results replace the checkboxes when the poll has
     * expired or allowvote is not '1'. Options x_1 to x_10 are added in order when present.
     */
    private fun showTouPiao(item: PostDetail.SpecialPoll) {
        findViewById<LinearLayout>(R.id.ll_toupiao_container).removeAllViews()
        specialPoll.clear()
        var header = ""
        var isWaitAfter = false
        if (item.allowvote == "1") {
            header = "投票后结果可见，共有${item.voterscount}人参与投票"
        } else {
            header = "共有${item.voterscount}人参与投票"
        }
        // 1：单选投票
        if (item.maxchoices != null && item.maxchoices == 1) {
            header = "单选投票，" + header
        } else {
            header = "多选投票，" + header
        }
        findViewById<TextView>(R.id.tv_toupiao_header).text = header
        // expirations is in seconds and the clock is in milliseconds. For example, expirations
        // 2000 stays open until millisecond 2,000,000.
        if (item.expirations * 1000 > System.currentTimeMillis()) { // 没过期
            if (item.allowvote == "1") {
                findViewById<TextView>(R.id.tv_toupiao_tips).visibility = View.GONE
                findViewById<TextView>(R.id.tv_toupiao_submit).visibility = View.VISIBLE
            } else { // 已经投过
                isWaitAfter = true
                findViewById<TextView>(R.id.tv_toupiao_tips).text = "您已经投过票，谢谢您的参与"
                findViewById<TextView>(R.id.tv_toupiao_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_toupiao_tips).visibility = View.VISIBLE
            }
        } else {
            isWaitAfter = true
            findViewById<TextView>(R.id.tv_toupiao_tips).text = "该投票已经关闭或者过期，不能投票"
            findViewById<TextView>(R.id.tv_toupiao_submit).visibility = View.GONE
            findViewById<TextView>(R.id.tv_toupiao_tips).visibility = View.VISIBLE
        }
        // A missing option is simply skipped, so numbering in addChild stays continuous.
        item.polloptions.x_1?.let {
            addChild("1", it, isWaitAfter)
        }
        item.polloptions.x_2?.let {
            addChild("2", it, isWaitAfter)
        }
        item.polloptions.x_3?.let {
            addChild("3", it, isWaitAfter)
        }
        item.polloptions.x_4?.let {
            addChild("4", it, isWaitAfter)
        }
        item.polloptions.x_5?.let {
            addChild("5", it, isWaitAfter)
        }
        item.polloptions.x_6?.let {
            addChild("6", it, isWaitAfter)
        }
        item.polloptions.x_7?.let {
            addChild("7", it, isWaitAfter)
        }
        item.polloptions.x_8?.let {
            addChild("8", it, isWaitAfter)
        }
        item.polloptions.x_9?.let {
            addChild("9", it, isWaitAfter)
        }
        item.polloptions.x_10?.let {
            addChild("10", it, isWaitAfter)
        }
        findViewById<LinearLayout>(R.id.ll_toupiao_container).apply {
            // index is captured per row, so checking row i unchecks every row except i.
            // Multi-choice polls get no such listener.
            for (index in 0 until childCount) {
                val view = getChildAt(index)
                if (item.maxchoices != null && item.maxchoices == 1) {
                    view.findViewById<AppCompatCheckBox>(R.id.cb_box).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            findViewById<LinearLayout>(R.id.ll_toupiao_container).apply {
                                for (index2 in 0 until childCount) {
                                    if (index2 != index) {
                                        getChildAt(index2).findViewById<AppCompatCheckBox>(R.id.cb_box).isChecked =
                                            false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Submit collects the polloptionid from the tag of each checked row. With nothing checked,
        // a toast asks for a choice instead of sending.
        findViewById<TextView>(R.id.tv_toupiao_submit).setOnClickListener { view ->
            val selectedList = ArrayList<String>()
            findViewById<LinearLayout>(R.id.ll_toupiao_container).apply {
                for (index in 0 until childCount) {
                    val view = getChildAt(index)
                    if (view.findViewById<AppCompatCheckBox>(R.id.cb_box).isChecked) {
                        view.tag?.let {
                            val t = it as PostDetail.X1
                            selectedList.add(t.polloptionid)
                        }
                    }
                }
            }
            if (Utils.isNotEmptyList(selectedList)) {
                doSubmit(selectedList)
            } else {
                toast("请选择投票项")
            }
        }
    }

    /**
     * Builds one option row and stores the option as its tag for the submit handler. Rows are
     * numbered by the container's child count plus one, giving 1, 2, 3 in the order they are
     * added.
     */
    private fun addChild(count: String, item: PostDetail.X1, isWaitAfter: Boolean) {
        specialPoll.add(item)
        val view = makeView(R.layout.item_single_select).apply {
            tag = item
        }
        val box = view.findViewById<AppCompatCheckBox>(R.id.cb_box)
        val title = view.findViewById<TextView>(R.id.tv_title)
        val progressText = view.findViewById<TextView>(R.id.tv_progress)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val background = ClipDrawable(ColorDrawable(Color.parseColor("#b5b5b6")), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        // Level 10000 is a full clip, so the grey background always fills the bar.
        background.level = 10000
        // item.color is a hex value without '#'; one is prepended before parsing.
        val progress = ClipDrawable(ColorDrawable(Color.parseColor("#${item.color}")), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        val drawables = arrayOf(background, progress, progress)
        val layerDrawable = LayerDrawable(drawables)
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.secondaryProgress)
        layerDrawable.setId(2, android.R.id.progress)
        progressBar.progressDrawable = layerDrawable
        // The child count is read before addView, so the first row gets 1.
        title.text = (findViewById<LinearLayout>(R.id.ll_toupiao_container).childCount + 1).toString() + ". " + item.polloption
        if (isWaitAfter) {
            box.visibility = View.GONE
            progressText.visibility = View.VISIBLE
            progressText.text = "${item.percent}%"
            // A percent such as '33.33' becomes 33 via toFloat and then toInt.
            progressBar.progress = item.percent.toFloat().toInt()
        } else {
            box.visibility = View.VISIBLE
            progressText.visibility = View.GONE
            progressBar.progress = 0
        }
        findViewById<LinearLayout>(R.id.ll_toupiao_container).addView(view)
    }

    /**
     * Posts the vote with inajax, pollsubmit, quickforward and formhash. Success is either
     * messageval 'post_newthread_succeed' or any response containing 'CDATA', after which
     * updateToupiao redraws the poll.
     */
    private fun doSubmit(list: List<String>) {
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/" + "index.php?mobile=no&version=1&&module=forummisc&action=votepoll&fid=$fid&tid=$tid"
        val params = mutableMapOf<String, String>()
        params["inajax"] = "1"
        params["pollsubmit"] = "yes"
        params["quickforward"] = "yes"
        params["formhash"] = OtherUtils.getFormHash()
        var index = 0
        // Each selected id gets its own index. For example, ids ['7','9'] give pollanswers[0]=7
        // and pollanswers[1]=9.
        list.forEach { item ->
            params["pollanswers[$index]"] = item
            index++
        }
        OkManager.getInstance().httpPost4(url, params) {
            cancelProgressDialog()
            val result = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            if ((result != null && result.message.messageval.equals("post_newthread_succeed")) || (!TextUtils.isEmpty(it.response) && it.response.contains("CDATA"))) {
                toast("投票成功")
                updateToupiao()
            } else {
                toast("投票失败")
            }
        }
    }

    /**
     * Reloads page 1 at 10 posts per page, replacing only the reply list and the page counts; the
     * first post's HTML is not rebuilt. A missing thread or an empty post list shows a toast and
     * closes the screen.
     */
    private fun updatePage(tid: String) {
        showProgressDialog()
        pageNum = 1
        val url =
            "https://forum.example/api/mobile/" + "index.php?mobile=no&version=1&module=viewthread&tid=$tid&page=$pageNum&ppp=10"
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            val result = GsonUtil.getObject(it.response, PostDetail::class.java)
            if (result == null || result.variables == null || result.variables.thread == null || !Utils.isNotEmptyList(result.variables.postlist)) {
                toast("文章找不到")
                finish()
                return@httpGet
            }
            if (result.variables.postlist.size == 1) {
                findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rl_view).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rl_view).visibility = View.VISIBLE
            }
            // The first post is dropped, as in onDetailLoaded, so the list holds replies only.
            result.variables.postlist.removeAt(0)
            adapter.setNewData(result.variables.postlist)
            totalPageNum = result.variables.thread.replies / 10 + 1
            allFloorNum = result.variables.thread.replies
            findViewById<TextView>(R.id.tv_total_num).text = "/$totalPageNum" + "页"
            adapter.setEnableLoadMore(false)
            adapter.loadMoreEnd(true)
        }
    }

    /**
     * Fetches page 1 again and redraws the poll only if the thread is still a poll.
     */
    private fun updateToupiao() {
        val url =
            "https://forum.example/api/mobile/" + "index.php?mobile=no&version=1&module=viewthread&tid=$tid&page=1&ppp=10"
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            val result = GsonUtil.getObject(it.response, PostDetail::class.java)
            if (result != null && result.variables != null && result.variables.thread != null && result.variables.thread.special == 1) {
                showTouPiao(result.variables.special_poll)
            }
        }
    }

    /**
     * Checks login again on every resume. When logged out, the login text opens LoginActivity with
     * "postDetail" and tid but keeps this screen open.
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
                skip(LoginActivity::class.java, "postDetail", tid)
            }
        }
    }

    /**
     * Shows a full-screen popup with four fixed replies. Each sends its own label text through
     * doSuportAuthor as an author reply without a quote, so the labels double as the phrases
     * doSuportAuthor matches for logging. Tapping outside the buttons closes it.
     */
    fun saveDb(item: PostDetailVo) {
        val view: View = makeView(R.layout.pop_fast_comment)
        val popupWindow = PopupWindow(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        view.setOnClickListener {
            popupWindow.dismiss()
        }
        val tvMark = view.findViewById<TextView>(R.id.tv_mark)
        val tvLook = view.findViewById<TextView>(R.id.tv_look)
        val tvTop = view.findViewById<TextView>(R.id.tv_top)
        val tvShare = view.findViewById<TextView>(R.id.tv_share)
        tvMark.setOnClickListener {
            popupWindow.dismiss()
            doSuportAuthor(tvMark.text.toString(), item, true, false)
        }
        tvLook.setOnClickListener {
            popupWindow.dismiss()
            doSuportAuthor(tvLook.text.toString(), item, true, false)
        }
        tvTop.setOnClickListener {
            popupWindow.dismiss()
            doSuportAuthor(tvTop.text.toString(), item, true, false)
        }
        tvShare.setOnClickListener {
            popupWindow.dismiss()
            doSuportAuthor(tvShare.text.toString(), item, true, false)
        }
        popupWindow.contentView = view
        // A semi-transparent grey backdrop, with alpha 0x32.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = true
        // 设置消失监听
        popupWindow.setOnDismissListener {
        }
        popupWindow.showAtLocation(findViewById<View>(R.id.rl_root), Gravity.BOTTOM, 0, 0)
    }

    // JavaScript bridge callback; the argument is not used.
    @JavascriptInterface
    private fun submitpost(text: String) {
    }

    /**
     * A logged-out user gets the login prompt. The user's own id opens PersonInfoAct. Any other
     * author opens FriendsInfoAct under request code 10, and its return refreshes the block state
     * and reloads.
     */
    fun onAuthorClick(view: View) {
        if (TextUtils.isEmpty(authorId)) {
            return
        }
        if (!OtherUtils.isLogin()) {
            val dialog = ToLoginDialog.newInstance(this@PostDetailAct){
                skip(LoginActivity::class.java)
            }
            dialog.show()
            return
        }
        when (authorId) {
            OtherUtils.uId -> {
                skip(PersonInfoAct::class.java)
            }
            else -> {
                val intent = Intent(this@PostDetailAct,FriendsInfoAct::class.java)
                intent.putExtra("authorId",authorId)
                startActivityForResult(intent, 10)
            }
        }
    }

    // Builds the editor page from the fetched inputBox script (or the bundled asset when
    // nothing was fetched) and loads it into the web view.
    private fun onInputBoxData(data: OkManager.ResponseData?,
                               inputBox: Ref.ObjectRef<String>,
                               time: String,
                               format: Ref.ObjectRef<String>,
                               jqueryJS: String,
                               citysJS: String,
                               laydateJS: String,
                               cityCss: String,
                               laydateCss: String) {
        // The page is loaded only when the script contains 'var str = "time";'. That placeholder
        // is then filled with the registration date, and a hidden uid field is added, holding the
        // uid only when logged in.
        if (data != null) {
            inputBox.element = data.response
            if (inputBox.element.indexOf("var str = \"time\";") != -1) {
                inputBox.element = inputBox.element.replace("var str = \"time\";","var str = \"$time\";")
                val s = if (OtherUtils.isLogin()) {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\" " + OtherUtils.uId + "\"></div></div>"
                } else {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\"\"></div></div>"
                }
                format.element = format.element + inputBox.element
                if (format.element != null && format.element.indexOf("[md]") != -1 && format.element.indexOf("[/md]") != -1) {
                    format.element = "<script>" + methodJS() + "</script>" + format.element
                    val settings: WebSettings = findViewById<WebView>(R.id.wb_content).settings
                    settings.javaScriptEnabled = true
                    WebView.enableSlowWholeDocumentDraw()
                    findViewById<WebView>(R.id.wb_content).settings.domStorageEnabled = true
                }
                // Final order: the hidden uid div and the jquery, citys and laydate scripts, then
                // a div holding the post and the script, closed by the citys script and both
                // stylesheets. It is loaded with a null base URL.
                format.element = s + jqueryJS + citysJS + laydateJS + "<div>" + format.element + citysJS + cityCss + laydateCss + "</div>"
                findViewById<WebView>(R.id.wb_content).loadDataWithBaseURL(null, format.element, "text/html; charset=UTF-8", null, null)
            }
        } else {
            // Falls back to the bundled script, whose placeholder text() has already filled.
            inputBox.element = text()
            if (inputBox.element.indexOf("var str = \"time\";") != -1) {
                inputBox.element = inputBox.element.replace("var str = \"time\";","var str = \"$time\";")
                val s = if (OtherUtils.isLogin()) {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\" " + OtherUtils.uId + "\"></div></div>"
                } else {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\"\"></div></div>"
                }
                format.element = format.element + inputBox.element
                format.element = s + jqueryJS + citysJS + laydateJS + "<div>" + format.element + citysJS + cityCss + laydateCss + "</div>"
                findViewById<WebView>(R.id.wb_content).loadDataWithBaseURL(null, format.element, "text/html; charset=UTF-8", null, null)
            }
        }
    }

    /**
     * Reads the bundled inputBox.js in a single read sized by available(), decodes it with the
     * default charset and fills the time placeholder from the stored registration date.
     */
    fun text():String{
        val assetManager: AssetManager
                = CdApp.appContext.assets
        val inputReader: InputStream =
                assetManager.open("inputBox.js")
        // methodJS and methodCss read their assets the same way.
        val buffer: ByteArray = ByteArray(inputReader.available())
        inputReader.read(buffer)
        inputReader.close()
        // 此时就完成了读入操作
        var text = String(buffer, Charset.defaultCharset())
        val time = getSpValue<String>(key = "chase_user_regdate", default = "")
        return if (text.indexOf("var str = \"time\";") != -1) {
            text.replace("var str = \"time\";","var str = \"$time\";")
        }else {
            text
        }
    }

    /**
     * Returns method.js unchanged. onInputBoxData inlines it only for [md] content.
     */
    fun methodJS():String{
        val assetManager: AssetManager
                = CdApp.appContext.assets
        val inputReader: InputStream =
                assetManager.open("method.js")
        val buffer: ByteArray = ByteArray(inputReader.available())
        inputReader.read(buffer)
        inputReader.close()
        // 此时就完成了读入操作
        var text = String(buffer, Charset.defaultCharset())
        return text
    }

    /**
     * Returns apptmp.css, which the markdownvalue branch inlines in a style tag.
     */
    fun methodCss():String{
            val assetManager: AssetManager
                    = CdApp.appContext.assets
            val inputReader: InputStream =
                    assetManager.open("apptmp.css")
            val buffer: ByteArray = ByteArray(inputReader.available())
            inputReader.read(buffer)
            inputReader.close()
            // 此时就完成了读入操作
            var css = String(buffer, Charset.defaultCharset())
        return css
    }

    /**
     * Follows the same rules as onAuthorClick. tv_name uses this method, and iv_header uses the
     * other.
     */
    fun onSecond(view: View) {
        if (TextUtils.isEmpty(authorId)) {
            return
        }
        if (!OtherUtils.isLogin()) {
            val dialog = ToLoginDialog.newInstance(this@PostDetailAct){
                skip(LoginActivity::class.java)
            }
            dialog.show()
            return
        }
        when (authorId) {
            OtherUtils.uId -> {
                skip(PersonInfoAct::class.java)
            }
            else -> {
                val intent = Intent(this@PostDetailAct,FriendsInfoAct::class.java)
                intent.putExtra("authorId",authorId)
                startActivityForResult(intent, 10)
            }
        }
    }

    /**
     * 显示广告
     */
    fun showAd() {
        //插页广告
        if (ad_interthreadArr.size>0){
            // Picks one interthread entry at random. Field 0 is the link, field 1 the image and
            // the last field the analytics id, which is logged when non-empty.
            val ad_rand = (0 .. ad_interthreadArr.size - 1).random()
            val src = ad_interthreadArr[ad_rand]
            val htmlStr  = src.split("##")
            if (htmlStr.last().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }
            var ad_show = true
            // Closed ads are stored as '<subject>+<image url>'. A closure therefore hides that
            // image only on threads with the same subject. Each stored entry is matched by
            // substring.
            val data_closure = getSpListValue("chase_ad_data_closure", String::class.java)
            if (data_closure.size>0){
                data_closure.forEach {
                    if (it.indexOf("${viewVo.subject}+${htmlStr[1]}", ignoreCase = false) != -1) {
                        ad_show = false
                    }
                }
            }

            //带关闭按钮的广告
            if (htmlStr[1].contains("gif", ignoreCase = true)){
                // GIF images load through loadFindImage and all others through loadImage.
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.VISIBLE
                    GlideUtils.loadFindImage(this, htmlStr[1], findViewById<ImageView>(R.id.iv_ad_interthread))
                }else{
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE
                }
            }else{
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.VISIBLE
                    GlideUtils.loadImage(htmlStr[1] , findViewById<ImageView>(R.id.iv_ad_interthread))
                }else{
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE
                }
            }

            // A 0 ms countdown finishes right after start, so the close label is set almost at
            // once.
            timer = object : CountDownTimer(0L, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    findViewById<TextView>(R.id.iv_ad_interthread_text).text = "关闭"
                }
            }.start()

            // Closing hides the view and appends the key to the stored list. Closing the same ad
            // twice stores it twice.
            findViewById<TextView>(R.id.iv_ad_interthread_text).setOnClickListener {
                findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE

                val data_closure = arrayListOf<String>()
                data_closure.addAll(getSpListValue("chase_ad_data_closure", String::class.java))
                val adclose= "${viewVo.subject}+${htmlStr[1]}"
                data_closure.add(adclose)
                putSpValue(key = "chase_ad_data_closure", value = data_closure)

            }
            // Tapping the image opens the ad's link in AdWebview.
            findViewById<ImageView>(R.id.iv_ad_interthread).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", htmlStr[0])
                startActivity(intent)
            }

        }else{
            findViewById<ImageView>(R.id.iv_ad_interthread).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE
        }

        //文章下方广告
        if (ad_footerArr.size>0){
            // Footer entries have four fields, so the last one is still the analytics id. Showing
            // toggles iv_ad_footer, while hiding and closing use the iv_ad3_2_GB container.
            val ad_rand = (0 .. ad_footerArr.size - 1).random()
            val src = ad_footerArr[ad_rand]
            val htmlStr  = src.split("##")
            if (htmlStr.last().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }

            var ad_show = true
            val data_closure = getSpListValue("chase_ad_data_closure", String::class.java)
            if (data_closure.size>0){
                data_closure.forEach {
                    if (it.indexOf("${viewVo.subject}+${htmlStr[1]}", ignoreCase = false) != -1) {
                        ad_show = false
                    }
                }
            }

            // Same closure check and image loading as the interthread ad.
            if (htmlStr[1].contains("gif", ignoreCase = true)){
                if (ad_show){
                    findViewById<ImageView>(R.id.iv_ad_footer).visibility = View.VISIBLE
                    GlideUtils.loadFindImage(this, htmlStr[1], findViewById<ImageView>(R.id.iv_ad_footer))
                }else{
                    findViewById<RelativeLayout>(R.id.iv_ad3_2_GB).visibility = View.GONE
                }
            }else{
                if (ad_show){
                    findViewById<ImageView>(R.id.iv_ad_footer).visibility = View.VISIBLE
                    GlideUtils.loadImage(htmlStr[1] , findViewById<ImageView>(R.id.iv_ad_footer))
                }else{
                    findViewById<RelativeLayout>(R.id.iv_ad3_2_GB).visibility = View.GONE
                }
            }

            timer = object : CountDownTimer(0L, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    findViewById<TextView>(R.id.iv_ad_footer_text).text = "关闭"
                }
            }.start()
            findViewById<TextView>(R.id.iv_ad_footer_text).setOnClickListener {
                findViewById<RelativeLayout>(R.id.iv_ad3_2_GB).visibility = View.GONE

                val data_closure = arrayListOf<String>()
                data_closure.addAll(getSpListValue("chase_ad_data_closure", String::class.java))
                val adclose= "${viewVo.subject}+${htmlStr[1]}"
                data_closure.add(adclose)
                putSpValue(key = "chase_ad_data_closure", value = data_closure)

            }
            findViewById<ImageView>(R.id.iv_ad_footer).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", htmlStr[0])
                startActivity(intent)
            }

            // The close button's position comes from the 'cdg-content bN' class in the chosen
            // entry. b1 goes top-left at (0, 0). b3 goes to the left at top 83. b2, b4 and
            // anything else go to the right edge at top 83, where the left margin is the screen
            // width minus 20 dp.
            val layoutParams = findViewById<TextView>(R.id.iv_ad_footer_text).layoutParams as ViewGroup.MarginLayoutParams
            val btn_width = DensityUtil.dp2px(20f)
            when {
                ad_footerArr[ad_rand].contains("cdg-content b1", ignoreCase = true) -> {
                    layoutParams.leftMargin = 0
                    layoutParams.topMargin = 0
                }
                ad_footerArr[ad_rand].contains("cdg-content b2", ignoreCase = true) -> {
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
                ad_footerArr[ad_rand].contains("cdg-content b3", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = 0
                }
                ad_footerArr[ad_rand].contains("cdg-content b4", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                }
                else -> {
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
            }

        }else{
            findViewById<ImageView>(R.id.iv_ad_footer).visibility = View.GONE
        }

        //帖子顶部广告
        if (ad_headerArr.size>0){
            // Header ads follow the footer's parsing, closure and positioning rules, with
            // rl_ad_header as their container.
            val ad_rand = (0 .. ad_headerArr.size - 1).random()
            val src = ad_headerArr[ad_rand]
            val htmlStr  = src.split("##")
            if (htmlStr.last().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }

            var ad_show = true
            val data_closure = getSpListValue("chase_ad_data_closure", String::class.java)
            if (data_closure.size>0){
                data_closure.forEach {
                    if (it.indexOf("${viewVo.subject}+${htmlStr[1]}", ignoreCase = false) != -1) {
                        ad_show = false
                    }
                }
            }

            if (htmlStr[1].contains("gif", ignoreCase = true)){
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.VISIBLE
                    GlideUtils.loadFindImage(this, htmlStr[1], findViewById<ImageView>(R.id.iv_ad_header))
                }else{
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE
                }

            }else{
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.VISIBLE
                    GlideUtils.loadImage(htmlStr[1] , findViewById<ImageView>(R.id.iv_ad_header))
                }else{
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE
                }
            }

            timer = object : CountDownTimer(0L, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    findViewById<TextView>(R.id.iv_ad_header_text).text = "关闭"
                }
            }.start()

            findViewById<TextView>(R.id.iv_ad_header_text).setOnClickListener {
                findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE

                val data_closure = arrayListOf<String>()
                data_closure.addAll(getSpListValue("chase_ad_data_closure", String::class.java))
                val adclose= "${viewVo.subject}+${htmlStr[1]}"
                data_closure.add(adclose)
                putSpValue(key = "chase_ad_data_closure", value = data_closure)
            }
            findViewById<ImageView>(R.id.iv_ad_header).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", htmlStr[0])
                startActivity(intent)
            }
            val layoutParams = findViewById<TextView>(R.id.iv_ad_header_text).layoutParams as ViewGroup.MarginLayoutParams
            val btn_width = DensityUtil.dp2px(20f)
            when {
                ad_headerArr[ad_rand].contains("cdg-content b1", ignoreCase = true) -> {
                    layoutParams.leftMargin = 0
                    layoutParams.topMargin = 0
                }
                ad_headerArr[ad_rand].contains("cdg-content b2", ignoreCase = true) -> {
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
                ad_headerArr[ad_rand].contains("cdg-content b3", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = 0
                }
                ad_headerArr[ad_rand].contains("cdg-content b4", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                }
                else -> {
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
            }

            // Assigning the params back requests a new layout with the changed margins.
            findViewById<TextView>(R.id.iv_ad_header_text).layoutParams = layoutParams

        }else{
            findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE
        }

        // Only the first plain couple banner is logged, under the 'NewImageView' prefix.
        if (ad_couplebannerArr.size>0){
            Utils.updateGAAndImageLog("NewImageView" + ad_couplebannerArr.first())
        }
        // One GA couple banner is picked at random, and its id, the last field, is logged.
        if (ad_couplebannerGAArr.size>0){
            val ad_rand = (0 .. ad_couplebannerGAArr.size - 1).random()
            val src = ad_couplebannerGAArr[ad_rand]
            val htmlStr  = src.split("##")
            if (htmlStr.first().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }
        }


    }
    /**
     * 读取 assets 中的 post.html
     */
    fun getFromAssets(): String {
        // Lines are joined without newlines. Any read failure returns an empty template.
        return try {
            val inputReader = InputStreamReader(resources.assets.open("post.html"))
            val bufReader = BufferedReader(inputReader)
            val Result = StringBuilder()
            var line: String? = bufReader.readLine()
            while (line != null) {
                Result.append(line)
                line = bufReader.readLine()
            }
            bufReader.close()
            Result.toString()
        } catch (e: Exception) {
            ""
        }

    }


    override fun setLayout(): Int {
        return R.layout.activity_post_detail
    }

    /**
     * Returns the same value doCreateAct stores in value.
     */
    fun getArtcleId(): String {
        return getVo("0") as String
    }

    fun submitpost() {

    }

    /**
     * Adds this article to the stored float list. The entry's id is the article id as an Int, so a
     * non-numeric id throws.
     */
    override fun doClickFloatDialog() {
        super.doClickFloatDialog()
        var fv = FloatVo()
        fv.articleId = getVo("0") as String
        fv.time = System.currentTimeMillis()
        fv.type = 0
        fv.id = fv.articleId.toInt()
        fv.title = subject

        var floatList = getSpListValue("chase_float_list", FloatVo::class.java) as ArrayList<FloatVo>

        // At exactly 7 stored entries a tips dialog shows instead. Otherwise the entry is
        // appended, distinctBy keeps the older entry for a repeated id, the list is saved and the
        // screen closes.
        if (floatList.size == 7) {
            FloatTipsDialog.newInstance(this).show()
        } else {
            floatList.add(fv)
            // keep only the first entry for each article id
            val result = floatList.distinctBy { it.id } as ArrayList<FloatVo>

            putSpValue(key = "chase_float_list", value = result)
            toast("已加入工具盒")
            finish()
        }
    }

    /**
     * Sets wpopupText and the cover views from the stored list. Any entry with the author's uid
     * shows the mosaic covers and hides the title; no match restores them. It only toggles
     * visibility and does not redraw the mosaic bitmaps.
     */
    private fun loadShieldData() {
        if (detailData == null || detailData?.variables?.thread?.authorid == null) {
            return
        }
        var shieldList = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
        var isShield = false
        for (i in shieldList.indices) {
            if (shieldList[i].blocked_uid.equals(detailData?.variables?.thread?.authorid)) {
                isShield = true
                wpopupText = "解除屏蔽"
                findViewById<ImageView>(R.id.web_view_mosaic_post).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.title_view_mosaic).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content_title).visibility = View.GONE
            }
        }
        if (!isShield) {
            wpopupText = "屏蔽此用户"
            findViewById<ImageView>(R.id.web_view_mosaic_post).visibility = View.GONE
            findViewById<ImageView>(R.id.title_view_mosaic).visibility = View.GONE
            findViewById<TextView>(R.id.tv_content_title).visibility = View.VISIBLE
        }

    }

    /**
     * Stores the server's block list as fetched, replacing the local copy. A response that does
     * not parse leaves the old list in place.
     */
    private fun getShieldData() {
        var url = "https://id.community.example/api/v1/auth/block_user"
        OkManager.getInstance().httpGet(url, {
            var validationCode = GsonUtil.getObject(it.response, ShiedModel::class.java)
            if (validationCode != null) {
                putSpValue(key = "chase_shield_data", value = validationCode.data)
            }
        })
    }

    /**
     * The report reason and text are URL-encoded into the query together with rid and fid. Either
     * outcome shows the server's messagestr as a toast.
     */
    private fun doJubao(op: String, jubaoText: String, rid: String) {
        showProgressDialog()
        var url = "https://forum.community.example/api/mobile/index.php?mobile=no&version=1&module=forummisc&report_select=" + URLEncoder.encode(op) + "&message=" + URLEncoder.encode(jubaoText) + "&rid=${rid}&fid=" + fid + "&mod=report&inajax=1&rtype=post&reportsubmit=true";
        OkManager.getInstance().httpGet(url, {
            cancelProgressDialog()
            var result = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            if (result != null && result.message != null) {
                if (result.message!!.messageval == "report_succeed") {
                    toast(result.message!!.messagestr)
                } else toast(result.message!!.messagestr)
            }

        })
    }

    /**
     * Fetches page pageNum of the given thread at 10 posts per page and passes the raw response to
     * onDetailLoaded. doCreateAct passes value; reloads after blocking, passwords and profile
     * returns pass tid.
     */
    private fun getData(tid: String) {
        val url =
            "https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=viewthread&tid=" + tid + "&page=" + pageNum+"&ppp=10"

        OkManager.getInstance().httpGet(url) { onDetailLoaded(this, tid, it) }
    }
}
