/*
 * Drives a forum post editor that creates a thread, edits an existing one, or reopens a saved
 * draft, choosing the mode from the "0" extra read in doCreateAct. doCreateAct fills the subject,
 * content, column and type labels from the extras, loads the forum's thread types through
 * getAllData into names, and wires the listeners that decide when tv_post is enabled. A Handler
 * chain started from showAlertView, or from the draft choices it offers, copies the form into the
 * shared-preference list "chase_edit_list" every ten seconds; showAlertView, saveDb and
 * doSaveLocalData read, replace or delete that entry. Camera, gallery and file picks come back
 * through onActivityResult to uploadFile, which records each attachment id in imageParams so
 * doPost and doEditPost can send matching attachnew fields. preFid, preTypeId, tid, pid and timeId
 * are shared by all of these paths and must be set before posting.
 */
package com.welnotro.app.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.adapter.HomeLeftAdapter
import com.welnotro.app.adapter.PostLeftAdapter
import com.welnotro.app.adapter.PostRightAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.me.MyLocalDataAct
import com.welnotro.app.utils.FileUtil
import com.welnotro.app.utils.GlideCatchUtil
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.ImageTools
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.FloatVo
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.ImageRespVo
import com.welnotro.app.vo.LocalDataVo
import com.welnotro.app.vo.MyLocalDataVo
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.PostRightVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UploadImageItemVo
import com.welnotro.app.widget.EditDraftDialog
import com.welnotro.app.widget.FloatTipsDialog
import com.welnotro.app.widget.TitleBar
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.hyphenate.easeui.widget.EaseChatPrimaryMenu
import com.leaf.library.StatusBarUtil
import com.leon.lfilepickerlibrary.LFilePicker
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.ArrayList
import java.util.HashSet

import org.json.JSONObject

class PostAct : BaseActivity() {

    /**
     * True only while the menu popup built by showArraw is open: showArraw sets it after showing
     * the popup, its dismiss listener clears it, and onConfigurationChanged reads it to close that
     * popup before recolouring.
     */
    var showFlag = false
    /**
     * True while the type list from selectRight is showing. The tv_select_type click handler
     * returns early when it is set, so at most one type list is open at a time.
     */
    var showFlag2 = false
    /**
     * Holds whichever popup was created last among showArraw, openCamera and openGallery, since
     * all three assign it; code that dismisses it acts on that latest window.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Column picker window from selectColumn or saveDraftSelectColumn; its dismiss listener makes
     * tv_colomn clickable again.
     */
    var leftPopupWindow: PopupWindow? = null
    /**
     * Created on the main looper near the end of doCreateAct and used only to schedule autosaves.
     * removeCallbacksAndMessages(null) on it cancels every pending autosave. onDestroy checks
     * isInitialized so it does not throw UninitializedPropertyAccessException when doCreateAct
     * never reached the assignment.
     */
    lateinit var mHandler: Handler
    /**
     * Forum id of the chosen column. It is put into the newthread, forumupload and edit-page URLs,
     * and while it is empty the tv_post handler stops with a toast instead of posting.
     */
    var preFid = ""
    /**
     * Thread type id sent as the typeid form field. Choosing a new column resets it to an empty
     * string, and selectRight sets it from the chosen row.
     */
    var preTypeId = ""
    /**
     * Thread types of the current forum as filled by getAllData, which clears it before refilling;
     * while it is empty, taps on tv_select_type open nothing.
     */
    var names = mutableListOf<PostRightVo>()
    /**
     * Set only in the editData branch of doCreateAct, where it supplies the subject, type name,
     * dateline, fid, type id and tid.
     */
    var postDetailItem: PostDetail? = null
    /**
     * Thread id. It is set from postDetailItem in edit mode and sent by doEditPost and
     * deleteImage; doPost falls back to it when the server reply carries no tid.
     */
    var tid = ""
    /**
     * Post id from the "3" extra in edit mode; loadMessageData and doEditPost read it.
     */
    var pid = ""
    /**
     * Epoch seconds as text. doClickFloatDialog parses it with toLong and toInt to use as the
     * toolbox entry's time and id, so it has to hold digits. toolBoxData mode reuses the draft's
     * time and edit mode takes the thread's dateline; the other modes take the current second.
     */
    var timeId = ""
    /**
     * Maps each uploaded attachment id to its three attachnew form field names. uploadFile adds
     * entries, removePic removes one, removeAll clears them, and doPost and doEditPost send every
     * entry with empty values.
     */
    var imageParams = mutableMapOf<Int, UploadImageItemVo>()
    /**
     * Created in doCreateAct before registerExtendMenuItem, which passes it to the three menu
     * items. uploadFile also gives it to each attachment item, so taps on attachments reach
     * MyItemClickListener.onClick as well.
     */
    protected var extendMenuItemClickListener: MyItemClickListener? = null
    /**
     * Replaced with a new ImageTools each time a camera or gallery permission request succeeds, so
     * onActivityResult hands the result to the instance that started the capture; when none is
     * set, onActivityResult builds a fresh one.
     */
    var imageTool: ImageTools? = null
    /**
     * Draft passed as the "1" extra in localData and toolBoxData modes. It stays null in the other
     * modes, where the localItem?.preTypeId writes in addDraft and resumeEdit do nothing and
     * saveOldModel and doClickFloatDialog store a null type id.
     */
    var localItem: LocalDataVo? = null

    /**
     * item names
     */
    protected var itemStrings = intArrayOf(
        com.hyphenate.easeui.R.string.attach_take_pic,
        com.hyphenate.easeui.R.string.attach_picture,
        R.string.put_file
    )
    /**
     * item icons
     */
    protected var itemdrawables = intArrayOf(
        com.hyphenate.easeui.R.drawable.ease_chat_takepic_selector, com.hyphenate.easeui.R.drawable.ease_chat_image_selector,
        com.hyphenate.easeui.R.drawable.ease_chat_file_selector
    )
    /**
     * item ids
     */
    protected var itemIds = intArrayOf(
        1,2,3
    )

