/*
 * Runs the screen for writing a forum poll thread: a subject, a body, a list of option rows, a
 * forum (column) and a thread type. The intent value read with getVo("0") picks the start mode: a
 * server draft ("localData"), a toolbox entry ("toolBoxData"), an existing thread ("editData"), or
 * a new poll for any other value. A Handler saves the form every 10 seconds into the
 * "chase_edit_list" preference list as one entry per user marked "newVotePost", and showAlertView
 * offers to restore or upload that entry when the screen opens. Publishing, server drafts and
 * attachment uploads each build a form map, with options keyed "polloption[i]" in row order, and
 * send it through OkManager. mHandler must exist before showAlertView runs, and preFid and
 * preTypeId must both be set before doPost is reached.
 */
package com.welnotro.app.ui.home

import android.Manifest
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

import org.json.JSONObject

/**
 * Holds all form state in the fields below and reads the UI back through findViewById each time,
 * so the option rows in ll_container are the only record of the options being typed.
 */
class PostToupAct : BaseActivity() {
    /**
     * Draft or thread data from the intent: slot "1" in the localData and toolBoxData modes, slot
     * "4" (read in loadMessageData) in editData mode. Its options list supplies the polloptionid
     * fields that both draft-saving methods send.
     */
    var localItem: LocalDataVo? = null
    /**
     * Shared by the three fixed extend-menu items and by every uploaded attachment item, so
     * MyItemClickListener must tell them apart by position.
     */
    protected var extendMenuItemClickListener: MyItemClickListener? = null
    /**
     * Column picker popup, created by either selectColumn or saveDraftSelectColumn. Each call
     * replaces the reference.
     */
    var leftPopupWindow: PopupWindow? = null
    /**
     * Reused by the permission explanation popups and by showArraw. showFlag only tracks the
     * showArraw case.
     */
    var popupWindow: PopupWindow? = null
    var imageTool: ImageTools? = null
    /**
     * True while the showArraw popup is open. onConfigurationChanged and showArraw use it to
     * decide whether to dismiss that popup.
     */
    var showFlag: Boolean = false
    /**
     * Set only in editData mode, where it supplies fid, tid, typeId and the subject.
     */
    var thread: PostDetail.ThreadVo? = null
    /**
     * Selected forum id. An empty string means no forum is chosen: the publish button then shows a
     * toast, and saveDb refuses a server draft.
     */
    var preFid = ""
    /**
     * Parallel to itemdrawables and itemIds. Index i of all three arrays is registered together,
     * and MyItemClickListener maps positions 0, 1 and 2 to camera, gallery and file picker.
     */
    protected var itemStrings = intArrayOf(
        com.hyphenate.easeui.R.string.attach_take_pic
        , com.hyphenate.easeui.R.string.attach_picture
        , R.string.put_file
    )
    /**
     * Selected thread type id. Choosing a new column in selectColumn resets it to "" so a type
     * from another forum is never sent.
     */
    var preTypeId = ""
    /**
     * Thread types of the current forum, filled by getAllData. The type picker shows a toast
     * instead of opening while this list is empty.
     */
    var names: MutableList<PostRightVo> = ArrayList()
    protected var itemdrawables = intArrayOf(
        com.hyphenate.easeui.R.drawable.ease_chat_takepic_selector
        , com.hyphenate.easeui.R.drawable.ease_chat_image_selector
        , com.hyphenate.easeui.R.drawable.ease_chat_file_selector
    )
    protected var itemIds = intArrayOf(
        1
        , 2
        , 3
    )
    /**
     * Thread id and post id. They are set in the localData and editData modes and sent to the edit
     * endpoints and to attachment deletion.
     */
    var tid = ""
    var pid = ""
    /**
     * Seconds since the epoch as a string, or the toolbox entry's time. saveOldModel and
     * doClickFloatDialog parse it with toLong and toInt, so it must hold digits before either of
     * them runs.
     */
    var timeId = ""
    /**
     * Uploaded attachments keyed by aid, kept in upload order. For every entry, doPost adds its
     * three attachnew field names with empty values.
     */
    var imageParams: MutableMap<Int, UploadImageItemVo> = LinkedHashMap()


    /**
     * Created in doCreateAct before showAlertView. onDestroy checks isInitialized because the
     * activity can be destroyed before that point.
     */
    lateinit var mHandler: Handler

