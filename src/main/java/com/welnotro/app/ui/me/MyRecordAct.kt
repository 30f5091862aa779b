/*
 * Hosts three record fragments behind three tabs and a shared reply input bar for commenting on
 * and deleting doings. Each tab click restyles the tabs and calls changeFragment, which swaps the
 * visible fragment and keeps `doingType` in step so updataNightPattern can later highlight the
 * matching tab. The reply entry points store the target `doingDoid`/`doingId`, show the input
 * menu, clear `releaseInput` and force the keyboard open. A global-layout listener then keeps the
 * menu visible only while the keyboard is up and a reply is active. sendDoing and the delete
 * methods post to the forum API and, on success, call setType2 on whichever fragment `fragment`
 * currently holds.
 */
package com.welnotro.app.ui.me

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.widget.MeDoingDeleteDialog
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.ToLoginDialog
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.leaf.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_my_record.*

class MyRecordAct : BaseActivity() {


    // The fragment currently shown, set only by changeFragment; the network callbacks compare it
    // against the three fields below to pick which fragment's setType2 to call.
    var fragment: Fragment? = null
    // The three tab fragments are built once in doCreateAct; changeFragment dereferences the two
    // it hides with !!, so all three must be non-null before any switch.
    var myRecord1Frag: Fragment? = null
    var myRecord2Frag: Fragment? = null
    var myRecord3Frag: Fragment? = null
    // Tab key: "me", "we" or "all". In updataNightPattern any value other than "me" or "we"
    // highlights tv_all.
    var doingType = "me"
    // When true, the layout listener hides the input menu even with the keyboard up; the reply
    // methods set it false and releaseDoing sets it back to true.
    var releaseInput = true
    var pageNumber = 1
    // Target of the next send or delete; the reply and delete entry points overwrite both fields,
    // and replyDoing sets `doingId` to "0".
    var doingDoid = ""
    var doingId = ""
    // Held so addKeyBoardShowListener can remove the previous listener before adding a new one;
    // onResume calls it on every resume, so without this listeners would pile up on the decor
    // view.
    private var keyBoardListener: ViewTreeObserver.OnGlobalLayoutListener? = null


