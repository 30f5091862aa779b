/*
 * Runs a QR scanning screen through a CaptureManager bound to a DecoratedBarcodeView. doCreateAct
 * applies the day or night palette, starts decoding, wires the back, help and torch callbacks, and
 * requests the camera permission behind an explanatory banner. Lifecycle, state-saving and key
 * events are then forwarded to the manager and the view. A separate helper renders a string as a
 * QR bitmap into another image view.
 */
package com.welnotro.app.ui.home

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.ui.me.ScanHelpAct
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.utils.Utils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.leaf.library.StatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.Hashtable

class ScanPostActivity : BaseActivity(), DecoratedBarcodeView.TorchListener {

    /**
     * Assigned in doCreateAct; every lifecycle forward below dereferences it, so they depend on
     * that having run.
     */
    lateinit var mCaptureManager: CaptureManager
    /**
     * Tracks the torch state reported by the barcode view through the TorchListener callbacks.
     */
    var isLightOn = false
    var popupWindow: PopupWindow? = null
    /**
     * Re-reads night mode on each configuration change so the background and title colors follow
     * it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * 底部的背景夜间模式通用
     */
    fun updataNightPattern(isNight: Boolean) {

        if (isNight) {
            findViewById<FrameLayout>(R.id.background_view).background =
                getContext()?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<FrameLayout>(R.id.background_view).background =
                getContext()?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // The manager is bound to the dbv_custom view, the same view that is later given the torch
        // listener and key events.
        mCaptureManager = CaptureManager(this, findViewById(R.id.dbv_custom))
        mCaptureManager.initializeFromIntent(intent, null)
        mCaptureManager.decode()
        initListener()
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            skip(ScanHelpAct::class.java)
        }

        val rxPermission = RxPermissions(this)
        // The banner text is set before the request, so it is on screen while the system
        // permission dialog shows; the subscriber hides it once any result arrives.
        findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_postww).text = "相机权限使用说明"
        findViewById<TextView>(R.id.tv_tpww).text = "用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景"
        // A grant needs no action here; a denial only shows a toast and the screen stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rxPermission
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.GONE
                    if (granted) {

                    } else {
                        ToastUtils.showToast("需要开启相机权限")
                    }
                }
        } else {
            rxPermission
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.GONE
                    if (granted) {

                    } else {
                        ToastUtils.showToast("需要开启相机权限")
                    }
                }
        }
        Utils.updateLog("QR-Scan")
        Utils.foundWebView(this, getView())
    }

    /**
     * 生成二维码图片
     */
    fun createQRcodeImage(x_bit: String?) {
        // Size is read from the view's current layout, so it is 0 before the view has been
        // measured.
        val webb = findViewById<ImageView>(R.id.iv_zx).width
        val webh = findViewById<ImageView>(R.id.iv_zx).height
        // Null or empty input skips encoding and leaves the image view unchanged.
        if (x_bit != null && "" != x_bit && x_bit.length >= 1) {
            val hints = Hashtable<EncodeHintType, String>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            var matrix: BitMatrix
            try {
                // The matrix is requested at the view's exact size, so each matrix cell maps to
                // one bitmap pixel below.
                matrix = QRCodeWriter().encode(x_bit, BarcodeFormat.QR_CODE, webb, webh, hints)
                val pixels = IntArray(webb * webh)
                for (y in 0 until webh) {
                    for (x in 0 until webb) {
                        if (matrix.get(x, y)) {
                            // Row-major index: with webb 200, cell x 5 on row 2 lands at 2 * 200 +
                            // 5 = 405; set cells become opaque black, the others opaque white.
                            pixels[y * webb + x] = -0x1000000
                        } else {
                            pixels[(y * webb + x)] = -0x1
                        }
                    }

                }
                val bitmap = Bitmap.createBitmap(webb, webh, Bitmap.Config.ARGB_8888)
                bitmap.setPixels(pixels, 0, webb, 0, 0, webb, webh)
                findViewById<ImageView>(R.id.iv_zx).setImageBitmap(bitmap)
            } catch (e: WriterException) {
                // An encoding failure is only logged, leaving any previous image in place.
                e.printStackTrace()
            }

        }
    }


    override fun setLayout(): Int {
        return R.layout.activity_scan_post
    }

    /**
     * 初始化回调监听
     */
    private fun initListener() {
        findViewById<DecoratedBarcodeView>(R.id.dbv_custom).setTorchListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun onTorchOn() {
        isLightOn = true
    }

    override fun onTorchOff() {
        isLightOn = false
    }

    /**
     * 判断闪光灯是否可用
     */
    private fun hasFlash(): Boolean {
        return applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Forwarding pause, resume and destroy lets the manager stop and restart the camera along with
     * the screen.
     */
    override fun onPause() {
        super.onPause()
        mCaptureManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        mCaptureManager.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCaptureManager.onDestroy()
    }

    /**
     * Both save overloads store the manager's state into the same outState bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mCaptureManager.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        mCaptureManager.onSaveInstanceState(outState)
    }

    /**
     * The barcode view gets the key first; only if it does not consume it does default handling
     * run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) =
        findViewById<DecoratedBarcodeView>(R.id.dbv_custom).onKeyDown(keyCode, event) || super.onKeyDown(
            keyCode,
            event
        )

}