    /**
     * Handles a configuration change on the live activity. It closes the showArraw popup and
     * repaints the views for the current night setting.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (showFlag) {
            popupWindow!!.dismiss()
            showFlag = false
        }
        updataNightPattern(OtherUtils.isNightModel)
    }

    /**
     * Applies one color set to a fixed group of views. Both branches touch the same views, so a
     * view added to one branch needs a matching line in the other.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.ll_root).setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<TextView>(R.id.tv_colomn).setTextColor(getAppColor(R.color.color_4d_night))
            findViewById<TextView>(R.id.tv_select_type).setTextColor(getAppColor(R.color.color_4d_night))
            findViewById<EditText>(R.id.et_subject).setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<EditText>(R.id.et_subject).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<EditText>(R.id.et_content).setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<TextView>(R.id.tv_post).setBackground(getContext()?.getDrawable(R.color.color_d8_night))
            findViewById<View>(R.id.line_view_height).setBackground(getContext()?.getDrawable(R.color.color_d8_night))
            findViewById<View>(R.id.line_view_width).setBackground(getContext()?.getDrawable(R.color.color_d8_night))
            findViewById<View>(R.id.line_view).setBackground(getContext()?.getDrawable(R.color.color_d8_night))
            findViewById<View>(R.id.v_line).setBackground(getContext()?.getDrawable(R.color.color_d8_night))
            findViewById<View>(R.id.line_view_1).setBackground(getContext()?.getDrawable(R.color.color_d8_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white_night))
            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9_night))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.ll_root).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_colomn).setTextColor(getAppColor(R.color.color_4d))
            findViewById<TextView>(R.id.tv_select_type).setTextColor(getAppColor(R.color.color_4d))
            findViewById<EditText>(R.id.et_subject).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<EditText>(R.id.et_subject).setTextColor(getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_content).setTextColor(getAppColor(R.color.color_33))
            findViewById<EditText>(R.id.et_content).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_post).setBackground(getContext()?.getDrawable(R.color.color_d8))
            findViewById<View>(R.id.line_view_height).setBackground(getContext()?.getDrawable(R.color.color_d8))
            findViewById<View>(R.id.line_view_width).setBackground(getContext()?.getDrawable(R.color.color_d8))
            findViewById<View>(R.id.line_view).setBackground(getContext()?.getDrawable(R.color.color_d8))
            findViewById<View>(R.id.v_line).setBackground(getContext()?.getDrawable(R.color.color_d8))
            findViewById<View>(R.id.line_view_1).setBackground(getContext()?.getDrawable(R.color.color_d8))
            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white))
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_post_toup
    }


    /**
     * Builds the title bar for the open mode, starts the draft check, fills the form from the
     * intent data for that mode, then wires the input menu, the pickers, the option rows and the
     * text watchers.
     */
    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel)
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // Intent slot "0" holds the mode string. It is compared again in the click handlers below
        // and re-read in the draft methods.
        var openType = getVo("0") as String
        if (!TextUtils.isEmpty(openType) && openType == "editData") {
            // In edit mode the back arrow offers saveDb only when both subject and content have
            // text; otherwise it leaves at once. onBackPressed follows the same rule.
            TitleBar(this)
                .back {
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString()) && !TextUtils.isEmpty(
                            findViewById<EditText>(R.id.et_subject).text.toString()
                        )
                    ) {
                        saveDb()
                    } else {
                        finish()
                    }
                }
                .title("编辑投票") {

                }
                .right2(R.mipmap.icon_chat_quike) {
                    doClickFloatDialog()
                }
            findViewById<TextView>(R.id.tv_post).setText("修改")
        } else {
            TitleBar(this)
                .back {
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString()) && !TextUtils.isEmpty(
                            findViewById<EditText>(R.id.et_subject).text.toString()
                        )
                    ) {
                        saveDb()
                    } else {
                        finish()
                    }
                }
                .title("发表投票") {
                    if (openType != "localData") {
                        showArraw()
                    }
                }
                .arraw {
                    if (openType != "localData") {
                        showArraw()
                    }
                }
                .right2(R.mipmap.icon_chat_quike) {
                    doClickFloatDialog()
                }
            findViewById<TextView>(R.id.tv_post).setText("发表")
        }

        // Must run before showAlertView, which calls startRepeatedTask when no saved autosave
        // matches.
        mHandler = Handler(Looper.getMainLooper())

        // True when a saved autosave for this user and mode exists and the restore dialog is
        // showing. The localData branch then skips its option rows, because resumeEdit adds rows
        // of its own.
        val alertFlag = showAlertView()
        // 打开方式
        if (!TextUtils.isEmpty(openType) && openType == "localData") {
            // localData mode: fill the form from a server draft. Its fid, tid, pid and type id
            // become the state that doUpDataLocalDataPost later sends.
            localItem = getVo("1") as LocalDataVo?
            preFid = "${localItem?.preFid}"
            tid = "${localItem?.preTid}"
            pid = localItem?.prePid.toString()
            preTypeId = "${localItem?.preTypeId}"
            findViewById<EditText>(R.id.et_content).setText(localItem?.content)
            findViewById<EditText>(R.id.et_subject).setText(localItem?.subject)
            findViewById<TextView>(R.id.tv_colomn).setText(localItem?.theme1)
            if (localItem?.theme2 != null) {
                // theme2 may hold markup. The text between the first ">" and the next "</" is
                // shown: "<b>Q</b>" splits into "Q</b", which then gives "Q". Text without both
                // markers is shown as it is.
                if (localItem!!.theme2.toString().indexOf(">") != -1 && localItem!!.theme2.toString().indexOf("</") != -1) {
                    val name = localItem!!.theme2.toString().split(">")[1].split("</")[0]
                    findViewById<TextView>(R.id.tv_select_type).setText(name)
                } else {
                    findViewById<TextView>(R.id.tv_select_type).setText(localItem?.theme2)
                }
            }
            // Loads the thread types for the draft's forum so the type picker has entries.
            if (!TextUtils.isEmpty(preFid)) {
                getAllData(preFid)
            }
            if (!alertFlag) {
                // The draft's existing options are shown disabled and with the close icon hidden,
                // so they can be neither edited nor removed. Rows added with tv_add stay editable.
                if (localItem?.options!!.size > 0) {
                    for (i in 0 until localItem?.options!!.size) {
                        val child: View = makeView(R.layout.item_add_toup)
                        child.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                            findViewById<LinearLayout>(R.id.ll_container).removeView(child)
                        }
                        var layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            ScreenUtils.dpToPx(45f).toInt()
                        )

                        child.layoutParams = layoutParams
                        val editContent = child.findViewById<EditText>(R.id.et_content)
                        val close = child.findViewById<ImageView>(R.id.iv_close)
                        close.visibility = View.GONE
                        editContent.isEnabled = false
                        editContent.setText("${localItem!!.options!![i].polloption}")
                        findViewById<LinearLayout>(R.id.ll_container).addView(child)
                    }
                }
            }
            timeId = "${(System.currentTimeMillis() / 1000).toString()}"
            // The post button turns blue and clickable only when content and subject are non-empty
            // and neither label still shows its placeholder text.
            if (localItem?.content!!.length > 0) {
                if (localItem?.subject!!.length > 0) {
                    if (localItem?.theme1 != "选择发布版块") {
                        if (localItem?.theme2 != "请选择主题分类") {
                            findViewById<TextView>(R.id.tv_post).isClickable = true
                            findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_3a))
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(openType) && openType == "toolBoxData") {
            // toolBoxData mode: fill the form from a toolbox entry that doClickFloatDialog stored
            // earlier.
            localItem = getVo("1") as LocalDataVo?
            preFid = "${localItem?.preFid}"
            preTypeId = "${localItem?.preTypeId}"
            findViewById<EditText>(R.id.et_content).setText(localItem?.content)
            findViewById<EditText>(R.id.et_subject).setText(localItem?.subject)
            findViewById<TextView>(R.id.tv_colomn).setText(localItem?.theme1)
            findViewById<TextView>(R.id.tv_select_type).setText(localItem?.theme2)
            // Reusing the entry's time keeps timeId, and so the id used by doClickFloatDialog,
            // equal to this entry's id, so adding to the toolbox again replaces this entry.
            timeId = "${localItem?.time}"
            if (localItem?.params!!.size > 0) {
                for (i in 0 until localItem?.params!!.size) {
                    val child: View = makeView(R.layout.item_add_toup)
                    child.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                        findViewById<LinearLayout>(R.id.ll_container).removeView(child)
                    }
                    var layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(45f).toInt()
                    )

                    child.layoutParams = layoutParams
                    val editContent = child.findViewById<EditText>(R.id.et_content)
                    // Reads keys "polloption[0]" up to size-1. A missing key becomes the text
                    // "null" through the string template: keys [0] and [2] give rows for [0] and
                    // [1], and the second row shows "null".
                    editContent.setText("${localItem!!.params!!["polloption[" + i + "]"]}")
                    findViewById<LinearLayout>(R.id.ll_container).addView(child)
                }
            }
            // The forum's types are loaded only when a real column was chosen, not the placeholder
            // label.
            if (!TextUtils.isEmpty(preFid)) {
                if (localItem?.theme1 != "选择发布版块") {
                    getAllData(preFid)
                }
            }
            if (localItem?.content!!.length > 0) {
                if (localItem?.subject!!.length > 0) {
                    if (localItem?.theme1 != "选择发布版块") {
                        if (localItem?.theme2 != "请选择主题分类") {
                            findViewById<TextView>(R.id.tv_post).isClickable = true
                            findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_3a))
                        }
                    }
                }
            }
        } else if (!TextUtils.isEmpty(openType) && openType == "editData") {
            // editData mode: slot "1" is the thread, "2" the forum name, "3" the post id, and "4"
            // (read in loadMessageData) the poll options.
            thread = getVo("1") as PostDetail.ThreadVo?
            preFid = "${thread?.fid}"
            tid = "${thread!!.tid}"
            pid = getVo("3") as String
            // Must follow the preFid, tid and pid assignments, because the request URL is built
            // from them. The body and option rows are filled when the response arrives.
            loadMessageData()
            preTypeId = "${thread?.typeId}"
            findViewById<EditText>(R.id.et_subject).setText(thread?.subject)
            // fname
            findViewById<TextView>(R.id.tv_colomn).setText(getVo("2") as String)
            // themeName
            var name: String? = ""
            // typeName may hold markup and is trimmed the same way as theme2 in localData mode. A
            // null typeName leaves the label empty.
            thread?.typeName?.let {
                if (it.indexOf(">") == -1 || it.indexOf("</") == -1) {
                    name = it
                } else {
                    name = thread!!.typeName!!.split(">")[1].split("</")[0]
                }
            }
            findViewById<TextView>(R.id.tv_select_type).setText(name)
            // 是否可以选择
            findViewById<TextView>(R.id.tv_colomn).isClickable = false
            findViewById<TextView>(R.id.tv_colomn).setTextColor(getAppColor(R.color.color_d8))
            // fid 加载数据
            if (!TextUtils.isEmpty(preFid) && findViewById<TextView>(R.id.tv_colomn).text.toString() != "选择发布版块") {
                getAllData(preFid)
            }
            if (!TextUtils.isEmpty(preFid) && findViewById<TextView>(R.id.tv_colomn).text.toString() != "选择发布版块") {
                getAllData(preFid)
            }
            // Enables the post button from the thread's stored subject fields and the two labels,
            // before the async body load has finished.
            if (thread?.subjectenc!!.length > 0) {
                if (thread?.subject!!.length > 0) {
                    if (findViewById<TextView>(R.id.tv_colomn).text.toString() != "选择发布版块") {
                        if (findViewById<TextView>(R.id.tv_select_type).text.toString() != "请选择主题分类") {
                            findViewById<TextView>(R.id.tv_post).isClickable = true
                            findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_3a))
                        }
                    }
                }
            }
        } else {
            // New poll: only a fresh timeId is set. The rest of the form starts empty.
            timeId = "${(System.currentTimeMillis() / 1000).toString()}"
        }
        // The listener must exist before registerExtendMenuItem, which hands it to each fixed menu
        // item.
        extendMenuItemClickListener = MyItemClickListener(this)
        registerExtendMenuItem()

        // The chat-style input menu is used only for emoji and for the attachment extend menu. Its
        // own text field is disabled and greyed.
        findViewById<EaseChatInputMenu>(R.id.input_menu).init(null)
        findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu.getEditText().setEnabled(false)
        findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu.getEditText().setBackgroundColor(Color.parseColor("#EBEBEB"))
        (findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu as EaseChatPrimaryMenu).edittext_layout.setBackgroundColor(Color.parseColor("#EBEBEB"))

        findViewById<TextView>(R.id.tv_post).setOnClickListener {
            showSelect()
        }
        // 选择分类
        findViewById<TextView>(R.id.tv_colomn).setOnClickListener {
            // The column can be changed only for new polls and toolbox entries.
            if (openType != "editData" && openType != "localData") {
                findViewById<EaseChatInputMenu>(R.id.input_menu).hideExtendMenuContainer()
                selectColumn()
            }
        }
        // 选择主题
        findViewById<TextView>(R.id.tv_select_type).setOnClickListener {
            findViewById<EaseChatInputMenu>(R.id.input_menu).hideExtendMenuContainer()
            // names is empty until getAllData succeeds for a chosen forum, so the type picker
            // needs a column chosen first.
            if (names.size == 0) {
                toast("请选择栏目")
            } else {
                selectRight(names)
            }
        }
        // Adds an empty, editable option row 45dp high. Its close icon removes that row. Row order
        // in ll_container becomes the polloption index order.
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            // 添加一个子View
            val child: View = makeView(R.layout.item_add_toup)
            child.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                findViewById<LinearLayout>(R.id.ll_container).removeView(child)
            }
            var layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(45f).toInt()
            )

            child.layoutParams = layoutParams
            findViewById<LinearLayout>(R.id.ll_container).addView(child)
        }


        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only subject and content are checked here, trimmed. The column and type are checked
            // when the button is pressed.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_subject).text.toString()
                        .trim()) && !TextUtils.isEmpty(
                        findViewById<EditText>(R.id.et_content).text.toString()
                            .trim()
                    )
                ) {
                    findViewById<TextView>(R.id.tv_post).isClickable = true
                    findViewById<TextView>(R.id.tv_post)
                        .setBackgroundColor(getAppColor(R.color.color_3a))
                } else {
                    findViewById<TextView>(R.id.tv_post).isClickable = false
                    findViewById<TextView>(R.id.tv_post)
                        .setBackgroundColor(getAppColor(R.color.color_d8))
                }
            }

        })

        findViewById<EditText>(R.id.et_subject).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Same rule as the content watcher, so editing either field re-evaluates the button.
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_subject).text.toString()
                        .trim()) && !TextUtils.isEmpty(
                        findViewById<EditText>(R.id.et_content).text.toString()
                            .trim()
                    )
                ) {
                    findViewById<TextView>(R.id.tv_post).isClickable = true
                    findViewById<TextView>(R.id.tv_post)
                        .setBackgroundColor(getAppColor(R.color.color_3a))
                } else {
                    findViewById<TextView>(R.id.tv_post).isClickable = false
                    findViewById<TextView>(R.id.tv_post)
                        .setBackgroundColor(getAppColor(R.color.color_d8))
                }
            }

        })
        // 发布
        findViewById<TextView>(R.id.tv_post).setOnClickListener {
            if (TextUtils.isEmpty(preFid) || TextUtils.isEmpty(preTypeId)) {
                toast("请选择栏目或者分类")
            } else {
                doPost()
            }
        }

        (findViewById<EaseChatInputMenu>(R.id.input_menu).chatPrimaryMenu as EaseChatPrimaryMenu).setEmojiListener {
            if (findViewById<EditText>(R.id.et_content).isFocused) {
                findViewById<EditText>(R.id.et_content).append(it)
            } else if (findViewById<EditText>(R.id.et_subject).isFocused) {
                findViewById<EditText>(R.id.et_subject).append(it)
            } else {
                findViewById<EditText>(R.id.et_content).append(it)
            }
        }
    }

    /**
     * Each call starts its own self-reposting chain that runs saveOldModel every 10 seconds.
     * removeCallbacksAndMessages(null) on mHandler stops every chain at once.
     */
    private fun startRepeatedTask() {
        val runnable: Runnable = object : Runnable {
            override fun run() {
                saveOldModel()
                mHandler.postDelayed(this, 10 * 1000L)
            }
        }
        mHandler.postDelayed(runnable, 10 * 1000L)
    }


    /**
     * Looks for an autosave entry whose uid, "newVotePost" marker and mode all match. Without a
     * break the last match wins. If one is found the restore dialog is shown and autosave waits
     * for its choice; otherwise autosave starts at once.
     */
    private fun showAlertView(): Boolean {
        var isAlert = false
        val list =
            getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList<FloatVo>
        var editModel = FloatVo()
        if (list.size > 0) {
            val openType = getVo("0") as String
            for (model in list) {
                if (model.preUid == OtherUtils.uId && model.newPost == "newVotePost" && model.openType == openType) {
                    isAlert = true
                    editModel = model
                }
            }
        }
        if (isAlert) {
            EditDraftDialog.newInstance(this@PostToupAct, {
                // The "edit" result restores the saved text into the form. Any other result
                // uploads the saved entry as a server draft through addDraft.
                if (it == "edit") {
                    // 恢复上次编辑
                    resumeEdit(editModel)
                } else {
                    // 新发起此次编辑
                    addDraft(editModel)
                }
            }, GlideCatchUtil.getInstance().getCacheSize()).show()
        } else {
            startRepeatedTask()
        }
        return isAlert
    }

    /**
     * Takes the autosave entry's forum and type. With a known forum it saves the entry's own text
     * as a server draft ("oldData") and restarts autosave. Without a forum it first asks for a
     * column through saveDraftSelectColumn.
     */
    private fun addDraft(model: FloatVo) {
        timeId = "${(System.currentTimeMillis() / 1000).toString()}"
        preFid = model.preFid!!
        if (model.preTypeId == null) {
            localItem?.preTypeId = ""
            preTypeId = ""
        } else {
            localItem?.preTypeId = model.preTypeId
            preTypeId = model.preTypeId!!
        }
        if (preFid.length > 0) {
            // Entries saved in localData mode update the existing server draft. Every other mode
            // creates a new draft thread.
            if (model.openType == "localData") {
                doUpDataLocalDataPost("oldData")
            } else {
                doSaveLocalDataPost("oldData")
            }
            startRepeatedTask()
        } else {
            saveDraftSelectColumn()
        }
    }

    /**
     * Removes the last entry for this user with the given marker, whatever its mode, writes the
     * list back and stops every autosave chain.
     */
    private fun deleteOldData(type: String) {
        var deleteModel = FloatVo()
        var list =
            getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList<FloatVo>
        if (list.size > 0) {
            for (model in list) {
                if (model.preUid == OtherUtils.uId && model.newPost == type) {
                    deleteModel = model
                }
            }
        }
        list.remove(deleteModel)
        putSpValue(
            key = "chase_edit_list",
            value = list
        )
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Restores subject, content, ids, labels and options from the autosave entry and restarts
     * autosave. Its rows are added after any rows already in ll_container and stay editable.
     */
    private fun resumeEdit(model: FloatVo) {
        startRepeatedTask()
        findViewById<EditText>(R.id.et_subject).setText(model.title)
        findViewById<EditText>(R.id.et_content).setText(model.message)
        timeId = "${(System.currentTimeMillis() / 1000).toString()}"
        preFid = model.preFid!!
        if (model.preTypeId == null) {
            localItem?.preTypeId = ""
            preTypeId = ""
        } else {
            localItem?.preTypeId = model.preTypeId
            preTypeId = model.preTypeId!!
        }
        findViewById<TextView>(R.id.tv_colomn).setText(model.section)
        findViewById<TextView>(R.id.tv_select_type).setText(model.theme)
        val options: MutableList<String> = mutableListOf()
        val options2: MutableList<String> = mutableListOf()
        val options3: MutableList<String> = mutableListOf()
        // Options are read by key "polloption[0]" up to size-1, the same layout saveOldModel
        // writes.
        if (model.params!!.size > 0) {
            for (i in 0 until model.params!!.size) {
                options.add("${model.params!!["polloption[" + i + "]"]}")
            }
        }
        options2.addAll(options)
        if (options2.size > 0) {
            for (i in 0 until options2.size) {
                // 添加一个子View
                val child: View = makeView(R.layout.item_add_toup)
                child.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                    findViewById<LinearLayout>(R.id.ll_container).removeView(child)
                }
                var layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dpToPx(45f).toInt()
                )

                child.layoutParams = layoutParams
                val editContent = child.findViewById<EditText>(R.id.et_content)
                val close = child.findViewById<ImageView>(R.id.iv_close)
                close.visibility = View.VISIBLE
                editContent.isEnabled = true
                editContent.setText(options2[i])
                findViewById<LinearLayout>(R.id.ll_container).addView(child)
            }
        }
    }

    /**
     * Autosave step: runs only when subject or content has text. It replaces this user's single
     * "newVotePost" entry, whatever its mode, with a snapshot of the form.
     */
    private fun saveOldModel() {
        val openType = (getVo("0") as String)
        var model = FloatVo()
        if (findViewById<EditText>(R.id.et_subject).text.toString().length > 0 || findViewById<EditText>(R.id.et_content).text.toString().length > 0) {
            model.title = findViewById<EditText>(R.id.et_subject).text.toString()
            model.type = 2
            model.message = findViewById<EditText>(R.id.et_content).text.toString()
            model.postType = "投票贴"
            model.preTypeId = preTypeId
            model.section = findViewById<TextView>(R.id.tv_colomn).text.toString()
            model.theme = findViewById<TextView>(R.id.tv_select_type).text.toString()
            model.preFid = preFid
            model.time = timeId.toLong()
            // The draft id comes from timeId, so timeId must fit an Int for this call to succeed.
            model.id = timeId.toInt()
            model.openType = openType
            model.newPost = "newVotePost"
            model.preUid = OtherUtils.uId
            val map: MutableMap<String, String> = LinkedHashMap()
            val size: Int = findViewById<LinearLayout>(R.id.ll_container).childCount
            // Every row is stored, empty ones as empty strings, under "polloption[i]" in row
            // order.
            for (i in 0 until size) {
                val childItemView: View = findViewById<LinearLayout>(R.id.ll_container).getChildAt(i)
                var editContent = childItemView.findViewById<EditText>(R.id.et_content).text
                if (TextUtils.isEmpty(editContent.toString())) {

                }
                map.put("polloption[" + i + "]", "${editContent}")
            }
            model.params = map
            var list =
                getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList<FloatVo>
            var newModel = FloatVo()
            // Finds the last old entry for this user and marker, so at most one entry per user is
            // replaced by the new snapshot.
            for (oldModel in list) {
                if (oldModel.preUid == model.preUid && oldModel.newPost == model.newPost) {
                    newModel = oldModel
                }
            }
            list.remove(newModel)
            list.add(model)
            putSpValue(
                key = "chase_edit_list",
                value = list
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Stops the autosave chains before the activity goes away, so no later saveOldModel runs
     * against this finished activity.
     */
    override fun onDestroy() {
        if (::mHandler.isInitialized) {
            mHandler.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    /**
     * Column picker used when a draft has no forum. It shows the same two-pane list as
     * selectColumn, but choosing a forum only marks it; the OK button then uploads the autosave
     * entry as a server draft.
     */
    private fun saveDraftSelectColumn() {
        val excAdapter: MutableList<HomeVo.ForumlistBean> = ArrayList()
        val items: MutableList<HomeVo.CatlistBean> = ArrayList()
        val data = OtherUtils.getHomeData()
        if (data != null && data.catlist != null && data.catlist.isNotEmpty()) {
            // Builds the left list (categories) and one flat right list. Each category's forums
            // are looked up by fid and tagged with outId = category index; a fid with no match
            // adds a null entry. A header bean with title = true is put at the front.
            for (item in data.catlist.withIndex()) {
                for (index in item.value.forums) {
                    var model = data.forumlist.find { it.fid == index }
                    if (model != null) {
                        model.outId = item.index
                    }
                    item.value.forumlist.add(model)
                }
                item.value.id = item.index
                items.add(item.value)
                val model = HomeVo.ForumlistBean()
                model.outId = item.index
                model.name = item.value.name
                model.title = true
                // For categories at index 1 and 2 the last element is dropped after the header is
                // inserted: [a,b,c] becomes [H,a,b,c], then [H,a,b]. Other categories keep every
                // forum.
                if (item.index == 1 || item.index == 2) {
                    item.value.forumlist.add(0, model)
                    item.value.forumlist.removeAt(item.value.forumlist.size - 1)
                    excAdapter.addAll(item.value.forumlist)
                } else {
                    item.value.forumlist.add(0, model)
                    excAdapter.addAll(item.value.forumlist)
                }
            }
        }

        var adapter = HomeLeftAdapter(R.layout.item_class, items)
        val contentView = makeView(R.layout.pop_select_post_view)
        leftPopupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getScreenHeight()
        )
        val rvClass = contentView.findViewById<RecyclerView>(R.id.rv_class)
        val rvStudent = contentView.findViewById<RecyclerView>(R.id.rv_student)
        var backgroundView1 = contentView.findViewById<LinearLayout>(R.id.background_view_1)
        var tvCall = contentView.findViewById<TextView>(R.id.tv_cancel_btn)
        var tvOk = contentView.findViewById<TextView>(R.id.tv_ok_btn)
        contentView.setOnClickListener {

        }
        // Cancel closes the picker and shows the restore dialog again, so the user can pick a
        // different option.
        tvCall.setOnClickListener {
            leftPopupWindow?.dismiss()
            showAlertView()
        }
        // OK uploads the stored autosave text using the forum chosen in this picker.
        tvOk.setOnClickListener {
            val openType = getVo("0") as String
            if (openType == "localData") {
                doUpDataLocalDataPost("oldData")
            } else {
                doSaveLocalDataPost("oldData")
            }
            leftPopupWindow?.dismiss()
        }

        rvClass.layoutManager = LinearLayoutManager(this)
        rvClass.adapter = adapter
        adapter.setSelection(0)
        val adapter2 = PostLeftAdapter(excAdapter, preFid)
        rvStudent.layoutManager = LinearLayoutManager(this)
        rvStudent.adapter = adapter2

        if (OtherUtils.isNightModel) {
            rvClass.setBackground(getContext()?.getDrawable(R.color.white_night))
            rvStudent.setBackground(getContext()?.getDrawable(R.color.white_night))
            backgroundView1.setBackground(getContext()?.getDrawable(R.color.white_night))
        } else {
            rvClass.setBackground(getContext()?.getDrawable(R.color.white))
            rvStudent.setBackground(getContext()?.getDrawable(R.color.white))
            backgroundView1.setBackground(getContext()?.getDrawable(R.color.white))
        }

        // Scrolls the right list to the chosen category's header. The offset is the sum of the
        // earlier categories' list sizes: sizes 4 and 3 give position 7 for the third category,
        // which matches the order of excAdapter.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelection(position)
            var itemCount = 0
            for (item in 0 until position) {
                itemCount = itemCount + items[item].forumlist.size
            }
            (rvStudent.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(itemCount, 0)
            val mLayoutManager = rvStudent.layoutManager as LinearLayoutManager
            mLayoutManager.setStackFromEnd(true)
        }

        // 右侧列表滚动时同步左侧分类选中
        rvStudent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val bean = excAdapter.getOrNull(layoutManager.findFirstVisibleItemPosition()) ?: return
                val index = items.indexOfFirst { it.id == bean.outId }
                if (index != -1) {
                    adapter.setSelection(index)
                }
            }
        })

        // Headers and unmatched entries have no fid and are ignored. A forum pick sets preFid,
        // clears the type and highlights the forum.
        adapter2.setOnItemClickListener { adapter, view, position ->
            val name = excAdapter[position]
            if (name.fid != null) {
                preFid = name.fid!!
                preTypeId = ""
                adapter2.upDataFid(name.fid.toString())
            }
        }
        adapter2.setOnFavClickListener { adapter, view, position ->

        }
        leftPopupWindow?.setContentView(contentView)
        leftPopupWindow?.setOutsideTouchable(false)
        leftPopupWindow?.setClippingEnabled(true)
        // The column label is blocked while the picker is open and unblocked when it closes.
        leftPopupWindow?.setOnDismissListener {
            findViewById<TextView>(R.id.tv_colomn).isClickable = true
        }
        leftPopupWindow?.showAsDropDown(findViewById<TextView>(R.id.tv_colomn), 0, 10)
        findViewById<TextView>(R.id.tv_colomn).isClickable = false
    }

    private fun loadData() {
        OkManager.getInstance().httpGet(
            "https://forum.board.example/api/mobile/index.php?mobile=no&version=1" +
                    "&module=forumguide&mod=guide&view=my&type=thread&filter=save&fid=0&page=1&perpage=100"
        ) { result ->
            val resp = GsonUtil.getObject(result.response, MyLocalDataVo::class.java)
            if (resp != null && resp.variables != null) {
                val list = mutableListOf<LocalDataVo>()
                for (i in resp.variables!!.threadlist) {
                    val item = LocalDataVo()
                    item.preTypeId = i.typeid
                    item.preFid = i.fid
                    item.subject = i.subject
                    item.content = i.message
                    item.time = i.dbdateline.toLong()
                    item.theme1 = i.fname
                    item.theme2 = i.typeName
                    item.special = i.special
                    list.add(item)
                }
                if (Utils.isNotEmptyList(list)) {
                    findViewById<ImageView>(R.id.iv_set).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_set).setOnClickListener {
                        skip(MyLocalDataAct::class.java)
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_set).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Adds the form to the toolbox list "chase_float_list" and closes the screen. It refuses only
     * when subject and content are both empty.
     */
    override fun doClickFloatDialog() {
        super.doClickFloatDialog()
        if (findViewById<EditText>(R.id.et_subject).text.length == 0 && findViewById<EditText>(R.id.et_content).text.length == 0) {
            toast("标题和内容不能为空")
            return
        }

        val model = FloatVo()
        model.title = "${findViewById<EditText>(R.id.et_subject).text}"
        model.type = 2
        model.message = "${findViewById<EditText>(R.id.et_content).text}"
        model.postType = "投票贴"
        model.preTypeId = localItem?.preTypeId
        model.section = "${findViewById<TextView>(R.id.tv_colomn).text}"
        model.theme = "${findViewById<TextView>(R.id.tv_select_type).text}"
        model.preFid = preFid
        model.time = timeId.toLong()

        // Options are stored as "polloption[i]" in row order, empty rows included. The toolBoxData
        // mode reads them back by the same keys.
        val map: MutableMap<String, String> = LinkedHashMap()
        val size: Int = findViewById<LinearLayout>(R.id.ll_container).childCount
        for (i in 0 until size) {
            val childItemView: View = findViewById<LinearLayout>(R.id.ll_container).getChildAt(i)
            var editContent = childItemView.findViewById<EditText>(R.id.et_content).text
            if (TextUtils.isEmpty(editContent.toString())) {

            }
            map.put("polloption[" + i + "]", "${editContent}")
        }

        model.params = map
        model.id = timeId.toInt()

        val list =
            getSpListValue("chase_float_list", FloatVo::class.java) as ArrayList<FloatVo>
        // When the list holds exactly 7 entries nothing is saved and a tips dialog shows instead.
        // This check runs before the same-id entry below is replaced.
        if (list.size == 7) {
            FloatTipsDialog.newInstance(this@PostToupAct).show()
            return
        }
        // An entry with the same id, and so the same timeId, is replaced, and the new version
        // moves to the end of the list.
        val old = list.firstOrNull { it.id == model.id }
        if (old != null) {
            list.remove(old)
        }
        list.add(model)
        // 使用HashSet将对象列表转换为集合，去除重复对象
        val uniqueObjSet: MutableSet<Int> = HashSet<Int>()
        val uniqueObjList: MutableList<FloatVo> =
            ArrayList<FloatVo>()
        for (obj in list) {
            if (uniqueObjSet.add(obj.id!!)) {
                uniqueObjList.add(obj)
            }
        }
        putSpValue(
            key = "chase_float_list",
            value = uniqueObjList
        )
        toast("已加入工具盒")
        finish()
    }

    /**
     * Edit mode only. It fetches the forum's edit page and takes the post body from the HTML
     * between fwin="reply"> and the next </textarea>: for ...fwin="reply">Hi</textarea>... the
     * body becomes "Hi".
     */
    private fun loadMessageData() {
        val url =
            "https://forum.board.example/forum.php?mod=post&action=edit&fid=" + preFid + "&tid=" + tid + "&pid=" + pid + "&page=1"
        OkManager.getInstance().httpGet(url) {
            if (it.response.indexOf("fwin=\"reply\">") != -1 && it.response.indexOf("</textarea>") != -1) {
                val text = it.response.split("fwin=\"reply\">")
                val textValue = text[1].split("</textarea>")
                val text1 = textValue[0].replace("", "")
                findViewById<EditText>(R.id.et_content).setText(text1)
            }
            // The option list comes from intent slot "4", not from the page. Each paramsList
            // element is cast to PostDetail.X1, and its polloption fills an editable row.
            localItem = getVo("4") as LocalDataVo?
            if (localItem?.paramsList!!.size > 0) {
                for (i in 0 until localItem?.paramsList!!.size) {
                    // 添加一个子View
                    val child: View = makeView(R.layout.item_add_toup)
                    child.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                        findViewById<LinearLayout>(R.id.ll_container).removeView(child)
                    }
                    var layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(45f).toInt()
                    )

                    child.layoutParams = layoutParams
                    val editContent = child.findViewById<EditText>(R.id.et_content)
                    editContent.setText("${(localItem!!.paramsList!![i] as PostDetail.X1).polloption}")
                    findViewById<LinearLayout>(R.id.ll_container).addView(child)
                }
            }
        }
    }

    /**
     * Opens a single-choice file picker for the listed document extensions, with request code
     * 10086.
     */
    fun pickFile(
    ) {
        LFilePicker()
            .withActivity(this)
            .withRequestCode(10086)
            .withMutilyMode(false)
            .withFileFilter(arrayOf(".txt", ".xlsx", ".docx", ".doc", ".pdf"))
            .start()
    }


    /**
     * Removes an uploaded attachment from the menu, from imageParams (so doPost stops sending its
     * fields) and from the server.
     */
    private fun removePic(
        position: Int,
        aid: Int,
    ) {
        findViewById<EaseChatInputMenu>(R.id.input_menu).getExtendMenu().removePic(position)
        imageParams.remove(aid)
        deleteImage(aid)
    }

    /**
     * Asks the server to delete attachment aid under the current tid. The response is not read.
     */
    private fun deleteImage(aid: Int) {
        val url = "https://forum.board.example/forum.php?mod=ajax&action=deleteattach&inajax=yes&tid=" +
                "" + tid + "&pid=&aids[]=" + aid + ""
        OkManager.getInstance().httpGet(url) {

        }
    }

    /**
     * Shows a bottom popup explaining the camera permission while the request is pending, and
     * closes it when the result arrives. Android 13 and later ask for the media permissions plus
     * camera; older versions ask for storage plus camera.
     */
    private fun openCamera() {
        val rxPermissions = RxPermissions(this)
        // 打开弹窗证明
        val contentView = makeView(R.layout.pop_alert_limits)
        var tvTitle = contentView.findViewById<TextView>(R.id.tv_post)
        var tvDesc = contentView.findViewById<TextView>(R.id.tv_tp)
        tvTitle.text = "相机权限使用说明"
        tvDesc.text =
            "用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景"
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt()
        )
        popupWindow?.setContentView(contentView)
        popupWindow?.setOutsideTouchable(true)
        popupWindow?.setClippingEnabled(true)
        popupWindow?.setOnDismissListener {
            popupWindow?.dismiss()
        }
        popupWindow?.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // >= 13 版本
            rxPermissions
                .request(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.CAMERA
                )
                .subscribe { it ->
                    popupWindow?.dismiss()
                    // ImageTools is created only after the permissions are granted.
                    // onActivityResult forwards results only when imageTool is non-null.
                    if (it) {
                        imageTool = ImageTools(this)
                        imageTool?.openCamera()
                    } else {
                        ToastUtils.showToast("需要开启相机权限")
                    }
                }
        } else {
            rxPermissions
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
                .subscribe { it ->
                    popupWindow?.dismiss()
                    if (it) {
                        imageTool = ImageTools(this)
                        imageTool?.openCamera()
                    } else {
                        ToastUtils.showToast("需要开启相机权限")
                    }
                }
        }

    }

    /**
     * Same flow as openCamera without the camera permission, ending in the gallery picker instead.
     */
    private fun openGallery() {
        val rxPermissions = RxPermissions(this)
        // 打开弹窗证明
        val contentView = makeView(R.layout.pop_alert_limits)
        var tvTitle = contentView.findViewById<TextView>(R.id.tv_post)
        var tvDesc = contentView.findViewById<TextView>(R.id.tv_tp)
        tvTitle.text = "相册权限使用说明"
        tvDesc.text =
            "用于上传头像，发表文章、回复文章和编辑文章时上传图片附件等场景"
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt()
        )
        popupWindow?.setContentView(contentView)
        popupWindow?.setOutsideTouchable(true)
        popupWindow?.setClippingEnabled(true)
        popupWindow?.setOnDismissListener {
            popupWindow?.dismiss()
        }
        popupWindow?.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // >= 13 版本
            rxPermissions
                .request(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                )
                .subscribe { it ->
                    popupWindow?.dismiss()
                    if (it) {
                        imageTool = ImageTools(this)
                        imageTool?.openGallery()
                    } else {
                        ToastUtils.showToast("需要开启相册访问权限")
                    }
                }
        } else {
            rxPermissions
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
                .subscribe { it ->
                    popupWindow?.dismiss()
                    if (it) {
                        imageTool = ImageTools(this)
                        imageTool?.openGallery()
                    } else {
                        ToastUtils.showToast("需要开启相册访问权限")
                    }
                }
        }
    }

    /**
     * Registers the three fixed extend-menu items. The order here sets their positions 0, 1 and 2
     * in MyItemClickListener.
     */
    private fun registerExtendMenuItem() {
        for (i in itemStrings.indices) {
            findViewById<EaseChatInputMenu>(R.id.input_menu).registerExtendMenuItem(
                itemStrings[i],
                itemdrawables[i], itemIds[i], extendMenuItemClickListener
            )
        }
    }

    /**
     * Shows the post settings sheet over ll_root with a dimmed background. Tapping anywhere on the
     * sheet closes it.
     */
    private fun showSelect() {
        val contentView = makeView(R.layout.pop_post_settings)
        val popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        var rbUp = contentView.findViewById<AppCompatCheckBox>(R.id.rb_1)
        var rbDown = contentView.findViewById<AppCompatCheckBox>(R.id.rb_2)
        contentView.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setContentView(contentView)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindow.setOutsideTouchable(true)
        popupWindow.setClippingEnabled(true)
        popupWindow.setOnDismissListener {

        }
        popupWindow.showAtLocation(findViewById<LinearLayout>(R.id.ll_root), Gravity.BOTTOM, 0, 0)
    }

    /**
     * Exit dialog: tv_close keeps editing; tv_not deletes the autosave and leaves; tv_save deletes
     * the autosave and then saves to the server; a tap on the background leaves without touching
     * the autosave.
     */
    private fun saveDb() {
        val contentView = makeView(R.layout.pop_post_save)
        val popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        contentView.setOnClickListener {
            popupWindow.dismiss()
            finish()
        }
        contentView.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            popupWindow.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_not).setOnClickListener {
            deleteOldData("newVotePost")
            popupWindow.dismiss()
            finish()
        }
        contentView.findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // The autosave entry is deleted and the chains stopped before the forum check below,
            // so on the toast path the screen stays open with autosave off.
            deleteOldData("newVotePost")
            val openType = getVo("0") as String
            // localData drafts are updated in place through doUpDataLocalDataPost. Other modes
            // create a new draft, which needs a forum.
            if (openType == "localData") {
                doUpDataLocalDataPost("oldData")
                popupWindow.dismiss()
                finish()
            } else {
                if (preFid.length > 0) {
                    doSaveLocalDataPost("oldData")
                    popupWindow.dismiss()
                    finish()
                } else {
                    toast("请选择草稿版块")
                }
            }
        }
        popupWindow.setContentView(contentView)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindow.setOutsideTouchable(true)
        popupWindow.setClippingEnabled(true)
        popupWindow.setOnDismissListener {

        }
        popupWindow.showAtLocation(findViewById<LinearLayout>(R.id.ll_root), Gravity.BOTTOM, 0, 0)
    }

    /**
     * Two-pane column picker for the form. Picking a forum updates the label, resets the type
     * label and preTypeId, and loads that forum's types. The popup height is the screen height
     * minus 96dp and the status bar.
     */
    private fun selectColumn() {
        val excAdapter: MutableList<HomeVo.ForumlistBean> = ArrayList()
        val items: MutableList<HomeVo.CatlistBean> = ArrayList()
        val data = OtherUtils.getHomeData()
        if (data != null && data.catlist != null && data.catlist.isNotEmpty()) {
            for (item in data.catlist.withIndex()) {
                for (index in item.value.forums) {
                    var model = data.forumlist.find { it.fid == index }
                    if (model != null) {
                        model.outId = item.index
                    }
                    item.value.forumlist.add(model)
                }
                item.value.id = item.index
                items.add(item.value)
                val model = HomeVo.ForumlistBean()
                model.outId = item.index
                model.name = item.value.name
                model.title = true
                // Same list building as saveDraftSelectColumn: header first, and the last element
                // dropped for categories 1 and 2.
                if (item.index == 1 || item.index == 2) {
                    item.value.forumlist.add(0, model)
                    item.value.forumlist.removeAt(item.value.forumlist.size - 1)
                    excAdapter.addAll(item.value.forumlist)
                } else {
                    item.value.forumlist.add(0, model)
                    excAdapter.addAll(item.value.forumlist)
                }
            }
        }

        var adapter = HomeLeftAdapter(R.layout.item_class, items)
        adapter.isNightModel()
        val contentView = makeView(R.layout.pop_post_select_column)
        leftPopupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(96f) - getStatusBarHeight(this)).toInt()
        )
        val rvClass = contentView.findViewById<RecyclerView>(R.id.rv_class)
        val rvStudent = contentView.findViewById<RecyclerView>(R.id.rv_student)
        contentView.setOnClickListener {
            leftPopupWindow?.dismiss()
        }
        rvClass.layoutManager = LinearLayoutManager(this)
        rvClass.adapter = adapter
        adapter.setSelection(0)
        val adapter2 = PostLeftAdapter(excAdapter, preFid)
        adapter2.isNightModel()
        rvStudent.layoutManager = LinearLayoutManager(this)
        rvStudent.adapter = adapter2

        // Scrolls the right list to the header of the tapped category, using the summed list sizes
        // of the earlier categories.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelection(position)
            var itemCount = 0
            for (item in 0 until position) {
                itemCount = itemCount + items[item].forumlist.size
            }
            (rvStudent.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(itemCount, 0)
            val mLayoutManager = rvStudent.layoutManager as LinearLayoutManager
            mLayoutManager.setStackFromEnd(true)
        }

        // 右侧列表滚动时同步左侧分类选中
        rvStudent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val bean = excAdapter.getOrNull(layoutManager.findFirstVisibleItemPosition()) ?: return
                val index = items.indexOfFirst { it.id == bean.outId }
                if (index != -1) {
                    adapter.setSelection(index)
                }
            }
        })

        adapter2.setOnItemClickListener { adapter, view, position ->
            val name = excAdapter[position]
            // Headers have no fid and do nothing when tapped.
            if (name.fid != null) {
                leftPopupWindow?.dismiss()
                findViewById<TextView>(R.id.tv_colomn).setText(name.name)
                preFid = name.fid!!
                preTypeId = ""
                findViewById<TextView>(R.id.tv_select_type).setText("请选择主题分类")
                getAllData(name.fid!!)
            }
        }
        adapter2.setOnFavClickListener { adapter, view, position ->

        }
        leftPopupWindow?.setContentView(contentView)
        leftPopupWindow?.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        leftPopupWindow?.setOutsideTouchable(false)
        leftPopupWindow?.setClippingEnabled(true)
        leftPopupWindow?.setOnDismissListener {
            findViewById<TextView>(R.id.tv_colomn).isClickable = true
        }
        leftPopupWindow?.showAsDropDown(findViewById<TextView>(R.id.tv_colomn), 0, 10)
        findViewById<TextView>(R.id.tv_colomn).isClickable = false
    }

    /**
     * Loads the thread types of forum fid into names. Each key of Variables.threadtypes.types is
     * passed with its string value to PostRightVo. Any failure, including a forum with no types
     * object, clears both the list and the type label.
     */
    private fun getAllData(fid: String) {
        showProgressDialog()
        val url =
            "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=forumdisplay&tpp=1&fid=" + fid + "&page=1&&hidesticky=0"
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            try {
                val mThreadTypes = JSONObject(it.response).getJSONObject("Variables").optJSONObject("threadtypes")
                val types = mThreadTypes.optJSONObject("types")
                // The list is cleared only after the types object was found, so a failed parse
                // never leaves a half-filled list; the catch block clears it instead.
                names.clear()
                val keys = types.keys()
                while (keys.hasNext()) {
                    val next = keys.next()
                    names.add(PostRightVo(types.optString(next), next))
                }
                Utils.updateLog("NewPost-fid-$fid")
                Utils.foundWebView(this, getView())
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tv_select_type).setText("")
                names.clear()
            }
        }
    }

    /**
     * Type picker. The adapter gets the current preTypeId so the chosen entry can be marked.
     * Picking a type sets preTypeId and the label and closes the popup.
     */
    private fun selectRight(names: MutableList<PostRightVo>) {
        val contentView = makeView(R.layout.pop_post_select_right)
        val rightPopupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(96f) - getStatusBarHeight(this)).toInt()
        )
        val rvStudent = contentView.findViewById<RecyclerView>(R.id.rv_student)
        contentView.setOnClickListener {
            rightPopupWindow.dismiss()
        }
        val adapter = PostRightAdapter(names, preTypeId)
        rvStudent.layoutManager = LinearLayoutManager(this)
        rvStudent.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val name = names[position]
            preTypeId = name.typeId!!
            findViewById<TextView>(R.id.tv_select_type).setText(name.title)
            rightPopupWindow.dismiss()
            // The button is enabled here only when content and subject have text and the column
            // label is not the placeholder. It is never disabled here.
            if (findViewById<EditText>(R.id.et_content).text.length > 0 && findViewById<EditText>(R.id.et_subject).text.length > 0 && findViewById<TextView>(
                    R.id.tv_colomn
                ).text != "选择发布版块" && name.title != "请选择主题分类"
            ) {
                findViewById<TextView>(R.id.tv_post).isClickable = true
                findViewById<TextView>(R.id.tv_post).setBackgroundColor(getAppColor(R.color.color_3a))
            }
        }
        rightPopupWindow.setContentView(contentView)
        rightPopupWindow.setBackgroundDrawable(ColorDrawable(CdApp.appContext.getColor(R.color.white)))
        rightPopupWindow.setOutsideTouchable(false)
        rightPopupWindow.setClippingEnabled(true)
        rightPopupWindow.setOnDismissListener {

        }
        rightPopupWindow.showAsDropDown(findViewById<TextView>(R.id.tv_colomn), 0, 10)
    }

    /**
     * Publishes or edits the poll. Fixed values set a 15 expiration, at most 2 choices and special
     * 1. Options come from the rows in order, so rows "A" and "B" give polloption[0]=A and
     * polloption[1]=B.
     */
    private fun doPost() {
        // In edit mode the poll is sent as an edit of its thread's first post, as PostAct edits a thread.
        val editing = getVo("0") == "editData"
        val url = if (editing) "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=editpost&editsubmit=yes" else
            "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=newthread&fid=" + preFid + "&topicsubmit=yes"
        val map = mutableMapOf<String, String>()
        if (editing) {
            map["tid"] = tid
            map["pid"] = pid
        }
        map["expiration"] = "15"
        map["maxchoices"] = "2"
        map["message"] = findViewById<EditText>(R.id.et_content).text.toString().trim()
        map["polls"] = "yes"
        map["posttime"] = System.currentTimeMillis().toString()
        map["special"] = "1"
        map["subject"] = findViewById<EditText>(R.id.et_subject).text.toString().trim()
        map["tpolloption"] = "1"
        map["usesig"] = "1"
        map["wysiwyg"] = "1"
        map["typeid"] = preTypeId
        var falg = false
        val size: Int = findViewById<LinearLayout>(R.id.ll_container).childCount
        for (i in 0 until size) {
            val childItemView: View = findViewById<LinearLayout>(R.id.ll_container).getChildAt(i)
            val editContent = childItemView.findViewById<EditText>(R.id.et_content).text
            if (TextUtils.isEmpty(editContent.toString())) {
                falg = true
            }
            map.put("polloption[" + i + "]", "${editContent}")
        }
        // The whole map is built first; a single empty row then stops the send with a toast.
        if (falg) {
            toast("有选项未填")
            return
        }
        map["formhash"] = OtherUtils.formHash
        // Each uploaded attachment adds its price, readperm and description fields with empty
        // values.
        if (imageParams.isNotEmpty()) {
            for (item in imageParams) {
                map[item.value.text1!!] = ""
                map[item.value.text2!!] = ""
                map[item.value.text3!!] = ""
            }
        }
        showProgressDialog()
        OkManager.getInstance()
            .httpPost4(url, map) { result ->
                cancelProgressDialog()
                val resp = GsonUtil.getObject(result.response, SimpleRespVo::class.java)
                // Success is judged by messageval: the edit or new-thread success key, depending
                // on the mode. Any other reply shows the server's messagestr or a fallback.
                if (resp != null && resp.message != null
                    && resp.message!!.messageval == (if (editing) "post_edit_succeed" else "post_newthread_succeed")
                ) {
                    toast("发帖成功")
                    findViewById<EditText>(R.id.et_content).setText("")
                    findViewById<EditText>(R.id.et_subject).setText("")
                    findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
                    // After success the form is cleared and the detail screen opens with the
                    // returned tid, or with the current tid when the reply has none.
                    if (resp.variables?.tid != null) {
                        skip(PostDetailAct::class.java, resp.variables!!.tid)
                    } else {
                        skip(PostDetailAct::class.java, tid)
                    }
                } else {
                    toast("${resp?.message?.messagestr ?: "发帖失败"}")
                }
            }
    }

    /**
     * Saves a server draft through the newthread endpoint with save=1. The parameter openType
     * selects the source ("oldData" means the stored autosave), while the inner openType read from
     * the intent only matches the autosave entry.
     */
    private fun doSaveLocalDataPost(openType: String) {
        val list =
            getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList<FloatVo>
        var localModel = FloatVo()
        var falg = false
        if (list.size > 0) {
            val openType = getVo("0") as String
            for (model in list) {
                if (model.preUid == OtherUtils.uId && model.newPost == "newVotePost" && model.openType == openType) {
                    localModel = model
                    falg = true
                }
            }
        }
        val url =
            "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=newthread&fid=" +
                    preFid + "&topicsubmit=yes"
        val map = mutableMapOf<String, String>()
        // The stored text is used only when a matching autosave entry was found; otherwise the
        // live fields are sent, trimmed.
        if (openType == "oldData" && falg) {
            map["message"] = localModel.message!!
            map["subject"] = localModel.title!!
        } else {
            map["message"] = findViewById<EditText>(R.id.et_content).text.toString().trim()
            map["subject"] = findViewById<EditText>(R.id.et_subject).text.toString().trim()
        }
        map["maxchoices"] = "2"
        map["posttime"] = System.currentTimeMillis().toString()
        map["special"] = "1"
        map["allownoticeauthor"] = "1"
        map["usesig"] = "1"
        map["wysiwyg"] = "1"
        map["save"] = "1"
        map["typeid"] = preTypeId
        var flag = false
        var options: MutableList<String> = mutableListOf()
        var optionsInput: MutableList<String> = mutableListOf()
        // Stored options are read by key "polloption[i]" and are not checked for empty values.
        // Live rows are checked, and an empty row aborts with a toast.
        if (openType == "oldData" && falg) {
            if (localModel.params!!.size > 0) {
                for (i in 0 until localModel.params!!.size) {
                    options.add("${localModel.params!!["polloption[" + i + "]"]}")
                }
            }
        } else {
            val size: Int = findViewById<LinearLayout>(R.id.ll_container).childCount
            for (i in 0 until size) {
                val childItemView: View = findViewById<LinearLayout>(R.id.ll_container).getChildAt(i)
                val editContent = childItemView.findViewById<EditText>(R.id.et_content).text
                if (TextUtils.isEmpty(editContent.toString())) {
                    flag = true
                }
                options.add("${editContent.toString()}")
            }
            if (flag) {
                toast("有选项未填")
                return
            }
        }
        optionsInput.addAll(options)
        // Existing options are sent by their polloptionid with displayorder 0. Any option whose
        // text equals an existing one is dropped from the new list: existing [Yes, No] and rows
        // [Yes, No, Maybe] leave only Maybe as new.
        if (localItem != null && localItem?.options!!.size > 0) {
            for (option in localItem?.options!!) {
                if (options.size > 0) {
                    for (option2 in 0 until options.size) {
                        if (option.polloption == options[option2]) {
                            optionsInput.remove(options[option2])
                        }
                    }
                }
                map.put(
                    "polloption[" + option.polloptionid + "]",
                    "${option.polloption}"
                )
                map.put(
                    "polloptionid[" + option.polloptionid + "]",
                    "${option.polloptionid}"
                )
                map.put(
                    "displayorder[" + option.polloptionid + "]",
                    "0")
            }
        }
        // New options are numbered after the count of existing options, not after the highest id.
        // With 2 existing options the first new one is polloption[2]. Without existing options
        // they are numbered from 0.
        if (localItem != null && localItem?.options!!.size > 0) {
            if (localItem?.options!!.size > 0 && optionsInput.size > 0) {
                for (index in 0 until optionsInput.size) {
                    map.put(
                        "polloption[" + (localItem?.options!!.size + index) + "]",
                        "${optionsInput[index]}"
                    )
                }
            }
        } else {
            if (optionsInput.size > 0) {
                for (index in 0 until optionsInput.size) {
                    map.put("polloption[" + index + "]", "${optionsInput[index]}")
                }
            }
        }
        map["formhash"] = OtherUtils.formHash
        showProgressDialog()
        OkManager.getInstance()
            .httpPost4(url, map) { result ->
                cancelProgressDialog()
                val resp = GsonUtil.getObject(result.response, SimpleRespVo::class.java)
                // On success the autosave is deleted. A normal save closes the screen; an
                // "oldData" save restarts autosave if the activity is still open. A failure shows
                // the restore dialog again.
                if (resp != null && resp.message != null
                    && resp.message!!.messageval == "post_newthread_succeed"
                ) {
                    toast("已保存草稿")
                    deleteOldData("newVotePost")
                    if (openType != "oldData") {
                        finish()
                    } else if (!isFinishing) {
                        startRepeatedTask()
                    }
                } else {
                    showAlertView()
                    toast("${resp?.message?.messagestr ?: "保存失败"}")
                }
            }
    }

    /**
     * Updates an existing server draft through editpost with save=1, sending tid, pid and fid.
     * Text and options come from the autosave entry or the rows, chosen the same way as in
     * doSaveLocalDataPost.
     */
    private fun doUpDataLocalDataPost(openType: String) {
        val list =
            getSpListValue("chase_edit_list", FloatVo::class.java) as ArrayList<FloatVo>
        var localModel = FloatVo()
        var falg = false
        if (list.size > 0) {
            val openType = getVo("0") as String
            for (model in list) {
                if (model.preUid == OtherUtils.uId && model.newPost == "newVotePost" && model.openType == openType) {
                    falg = true
                    localModel = model
                }
            }
        }
        val map = mutableMapOf<String, String>()
        if (openType == "oldData" && falg) {
            map["message"] = localModel.message!!
            map["subject"] = localModel.title!!
        } else {
            map["message"] = findViewById<EditText>(R.id.et_content).text.toString()
                .trim()
            map["subject"] = findViewById<EditText>(R.id.et_subject).text.toString()
                .trim()
        }
        map["maxchoices"] = "2"
        map["posttime"] = System.currentTimeMillis().toString()
        map["special"] = "1"
        map["tid"] = tid
        map["pid"] = pid
        map["fid"] = preFid
        map["polls"] = "YES"
        map["allownoticeauthor"] = "1"
        map["usesig"] = "1"
        map["wysiwyg"] = "1"
        map["save"] = "1"
        map["typeid"] = preTypeId
        var flag = false
        var options: MutableList<String> = mutableListOf()
        var optionsInput: MutableList<String> = mutableListOf()
        if (openType == "oldData" && falg) {
            if (localModel.params!!.size > 0) {
                for (i in 0 until localModel.params!!.size) {
                    options.add("${localModel.params!!["polloption[" + i + "]"]}")
                }
            }
        } else {
            val size: Int = findViewById<LinearLayout>(R.id.ll_container).childCount
            for (i in 0 until size) {
                val childItemView: View = findViewById<LinearLayout>(R.id.ll_container).getChildAt(i)
                val editContent = childItemView.findViewById<EditText>(R.id.et_content).text
                if (TextUtils.isEmpty(editContent.toString())) {
                    flag = true
                }
                options.add("${editContent.toString()}")
            }
            if (flag) {
                toast("有选项未填")
                return
            }
        }
        optionsInput.addAll(options)
        // localItem and its options list are dereferenced with !! here, so this path expects the
        // localData draft to be loaded.
        if (localItem?.options!!.size > 0) {
            for (option in localItem?.options!!) {
                if (options.size > 0) {
                    for (option2 in 0 until options.size) {
                        if (option.polloption == options[option2]) {
                            optionsInput.remove(options[option2])
                        }
                    }
                }
                map.put(
                    "polloption[" + option.polloptionid + "]",
                    "${option.polloption}"
                )
                map.put(
                    "polloptionid[" + option.polloptionid + "]",
                    "${option.polloptionid}"
                )
                map.put(
                    "displayorder[" + option.polloptionid + "]",
                    "0"
                )
            }
        }
        // New options are always numbered after the count of existing options, whether that count
        // is zero or not.
        if (optionsInput.size > 0) {
            for (index in 0 until optionsInput.size) {
                map.put(
                    "polloption[" + (localItem?.options!!.size + index) + "]",
                    "${optionsInput[index]}"
                )
            }
        }
        map["formhash"] = OtherUtils.formHash
        showProgressDialog()
        OkManager.getInstance()
            .httpPost4(
                "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&" +
                        "module=editpost&editsubmit=yes", map
            ) { result ->
                cancelProgressDialog()
                val resp = GsonUtil.getObject(result.response, SimpleRespVo::class.java)
                // Success is judged by the edit success key. On failure, resp and its message are
                // dereferenced with !!.
                if (resp != null && resp.message != null
                    && resp.message!!.messageval == "post_edit_succeed"
                ) {
                    toast("已保存草稿")
                    deleteOldData("newVotePost")
                    // For an "oldData" save the screen stays open and the draft's existing options
                    // are added again as locked rows, after the rows already in ll_container.
                    if (openType != "oldData") {
                        finish()
                    } else {
                        if (localItem?.options!!.size > 0) {
                            for (i in 0 until localItem?.options!!.size) {
                                val child: View = makeView(R.layout.item_add_toup)
                                child.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                                    findViewById<LinearLayout>(R.id.ll_container).removeView(child)
                                }
                                var layoutParams = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    ScreenUtils.dpToPx(45f).toInt()
                                )

                                child.layoutParams = layoutParams
                                val editContent = child.findViewById<EditText>(R.id.et_content)
                                val close = child.findViewById<ImageView>(R.id.iv_close)
                                close.visibility = View.GONE
                                editContent.isEnabled = false
                                editContent.setText("${localItem!!.options!![i].polloption}")
                                findViewById<LinearLayout>(R.id.ll_container).addView(child)
                            }
                        }
                    }
                } else {
                    toast("${resp!!.message!!.messagestr}")
                }
            }
    }

    /**
     * Forwards camera and gallery results to ImageTools. A bitmap with a path uploads an image; no
     * bitmap uploads the path as a file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (imageTool != null) {
            imageTool?.onAcitvityResult(requestCode, resultCode, data, ImageTools.ChangeListener {
                    bit, path ->
                if (bit != null) {
                    if (path != null) {
                        uploadFile(path, false)
                    }
                } else {
                    uploadFile(path!!, true)
                }
            })
        }

    }

    /**
     * Uploads one image or file to the chosen forum with the user's upload hash and form hash. On
     * success it adds a menu item whose id is the returned aid and records the attachment's form
     * fields.
     */
    fun uploadFile(
        path: String,
        isFile: Boolean
    ) {
        showProgressDialog()
        val url =
            "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=forumupload&fid=" + preFid
        var map = mutableMapOf<String, String>()
        map["uid"] = OtherUtils.uId
        map["Upload"] = "Submit Query"
        map["hash"] = OtherUtils.uploadHash
        map["formhash"] = OtherUtils.formHash
        if (isFile) {
            var fileType = FileUtil.getFileType(path)
            var fileName = FileUtil.getFileName(path)
            map["Filename"] = fileName + "." + fileType
            map["type"] = fileType
        } else {
            // Images get a fixed file name built from the user id. Files send their own name,
            // extension and type.
            map["Filename"] = OtherUtils.uId + "_23.jpg"
            map["type"] = "image"
        }
        OkManager.getInstance()
            .httpPostFile2(
                url, map,
                File(path)
            ) { result ->
                cancelProgressDialog()
                val resp = GsonUtil.getObject(result.response, ImageRespVo::class.java)
                // Only the messagestr "upload_succeed" counts as success. Any other reply shows a
                // failure toast and adds nothing.
                if (resp != null && resp.message != null && resp.message!!.messagestr == "upload_succeed") {
                    if (isFile) {
                        val item = EaseChatExtendMenu.ChatMenuItemModel()
                        item.name = FileUtil.getFileName(path)
                        item.image = path
                        item.id = resp.variables!!.attachment!!.aid!!
                        item.clickListener = extendMenuItemClickListener
                        findViewById<EaseChatInputMenu>(R.id.input_menu).getExtendMenu()
                            .addItem(item)
                        var model = UploadImageItemVo()
                        // Field names follow the aid: aid 88 gives attachnew[88][price],
                        // attachnew[88][readperm] and attachnew[88][description].
                        model.text1 = "attachnew[" + item.id + "][price]"
                        model.text2 = "attachnew[" + item.id + "][readperm]"
                        model.text3 = "attachnew[" + item.id + "][description]"
                        imageParams[item.id] = model
                    } else {
                        val item = EaseChatExtendMenu.ChatMenuItemModel()
                        item.name = ""
                        item.image = path
                        item.id = resp.variables!!.attachment!!.aid!!
                        item.clickListener = extendMenuItemClickListener
                        findViewById<EaseChatInputMenu>(R.id.input_menu).getExtendMenu()
                            .addItem(item)
                        var model = UploadImageItemVo()
                        model.text1 = "attachnew[" + item.id + "][price]"
                        model.text2 = "attachnew[" + item.id + "][readperm]"
                        model.text3 = "attachnew[" + item.id + "][description]"
                        imageParams[item.id] = model
                    }
                } else {
                    toast("添加失败")
                }
            }
    }

    /**
     * Offers the save dialog only when both subject and content have text; otherwise it leaves at
     * once.
     */
    override fun onBackPressed() {
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_content).text.toString()) && !TextUtils.isEmpty(
                findViewById<EditText>(R.id.et_subject).text.toString()
            )
        ) {
            saveDb()
        } else {
            finish()
        }
    }

    /**
     * Toggles the post-kind popup below the title bar. tv_post leaves this screen and stops
     * autosave; tv_tp opens PostAct and leaves. A second call closes the popup and stops autosave.
     */
    private fun showArraw() {
        if (!showFlag) {
            val rootView = makeView(R.layout.pop_tou_select)
            var tvTp = rootView.findViewById<TextView>(R.id.tv_tp)
            val backgroundView = rootView.findViewById<RelativeLayout>(R.id.background_view)
            var llPop = rootView.findViewById<LinearLayout>(R.id.ll_pop_container)
            var lineView = rootView.findViewById<View>(R.id.line_view)
            if (OtherUtils.isNightModel) {
                tvTp.setTextColor(getAppColor(R.color.color_21_night))
                lineView.setBackground(getContext()?.getDrawable(R.color.color_d8_night))
                llPop.setBackground(getContext()?.getDrawable(R.color.white_night))
            } else {
                tvTp.setTextColor(getAppColor(R.color.color_21))
                lineView.setBackground(getContext()?.getDrawable(R.color.color_d8))
                llPop.setBackground(getContext()?.getDrawable(R.color.white))
            }
            // The popup height is the screen height minus the 45dp title bar and the status bar,
            // so it covers the content under the title.
            popupWindow = PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(45f) - getStatusBarHeight(
                    this
                )).toInt()
            )
            rootView.setOnClickListener {
                popupWindow?.dismiss()
            }

            backgroundView.setOnClickListener {
                showFlag = false
                popupWindow?.dismiss()
            }

            rootView.findViewById<TextView>(R.id.tv_post).setOnClickListener {
                popupWindow?.dismiss()
                mHandler.removeCallbacksAndMessages(null)
                showFlag = false
                finish()
            }

            rootView.findViewById<TextView>(R.id.tv_tp).setOnClickListener {
                skip(PostAct::class.java)
                popupWindow?.dismiss()
                showFlag = false
                finish()
            }
            popupWindow?.setContentView(rootView)
            popupWindow?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
            popupWindow?.setOutsideTouchable(true)
            popupWindow?.setClippingEnabled(true)
            // Any dismissal, including a tap outside, resets showFlag so the next call opens the
            // popup again.
            popupWindow?.setOnDismissListener {
                showFlag = false
            }
            popupWindow?.showAsDropDown(findViewById<RelativeLayout>(R.id.rl_title_bar), 0, 0)
            showFlag = true
        } else {
            showFlag = false
            popupWindow!!.dismiss()
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Routes extend-menu taps. Positions 0 to 2 are the fixed camera, gallery and file items; any
     * other position is treated as an uploaded attachment, with view.id as its aid.
     */
    class MyItemClickListener(act: PostToupAct) : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        var activity = act
        override fun onClick(position: Int, view: EaseChatExtendMenu.ChatMenuItemModel) {
            when (position) {
                0 -> {
                    activity.openCamera()
                }

                1 -> {
                    activity.openGallery()
                }

                2 -> {
                    activity.pickFile()
                }

                else -> {
                    // Passes the menu position and aid to removePic, which removes the item from
                    // the menu, from imageParams and from the server.
                    activity.removePic(position, view.id)
                }
            }
        }
    }
}