    // Re-applies the day or night palette on configuration changes, reading the current mode from
    // OtherUtils.isNightModel.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    // The selected tab, chosen by `doingType`, gets the strong text colour (color_33) on the
    // highlighted background, and the other two get color_99 on the muted or transparent one.
    // Example: day mode with doingType "we" gives tv_replay color_33 on white, while tv_theme and
    // tv_all get color_99 on transparent.
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            rl_ad_header.setBackground(context?.getDrawable(R.color.white_night))
            background_view.setBackground(context?.getDrawable(R.color.white_night))
            fl_container.setBackground(context?.getDrawable(R.color.white_night))
            ll_background.setBackground(context?.getDrawable(R.drawable.my_post_list_tab_night_bg))
            if (doingType == "me") {
                tv_theme.setTextColor(getAppColor(R.color.color_33_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_replay.setTextColor(getAppColor(R.color.color_99_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_all.setTextColor(getAppColor(R.color.color_99_night))
                tv_all.setBackgroundColor(getAppColor(R.color.color_f7_night))
            } else if (doingType == "we") {
                tv_replay.setTextColor(getAppColor(R.color.color_33_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_theme.setTextColor(getAppColor(R.color.color_99_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_all.setTextColor(getAppColor(R.color.color_99_night))
                tv_all.setBackgroundColor(getAppColor(R.color.color_f7_night))
            } else {
                tv_replay.setTextColor(getAppColor(R.color.color_99_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_theme.setTextColor(getAppColor(R.color.color_99_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_all.setTextColor(getAppColor(R.color.color_33_night))
                tv_all.setBackgroundColor(getAppColor(R.color.color_e8_night))
            }
            rl_title_bar.setBackground(context?.getDrawable(R.color.white_night))
            v_title_bar_line.setBackground(context?.getDrawable(R.color.color_d9d9_night))
            tv_title.setTextColor(getAppColor(R.color.black_night))
        } else {
            rl_ad_header.setBackground(context?.getDrawable(R.color.white))
            background_view.setBackground(context?.getDrawable(R.color.white))
            fl_container.setBackground(context?.getDrawable(R.color.white))
            ll_background.setBackground(context?.getDrawable(R.drawable.my_post_list_tab_bg))
            if (doingType == "me") {
                tv_theme.setTextColor(getAppColor(R.color.color_33))
                tv_theme.setBackgroundColor(getAppColor(R.color.white))
                tv_replay.setTextColor(getAppColor(R.color.color_99))
                tv_replay.setBackgroundColor(getAppColor(R.color.transparent))
                tv_all.setTextColor(getAppColor(R.color.color_99))
                tv_all.setBackgroundColor(getAppColor(R.color.transparent))
            } else if (doingType == "we") {
                tv_replay.setTextColor(getAppColor(R.color.color_33))
                tv_replay.setBackgroundColor(getAppColor(R.color.white))
                tv_theme.setTextColor(getAppColor(R.color.color_99))
                tv_theme.setBackgroundColor(getAppColor(R.color.transparent))
                tv_all.setTextColor(getAppColor(R.color.color_99))
                tv_all.setBackgroundColor(getAppColor(R.color.transparent))
            } else {
                tv_replay.setTextColor(getAppColor(R.color.color_99))
                tv_replay.setBackgroundColor(getAppColor(R.color.transparent))
                tv_theme.setTextColor(getAppColor(R.color.color_99))
                tv_theme.setBackgroundColor(getAppColor(R.color.transparent))
                tv_all.setTextColor(getAppColor(R.color.color_33))
                tv_all.setBackgroundColor(getAppColor(R.color.white))
            }
            v_title_bar_line.setBackground(context?.getDrawable(R.color.color_d9d9))
            rl_title_bar.setBackground(context?.getDrawable(R.color.white))
            tv_title.setTextColor(getAppColor(R.color.black))
        }
    }

    // Colours are applied first while `doingType` still holds its initial "me", which matches the
    // first fragment shown at the end of this method.
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        TitleBar(this)
            .back()
            .title("记录")

        // Each tab listener repeats the styling updataNightPattern would apply for its tab, then
        // switches fragments; changeFragment also sets `doingType`, so the assignment before it is
        // overwritten with the same value.
        tv_theme.setOnClickListener {
            if (OtherUtils.isNightModel()){
                tv_theme.setTextColor(getAppColor(R.color.color_33_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_replay.setTextColor(getAppColor(R.color.color_99_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_all.setTextColor(getAppColor(R.color.color_99_night))
                tv_all.setBackgroundColor(getAppColor(R.color.color_f7_night))
            }else{
                tv_theme.setTextColor(getAppColor(R.color.color_33))
                tv_theme.setBackgroundColor(getAppColor(R.color.white))
                tv_replay.setTextColor(getAppColor(R.color.color_99))
                tv_replay.setBackgroundColor(getAppColor(R.color.transparent))
                tv_all.setTextColor(getAppColor(R.color.color_99))
                tv_all.setBackgroundColor(getAppColor(R.color.transparent))
            }

            doingType = "me"
            changeFragment(myRecord1Frag!!)
        }

        tv_replay.setOnClickListener {
            if (OtherUtils.isNightModel()){
                tv_replay.setTextColor(getAppColor(R.color.color_33_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_e8_night))
                tv_theme.setTextColor(getAppColor(R.color.color_99_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_all.setTextColor(getAppColor(R.color.color_99_night))
                tv_all.setBackgroundColor(getAppColor(R.color.color_f7_night))
            }else{
                tv_replay.setTextColor(getAppColor(R.color.color_33))
                tv_replay.setBackgroundColor(getAppColor(R.color.white))
                tv_theme.setTextColor(getAppColor(R.color.color_99))
                tv_theme.setBackgroundColor(getAppColor(R.color.transparent))
                tv_all.setTextColor(getAppColor(R.color.color_99))
                tv_all.setBackgroundColor(getAppColor(R.color.transparent))
            }
            doingType = "we"
            changeFragment(myRecord2Frag!!)
        }
        tv_all.setOnClickListener {
            if (OtherUtils.isNightModel()){
                tv_replay.setTextColor(getAppColor(R.color.color_99_night))
                tv_replay.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_theme.setTextColor(getAppColor(R.color.color_99_night))
                tv_theme.setBackgroundColor(getAppColor(R.color.color_f7_night))
                tv_all.setTextColor(getAppColor(R.color.color_33_night))
                tv_all.setBackgroundColor(getAppColor(R.color.color_e8_night))
            }else{
                tv_all.setTextColor(getAppColor(R.color.color_33))
                tv_all.setBackgroundColor(getAppColor(R.color.white))
                tv_theme.setTextColor(getAppColor(R.color.color_99))
                tv_theme.setBackgroundColor(getAppColor(R.color.transparent))
                tv_replay.setTextColor(getAppColor(R.color.color_99))
                tv_replay.setBackgroundColor(getAppColor(R.color.transparent))
            }
            doingType = "all"
            changeFragment(myRecord3Frag!!)
        }
        // The fragments are created after the listeners are registered, but clicks can only arrive
        // after this method returns, so the !! in the listeners sees non-null values.
        myRecord1Frag = MyRecord1Frg().apply {
                setType("me")
            }

            myRecord2Frag = MyRecord2Frg().apply {
                setType("we")
            }

            myRecord3Frag = MyRecord3Frg().apply {
                setType("all")
            }

        // Shows the "me" tab first; changeFragment adds it to fl_container because it is not yet
        // added.
        changeFragment(myRecord1Frag as MyRecord1Frg)

        // The menu is initialised before its listener is attached; the menu starts hidden again in
        // onResume.
        input_menu.init(null)
        input_menu.setChatInputMenuListener(object : EasePostDetailInputMenu.ChatInputMenuListener {
            override fun onTyping(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Sends only for a logged-in user with non-empty text, using the target stored by the
            // last reply call; a logged-out user gets a dialog whose action opens LoginActivity.
            override fun onSendMessage(edit: EditText, content: String) {
                if (OtherUtils.isLogin()) {
                    if (edit.length() > 0) {
                        sendDoing(doingId, doingDoid, content)
                    }
                } else {
                    ToLoginDialog.newInstance(this@MyRecordAct) {
                        skip(LoginActivity::class.java)
                    }.show();
                }
            }

            override fun onBigExpressionClicked(emojicon: EaseEmojicon?) {

            }

            override fun onPressToSpeakBtnTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }

            override fun onNumberMessage(content: String?) {

            }

        })
        // Both utility calls run last, after the tabs, fragments and input menu are set up.
        Utils.updateLog("My-Doing")
        Utils.foundWebView(this, view)
    }

    // A fragment is added to fl_container only on its first use, then hidden or shown in the same
    // transaction, so the fragments keep their state between tab switches. Only an argument equal
    // to one of the three fields leads to a commit.
    private fun changeFragment(toFragment: Fragment) {
        fragment = toFragment
        val ft = supportFragmentManager.beginTransaction() //开始使用fragment
        if (!toFragment.isAdded) ft.add(R.id.fl_container, toFragment)
        // Each branch hides exactly the other two fragments; each needs both of them non-null.
        if (toFragment == myRecord1Frag) ft.hide(myRecord2Frag!!).hide(myRecord3Frag!!).show(toFragment).commit()
        if (toFragment == myRecord2Frag) ft.hide(myRecord1Frag!!).hide(myRecord3Frag!!).show(toFragment).commit()
        if (toFragment == myRecord3Frag) ft.hide(myRecord2Frag!!).hide(myRecord1Frag!!).show(toFragment).commit()

        // Keeps `doingType` in step with the visible fragment, so a later day/night change
        // highlights the right tab; an unknown fragment leaves it unchanged.
        doingType = when (toFragment) {
            myRecord1Frag -> {
                "me"
            }
            myRecord2Frag -> {
                "we"
            }
            myRecord3Frag -> {
                "all"
            }
            else -> {
                doingType
            }
        }

    }

    override fun setLayout(): Int {
        return R.layout.activity_my_record
    }


    // Registers the keyboard listener again and hides the menu, so the screen returns from the
    // background with no input bar.
    override fun onResume() {
        super.onResume()
        addKeyBoardShowListener(this)
        input_menu.setVisibility(View.GONE)
    }

    // On every layout pass the listener compares the root view height with the bottom of the
    // visible window frame. Example: root 2000 and r.bottom 1950 give 50, which is below 200, so
    // the menu hides. With r.bottom 1200 the gap is 800, so the menu shows and takes focus, but
    // only if `releaseInput` is false.
    fun addKeyBoardShowListener(activity: Activity) {
        val decorView = activity.window.decorView
        keyBoardListener?.let { decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            decorView.getWindowVisibleDisplayFrame(r)
            if (decorView.rootView.height - r.bottom < 200) {
                input_menu.setVisibility(View.GONE)
            } else {
                if (releaseInput) {
                    input_menu.setVisibility(View.GONE)
                } else {
                    input_menu.setVisibility(View.VISIBLE)
                    input_menu.setFocusable(true)
                    input_menu.requestFocus()
                }
            }
        }
        keyBoardListener = listener
        decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    // Dismisses the keyboard using the input menu's window token whenever the activity leaves the
    // foreground; onStop repeats this.
    override fun onPause() {
        super.onPause()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input_menu.windowToken, 0)
    }

    override fun onStop() {
        super.onStop()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input_menu.windowToken, 0)
    }


    // Stores the target, then shows a delete dialog sized to the screen width and to the screen
    // height plus the status bar. The dialog callback is empty; deleteDoingParam is the method
    // that reads the stored `doingDoid`/`doingId`.
    fun deleteSingleDoing(doid: String, id: String) {
        doingId = id
        doingDoid = doid
        MeDoingDeleteDialog.newInstance(this) {
        }
            .setDialogSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(this))
            .show()
    }

    // Stores the target of a reply to a single entry, shows the menu and clears `releaseInput` so
    // the layout listener keeps the menu visible once the keyboard rises. toggleSoftInput with
    // SHOW_FORCED then opens the keyboard.
    fun replySingleDoing(doid: String, id: String) {
        doingId = id
        doingDoid = doid
        input_menu.setVisibility(View.VISIBLE)
        releaseInput = false
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    // Lets the next layout pass hide the input menu even while the keyboard stays up.
    fun releaseDoing() {
        releaseInput = true
    }

    // Same flow as replySingleDoing, but the id is fixed to "0" and only the doid comes from the
    // caller.
    fun replyDoing(doid: String) {
        doingId = "0"
        doingDoid = doid
        input_menu.setVisibility(View.VISIBLE)
        releaseInput = false
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    // doid and id travel in the URL query string. The form body holds commentsubmit, the message
    // and the form hash from OtherUtils; LinkedHashMap keeps the fields in insertion order.
    fun sendDoing(id: String, doid: String, message: String) {
        val param =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=doing&mod=spacecp&ac=doing&op=comment&doid=" + doid + "&id=" + id
        val params: MutableMap<String, String> = LinkedHashMap()
        params["commentsubmit"] = true.toString()
        params["message"] = message
        params["formhash"] = OtherUtils.getFormHash()
        OkManager.getInstance().httpPost4(param, params) {
            // Each check compares against one specific field, so each cast matches the type that
            // field was given in doCreateAct.
            if (fragment == myRecord1Frag) {
                (fragment as MyRecord1Frg).setType2()
            }
            if (fragment == myRecord2Frag) {
                (fragment as MyRecord2Frg).setType2()
            }
            if (fragment == myRecord3Frag) {
                (fragment as MyRecord3Frg).setType2()
            }
            // After a successful send the text is cleared and the keyboard is hidden twice, first
            // through the helper and then directly through InputMethodManager.
            input_menu.onTextClear()
            OtherUtils.hideSoftInput(input_menu)
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(input_menu.windowToken, 0)
        }
    }

    // Deletes the target stored by deleteSingleDoing. An empty `doingDoid` shows the failure toast
    // and sends no request; `doingId` is sent as stored.
    fun deleteDoingParam() {
        if (doingDoid.length > 0) {
            val param =
                "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=doing&mod=spacecp&ac=doing&op=delete&doid=" + doingDoid + "&id=" + doingId
            val params: MutableMap<String, String> = LinkedHashMap()
            params["deletesubmit"] = true.toString()
            params["formhash"] = OtherUtils.getFormHash()
            // On success this shows a toast and refreshes the visible fragment, the same way
            // sendDoing does.
            OkManager.getInstance().httpPost4(param, params) {
                toast("删除成功")
                if (fragment == myRecord1Frag) {
                    (fragment as MyRecord1Frg).setType2()
                }
                if (fragment == myRecord2Frag) {
                    (fragment as MyRecord2Frg).setType2()
                }
                if (fragment == myRecord3Frag) {
                    (fragment as MyRecord3Frg).setType2()
                }
            }
        } else {
            toast("删除失败，请稍后重试")
        }
    }

    // Deletes by a doid passed in by the caller, with id fixed to 0 in the URL. It shares the form
    // body, the empty-doid check and the refresh step with deleteDoingParam but ignores the stored
    // fields.
    fun deleteDoing(doid: String) {
        if (doid.length > 0) {
            val param =
                "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=doing&mod=spacecp&ac=doing&op=delete&doid=" + doid + "&id=" + 0
            val params: MutableMap<String, String> = LinkedHashMap()
            params["deletesubmit"] = true.toString()
            params["formhash"] = OtherUtils.getFormHash()
            OkManager.getInstance().httpPost4(param, params) {
                toast("删除成功")
                if (fragment == myRecord1Frag) {
                    (fragment as MyRecord1Frg).setType2()
                }
                if (fragment == myRecord2Frag) {
                    (fragment as MyRecord2Frg).setType2()
                }
                if (fragment == myRecord3Frag) {
                    (fragment as MyRecord3Frg).setType2()
                }
            }
        } else {
            toast("删除失败，请稍后重试")
        }
    }

}
