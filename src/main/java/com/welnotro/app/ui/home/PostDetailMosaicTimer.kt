/*
 * When the countdown ends, replaces the post's title and WebView content with blurred, mosaicked
 * images of themselves. Each view is drawn into an ARGB_8888 bitmap, passed through the activity's
 * blurBitmap and then getMosaicsBitmap, and the result is set on an overlay ImageView while the
 * real title is hidden. The background image is hidden and the tv_Landlord and tv_floar labels are
 * shown. Ticks do nothing; all work happens once in onFinish.
 */
package com.welnotro.app.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.welnotro.app.R
import com.scwang.smartrefresh.layout.util.DensityUtil

class PostDetailMosaicTimer(
    private val activity: PostDetailAct,
    millisInFuture: Long,
) :
    CountDownTimer(millisInFuture, 1000) {

    /**
     * MAX_HEIGHT is the largest pixel height the content capture may have; content below that
     * height is cut off.
     */
    companion object {
        // 截图最大高度
        private const val MAX_HEIGHT = 25000
    }

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // The WebView's contentHeight is passed through dp2px to get the pixel height for the
        // capture.
        val dp2px = DensityUtil.dp2px(activity.findViewById<WebView>(R.id.wb_content).contentHeight)

        // A page not loaded yet reports height 0, which createBitmap rejects: the capture is then 1 px
        // high. The WebView and the title must still be laid out before this fires.
        val height = dp2px.coerceIn(1, MAX_HEIGHT)
        val contentBitmap = Bitmap.createBitmap(
            activity.findViewById<WebView>(R.id.wb_content).width,
            height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(contentBitmap)
        activity.findViewById<WebView>(R.id.wb_content).draw(canvas)

        var blurContentBitmap = activity.blurBitmap(activity.context, contentBitmap)
        // The unblurred capture is recycled right after blurring, so it must not be used past this
        // point.
        contentBitmap.recycle()

        //创建马赛克处理后的bitmap对象
        var mosaicContentBitmap: Bitmap? = null
        if (blurContentBitmap != null) {
            mosaicContentBitmap = activity.getMosaicsBitmap(blurContentBitmap, 0.1)
            // The blurred copy is recycled once the mosaic is made. If blurring returned null, the
            // overlay gets a null bitmap.
            blurContentBitmap.recycle()
        }
        val layoutParam2 = activity.findViewById<ImageView>(R.id.web_view_mosaic_post)
            .layoutParams as ViewGroup.MarginLayoutParams
        // This height is not clamped, so for content taller than MAX_HEIGHT pixels the overlay is
        // taller than its bitmap.
        layoutParam2.height = DensityUtil.dp2px(activity.findViewById<WebView>(R.id.wb_content).contentHeight)
        //加载马赛克处理后的内容
        activity.findViewById<ImageView>(R.id.web_view_mosaic_post).setImageBitmap(mosaicContentBitmap)

        // 马赛克处理标题
        val titleBitmap = Bitmap.createBitmap(
            activity.findViewById<TextView>(R.id.tv_content_title).width,
            activity.findViewById<TextView>(R.id.tv_content_title).height, Bitmap.Config.ARGB_8888
        )
        val titleCanvas = Canvas(titleBitmap)
        activity.findViewById<TextView>(R.id.tv_content_title).draw(titleCanvas)

        val blurTitleBitmap = activity.blurBitmap(activity.context, titleBitmap)

        //创建马赛克处理后的bitmap对象
        var mosaicTitleBitmap: Bitmap? = null
        if (blurTitleBitmap != null) {
            mosaicTitleBitmap = activity.getMosaicsBitmap(blurTitleBitmap, 0.1)
        }
        //加载马赛克处理后的内容
        activity.findViewById<ImageView>(R.id.title_view_mosaic).setImageBitmap(mosaicTitleBitmap)
        activity.findViewById<TextView>(R.id.tv_content_title).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.title_view_mosaic).visibility = View.VISIBLE
        activity.findViewById<ImageView>(R.id.web_view_mosaic_post).visibility = View.VISIBLE
        activity.findViewById<ImageView>(R.id.iv_background_image).visibility = View.GONE

        activity.findViewById<TextView>(R.id.tv_Landlord).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.tv_floar).visibility = View.VISIBLE
    }
}
