/*
 * Shows a bottom share dialog and sends share intents to three specific external packages. init
 * stores the activity and callback, finds which installed activities accept a plain-text
 * ACTION_SEND, sets a flag for each recognized package, and then shows the dialog. Each tap in the
 * dialog reports a fixed index through ClickCallBack and closes the dialog; the caller then picks
 * a share method. The image share methods read the flags set by init and show a toast instead when
 * the target package was not found, so init must run first.
 */
package com.welnotro.app.utils

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import java.io.File

class ShareUtils {
    /**
     * These flags are set only by init from the query result, and stay false if init finds no
     * handlers or is never called.
     */
    private var hasQQ = false
    private var hasSina = false
    private var hasWx = false

    private lateinit var activity: BaseActivity
    private lateinit var clickCallBack: ClickCallBack
    private lateinit var dialog: Dialog
    private lateinit var tv_circle: TextView


    /**
     * Stores the activity and callback first, since every other method reads them. If no activity
     * handles a plain-text send, it returns without building the dialog, which leaves dialog and
     * tv_circle unassigned.
     */
    fun init(thisActivity: BaseActivity, call: ClickCallBack) {
        activity = thisActivity
        clickCallBack = call

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, the
        // same set an implicit startActivity can reach.
        val pInfo = activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (pInfo.isEmpty()) {
            return
        }
        for (info in pInfo) {
            // A package with several matching activities only sets its flag again, and
            // unrecognized packages are ignored.
            when (info.activityInfo.packageName) {
                "com.tencent.mobileqq" -> {
                    hasQQ = true
                }
                "com.tencent.mm" -> {
                    hasWx = true
                }
                "com.sina.weibo" -> {
                    hasSina = true
                }
            }
        }
        showShareDialog()
    }

    /**
     * Receives the fixed index of the option the user tapped.
     */
    interface ClickCallBack {
        fun clickType(index: Int)
    }

    /**
     * Maps each option to an index: 0 tv_qq, 1 tv_wx, 2 tv_circle, 3 tv_sina, 4 tv_copy, 5 tv_jb,
     * 6 tv_sx, 7 tv_float. Every listener calls back before it dismisses the dialog.
     */
    private fun showShareDialog() {
        dialog = Dialog(activity, R.style.BottomDialogStyle)
        val view = activity.layoutInflater.inflate(R.layout.dialog_share, null)
        val tv_qq = view.findViewById(R.id.tv_qq) as TextView
        val tv_wx = view.findViewById(R.id.tv_wx) as TextView
        // Unlike the other views, this one is kept in a field so that hideCircle can reach it
        // after the dialog is built.
        tv_circle = view.findViewById(R.id.tv_circle) as TextView
        val tv_sina = view.findViewById(R.id.tv_sina) as TextView
        val tv_copy = view.findViewById(R.id.tv_copy) as TextView
        val tv_jb = view.findViewById(R.id.tv_jb) as TextView
        val tv_sx = view.findViewById(R.id.tv_sx) as TextView
        val tv_float = view.findViewById(R.id.tv_float) as TextView
        tv_copy.setOnClickListener {
            clickCallBack.clickType(4)
            dialog.dismiss()
        }
        tv_sx.setOnClickListener {
            clickCallBack.clickType(6)
            dialog.dismiss()
        }
        tv_jb.setOnClickListener {
            clickCallBack.clickType(5)
            dialog.dismiss()
        }
        tv_qq.setOnClickListener {
            clickCallBack.clickType(0)
            dialog.dismiss()
        }
        tv_wx.setOnClickListener {
            clickCallBack.clickType(1)
            dialog.dismiss()
        }
        tv_circle.setOnClickListener {
            clickCallBack.clickType(2)
            dialog.dismiss()
        }
        tv_sina.setOnClickListener {
            clickCallBack.clickType(3)
            dialog.dismiss()
        }
        tv_float.setOnClickListener {
            clickCallBack.clickType(7)
            dialog.dismiss()
        }
        // The window may be null, hence the safe calls. The attributes are read, set to full width
        // and content height, and then written back so the change takes effect.
        val window = dialog.window
        window?.setContentView(view)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        window?.setWindowAnimations(R.style.BottomDialogAnim)
        dialog.show()
    }

    /**
     * Hides option 2, which works only after init has shown the dialog.
     */
    fun hideCircle() {
        tv_circle.visibility = View.GONE;
    }

    fun closeDialog() {
        dialog.dismiss()
    }


    /**
     * Checks hasWx, then sends the image as EXTRA_STREAM to an explicit component, with
     * FLAG_ACTIVITY_NEW_TASK so it starts in its own task.
     */
    fun shareWx(imgFile: File) {
        if (!hasWx) {
            activity.toast("请先安装微信")
            return
        }
        val intent = Intent()
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
        intent.component = cmp
        intent.action = Intent.ACTION_SEND
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile))
        activity.startActivity(intent)
    }

    /**
     * Sends text through EXTRA_TEXT to the same component as the image overload, without reading
     * hasWx.
     */
    fun shareWx(content: String) {
        val intent = Intent()
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
        intent.component = cmp
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(intent)
    }

    /**
     * Mirrors the image overload of shareWx, but sends only the image to a different component of
     * the same package.
     */
    fun shareWxCircle(content: String, imgFile: File) {
        if (!hasWx) {
            activity.toast("请先安装微信")
            return
        }

        val intent = Intent()
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
        intent.component = cmp
        intent.action = Intent.ACTION_SEND
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imgFile))
        activity.startActivity(intent)
    }

    /**
     * Uses setPackage rather than a component, so the system resolves the send among that
     * package's matching activities.
     */
    fun shareSina(content: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.setPackage("com.sina.weibo")
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(shareIntent)
    }

    /**
     * Uses the same explicit component as shareQQImage, but sends plain text.
     */
    fun shareQQ(content: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.component = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(shareIntent)
    }

    /**
     * Guarded by hasQQ: when it is unset, shows a toast and returns without starting anything.
     */
    fun shareQQImage(picFile: File) {
        if (!hasQQ) {
            activity.toast("请先安装QQ")
            return
        }
        val intent = Intent()
        val cmp = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
        intent.component = cmp
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile))
        activity.startActivity(intent)
    }

    /**
     * Guarded by hasSina in the same way, and sends the image to an explicit edit component.
     */
    fun shareSinaImage(picFile: File) {
        if (!hasSina) {
            activity.toast("请先安装微博")
            return
        }
        val intent = Intent()
        val cmp = ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity")
        intent.component = cmp
        intent.action = Intent.ACTION_SEND
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picFile))
        activity.startActivity(intent)
    }

}
