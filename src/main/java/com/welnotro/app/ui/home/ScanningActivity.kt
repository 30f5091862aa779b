/*
 * Shows a QR scanner screen that also displays the signed-in user's own QR code. On creation it
 * applies the day or night colours, shows a camera-permission banner and requests access, wires a
 * CaptureManager to the embedded barcode view and starts decoding, then fetches the user's
 * profile. The profile response fills in name, UID and avatar and feeds createQRcodeImage, which
 * draws the code into iv_zx. Lifecycle, state-saving and key callbacks all go to the same
 * CaptureManager, so it must be assigned in doCreateAct before any of them run.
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.UserInfoVo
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

class ScanningActivity : BaseActivity(), DecoratedBarcodeView.TorchListener {


    /**
     * Set true by onTorchOn and false by onTorchOff, so it follows the torch state the barcode
     * view reports.
     */
    var isLightOn = false
    /**
     * Reading this before doCreateAct assigns it throws UninitializedPropertyAccessException,
     * which the lifecycle overrides below would hit.
     */
    lateinit var mCaptureManager: CaptureManager
    var popupWindow: PopupWindow? = null

    /**
     * Reads the night-mode flag again on each configuration change so the colours follow a theme
     * switch while the screen stays open.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())

    }

    /**
     * True picks the night variants of the background and title colours, false restores the day
     * ones; only these two views change.
     */
    fun updataNightPattern(isNi: Boolean) {

        if (isNi) {

            findViewById<FrameLayout>(R.id.background_view).background = getContext()?.getDrawable(R.color.white_night)

            findViewById<TextView>(R.id.nav_bar_title).setTextColor(getAppColor(R.color.black_night))
        } else {

            findViewById<FrameLayout>(R.id.background_view).background = getContext()?.getDrawable(R.color.white)

            findViewById<TextView>(R.id.nav_bar_title).setTextColor(getAppColor(R.color.black))
        }


    }

    override fun doCreateAct() {

        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white));
        StatusBarUtil.setDarkMode(this)

        // The explanation banner is shown while the camera request is pending and hidden once it
        // is answered either way; a denial also shows a toast.
        val rxPermissions = RxPermissions(this);
        findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_post).text = "相机权限使用说明"
        findViewById<TextView>(R.id.tv_tp).text = "用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rxPermissions.request(Manifest.permission.CAMERA).subscribe {
                if (it) {
                    findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.GONE
                    ToastUtils.showToast("需要开启相机权限")
                }

            }
        } else {
            rxPermissions.request(Manifest.permission.CAMERA).subscribe {
                if (it) {
                    findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_top_view_container).visibility = View.GONE
                    ToastUtils.showToast("需要开启相机权限")
                }

            }
        }

        // The permission answer arrives asynchronously, so the CaptureManager is built and
        // decoding starts at once without waiting for the grant. Scan settings come from the
        // launching intent, and the null saved state means nothing is restored here.
        mCaptureManager = CaptureManager(this, findViewById<DecoratedBarcodeView>(R.id.dbv_custom))
        mCaptureManager.initializeFromIntent(intent, null)
        mCaptureManager.decode()

        initListener()
        getUserInfo()

        Utils.updateLog("My-QR-Scan")
        Utils.foundWebView(this, getView())
    }

    /**
     * The progress dialog is cancelled at the start of the callback whatever the response holds.
     * The views are filled and the QR drawn only when the parsed object, its variables and
     * variables.space are all non-null; otherwise the screen keeps its layout defaults.
     */
    private fun getUserInfo() {
        showProgressDialog()
        OkManager.getInstance()
            .httpGet("https://forum.community.example/api/mobile/index.php?mobile=no&version=1&module=profile") { data ->
                cancelProgressDialog()
                val userInfoVo: UserInfoVo? = GsonUtil.getObject(data.response, UserInfoVo::class.java)
                if (userInfoVo != null) {
                    if (userInfoVo.variables != null) {
                        if (userInfoVo.variables.space != null) {
                            findViewById<TextView>(R.id.tv_name).text = userInfoVo.variables.member_username
                            findViewById<TextView>(R.id.tv_uid).text = "UID:" + userInfoVo.variables.member_uid
                            Glide.with(CdApp.appContext)
                                .load("https://forum.community.example/uc_server/avatar.php?uid=" + userInfoVo.variables.member_uid + "&size=middle")
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .into(findViewById<ImageView>(R.id.iv_header))

                            // For uid 123 and name "abc", the payload is "WelnoTro123,Nameabc".
                            createQRcodeImage("WelnoTro" + userInfoVo.variables.member_uid + ",Name" + userInfoVo.variables.member_username)
                        }

                    }
                }
            }
    }

    /**
     * Encodes the text into a bitmap sized to iv_zx's current width and height, so the code fills
     * the view. Null or empty input returns before any encoding, and the UTF-8 hint lets non-ASCII
     * usernames encode.
     */
    fun createQRcodeImage(url: String?) {
        var imageView: ImageView = findViewById(R.id.iv_zx)
        val width = imageView.width
        val height = imageView.height
        if (url == "") {
            return
        }
        if (url == null) {
            return
        }
        if (url.length < 1) {
            return
        }
        val hst = Hashtable<EncodeHintType, String>()
        hst[EncodeHintType.CHARACTER_SET] = "utf-8"
        val bitMatrix: BitMatrix
        try {
            bitMatrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hst)
            // Pixels are stored row by row: point (x, y) lands at y * width + x, so with width 300
            // the point x = 10, y = 2 goes to index 610.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix[x, y]) {
                        // -0x1000000 is 0xFF000000, opaque black for set modules; -0x1 is
                        // 0xFFFFFFFF, opaque white for the rest.
                        pixels[y * width + x] = -0x1000000
                    } else {
                        pixels[y * width + x] = -0x1
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            imageView.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_scanning
    }

    private fun initListener() {
        findViewById<DecoratedBarcodeView>(R.id.dbv_custom).setTorchListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            //返回事件
            finish();
        }
    }

    override fun onTorchOn() {
        isLightOn = true
    }

    override fun onTorchOff() {
        isLightOn = false
    }

    /**
     * Reports whether the device declares a camera flash.
     */
    private fun hasFlash(): Boolean {
        return applicationContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Pausing and resuming the scanner together with the activity lets the camera be released
     * while the screen is hidden and restarted on return.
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
     * Both overloads hand outState to the CaptureManager, so its state is saved whichever variant
     * the system calls.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        mCaptureManager.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mCaptureManager.onSaveInstanceState(outState)
    }

    /**
     * The barcode view gets the key first, and default handling runs only when it returns false.
     * Keys it consumes, such as the volume keys the library uses for the torch, never reach super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return findViewById<DecoratedBarcodeView>(R.id.dbv_custom).onKeyDown(
            keyCode,
            event
        ) || super.onKeyDown(keyCode, event)
    }


}
