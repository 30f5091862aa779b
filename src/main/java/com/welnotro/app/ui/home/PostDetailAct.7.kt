package com.welnotro.app.ui.home

import android.Manifest
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.ImageTools
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.UploadImageItemVo
import com.hyphenate.easeui.R
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.tbruyelle.rxpermissions2.RxPermissions

class PostDetailAct : BaseActivity() {

    private var tid: String = ""
    private var authorId: String = ""
    private lateinit var imageTool: ImageTools
    private var imageParams: MutableMap<Int, UploadImageItemVo> = mutableMapOf()


    private fun initTitle(str: PostDetail.ThreadVo){
        findViewById<TextView>(com.welnotro.app.R.id.tv_name).text = str.author

        try {
            // typeName is expected to be an HTML snippet: the text after the first '>' and before
            // the next "</" is shown. For example, "<a href=x>GMAT</a>" gives "GMAT". With no '>',
            // index 1 throws and the catch below takes over.
            val tagStr =
                str.typeName.split(">".toRegex()).toTypedArray()[1]
            findViewById<TextView>(com.welnotro.app.R.id.tv_sub).text = tagStr.split("</".toRegex()).toTypedArray()[0]
        } catch (e: Exception){
            // Reached when typeName has no '>': an empty value clears the label, anything else is
            // rendered through Html as it is.
            if (TextUtils.isEmpty(str.typeName)) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_sub).text = ""
            } else {
                findViewById<TextView>(com.welnotro.app.R.id.tv_sub).text = Html.fromHtml(str.typeName)
            }
        }

        // Seconds, to match dateline, which is multiplied by 1000 before formatting below.
        val currentTime = (System.currentTimeMillis()/1000).toString()
        if (str.showtime.isNotEmpty()) {
            // The thread counts as under review while now < dateline + showtime. With dateline
            // 1000 and showtime 600, the banner shows until second 1600. Non-numeric values throw
            // here, uncaught. An empty showtime leaves tv_audit as the layout set it.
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

        // highlight is a CSS-like style string. Bold, italic and underline are detected by plain
        // substring matches.
        if (TextUtils.isEmpty(str.highlight)) {
            findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).text = subject
        } else {
            if (isUnderline(str.highlight)) {
                findViewById<TextView>(com.welnotro.app.R.id.tv_content_title).paint.flags = Paint.UNDERLINE_TEXT_FLAG
            }
            // The combined case is tested first; otherwise each single branch would set only one
            // style.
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
            // Color.parseColor throws on unknown names or bad hex. The exception is swallowed, so
            // the title simply gets no colour span.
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
        // dateline is in seconds, and formatDate takes milliseconds.
        findViewById<TextView>(com.welnotro.app.R.id.tv_time).text =
            EaseUserUtils.formatDate((str.dateline.toLong() * 1000).toLong(), "yyyy-MM-dd")

        val ivTop = com.welnotro.app.R.id.iv_top
        // -1 hides the stamp, and 0 to 8 pick an icon. Any other number leaves the view visible
        // with whatever drawable it already had. Non-numeric stamp throws.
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
        // Loaded with the application context, so the request is not tied to this activity's
        // lifecycle.
        Glide.with(CdApp.appContext)
            .load("https://forum.example/uc_server/avatar.php?uid=" + str.authorid + "&size=middle")
            .apply(RequestOptions.bitmapTransform(CircleCrop()))  // 设置圆形裁剪
            .into(findViewById<ImageView>(com.welnotro.app.R.id.iv_header))

        showAd()
    }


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
     * Takes the text after the first "color:" up to ";". For example, "color: red; font-weight:
     * bold" gives "red", which maps to "#ff0101". Names containing red, orange or yellow map to
     * hex; other values pass through for parseColor. Without "color:", index 1 throws: the view
     * gets color_39 and "" is returned. A value containing "none" also returns "".
     */
    private fun getTextColor(highlight: String, textView: TextView): String {
        var str = ""

        try {
            val strArr = highlight.split("color:")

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
     * Same parsing as getTextColor for "background:", but a failure only returns "" and leaves the
     * view untouched.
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

    private var popupWindow: PopupWindow? = null
    private var extendMenuItemClickListener: MyItemClickListener? = null
    /**
     * itemStrings, itemdrawables and itemIds are parallel arrays. registerExtendMenuItem indexes
     * all three by itemStrings.indices, so they must stay the same length and order.
     */
    private var itemStrings = intArrayOf(R.string.attach_take_pic, R.string.attach_picture, com.welnotro.app.R.string.put_file)
    private var itemdrawables = intArrayOf(
        R.drawable.ease_chat_takepic_selector,
        R.drawable.ease_chat_image_selector,
        R.drawable.ease_chat_file_selector
    )
    private var itemIds = intArrayOf(1, 2, 3)


    private fun registerExtendMenuItem() {

        for (i in itemStrings.indices) {
            findViewById<EasePostDetailInputMenu>(com.welnotro.app.R.id.input_menu)
                .registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener)
        }
    }


    /**
     * Shows the explanation popup first, then asks for permissions. Android 13+ needs
     * READ_MEDIA_*, and older versions use the storage permissions. RxPermissions emits true only
     * when every requested permission is granted. The popup is dismissed on both outcomes.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf(Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO)
            rxPermissions.request(
                *permissions
            )
                .subscribe { granted -> // If the permissions were granted, perform its operation

                    if (granted) {
                        popupWindow!!.dismiss()
                        // imageTool is lateinit and is assigned only after a grant here. Reading
                        // it before that throws.
                        imageTool = ImageTools(this)
                        imageTool.openGallery()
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
                        imageTool.openGallery()
                    } else {
                        popupWindow!!.dismiss()
                        ToastUtils.showToast("需要开启相册访问权限")
                    }

                }

        }


    }

    /**
     * position keys both the menu thumbnail and imageParams. aid is the server attachment id,
     * which is deleted remotely as well.
     */
    private fun removePic(position: Int, aid: Int){
        findViewById<EasePostDetailInputMenu>(com.welnotro.app.R.id.input_menu).extendMenu.removePic(position)
        imageParams.remove(position)
        deleteImage(aid)
    }

    /**
     * delete image
     */
    private fun deleteImage(aid: Int) {
        // pid is sent empty; only tid and the attachment id identify what to delete. The response
        // is ignored, so a failed delete goes unreported.
        val deleteUrl = "https://forum.example/forum.php?mod=ajax&action=deleteattach&inajax=yes&tid=" + tid + "&pid=" + "&aids[]=" + aid
        OkManager.getInstance().httpGet(deleteUrl) { _: OkManager.ResponseData ->
        }
    }


    /**
     * Clears the thumbnails and imageParams locally only; unlike removePic, no server delete is
     * sent.
     */
    private fun removeAll(){
        findViewById<EasePostDetailInputMenu>(com.welnotro.app.R.id.input_menu).extendMenu.removeAll()
        imageParams.clear()
    }

}
