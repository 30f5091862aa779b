package com.welnotro.app.ui.home

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.CountDownTimer
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.adapter.PostFloorAdapter
import com.welnotro.app.utils.ImageTools
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.AreaEvent
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.UploadImageItemVo
import com.welnotro.app.vo.ViewHisVo
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostDetailAct : BaseActivity() {
    private var timer: CountDownTimer? = null
    private var timer2: CountDownTimer? = null
    private var timer3: CountDownTimer? = null
    var pageNum = 1
    var totalPageNum = 1
    var allFloorNum = 1
    var favid = "" //收藏id
    var wpopupText = "屏蔽此用户"
    var fid = ""
    var tid = ""
    var uid = ""
    var pid = ""
    var authorId = ""
    lateinit var detailData: PostDetail
    var canLoadMore = false
    lateinit var adapter: PostFloorAdapter
    var popupWindow: PopupWindow? = null
    var viewVo = ViewHisVo()
    var isTouPiao = false
    var floorItem: PostDetailVo? = null
    var floorAuthor: PostDetailVo? = null
    var ad_interthreadArr = ArrayList<String>()
    var ad_footerArr = ArrayList<String>()
    var ad_headerArr = ArrayList<String>()
    var ad_couplebannerArr = ArrayList<String>()
    var ad_couplebannerGAArr = ArrayList<String>()
    var specialPoll: List<PostDetail.X1> = ArrayList()
    var subject = ""
    var subData: HomeVo? = null
    var value = ""
    /**
     * LinkedHashMap keeps images in the order they were added.
     */
    var imageParams: MutableMap<Int, UploadImageItemVo> = LinkedHashMap()
    /**
     * itemStrings, itemdrawables and itemIds are index-aligned. Their order must match the
     * positions 0, 1, 2 handled in MyItemClickListener.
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
    var phonePath = ""
    var imageTool: ImageTools? = null
    protected var extendMenuItemClickListener: MyItemClickListener? = null


    /**
     * Turns the bitmap into a grid of square blocks, each filled with the colour at its centre.
     * Block side is 1 / precent pixels, so precent 0.1 gives 10 px blocks. A 100x50 bitmap then
     * has 10 columns by 5 rows, 50 blocks in all. precent 0.0 gives one block as wide as the whole
     * bitmap.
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
        var i = 0
        // rows and cols stay fractional, so a partial block at the right or bottom edge is still
        // drawn. With 10 px blocks, a height of 53 gives rows = 5.3, and i runs 0..5.
        while (i < rows) {
            var j = 0
            while (j < cols) {
                val c_x = (singleSize * (j + 0.5)).toInt()
                val c_y = (singleSize * (i + 0.5)).toInt()
                // A partial edge block can have its centre outside the bitmap, and getPixel would
                // throw there. Example: width 105 with 10 px blocks puts the last centre at x =
                // 105. Such blocks take the bitmap's middle pixel instead.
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
        // Detaches the canvas so it no longer points at the returned bitmap.
        canvas.setBitmap(null)
        System.currentTimeMillis()
        return newBitmap
    }

    /**
     * Returns a blurred copy of the same size and leaves the input bitmap untouched.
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
        // The result lives in the allocation until it is copied out. This copy must run before
        // rs.destroy().
        allOut.copyTo(outBitmap)
        //destroy the RenderScript
        rs.destroy()
        return outBitmap
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AreaEvent) {
        finish()
    }

    /**
     * This callback runs instead of recreating the activity, so views keep their old colours
     * unless they are repainted here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isNight = OtherUtils.isNightModel()
        adapter.isNightModel
        updataNightPattern(isNight)
    }

    /**
     * Both branches must set the same views. Otherwise a view keeps the other mode's colour after
     * switching back. Every id used here must exist in this screen's layout, or the call throws.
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
     * Holds a reference to the activity for as long as the menu keeps this listener.
     */
    class MyItemClickListener(act: PostDetailAct) :
        EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        var activity: PostDetailAct = act
        override fun onClick(position: Int, view: EaseChatExtendMenu.ChatMenuItemModel) {
            // Positions 0 to 2 are the fixed menu entries. Any higher position is treated as an
            // added picture and removed.
            when (position) {
                0 -> activity.openCamera()
                1 -> activity.openGallery()
                2 -> activity.pickFile()
                else -> activity.removePic(position, view.id)
            }
        }

    }
}
