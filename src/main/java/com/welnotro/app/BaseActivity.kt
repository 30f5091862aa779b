/*
 * Provides the shared base for screens. onCreate registers the activity with ActivityPageManager,
 * wraps the subclass layout from setLayout in a FloatingDragger whose view becomes the content
 * view, styles the status bar and only then calls doCreateAct. onResume shows or hides the
 * floating element from the login state, and onDestroy dismisses the progress dialog and
 * unregisters the activity. The rest are helpers for status-bar styling, a reusable progress
 * dialog, navigation with positional Serializable extras, resources and locale or uiMode
 * configuration.
 */
package com.welnotro.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.welnotro.app.utils.LocalManageUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.widget.FloatingDragger
import com.leaf.library.StatusBarUtil
import java.io.Serializable

abstract class BaseActivity : AppCompatActivity() {
    abstract fun doCreateAct()

    abstract fun setLayout(): Int

    open fun doClickFloatDialog() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityPageManager.addActivity(this)
        context = this
        // setLayout() runs here, before doCreateAct, so it must not depend on anything doCreateAct
        // sets up. Taps on the floating element go to doClickFloatDialog.
        floatingDragger = FloatingDragger(this, setLayout()) {
            doClickFloatDialog()
        }
        this.view = floatingDragger?.view
        // Calls super.setContentView directly so the dragger's view, which holds the inflated
        // layout, becomes the root.
        super.setContentView(this.view)
        setStatusBarColor()
        doCreateAct()
    }

    /**
     * Colors the bar (white by default), then switches it to light mode.
     */
    fun setStatusBarColor(color:Int=getAppColor(R.color.white)){
        StatusBarUtil.setColor(this, color)
        StatusBarUtil.setLightMode(this)
    }

    override fun onResume() {
        super.onResume()
        // After a 300 ms delay, a logged-in user gets the floating element shown again, otherwise
        // it is hidden.
        Handler().postDelayed({
            if (OtherUtils.isLogin()) {
                this.floatingDragger?.reShow()
            } else {
                if (this.floatingDragger != null) {
                    this.floatingDragger?.hide()
                }
            }
        }, 300)
    }
    /**
     * Index 0 selects light mode and 1 selects dark mode. Any other value leaves the bar
     * unchanged.
     */
    fun setBarColor(index: Int) {
        when (index) {
            //白色
            0 -> {
                StatusBarUtil.setLightMode(this)
            }
            //黑色
            1 -> {
                StatusBarUtil.setDarkMode(this)

            }
        }
    }

    /**
     * Clears the translucent-status flag and lets the window draw a fully transparent status bar,
     * while the navigation bar stays translucent.
     */
    protected fun transparentStatusBar(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    @SuppressLint("SoonBlockedPrivateApi")
    fun convertActivityFromTranslucent(activity: Activity) {
        try {
            // Calls the hidden convertFromTranslucent through reflection. Any failure is caught
            // and ignored, so the call may have no effect.
            var method = Activity::class.java.getDeclaredMethod("convertFromTranslucent")
            method.isAccessible = true
            method.invoke(activity)
        } catch (t: Throwable) {
        }
    }

    val RIGHT: Int = 0
    val LEFT: Int = 1

    //1、定义手势识别器
    private val onGestureListener: GestureDetector.OnGestureListener = object : GestureDetector.SimpleOnGestureListener() {

        //2、实现快速滑动方法
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // e1 is force-unwrapped. Only horizontal travel decides the result: dragging from x=50
            // to x=200 gives an offset of 150, which is over 100 px, so RIGHT is reported.
            // Dragging from 200 to 50 gives -150, which reports LEFT.
            var x1 = e1!!.x
            var x2 = e2.x
            var offSet = x2 - x1
            var y1 = e1.y
            var y2 = e2.y
            var yOffset = y2 - y1
            if (offSet > 100.0f) {
                doResult(RIGHT)
            }
            if (offSet < -100.0f) {
                doResult(LEFT)
            }

            return true
        }

    }

    /**
     * By default RIGHT closes the screen and LEFT only prints. Subclasses override this to change
     * swipe handling.
     */
    open fun doResult(action: Int) {
        if (action == RIGHT) {
            finish()
        } else if (action == LEFT) {
            println("go left")
        }
    }

    /**
     * The JVM name keeps this getter from clashing with getContext() below. It is assigned in
     * onCreate, so reading it earlier throws.
     */
    @get:JvmName("getContextProperty")
    lateinit var context: Context

    @JvmField
    protected var view: View? = null

    fun getContext(): Context = context

    fun getView(): View? = view

    protected var floatingDragger: FloatingDragger? = null

    /**
     * Empty messages are dropped without showing a toast.
     */
    fun toast(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg)
        }
    }

    private var mProgressDialog: ProgressDialog? = null

    /**
     * Does nothing once the activity is finishing or destroyed. The dialog is created once and
     * reused, while the spinner layout is inflated again on every call. An empty msg falls back to
     * R.string.loading.
     */
    fun showProgressDialog(msg: String = "") {
        if (this.isFinishing) {
            return
        }
        if (this.isDestroyed) {
            return
        }
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this, R.style.progressDialog)
            mProgressDialog?.setCancelable(true)
        }
        var inflate: View = LayoutInflater.from(baseContext).inflate(R.layout.ly_progress_dialog, null)
        var imageView: ImageView = inflate.findViewById(R.id.iv_progress)
        var animation: Animation = AnimationUtils.loadAnimation(baseContext, R.anim.anim_progress)
        imageView.startAnimation(animation)
        var str: String = msg;
        if (TextUtils.isEmpty(msg)) {
            str = getString(R.string.loading)
        }
        mProgressDialog?.setMessage(str);
        mProgressDialog?.show()
        // The custom layout replaces the dialog's content right after show.
        mProgressDialog?.setContentView(inflate)
    }

    /**
     * Does nothing once the activity is destroyed or finishing, and only acts if the dialog is
     * showing.
     */
    fun cancelProgressDialog() {
        if (this.isDestroyed) {
            return
        }
        if (this.isFinishing) {
            return
        }
        mProgressDialog?.let {
            if (it.isShowing) {
                it.cancel()
                it.dismiss()
            }
        }
    }

    /**
     * Wraps the incoming context with the app's language setting before it is attached.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocalManageUtil.setApplicationLanguage(newBase))
    }

    override fun onDestroy() {
        super.onDestroy()
        mProgressDialog?.dismiss()
        ActivityPageManager.removeActivity(this)
    }


    fun skip(cls: Class<out Activity>) {
        var intent = Intent(this, cls)
        startActivity(intent)
    }

    fun skip(cls: Class<out Activity>, vararg serializ: Serializable) {
        skipForResult(cls, -1, *serializ)
    }

    /**
     * Extras are keyed by position. skip(A::class.java, a, b) stores a under "0" and b under "1",
     * then starts A with request code -1.
     */
    fun skipForResult(cls: Class<out Activity>, requeustCode: Int, vararg serializ: Serializable) {
        var intent = Intent(this, cls)
        var bundle = Bundle()
        serializ.forEachIndexed { index, serializable ->
            bundle.putSerializable(index.toString() + "", serializable)
        }
        intent.putExtras(bundle)
        startActivityForResult(intent, requeustCode)
    }

    /**
     * Returns an empty String when the intent has no extras. Otherwise it returns the value under
     * key, or null.
     */
    fun getVo(key: String): Serializable? {
        var extras = intent.extras == null
        if (extras) {
            return ""
        }
        return intent.extras!!.getSerializable(key)
    }

    fun makeView(resId: Int): View {
        var view: View = LayoutInflater.from(this).inflate(resId, null, false)
        return view
    }


    fun getAppColor(resId: Int): Int {
        return this.resources.getColor(resId)
    }

    fun getAppDrawable(resId: Int): Drawable {
        return this.resources.getDrawable(resId)
    }

    /**
     * Looks up the platform's status_bar_height dimen by name and returns it in pixels.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resources: Resources = context.resources
        val resourceId: Int =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /**
     * Replaces the override with the base context's configuration but keeps the override's own
     * uiMode.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