    /**
     * Closes the menu popup on a configuration change, then repaints the screen for the current
     * night setting.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // popupWindow is non-null whenever showFlag is true, because showArraw assigns it before
        // setting the flag and nothing in this class sets it back to null.
        if (showFlag) {
            popupWindow!!.dismiss()
            showFlag = false
        }
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Recolours the same thirteen views in both branches: root, column and type labels, both
     * inputs (background and text), tv_post, four divider lines, the title bar, its bottom line
     * and its title. A view added to one branch needs a matching line in the other, or switching
     * modes leaves it in the old colours.
     */
    fun updataNightPattern(isNightModel: Boolean) {
        if (isNightModel) {
            findViewById<LinearLayout>(R.id.ll_root)
                .background = this.context?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_colomn).setTextColor(this.getAppColor(R.color.color_4d_night))
            findViewById<TextView>(R.id.tv_select_type).setTextColor(this.getAppColor(R.color.color_4d_night))
            findViewById<EditText>(R.id.et_subject)
                .background = this.context?.getDrawable(R.color.white_night)
            findViewById<EditText>(R.id.et_subject).setTextColor(this.getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_content).setTextColor(this.getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_content)
                .background = this.context?.getDrawable(R.color.white_night)
            findViewById<TextView>(R.id.tv_post).background = this.context?.getDrawable(R.color.color_d8_night)
            findViewById<View>(R.id.line_view_height).background = this.context?.getDrawable(R.color.color_d8_night)
            findViewById<View>(R.id.line_view_width).background = this.context?.getDrawable(R.color.color_d8_night)
            findViewById<View>(R.id.line_view).background = this.context?.getDrawable(R.color.color_d8_night)
            findViewById<View>(R.id.v_line).background = this.context?.getDrawable(R.color.color_d8_night)
            findViewById<RelativeLayout>(R.id.rl_title_bar)
                .background = this.context?.getDrawable(R.color.white_night)
            findViewById<View>(R.id.v_title_bar_line).background = this.context?.getDrawable(R.color.color_d9d9_night)
            findViewById<TextView>(R.id.tv_title).setTextColor(this.getAppColor(R.color.black_night))

        } else {
            findViewById<LinearLayout>(R.id.ll_root)
                .background = this.context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_colomn).setTextColor(this.getAppColor(R.color.color_4d))
            findViewById<TextView>(R.id.tv_select_type).setTextColor(this.getAppColor(R.color.color_4d))
            findViewById<EditText>(R.id.et_subject).background = this.context?.getDrawable(R.color.white)
            findViewById<EditText>(R.id.et_subject).setTextColor(this.getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_content).setTextColor(this.getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_content).background = this.context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_post).background = this.context?.getDrawable(R.color.color_d8)
            findViewById<View>(R.id.line_view_height).background = this.context?.getDrawable(R.color.color_d8)
            findViewById<View>(R.id.line_view_width).background = this.context?.getDrawable(R.color.color_d8)
            findViewById<View>(R.id.line_view).background = this.context?.getDrawable(R.color.color_d8)
            findViewById<View>(R.id.v_line).background = this.context?.getDrawable(R.color.color_d8)
            findViewById<View>(R.id.v_title_bar_line).background = this.context?.getDrawable(R.color.color_d9d9)
            findViewById<RelativeLayout>(R.id.rl_title_bar).background = this.context?.getDrawable(R.color.white)
            findViewById<TextView>(R.id.tv_title).setTextColor(this.getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(this.getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // The cast to String throws if the extra is missing or not a String. In the default mode
        // this same value is the column label, and showAlertView and saveOldModel compare and
        // store it as openType.
        val tId = getVo("0") as String
        if (tId == "editData") {
            // Edit mode gets no drop-down arrow and a title that does nothing when tapped; its
            // back action matches the other title bar's.
            TitleBar(this)
                .back {
                    // The title-bar back offers the save prompt only when both subject and content
                    // hold text; with either one empty the screen closes directly and any
                    // autosaved entry stays in preferences.
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())
                        && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_subject).text.toString())
                    ) {
                        saveDb()
                    } else {
                        finish()
                    }
                }.title("编辑文章") {
                }.right2(R.mipmap.icon_chat_quike) {
                    // Adds the current form to the toolbox list through doClickFloatDialog.
                    doClickFloatDialog()
                }
            // The click handler on tv_post reads the same extra again, so in this mode the button
            // sends doEditPost.
            findViewById<TextView>(R.id.tv_post).text = "修改"
        } else {
            TitleBar(this)
                .back {
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())
                        && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_subject).text.toString())
                    ) {
                        saveDb()
                    } else {
                        finish()
                    }
                }.title("发表") {
                    // In localData mode tapping the title does nothing; in the other modes it
                    // toggles the menu popup from showArraw, as the arrow does.
                    if (tId == "localData") {

                    } else {
                        showArraw()
                    }
                }.arraw {
                    if (tId == "localData") {

                    } else {
                        showArraw()
                    }
                }.right2(R.mipmap.icon_chat_quike) {
                    doClickFloatDialog()
                }
            findViewById<TextView>(R.id.tv_post).text = "发表"
        }

        // A local draft fills the form. The column cannot be changed afterwards, because the
        // tv_colomn click handler ignores taps in this mode.
        if (!TextUtils.isEmpty(tId) && tId == "localData") {
            localItem = getVo("1") as LocalDataVo?
            preFid = "${localItem?.preFid}"
            preTypeId = "${localItem?.preTypeId}"
            findViewById<EditText>(R.id.et_content).setText(localItem?.content)
            findViewById<EditText>(R.id.et_subject).setText(localItem?.subject)
            findViewById<TextView>(R.id.tv_colomn).text = localItem?.theme1
            if (localItem?.theme2 != null) {
                // theme2 may carry markup. Only when it contains both '>' and '</' is it cut down
                // to the text after the first '>' and before the next '</'; otherwise it is shown
                // unchanged.
                if (localItem?.theme2!!.indexOf(">") != -1 && localItem?.theme2!!.indexOf("</") != -1) {
                    // For "<b>Tips</b>", splitting on '>' gives "Tips</b" at index 1, and
                    // splitting that on '</' leaves "Tips".
                    var result = localItem?.theme2!!.split(Regex(">"))[1]
                    findViewById<TextView>(R.id.tv_select_type).text = result.split(Regex("</"))[0]
                } else {
                    findViewById<TextView>(R.id.tv_select_type).text = localItem?.theme2
                }
            }
            // Loads the thread types of the draft's forum so tv_select_type has a list to open.
            if (!TextUtils.isEmpty(preFid)) {
                getAllData(preFid)
            }
            // A fresh timestamp gives this draft a new toolbox id if it is added to the toolbox
            // again.
            timeId = "${System.currentTimeMillis() / 1000}"
        } else if (!TextUtils.isEmpty(tId) && tId == "toolBoxData") {
            localItem = getVo("1") as LocalDataVo?
            preFid = "${localItem?.preFid}"
            preTypeId = "${localItem?.preTypeId}"
            findViewById<EditText>(R.id.et_content).setText(localItem?.content)
            findViewById<EditText>(R.id.et_subject).setText(localItem?.subject)
            findViewById<TextView>(R.id.tv_colomn).text = localItem?.theme1
            findViewById<TextView>(R.id.tv_select_type).text = localItem?.theme2
            // Reusing the stored time keeps the toolbox id, so doClickFloatDialog replaces the
            // entry this draft came from instead of adding a second one.
            timeId = "${localItem?.time}"
            if (!TextUtils.isEmpty(preFid)) {
                // Types are fetched only once a real column has been chosen, not while the draft
                // still carries the default "选择发布版块" label.
                if (localItem?.theme1 != "选择发布版块") {
                    getAllData(preFid)
                }
            }
            // The !! calls require the draft to carry a non-null content and subject. The button
            // is enabled here only when both are non-empty and neither label is still at its
            // default; the text watchers re-evaluate it on later edits.
            if (localItem!!.content!!.length > 0) {
                if (localItem!!.subject!!.length > 0) {
                    if (localItem!!.theme1 != "选择发布版块" && localItem!!.theme2 != "请选择主题分类") {
                        findViewById<TextView>(R.id.tv_post).isClickable = true
                        findViewById<TextView>(R.id.tv_post)
                            .setBackgroundColor(this.getAppColor(R.color.color_3a))
                    }
                }
            }
        } else if (!TextUtils.isEmpty(tId) && tId == "editData") {
            // Edit mode: "1" is the thread detail, "2" the column label and "3" the post id.
            postDetailItem = getVo("1") as PostDetail?
            findViewById<EditText>(R.id.et_subject).setText(postDetailItem?.getVariables()?.getThread()?.getSubject())
            findViewById<TextView>(R.id.tv_colomn).text = getVo("2") as String
            var typeName = postDetailItem?.getVariables()?.getThread()?.getTypeName()

            if (typeName != null && typeName.indexOf(">") != -1) {
                // Markup is stripped only when typeName contains '>'. Otherwise the raw value is
                // shown.
                var result = typeName!!.split(Regex(">"))[1]
                // For "<font color=red>Notice</font>", the piece after the first '>' is
                // "Notice</font", and cutting it at '</' leaves "Notice".
                typeName = result.split(Regex("</"))[0]
            }
            findViewById<TextView>(R.id.tv_select_type).text = typeName
            // Edit mode keeps the thread's own dateline as timeId, so the toolbox id follows the
            // thread.
            timeId = "${postDetailItem?.getVariables()?.getThread()?.getDateline()}"

            // The column is fixed while editing: the label is disabled and greyed, and the
            // tv_colomn click handler also ignores this mode.
            findViewById<TextView>(R.id.tv_colomn).isClickable = false
            findViewById<TextView>(R.id.tv_colomn).setTextColor(this.getAppColor(R.color.color_d8))
            preFid = "${postDetailItem?.getVariables()?.getThread()?.getFid()}"
            pid = getVo("3") as String
            preTypeId = "${postDetailItem?.getVariables()?.getThread()?.getTypeId()}"
            // The !! on the thread throws if the detail has no thread object.
            tid = postDetailItem?.getVariables()?.getThread()!!.getTid()
            if (!TextUtils.isEmpty(preFid)) {
                if (findViewById<TextView>(R.id.tv_colomn).text.toString() != "选择发布版块") {
                    getAllData(preFid)
                }
            }
            // The body is not taken from postDetailItem. loadMessageData reads it from the edit
            // page and needs preFid, tid and pid, which are set just above.
            loadMessageData()

            // Same enabling rule as the toolBoxData branch, checked against the thread's
            // subjectenc and subject; the !! calls throw when either is null.
            if (postDetailItem?.getVariables()?.getThread()!!.subjectenc!!.length > 0) {
                if (postDetailItem?.getVariables()?.getThread()!!.subject!!.length > 0) {
                    if (findViewById<TextView>(R.id.tv_colomn).text.toString() != "选择发布版块" && findViewById<TextView>(R.id.tv_select_type).text.toString() != "请选择主题分类") {
                        findViewById<TextView>(R.id.tv_post).isClickable = true
                        findViewById<TextView>(R.id.tv_post)
                            .setBackgroundColor(this.getAppColor(R.color.color_3a))
                    }
                }
            }
        } else {
            // Default mode: "0" is the column label and "1" the forum id. A null label throws on
            // the !!. An empty label leaves both the label and preFid unset, and a null fid leaves
            // preFid empty, so posting then stops at the empty-fid toast.
            val column = getVo("0") as String?
            val fid = getVo("1") as String?

            if (column!!.length > 0) {
                if (fid != null) {
                    preFid = fid
                    getAllData(fid)
                }
                findViewById<TextView>(R.id.tv_colomn).text = column
            }
            // Epoch seconds stay below Int.MAX_VALUE (2147483647), so the toInt in
            // doClickFloatDialog succeeds on this value.
            timeId = "${System.currentTimeMillis() / 1000}"
        }

        // Must be created before registerExtendMenuItem, which hands this instance to each
        // registered menu item.
        extendMenuItemClickListener = MyItemClickListener(this)
        registerExtendMenuItem()
        findViewById<EaseChatInputMenu>(R.id.input_menu).init(null)
        findViewById<TextView>(R.id.tv_post).setOnClickListener {
            showSelect()
        }
        // Taps on the column label are ignored in editData and localData modes; in the other modes
        // the attachment panel is closed before the picker opens.
        findViewById<TextView>(R.id.tv_colomn).setOnClickListener {
            if (tId == "editData" || tId == "localData") {

            } else {
                findViewById<EaseChatInputMenu>(R.id.input_menu).hideExtendMenuContainer()
                selectColumn()
            }
        }
        findViewById<TextView>(R.id.tv_select_type).setOnClickListener {
            findViewById<EaseChatInputMenu>(R.id.input_menu).hideExtendMenuContainer()
            // Nothing opens until getAllData has loaded at least one type, or while a type list is
            // already open.
            if (names.size == 0 || showFlag2) {
                return@setOnClickListener
            }
            selectRight(names)
        }
        // Both watchers apply the same rule after each edit: tv_post is enabled and coloured only
        // while the trimmed subject and content are both non-empty, whatever the column and type
        // labels show. The setText calls made above, before the watchers are added, do not run
        // them; later ones in resumeEdit, loadMessageData and the post callbacks do.
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(edit: Editable?) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_subject).text.toString().trim())
                    && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString().trim())
                ) {
                    findViewById<TextView>(R.id.tv_post).isClickable = true
                    findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_3a))
                } else {
                    findViewById<TextView>(R.id.tv_post).isClickable = false
                    findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_d8))
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        // Mirror of the content watcher, so editing either field re-checks both.
        findViewById<EditText>(R.id.et_subject).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_subject).text.toString().trim())
                    && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString().trim())
                ) {
                    findViewById<TextView>(R.id.tv_post).isClickable = true
                    findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_3a))
                } else {
                    findViewById<TextView>(R.id.tv_post).isClickable = false
                    findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_d8))
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // An empty preFid stops here with a toast; otherwise the "0" extra is read again to send
        // either a new thread or an edit.
        findViewById<TextView>(R.id.tv_post).setOnClickListener {
            if (TextUtils.isEmpty(preFid)) {
                toast("请选择栏目或者分类")
                return@setOnClickListener
            }
            var tId = getVo("0") as String
            if (tId != "editData") {
                doPost()
            } else {
                doEditPost()
            }
        }
        (findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu as EaseChatPrimaryMenu).setEmojiListener { emoji ->
            if (findViewById<EditText>(R.id.et_content).isFocused()) {
                findViewById<EditText>(R.id.et_content).append(emoji)
            } else {
                if (findViewById<EditText>(R.id.et_subject).isFocused()) {
                    findViewById<EditText>(R.id.et_subject).append(emoji)
                } else {
                    findViewById<EditText>(R.id.et_content).append(emoji)
                }
            }
        }
        // Created here, before showAlertView, because showAlertView may call startRepeatedTask,
        // which posts to mHandler at once.
        mHandler = Handler(Looper.getMainLooper())

        // Offers an autosaved draft from this mode if one exists; otherwise the autosave chain is
        // started.
        showAlertView()

        // The input menu's own text box is disabled and greyed, so text is entered only in
        // et_subject and et_content.
        findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu.editText.isEnabled = false
        findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu.editText.setBackgroundColor(Color.parseColor("#EBEBEB"))
        (findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu as EaseChatPrimaryMenu).edittext_layout.setBackgroundColor(Color.parseColor("#EBEBEB"))
    }

    private fun showAlertView() {
        // The cast expects getSpListValue to return an ArrayList; an empty list skips the search.
        val saveList = getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList
        var model = FloatVo()
        var isBool = false
        if (saveList.size > 0) {
            val tId = getVo("0") as String
            for (vo in saveList) {
                // The last matching entry wins. openType is compared with the mode extra, so in
                // the default mode a draft is offered only when it was written under the same
                // column label.
                if (vo.preUid == OtherUtils.getUId() && vo.newPost == "newPost" && vo.openType == tId) {
                    model = vo
                    isBool = true
                }
            }
        }
        // EditDraftDialog passes "edit" to resume the draft in the form; any other result sends it
        // to the server as a draft through addDraft.
        if (isBool) {
            EditDraftDialog.newInstance(this, {
                if (it == "edit") {
                    resumeEdit(model)
                } else {
                    addDraft(model)
                }
            }, GlideCatchUtil.getInstance().cacheSize).show()
        } else {
            startRepeatedTask()
        }
    }

    /**
     * 删除旧的草稿数据
     */
    private fun deleteOldData(type: String) {
        // Unlike showAlertView, this match ignores openType, so the last entry from this user with
        // the given marker is removed whatever mode wrote it.
        val saveList = getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList
        var model = FloatVo()
        for (vo in saveList) {
            if (vo.preUid == OtherUtils.getUId() && vo.newPost == type) {
                model = vo
            }
        }
        saveList.remove(model)
        putSpValue("chase_edit_list", saveList)
        // Cancels every pending autosave run, so after saveDb's buttons or a successful
        // doSaveLocalData the form is no longer autosaved.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 创建一个定时任务
     */
    private fun startRepeatedTask() {
        // Posts itself again after every run, giving one save every 10000 ms. Each call starts a
        // separate chain. Only removeCallbacksAndMessages(null), in deleteOldData, showArraw and
        // onDestroy, stops every chain.
        val repeatedTask = object : Runnable {
            override fun run() {
                saveOldModel()
                mHandler.postDelayed(this, 10000)  // 每隔10秒执行一次
            }
        }

        // The first save comes 10000 ms after this call, not at once.
        mHandler.postDelayed(repeatedTask, 10000)
    }

    /**
     * 保存草稿
     */
    private fun addDraft(model: FloatVo) {
        // Sends the stored draft to the server instead of reopening it. With a forum id in the
        // draft it saves right away and starts autosave; when that save succeeds, deleteOldData in
        // its callback cancels the chain started here. Without a forum id the user first picks a
        // column in saveDraftSelectColumn, whose OK button makes the same save.
        timeId = "${System.currentTimeMillis() / 1000}"
        preFid = model.preFid
        // A draft with no type id is saved with an empty typeid.
        if (model.preTypeId == null) {
            localItem?.preTypeId = ""
            preTypeId = ""
        } else {
            localItem?.preTypeId = model.preTypeId
            preTypeId = model.preTypeId.toString()
        }
        if (preFid.length > 0) {
            doSaveLocalData("oldData")
            startRepeatedTask()
        } else {
            saveDraftSelectColumn()
        }
    }

    /**
     * 继续编辑
     */
    private fun resumeEdit(model: FloatVo) {
        // Restores the draft into the form and starts autosave. The setText calls run the text
        // watchers, which set tv_post's state. getAllData is not called here, so the type list
        // holds whatever was loaded at launch.
        startRepeatedTask()
        findViewById<EditText>(R.id.et_subject).setText(model.title)
        findViewById<EditText>(R.id.et_content).setText(model.message)
        timeId = "${System.currentTimeMillis() / 1000}"
        preFid = model.preFid
        if (model.preTypeId == null) {
            localItem?.preTypeId = ""
            preTypeId = ""
        } else {
            localItem?.preTypeId = model.preTypeId
            preTypeId = model.preTypeId.toString()
        }
        findViewById<TextView>(R.id.tv_colomn).text = model.section
        findViewById<TextView>(R.id.tv_select_type).text = model.theme
    }

    /**
     * 更新草稿箱
     */
    private fun saveOldModel() {
        // One autosave run. When either field holds text, it builds a FloatVo tagged with the
        // mode, the user and the "newPost" marker and swaps it into "chase_edit_list" in place of
        // the last entry with the same user and marker. openType is not part of that match, so
        // each run overwrites that entry whatever mode wrote it. With both fields empty nothing is
        // written and the stored entry is left as it was.
        val tId = getVo("0") as String
        val model = FloatVo()
        if (findViewById<EditText>(R.id.et_subject).text.toString().length > 0
            || findViewById<EditText>(R.id.et_content).text.toString().length > 0
        ) {
            model.apply {
                title = findViewById<EditText>(R.id.et_subject).text.toString()
                type = 2
                message = findViewById<EditText>(R.id.et_content).text.toString()
                postType = "普通贴"
                preTypeId = localItem?.preTypeId
                section = findViewById<TextView>(R.id.tv_colomn).text.toString()
                theme = findViewById<TextView>(R.id.tv_select_type).text.toString()
                preFid = this@PostAct.preFid
                timeId = "${System.currentTimeMillis() / 1000}"
                time = timeId.toLong()
                // id is the same seconds value as an Int; epoch seconds stay below Int.MAX_VALUE,
                // so the conversion succeeds.
                id = timeId.toInt()
                openType = tId
                newPost = "newPost"
                preUid = OtherUtils.getUId()
            }
            val saveList = getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList
            var vo = FloatVo()
            for (info in saveList) {
                if (info.preUid == model.preUid && info.newPost == model.newPost) {
                    vo = info
                }
            }
            saveList.remove(vo)
            saveList.add(model)
            putSpValue("chase_edit_list", saveList)
        }
    }

    /**
     * Adds the form to the toolbox list "chase_float_list" and closes the screen. It refuses only
     * when both fields are empty (untrimmed length 0), and it shows FloatTipsDialog instead of
     * saving when the list already holds exactly seven entries, even if this entry would replace
     * one of them.
     */
    override fun doClickFloatDialog() {
        super.doClickFloatDialog()
        if (findViewById<EditText>(R.id.et_subject).text.length == 0
            && findViewById<EditText>(R.id.et_content).text.length == 0
        ) {
            toast("标题和内容不能为空")
            return
        }
        val model = FloatVo()
        model.title = findViewById<EditText>(R.id.et_subject).text.toString()
        model.type = 2
        model.message = findViewById<EditText>(R.id.et_content).text.toString()
        model.postType = "普通贴"
        model.preTypeId = localItem?.preTypeId
        model.section = findViewById<TextView>(R.id.tv_colomn).text.toString()
        model.theme = findViewById<TextView>(R.id.tv_select_type).text.toString()
        model.preFid = preFid
        model.time = timeId.toLong()
        model.id = timeId.toInt()

        val list = getSpListValue("chase_float_list", FloatVo::class.java) as ArrayList
        // With six entries and a new id the list grows to seven; at seven the method returns
        // before any replacement is tried.
        if (list.size == 7) {
            FloatTipsDialog.newInstance(this).show()
            return
        } else {
            // An entry with the same id, coming from the same timeId, is replaced, so reopening a
            // toolbox draft and adding it again leaves a single entry for it.
            val temp = list.firstOrNull { it.id == model.id }
            if (temp != null) {
                list.remove(temp)
            }
        }
        list.add(model)
        // Keeps the first entry for each id in list order. If two stored entries already shared
        // this id, only the first was removed above, so [A, B] with id 5 becomes [B, M] and the
        // dedupe keeps B and drops the new model M.
        val df = HashSet<Int>()
        val temp = arrayListOf<FloatVo>()
        for (i in list) {
            if (df.add(i.id)) {
                temp.add(i)
            }
        }
        putSpValue("chase_float_list", temp)
        toast("已加入工具盒")
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the draft-box icon each time the screen comes back to the foreground, for
        // example after MyLocalDataAct.
        loadData()
    }

    override fun onDestroy() {
        // Cancels pending autosaves so that none runs after the activity is gone; the
        // isInitialized guard covers a destroy before doCreateAct set mHandler.
        if (::mHandler.isInitialized) {
            mHandler.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    private fun loadData() {
        // Fetches the user's saved threads (filter=save, up to 100 on one page) and shows iv_set,
        // which opens MyLocalDataAct, only when at least one came back. The LocalDataVo list is
        // built only to test whether it is empty, and a null reply or null variables leaves the
        // icon as it was.
        var url = "https://forum.gradboard.example/api/mobile/index.php?mobile=no&version=1&module=forumguide&mod=guide&view=my&type=thread&filter=save&fid=0&page=1&perpage=100"
        OkManager.getInstance().httpGet(url) {
            val vo = GsonUtil.getObject(it.response, MyLocalDataVo::class.java)
            if (vo != null) {
                val keys = vo.variables
                if (keys != null) {
                    val localList = arrayListOf<LocalDataVo>()
                    keys.threadlist.forEach {
                        val local = LocalDataVo().apply {
                            preTypeId = it.typeid
                            preFid = it.fid
                            subject = it.subject
                            content = it.message
                            time = it.dbdateline.toLong()
                            theme1 = it.fname
                            theme2 = it.typeName
                            special = it.special
                        }
                        localList.add(local)
                    }
                    if (Utils.isNotEmptyList(localList)) {
                        findViewById<ImageView>(R.id.iv_set).visibility = View.VISIBLE
                        // The click listener is attached again each time the icon is shown.
                        findViewById<ImageView>(R.id.iv_set).setOnClickListener {
                            skip(MyLocalDataAct::class.java)
                        }
                    } else {
                        findViewById<ImageView>(R.id.iv_set).visibility = View.GONE
                    }
                }

            }
        }
    }

    private fun loadMessageData() {
        // Reads the body from the forum's HTML edit page: the text after the first fwin="reply">
        // and before the next </textarea>. For ...fwin="reply">Hi there</textarea>..., the content
        // field becomes "Hi there". When either marker is missing, the field keeps its current
        // text.
        val url = "https://forum.gradboard.example/forum.php?mod=post&action=edit&fid=$preFid&tid=$tid&pid=$pid&page=1"
        OkManager.getInstance().httpGet(url) {
            val result = it.response
            if (result.indexOf("fwin=\"reply\">") != -1) {
                if (result.indexOf("</textarea>") != -1) {
                    val temp = result.split("fwin=\"reply\">")[1]
                    var value = temp.split("</textarea>")[0]
                    value = value.replace("", "")
                    findViewById<EditText>(R.id.et_content).setText(value)
                }
            }
        }
    }

    /**
     * Removes an attachment in three places: the menu item at position, its imageParams entry
     * under the attachment id, and the server copy through deleteImage.
     */
    private fun removePic(position: Int, id: Int) {
        findViewById<EaseChatInputMenu>(R.id.input_menu).extendMenu.removePic(position)
        imageParams.remove(id)
        deleteImage(id)
    }

    private fun openCamera() {
        // Shows an explanation popup over the screen while the permission request runs and closes
        // it when the answer arrives. On API 33 and above it asks for media images, media video
        // and camera; below that, for external storage read and write and camera. RxPermissions
        // emits true only when every requested permission is granted, and only then is the camera
        // opened through a new ImageTools kept in imageTool.
        var rxPermissions = RxPermissions(this)
        var view = makeView(R.layout.pop_alert_limits)
        var tv_title = view.findViewById<TextView>(R.id.tv_post)
        var tv_content = view.findViewById<TextView>(R.id.tv_tp)
        tv_title.text = "相机权限使用说明"
        tv_content.text = "用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景"
        // Full width; the height is the screen height minus 20 dp.
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt())
        popupWindow!!.contentView = view
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isClippingEnabled = true
        popupWindow!!.setOnDismissListener {
            popupWindow!!.dismiss()
        }
        popupWindow!!.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)
        if (Build.VERSION.SDK_INT >= 33) {
            rxPermissions.request(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA
            ).subscribe { bool ->
                popupWindow!!.dismiss()
                if (bool) {
                    imageTool = ImageTools(this)
                    imageTool!!.openCamera()
                } else {
                    ToastUtils.showToast("需要开启相机权限")
                }
            }
        } else {
            rxPermissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).subscribe { bool ->
                popupWindow!!.dismiss()
                if (bool) {
                    imageTool = ImageTools(this)
                    imageTool!!.openCamera()
                } else {
                    ToastUtils.showToast("需要开启相机权限")
                }
            }
        }
    }

    private fun openGallery() {
        // Same flow as openCamera, with the camera permission left out of both request sets and
        // ImageTools.openGallery called when access is granted.
        var rxPermissions = RxPermissions(this)
        var view = makeView(R.layout.pop_alert_limits)
        var tv_title = view.findViewById<TextView>(R.id.tv_post)
        var tv_content = view.findViewById<TextView>(R.id.tv_tp)
        tv_title.text = "相册权限使用说明"
        tv_content.text = "用于上传头像，发表文章、回复文章和编辑文章时上传图片附件等场景"
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt())
        popupWindow!!.contentView = view
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isClippingEnabled = true
        popupWindow!!.setOnDismissListener {
            popupWindow!!.dismiss()
        }
        popupWindow!!.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)
        if (Build.VERSION.SDK_INT >= 33) {
            rxPermissions.request(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            ).subscribe { bool ->
                popupWindow!!.dismiss()
                if (bool) {
                    imageTool = ImageTools(this)
                    imageTool!!.openGallery()
                } else {
                    ToastUtils.showToast("需要开启相册访问权限")
                }
            }
        } else {
            rxPermissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe { bool ->
                popupWindow!!.dismiss()
                if (bool) {
                    imageTool = ImageTools(this)
                    imageTool!!.openGallery()
                } else {
                    ToastUtils.showToast("需要开启相册访问权限")
                }
            }
        }
    }

    fun pickFile() {
        // Single-selection file picker limited to the listed document types; its result arrives in
        // onActivityResult under request code 10086, which passes every result to ImageTools.
        LFilePicker().withActivity(this).withRequestCode(10086).withMutilyMode(false)
            .withFileFilter(arrayOf(".txt", ".xlsx", ".docx", ".doc", ".pdf")).start()
    }

    private fun registerExtendMenuItem() {
        // Registers one item per index of the parallel itemStrings, itemdrawables and itemIds
        // arrays. The loop runs over itemStrings' length, so the other two arrays must be at least
        // as long.
        val itemSize = itemStrings.size
        for (i in 0 until itemSize) {
            findViewById<EaseChatInputMenu>(R.id.input_menu).registerExtendMenuItem(
                itemStrings[i],
                itemdrawables[i], itemIds[i], extendMenuItemClickListener
            )
        }
    }

    private fun showSelect() {
        // Opens a full-screen settings popup on a translucent backdrop; a tap anywhere on its root
        // view closes it.
        val view = makeView(R.layout.pop_post_settings)
        val popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val rb_1 = view.findViewById<AppCompatCheckBox>(R.id.rb_1)
        val rb_2 = view.findViewById<AppCompatCheckBox>(R.id.rb_2)
        view.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.contentView = view
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = true
        popupWindow.setOnDismissListener {
        }
        popupWindow.showAtLocation(findViewById<LinearLayout>(R.id.ll_root), Gravity.BOTTOM, 0, 0)
    }

    private fun saveDb() {
        // Prompt shown on back when both fields hold text. tv_not drops the autosaved entry and
        // closes the screen; tv_save drops it and saves the form to the server with
        // doSaveLocalData("newData"), which closes the screen only on success; tv_close and the
        // backdrop just dismiss the prompt.
        val view = makeView(R.layout.pop_post_save)
        val popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.setOnClickListener {
            popupWindow.dismiss()
        }
        val tv_save = view.findViewById<TextView>(R.id.tv_save)
        val tv_not = view.findViewById<TextView>(R.id.tv_not)
        view.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            popupWindow.dismiss()
        }

        tv_not.setOnClickListener {
            deleteOldData("newPost")
            popupWindow.dismiss()
            finish()
        }

        tv_save.setOnClickListener {
            // deleteOldData runs before the server save and cancels autosave, so if the save fails
            // the form stays open with no autosaved copy and no autosave running.
            deleteOldData("newPost")
            doSaveLocalData("newData")
            popupWindow.dismiss()
        }

        popupWindow.contentView = view
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = true
        popupWindow.setOnDismissListener {
        }
        popupWindow.showAtLocation(findViewById<LinearLayout>(R.id.ll_root), Gravity.BOTTOM, 0, 0)
    }

    private fun selectColumn() {
        // Builds the column picker from OtherUtils.getHomeData(). The left list holds categories
        // whose id is their index; the right list flattens each category's forums behind a header
        // row whose outId is that index. A left tap scrolls the right list to that category,
        // scrolling the right list highlights the category of the last visible row, and picking a
        // forum sets the label and preFid, clears the type and reloads the types.
        val rightList = arrayListOf<HomeVo.ForumlistBean>()
        val leftList = arrayListOf<HomeVo.CatlistBean>()
        val data = OtherUtils.getHomeData()
        if (data != null) {
            data.catlist?.forEachIndexed { index, catlistBean ->
                catlistBean.forums.forEach {
                    // Each fid in the category's forums list is looked up in forumlist. A fid with
                    // no match still appends null, and matched forums get outId set to the
                    // category index.
                    val item = data.forumlist.find { vo -> vo.fid == it }
                    if (item != null) {
                        item.outId = index
                    }
                    catlistBean.forumlist.add(item)
                }
                catlistBean.id = index
                leftList.add(catlistBean)
                val bean = HomeVo.ForumlistBean()
                bean.outId = index
                bean.name = catlistBean.name
                bean.title = true
                // For categories 1 and 2 the header is inserted and the last row dropped, so
                // forums [a, b, c] become [header, a, b]; other categories keep every forum as
                // [header, a, b, c].
                if (index == 1 || index == 2) {
                    catlistBean.forumlist.add(0, bean)
                    catlistBean.forumlist.removeAt(catlistBean.forumlist.size - 1)
                    rightList.addAll(catlistBean.forumlist)
                } else {
                    catlistBean.forumlist.add(0, bean)
                    rightList.addAll(catlistBean.forumlist)
                }
            }
        }
        val studentListAdapter = HomeLeftAdapter(R.layout.item_class, leftList)
        studentListAdapter.isNightModel()
        val view = makeView(R.layout.pop_post_select_column)
        // Height: screen height minus 96 dp minus the status bar.
        leftPopupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(96f) - this.getStatusBarHeight(this)).toInt())
        val leftRecycler = view.findViewById<RecyclerView>(R.id.rv_class)
        val rightRecycler = view.findViewById<RecyclerView>(R.id.rv_student)
        val layout = view.findViewById<LinearLayout>(R.id.background_view_1)
        view.setOnClickListener {
            leftPopupWindow?.dismiss()
        }
        leftRecycler.layoutManager = LinearLayoutManager(this)
        leftRecycler.adapter = studentListAdapter
        studentListAdapter.setSelection(0)

        // The adapter receives preFid so it can mark the current column.
        val adapter = PostLeftAdapter(rightList, preFid)
        adapter.isNightModel()
        rightRecycler.layoutManager = LinearLayoutManager(this)
        rightRecycler.adapter = adapter

        if (OtherUtils.isNightModel()) {
            leftRecycler.background = this.context?.getDrawable(R.color.white_night)
            rightRecycler.background = this.context?.getDrawable(R.color.white_night)
            layout.background = this.context?.getDrawable(R.color.white_night)
        } else {
            leftRecycler.background = this.context?.getDrawable(R.color.white)
            rightRecycler.background = this.context?.getDrawable(R.color.white)
            layout.background = this.context?.getDrawable(R.color.white)
        }
        studentListAdapter.setOnItemClickListener { _, _, position ->
            studentListAdapter.setSelection(position)
            var selectPosition = 0
            // The target row is the count of rows in earlier categories, headers included. With
            // categories of 4 and 3 rows, tapping the third category scrolls to row 7.
            for (i in 0 until position) {
                val section = leftList[i]
                selectPosition += section.forumlist.size
            }
            val linearLayoutManager = rightRecycler.layoutManager as LinearLayoutManager
            linearLayoutManager.scrollToPositionWithOffset(selectPosition, 0)
            linearLayoutManager.stackFromEnd = true
        }

        rightRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //判断是当前layoutManager是否为LinearLayoutManager
                // 只有LinearLayoutManager才有查找第一个和最后一个可见view位置的方法
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    //获取最后一个可见view的位置
                    val firstItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
                    // row is visible, and the lookup below is then skipped.
                    if (firstItemPosition < 0) return
                    // The category whose id equals this row's outId is highlighted; a null row
                    // from an unmatched fid matches no category.
                    val item: HomeVo.ForumlistBean? = rightList[firstItemPosition]
                    val data = leftList.find {
                        it.id == item?.outId
                    }
                    if (data != null) studentListAdapter.setSelection(data.id)
                }
            }
        })

        adapter.setOnItemClickListener { _, _, position ->
            val item = rightList[position]
            // Rows without a fid cannot be selected.
            if (item.fid != null) {
                leftPopupWindow?.dismiss()
                findViewById<TextView>(R.id.tv_colomn).text = item.name
                preFid = item.fid
                // A new forum makes the old type meaningless, so the id and label are reset before
                // getAllData loads the new forum's types.
                preTypeId = ""
                findViewById<TextView>(R.id.tv_select_type).text = "请选择主题分类"
                getAllData(preFid)
            }
        }

        adapter.setOnFavClickListener { view, position, typeId ->
        }

        leftPopupWindow?.contentView = view
        leftPopupWindow?.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        leftPopupWindow?.isOutsideTouchable = false
        leftPopupWindow?.isClippingEnabled = true
        leftPopupWindow?.setOnDismissListener {
            findViewById<TextView>(R.id.tv_colomn).isClickable = true
        }
        // Shown below tv_colomn, which stays unclickable until the dismiss listener re-enables it,
        // so a second picker cannot be stacked on top.
        leftPopupWindow?.showAsDropDown(findViewById<TextView>(R.id.tv_colomn), 0, 10)
        findViewById<TextView>(R.id.tv_colomn).isClickable = false
    }

    private fun saveDraftSelectColumn() {
        // Column picker for sending a restored draft that has no forum id. It builds the same two
        // lists as selectColumn, but picking a forum only updates preFid and the adapter's
        // highlight. OK saves the stored draft with that preFid, and cancel closes the picker and
        // reopens the draft dialog through showAlertView.
        val leftList = arrayListOf<HomeVo.CatlistBean>()
        val rightList = arrayListOf<HomeVo.ForumlistBean>()
        val data = OtherUtils.getHomeData()
        if (data != null) {
            data.catlist?.forEachIndexed { index, catlistBean ->
                catlistBean.forums.forEach {
                    val item = data.forumlist.find { vo -> vo.fid == it }
                    if (item != null) {
                        item.outId = index
                    }
                    catlistBean.forumlist.add(item)
                }
                catlistBean.id = index
                leftList.add(catlistBean)
                val bean = HomeVo.ForumlistBean()
                bean.outId = index
                bean.name = catlistBean.name
                bean.title = true
                // The same header insert and last-row drop for categories 1 and 2 as in
                // selectColumn, so row positions match between the two pickers.
                if (index == 1 || index == 2) {
                    catlistBean.forumlist.add(0, bean)
                    catlistBean.forumlist.removeAt(catlistBean.forumlist.size - 1)
                    rightList.addAll(catlistBean.forumlist)
                } else {
                    catlistBean.forumlist.add(0, bean)
                    rightList.addAll(catlistBean.forumlist)
                }
            }
        }
        val studentListAdapter = HomeLeftAdapter(R.layout.item_class, leftList)

        val view = makeView(R.layout.pop_select_post_view)
        // Full screen height, unlike selectColumn.
        leftPopupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight())
        val leftRecycler = view.findViewById<RecyclerView>(R.id.rv_class)
        val rightRecycler = view.findViewById<RecyclerView>(R.id.rv_student)
        val layout = view.findViewById<LinearLayout>(R.id.background_view_1)
        val cannelBtn = view.findViewById<TextView>(R.id.tv_cancel_btn)
        val okBtn = view.findViewById<TextView>(R.id.tv_ok_btn)
        // An empty handler, so taps on the backdrop do not close this picker.
        view.setOnClickListener {
        }
        cannelBtn.setOnClickListener {
            leftPopupWindow?.dismiss()
            showAlertView()
        }
        okBtn.setOnClickListener {
            // doSaveLocalData reads the stored draft again and builds its URL from the preFid
            // chosen here.
            doSaveLocalData("oldData")
            leftPopupWindow?.dismiss()
        }
        leftRecycler.layoutManager = LinearLayoutManager(this)
        leftRecycler.adapter = studentListAdapter
        studentListAdapter.setSelection(0)

        val adapter = PostLeftAdapter(rightList, preFid)
        rightRecycler.layoutManager = LinearLayoutManager(this)
        rightRecycler.adapter = adapter

        if (OtherUtils.isNightModel()) {
            leftRecycler.background = this.context?.getDrawable(R.color.white_night)
            rightRecycler.background = this.context?.getDrawable(R.color.white_night)
            layout.background = this.context?.getDrawable(R.color.white_night)
        } else {
            leftRecycler.background = this.context?.getDrawable(R.color.white)
            rightRecycler.background = this.context?.getDrawable(R.color.white)
            layout.background = this.context?.getDrawable(R.color.white)
        }
        studentListAdapter.setOnItemClickListener { _, _, position ->
            studentListAdapter.setSelection(position)
            // Same row-count sum as in selectColumn: categories of 4 and 3 rows put the third
            // category at row 7.
            var selectPosition = 0
            for (i in 0 until position) {
                val section = leftList[i]
                selectPosition += section.forumlist.size
            }
            val linearLayoutManager = rightRecycler.layoutManager as LinearLayoutManager
            linearLayoutManager.scrollToPositionWithOffset(selectPosition, 0)
            linearLayoutManager.stackFromEnd = true
        }

        rightRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //判断是当前layoutManager是否为LinearLayoutManager
                // 只有LinearLayoutManager才有查找第一个和最后一个可见view位置的方法
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    //获取最后一个可见view的位置
                    val firstItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    val item = rightList[firstItemPosition]
                    val data = leftList.find {
                        it.id == item.outId
                    }
                    studentListAdapter.setSelection(data?.id!!)
                }
            }
        })

        adapter.setOnItemClickListener { _, _, position ->
            val item = rightList[position]
            if (item.fid != null) {
                preFid = item.fid
                preTypeId = ""
                // upDataFid moves the adapter's highlight to the chosen forum while the picker
                // stays open for OK.
                adapter.upDataFid(preFid)
            }
        }

        adapter.setOnFavClickListener { view, position, typeId ->
        }
        leftPopupWindow?.contentView = view
        leftPopupWindow?.isOutsideTouchable = false
        leftPopupWindow?.isClippingEnabled = true
        leftPopupWindow?.setOnDismissListener {
            findViewById<TextView>(R.id.tv_colomn).isClickable = true
        }
        leftPopupWindow?.showAsDropDown(findViewById<TextView>(R.id.tv_colomn), 0, 10)
        findViewById<TextView>(R.id.tv_colomn).isClickable = false
    }

    private fun getAllData(fid: String) {
        // Fetches a single thread of the forum (tpp=1) to read its thread types.
        // Variables.threadtypes.types maps type id to title, so {"12":"Help"} adds
        // PostRightVo("Help", "12"). names is cleared before refilling, so types from an earlier
        // forum do not remain. Any exception, including a missing threadtypes hitting the !!,
        // clears names and the type label, and tv_select_type then opens nothing.
        val url = "https://forum.gradboard.example/api/mobile/index.php?mobile=no&version=1&module=forumdisplay&tpp=1&fid=${fid}&page=1&&hidesticky=0"
        // The progress dialog stays up until the reply arrives and is cancelled before parsing.
        showProgressDialog()
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            try {
                val json = JSONObject(it.response).getJSONObject("Variables")
                val tempNames = json.optJSONObject("threadtypes")
                val keys = tempNames!!.optJSONObject("types")
                names.clear()
                keys.keys().forEach {
                    names.add(PostRightVo(keys.optString(it), it))
                }
                Utils.updateLog("NewPost-fid-$fid")
                Utils.foundWebView(this, getView())
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tv_select_type).text = ""
                names.clear()
            }
        }
    }

    private fun deleteImage(aid: Int) {
        // Asks the server to drop attachment aid from thread tid; the reply is ignored.
        val url = "https://forum.gradboard.example/forum.php?mod=ajax&action=deleteattach&inajax=yes&tid=$tid&pid=&aids[]=$aid"
        OkManager.getInstance().httpGet(url) {}
    }

    private fun selectRight(titles: List<PostRightVo>) {
        // Drops down the type list under tv_colomn, with the adapter marking preTypeId. Picking a
        // row sets preTypeId and the label, closes the list, and enables tv_post when subject,
        // content, column and type are all filled in; this path only enables the button and never
        // disables it. showFlag2 is cleared on every close path, so the list can open again.
        showFlag2 = true
        val view = makeView(R.layout.pop_post_select_right)
        // Height: screen minus 96 dp minus the status bar, as in selectColumn.
        val popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(96f) - this.getStatusBarHeight(this)).toInt())
        val recyler = view.findViewById<RecyclerView>(R.id.rv_student)
        val layout = view.findViewById<LinearLayout>(R.id.background_view)
        view.setOnClickListener {
            popupWindow.dismiss()
            showFlag2 = false
        }
        val adapter = PostRightAdapter(titles, preTypeId)
        recyler.layoutManager = LinearLayoutManager(this)
        recyler.adapter = adapter

        var isNight = OtherUtils.isNightModel()
        if (isNight) {
            recyler.background = this.context?.getDrawable(R.color.white_night)
            layout.background = this.context?.getDrawable(R.color.color_f7_night)
        } else {
            recyler.background = this.context?.getDrawable(R.color.white)
            layout.background = this.context?.getDrawable(R.color.color_f7)
        }

        adapter.setOnItemClickListener { _, _, position ->
            val vo = titles[position]
            preTypeId = vo.typeId
            findViewById<TextView>(R.id.tv_select_type).text = vo.title
            popupWindow.dismiss()
            showFlag2 = false
            // The column check compares the label's text with the default "选择发布版块"; the type check
            // uses the title of the chosen row.
            if (findViewById<EditText>(R.id.et_content).text.length > 0
                    && findViewById<EditText>(R.id.et_subject).text.length > 0
                    && findViewById<TextView>(R.id.tv_colomn).text != "选择发布版块"
                    && vo.title != "请选择主题分类") {
                    findViewById<TextView>(R.id.tv_post).isClickable = true
                    findViewById<TextView>(R.id.tv_post).setBackgroundColor(this.getAppColor(R.color.color_3a))
            }
        }
        popupWindow.contentView = view
        popupWindow.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        popupWindow.isOutsideTouchable = false
        popupWindow.isClippingEnabled = true
        popupWindow.setOnDismissListener {
            showFlag2 = false
        }
        popupWindow.showAsDropDown(findViewById<TextView>(R.id.tv_colomn), 0, 10)
    }

    /**
     * 发表主题
     */
    private fun doPost() {
        // Posts a new thread to forum preFid with the trimmed subject and content, preTypeId as
        // typeid, and the form hash, plus three empty attachnew fields for each uploaded
        // attachment; attachment 57, for example, adds attachnew[57][price],
        // attachnew[57][readperm] and attachnew[57][description]. Success is recognised only by
        // messageval "post_newthread_succeed".
        val url = "https://forum.gradboard.example/api/mobile/index.php?mobile=no&version=1&module=newthread&fid=$preFid&topicsubmit=yes"
        // Fixed before the request, so the callback knows whether any attachments went with it.
        var isNeedClear = false
        val params = mutableMapOf<String, String>()
        params["subject"] = findViewById<EditText>(R.id.et_subject).text.toString().trim()
        params["message"] = findViewById<EditText>(R.id.et_content).text.toString().trim()
        params["usesig"] = "1"
        params["wysiwyg"] = "1"
        params["typeid"] = preTypeId
        params["formhash"] = OtherUtils.getFormHash()
        showProgressDialog()
        if (!imageParams.isEmpty()) {
            isNeedClear = true
            for ((_, value) in imageParams) {
                params[value.text1] = ""
                params[value.text2] = ""
                params[value.text3] = ""
            }
        }
        OkManager.getInstance().httpPost4(url, params) {
            cancelProgressDialog()
            val vo = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            if (vo != null && vo.message != null && vo.message.messageval == "post_newthread_succeed") {
                if (isNeedClear) {
                    removeAll()
                }
                toast("发帖成功")
                // Clearing both fields also disables tv_post through the text watchers and makes
                // later autosave runs skip writing.
                findViewById<EditText>(R.id.et_content).setText("")
                findViewById<EditText>(R.id.et_subject).setText("")
                // PostDetailAct opens with the new thread's tid, or with the tid field when the
                // reply carries none.
                if (vo.variables != null && vo.variables.tid != null) {
                    skip(PostDetailAct::class.java, vo.variables.tid)
                } else {
                    skip(PostDetailAct::class.java, tid)
                }

            } else {
                // The server's messagestr is shown when present; otherwise a fixed failure text.
                toast(vo?.message?.messagestr ?: "发帖失败")
            }
        }
    }

    private fun removeAll() {
        // Clears the attachment items from the menu and imageParams without asking the server to
        // delete them.
        findViewById<EaseChatInputMenu>(R.id.input_menu).extendMenu.removeAll()
        imageParams.clear()
    }

    /**
     * 编辑主题
     */
    private fun doEditPost() {
        // Sends the edit for tid and pid with the same attachment fields as doPost. On messageval
        // "post_edit_succeed" the form is cleared, the screen finishes and the edit is logged.
        val params = mutableMapOf<String, String>()
        params["delattachop"] = "0"
        params["tid"] = tid
        params["pid"] = pid
        params["subject"] = findViewById<EditText>(R.id.et_subject).text.toString().trim()
        params["typeid"] = preTypeId
        params["message"] = findViewById<EditText>(R.id.et_content).text.toString().trim()
        params["usesig"] = "1"
        params["allownoticeauthor"] = "1"
        params["formhash"] = OtherUtils.getFormHash()
        var isNeedClear = false
        if (!imageParams.isEmpty()) {
            isNeedClear = true
            for ((_, value) in imageParams) {
                params[value.text1] = ""
                params[value.text2] = ""
                params[value.text3] = ""
            }
        }
        OkManager.getInstance().httpPost4(
            "https://forum.gradboard.example/api/mobile/index.php?mobile=no&version=1&module=editpost&editsubmit=yes",
            params
        ) {
            cancelProgressDialog()
            val vo = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            if (vo != null && vo.message != null && vo.message.messageval == "post_edit_succeed") {
                if (isNeedClear) {
                    removeAll()
                }
                toast("修改成功")
                findViewById<EditText>(R.id.et_content).setText("")
                findViewById<EditText>(R.id.et_subject).setText("")
                finish()
                Utils.updateLog("EditPost-fid-$preFid-tid-$tid-pid-$pid")
                Utils.foundWebView(this, getView())
            } else {
                toast(vo?.message?.messagestr ?: "修改失败")
            }
        }
    }

    /**
     * 保存草稿箱
     */
    private fun doSaveLocalData(type: String) {
        // Saves a draft on the server through the newthread endpoint; save=1 is what separates
        // this request from doPost's. "oldData" sends the title and message of this user's
        // autosaved entry for the current mode, using the same match as showAlertView, so that
        // entry must exist with both set or the !! throws. Any other type sends the trimmed form
        // fields.
        val saveList = getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList
        var model = FloatVo()
        if (saveList.size > 0) {
            val tId = getVo("0") as String
            for (vo in saveList) {
                if (vo.preUid == OtherUtils.getUId() && vo.newPost == "newPost" && vo.openType == tId) {
                    model = vo
                }
            }
        }
        val url = "https://forum.gradboard.example/api/mobile/index.php?mobile=no&version=1&module=newthread&fid=$preFid&topicsubmit=yes"
        val params = mutableMapOf<String, String>()
        if (type == "oldData") {
            params["subject"] = model.title!!
            params["message"] = model.message!!
        } else {
            params["subject"] = findViewById<EditText>(R.id.et_subject).text.toString().trim()
            params["message"] = findViewById<EditText>(R.id.et_content).text.toString().trim()
        }
        params["allownoticeauthor"] = "1"
        params["save"] = "1"
        params["usesig"] = "1"
        params["wysiwyg"] = "1"
        params["typeid"] = preTypeId
        params["formhash"] = OtherUtils.getFormHash()
        showProgressDialog()
        OkManager.getInstance().httpPost4(url, params) {
            cancelProgressDialog()
            val vo = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            if (vo != null && vo.message != null && vo.message.messageval == "post_newthread_succeed") {
                toast("已保存草稿")
                // On success the autosaved entry is deleted, which also stops autosave, and only
                // the paths other than "oldData" close the screen.
                deleteOldData("newPost")
                if (type != "oldData") {
                    finish()
                }
            } else {
                toast(vo?.message?.messagestr ?: "保存失败")
            }
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // With subject and content both filled, back opens the saveDb prompt. super is not called
        // here, so the screen closes only through that prompt or the title bar's back action.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString())
            && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_subject).text.toString())
        ) {
            saveDb()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, including the file picker's request 10086, goes to ImageTools. A bitmap
        // means an image, and path is uploaded as an image when it is non-null; with no bitmap,
        // path is uploaded as a file.
        super.onActivityResult(requestCode, resultCode, data)

        (imageTool ?: ImageTools(this)).onAcitvityResult(requestCode, resultCode, data) { bitmap, path ->
            if (bitmap != null) {
                path?.let { uploadFile(it, false) }
            } else {
                uploadFile(path, true)
            }
        }
    }

    fun uploadFile(path: String, isFile: Boolean) {
        // Uploads one file to the forumupload endpoint with the user id, the upload hash and the
        // form hash. Files are named from their own name and type, and images get the fixed name
        // uid + "_23.jpg". On messagestr "upload_succeed" a menu item is added with the returned
        // aid as its id and the local path as its image, and imageParams gains the three attachnew
        // field names for that aid; aid 1234 gives attachnew[1234][price], for example.
        showProgressDialog()
        val url = "https://forum.gradboard.example/api/mobile/index.php?mobile=no&version=1&module=forumupload&fid=$preFid"
        val map: MutableMap<String, String> = mutableMapOf()
        map["uid"] = OtherUtils.getUId()
        map["Upload"] = "Submit Query"
        map["hash"] = OtherUtils.getUploadHash()
        map["formhash"] = OtherUtils.getFormHash()
        if (isFile) {
            map["Filename"] = FileUtil.getFileName(path) + "." + FileUtil.getFileType(path)
            map["type"] = FileUtil.getFileType(path)
        } else {
            map["Filename"] = OtherUtils.getUId() + "_23.jpg"
            map["type"] = "image"
        }
        val file = File(path)
        OkManager.getInstance().httpPostFile2(url, map, file) {
            cancelProgressDialog()
            val vo = GsonUtil.getObject(it.response, ImageRespVo::class.java)
            // Any other reply, including one that cannot be parsed, shows a failure toast and adds
            // nothing.
            if (vo != null && vo.message != null && vo.message.messagestr == "upload_succeed") {
                if (isFile) {
                    val item = EaseChatExtendMenu.ChatMenuItemModel().apply {
                        name = FileUtil.getFileName(path)
                        image = path
                        id = vo.variables.attachment.aid
                        // The shared listener sends taps on this item to
                        // MyItemClickListener.onClick.
                        clickListener = extendMenuItemClickListener
                    }
                    findViewById<EaseChatInputMenu>(R.id.input_menu).extendMenu.addItem(item)
                    val temp = UploadImageItemVo()
                    temp.text1 = "attachnew[" + item.id + "][price]"
                    temp.text2 = "attachnew[" + item.id + "][readperm]"
                    temp.text3 = "attachnew[" + item.id + "][description]"

                    // Keyed by aid, so an upload that returns an aid already present overwrites
                    // its entry instead of adding a second one.
                    imageParams[item.id] = temp
                } else {
                    val item = EaseChatExtendMenu.ChatMenuItemModel().apply {
                        name = ""
                        image = path
                        id = vo.variables.attachment.aid
                        clickListener = extendMenuItemClickListener
                    }
                    findViewById<EaseChatInputMenu>(R.id.input_menu).extendMenu.addItem(item)
                    val temp = UploadImageItemVo()
                    temp.text1 = "attachnew[" + item.id + "][price]"
                    temp.text2 = "attachnew[" + item.id + "][readperm]"
                    temp.text3 = "attachnew[" + item.id + "][description]"

                    imageParams[item.id] = temp
                }
            } else {
                toast("添加失败")
            }
        }
    }

    /**
     * 显示菜单列表
     */
    private fun showArraw() {
        // Toggles the menu popup. When it is closed, the popup is built with night or day colours
        // and shown at the bottom of v_line; tv_post closes it, and tv_tp opens PostToupAct,
        // cancels autosave and finishes. When it is open, it is closed and every pending autosave
        // is cancelled, so toggling the menu shut ends autosaving while closing it by tapping the
        // backdrop does not.
        if (!showFlag) {
            val view = makeView(R.layout.pop_post_select)
            val tvPost2 = view.findViewById<TextView>(R.id.tv_tp)
            val layout = view.findViewById<RelativeLayout>(R.id.background_view)
            val container = view.findViewById<LinearLayout>(R.id.ll_pop_container)
            val lineView = view.findViewById<View>(R.id.line_view)
            if (OtherUtils.isNightModel()) {
                tvPost2.setTextColor(this.getAppColor(R.color.color_21_night))
                lineView.background = this.context?.getDrawable(R.color.color_d8_night)
                container.background = this.context?.getDrawable(R.color.white_night)
            } else {
                tvPost2.setTextColor(this.getAppColor(R.color.color_21))
                lineView.background = this.context?.getDrawable(R.color.color_d8)
                container.background = this.context?.getDrawable(R.color.white)
            }
            // Height: screen minus 20 dp minus the status bar.
            popupWindow = PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f) - this.getStatusBarHeight(this)).toInt()
            )
            view.setOnClickListener {
                popupWindow?.dismiss()
            }
            layout.setOnClickListener {
                showFlag = false
                popupWindow?.dismiss()
            }
            view.findViewById<TextView>(R.id.tv_post).setOnClickListener {
                popupWindow?.dismiss()
                showFlag = false
            }
            view.findViewById<TextView>(R.id.tv_tp).setOnClickListener {
                this.skip(PostToupAct::class.java)
                popupWindow?.dismiss()
                showFlag = false
                mHandler.removeCallbacksAndMessages(null)
                finish()
            }
            popupWindow?.contentView = view
            popupWindow?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
            popupWindow?.isOutsideTouchable = true
            popupWindow?.isClippingEnabled = true
            popupWindow?.setOnDismissListener { showFlag = false }
            popupWindow?.showAtLocation(findViewById<View>(R.id.v_line), Gravity.BOTTOM, 0, 0)
            // Set after showing; the dismiss listener clears it on every close path.
            showFlag = true
        } else {
            showFlag = false
            popupWindow!!.dismiss()
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Forwards extend-menu taps to the activity by item id: 0 opens the camera, 1 the gallery and
     * 2 the file picker. Any other id calls removePic with that id as the menu position and the
     * item's own id as the attachment id.
     */
    class MyItemClickListener(act: PostAct) : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        /**
         * Set once in init from the constructor argument, so the listener keeps the activity it
         * was created with.
         */
        var activity: PostAct

        init {
            this.activity = act
        }

        override fun onClick(itemId: Int, vo: EaseChatExtendMenu.ChatMenuItemModel) {
            when (itemId) {
                0 -> {
                    activity.openCamera()
                }
                1 -> {
                    activity.openGallery()
                }
                2 -> {
                    activity.pickFile() //文件
                }
                else -> {
                    activity.removePic(itemId, vo.id)
                }

            }
        }
    }

    /**
     * Every view id that this class looks up with findViewById must exist in this layout.
     */
    override fun setLayout(): Int {
        return R.layout.activity_post
    }


}
