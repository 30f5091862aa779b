/*
 * Runs a one-to-one private-message screen on an EaseUI chat fragment, but loads history and sends
 * messages through HTTP calls to a forum mobile API rather than the chat SDK. doCreateAct reads
 * the peer from the launch data and attaches the fragment. After a short delay it wires
 * pull-to-refresh to older pages and load-more to the newest page, both through getHisMsg.
 * Pictures from the camera or gallery go through uploadFile, which keeps their attachment fields
 * in imageParams until the next successful doSendMsg posts and clears them. Fetched messages,
 * drafts and a capped list of pinned chats are kept as shared-preference lists.
 */
package com.welnotro.app.ui.chat

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.ImageTools
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.SystemUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.FloatVo
import com.welnotro.app.vo.ImageRespVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UploadImageItemVo
import com.welnotro.app.widget.FloatTipsDialog
import com.welnotro.app.widget.TitleBar
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.ui.ChatMsgVo
import com.hyphenate.easeui.ui.EaseChatFragment
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

class ChatActivity : BaseActivity() {
    var chatFragment: EaseChatFragment? = null
    var toChatUsername: String? = null
    var toUserName: String? = null
    var chatMsgDraft: String? = null
    protected var extendMenuItemClickListener: MyItemClickListener? = null
    var imageTool: ImageTools? = null
    /**
     * Current history page as the server numbers it. It stays 0 until the first response fills it
     * in, so a pull before then only ends the refresh.
     */
    var page = 0
    /**
     * Conversation id taken from the newest fetched page. While it is empty, doSendMsg addresses
     * the peer by uid; once it is set, it addresses the conversation by this id.
     */
    var pmid = ""
    /**
     * While true, getHisMsg omits the page parameter and adopts the page the server reports. It is
     * cleared after the first non-empty response.
     */
    var isFirstLoad = true
    var popupWindow: PopupWindow? = null
    private var timer: CountDownTimer? = null
    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        extendMenuItemClickListener = MyItemClickListener(this)
        // The peer's uid and display name come from the activity's stored values under keys "0"
        // and "1". The uid is used in every URL, and the name is the title and each message's
        // msgtitle.
        toChatUsername = getVo("0") as String?
        toUserName = getVo("1") as String?
        TitleBar(this).back { _ -> finish() }.title(toUserName)
            .right2(R.mipmap.icon_chat_quike) { doClickFloatDialog() }
        // Published in the companion object so other code can reach the open chat. onDestroy
        // clears it.
        activityInstance = this
        EaseUI.getInstance().init(context, EMOptions())
        chatFragment = ChatFragment()
        chatFragment!!.extendMenuItemClickListener = extendMenuItemClickListener
        if (chatFragment != null) {
            chatFragment!!.setSendMsg { o -> doSendMsg(o) }
        }
        if (chatFragment != null) {
            chatFragment!!.arguments = intent.extras
        }
        // commit() only schedules the transaction, so the fragment may not be attached yet when
        // this line returns. The refresh and load-more listeners below are therefore set after a
        // 300 ms delay.
        supportFragmentManager.beginTransaction().add(
            R.id.container,
            chatFragment as ChatFragment
        ).commit()
        // Initial load as a pull. On the first load the result is prepended to whatever the
        // fragment already holds.
        getHisMsg(true)
        Handler().postDelayed(Runnable {
            if (chatFragment != null) {
                chatFragment!!.setOnRefresh {
                    // Walks back one page per pull. For example, with page 5 a pull requests page 4
                    // and prepends it. On the first page the pull just ends without a request.
                    if (page > 1) {
                        page--
                        getHisMsg(true)
                    } else {
                        if (chatFragment != null) {
                            chatFragment!!.finishRefresh()
                        }
                    }
                }
            }
            if (chatFragment != null) {
                // Load-more always jumps back to the newest data. page is reset to 0, the list is
                // replaced with the result, and page is taken from the response again.
                chatFragment!!.setOnLoadMore {
                    page = 0
                    getHisMsg(false)
                }
            }
        }, 300)

        Utils.updateLog("Chat-uid-$toChatUsername")
        Utils.foundWebView(this, view)

        // The message switch defaults to true when nothing is stored and is handed to the fragment
        // together with the manager flag.
        val booleanValue = getSpValue(key = "message_Switch", default = true) as Boolean
        (chatFragment as ChatFragment).appSwitchType = booleanValue
        (chatFragment as ChatFragment).accountType = OtherUtils.isManageer

    }

    /**
     * Merges a fetched page into the cached list under "save_message_data". Every cached entry has
     * chatNumber reset to "0", and each incoming message is stamped with the logged-in uid. An
     * incoming message whose pmid and currentUid match a cached entry is collected, and removeAll
     * drops it after the two lists are joined, so the cached copy is kept. The new messages come
     * first, followed by the cached ones. A null list only resets the counters and writes the
     * cache back.
     */
    fun saveMessage(messageList: List<ChatMsgVo.VariablesBean.ChatMsgBean>?) {
        val saveMessageList = getSpListValue("save_message_data",
            ChatMsgVo.VariablesBean.ChatMsgBean::class.java) as ArrayList<ChatMsgVo.VariablesBean.ChatMsgBean>
        val needRemove = ArrayList<ChatMsgVo.VariablesBean.ChatMsgBean>()
        for (msgBean in saveMessageList) {
            msgBean.chatNumber = "0"
            if (messageList != null) {
                for (msgBean2 in messageList) {
                    msgBean2.currentUid = OtherUtils.uId
                    if (msgBean.pmid.equals(msgBean2.pmid) && msgBean.currentUid.equals(msgBean2.currentUid)) {
                        needRemove.add(msgBean2)
                    }
                }
            }
        }
        val mList = ArrayList<ChatMsgVo.VariablesBean.ChatMsgBean>()
        if (messageList != null) {
            mList.addAll(messageList)
        }
        mList.addAll(saveMessageList)
        mList.removeAll(needRemove)
        putSpValue(key = "save_message_data", value = mList)
    }

    /**
     * Stores the unsent text for this peer under "save_msg_draft_data". A null message is stored
     * as the text "null" because of the string concatenation. The new draft is appended at the end
     * of the list.
     */
    fun saveMsgDraft(message: String?) {

        val map: MutableMap<String, Any> = LinkedHashMap()
        map["toUid"] = "" + toChatUsername
        map["message"] = "" + message
        map["loginUid"] = OtherUtils.uId
        val saveDraft =
            getSpListValue("save_msg_draft_data", MutableMap::class.java) as ArrayList<Map<String, Any>>
        for (map1 in saveDraft) {
            // A draft is matched by the pair of peer uid and logged-in uid. Only the first match
            // is removed before the loop stops.
            if (map1["toUid"]!! == map["toUid"] && map1["loginUid"]!! == map["loginUid"]) {
                // The break right after remove stops the for-each before its iterator advances
                // over the changed list.
                saveDraft.remove(map1)
                break
            }
        }
        val list = ArrayList<Any>()
        list.addAll(saveDraft)
        list.add(map)
        putSpValue(key = "save_msg_draft_data", value = list)
    }

    /**
     * Posts a message to the forum's pm endpoint with the form hash. When the post succeeds, a
     * local bean is built instead of refetching. It is stamped with the current time in seconds
     * and marked outgoing with msgDirection 1, then shown at the bottom, and the input and pending
     * attachments are cleared. On failure the server's messagestr is shown, or a generic text when
     * there is none.
     */
    fun doSendMsg(message: String?) {
        if (!SystemUtils.isNetConnect()) {
            toast("请检查网络状态")
            return
        }
        var url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&&module=mypm&mod=spacecp&ac=pm&op=send&touid=" + toChatUsername + "&daterange=0" + "&handlekey=pmsend&pmsubmit=yes"
        if (!TextUtils.isEmpty(pmid)) {
            url =
                "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=mypm&mod=spacecp&ac=pm&op=send&pmid=" + pmid + "&daterange=0&handlekey=pmsend&pmsubmit=yes"
        }
        val map = HashMap<String, String?>()
        map["topmuid"] = toChatUsername
        map["message"] = message
        map["formhash"] = OtherUtils.formHash
        // the pictures uploaded since the last message go with this one
        for (ximg in imageParams.values) {
            map[ximg.text1] = ""
            map[ximg.text2] = ""
            map[ximg.text3] = ""
        }
        OkManager.getInstance().httpPost4(url, map) { resp ->
            val respVo = GsonUtil.getObject(
                resp.response,
                SimpleRespVo::class.java
            )
            if (respVo != null && respVo.message != null && "do_success" == respVo.message.messageval) {
                val bean = ChatMsgVo.VariablesBean.ChatMsgBean()
                bean.dateline = ((System.currentTimeMillis()) / 1000).toString()
                bean.message = message
                bean.msgDirection = 1
                bean.msgType = 0
                bean.touid = toChatUsername
                bean.msgfromid = OtherUtils.uId
                bean.currentUid = OtherUtils.uId
                bean.authorid = OtherUtils.uId
                bean.pmid = pmid
                chatFragment!!.conversation.listMsgs.add(bean)
                chatFragment!!.messageList.refreshSelectLast()
                chatFragment!!.clearText()
                imageParams.clear()
            } else {
                toast(respVo?.message?.messagestr ?: "发送失败")
            }
        }
    }


    /**
     * Fetches ten messages per page for this peer. isPull decides the merge: true prepends the
     * page and seeks to the top, while false replaces the whole list, scrolls to the last item and
     * stores the reported page. An empty or unparsable response changes nothing, but the matching
     * refresh or load-more indicator is still finished.
     */
    fun getHisMsg(isPull: Boolean) {
        var url: String =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=mypm&mod=space" + "&do=pm&subop=view&touid=" + toChatUsername + "&perpage=10"
        if (!isFirstLoad) {
            url += "&page=$page"
        }
        OkManager.getInstance().httpGet(url) { data ->
            val chatMsgVo = GsonUtil.getObject(
                data.response, ChatMsgVo::class.java
            )
            if (chatMsgVo != null && chatMsgVo.variables != null && Utils.isNotEmptyList(chatMsgVo.variables.list)) {
                if (isFirstLoad) {
                    page = chatMsgVo.variables.page
                    isFirstLoad = false
                }
                // The conversation id is read from the first message of every non-empty page, so
                // it follows the latest response.
                pmid = chatMsgVo.variables.list[0].pmid
                val size = chatMsgVo.variables.list.size
                for (i in 0 until size) {
                    chatMsgVo.variables.list[i].currentUid = OtherUtils.uId
                    chatMsgVo.variables.list[i].msgtitle = toUserName
                }
                saveMessage(chatMsgVo.variables.list)
                if (isPull) {
                    chatFragment!!.conversation.allMessages.addAll(0, chatMsgVo.variables.list)
                    chatFragment!!.messageList.refreshSeekTo(0)
                } else {
                    chatFragment!!.conversation.allMessages.clear()
                    chatFragment!!.conversation.allMessages.addAll(chatMsgVo.variables.list)
                    chatFragment!!.messageList.refreshSelectLast()
                    page = chatMsgVo.variables.page
                }
            }
            if (isPull) {
                if (chatFragment != null) {
                    chatFragment!!.finishRefresh()
                }
            } else {
                if (chatFragment != null) {
                    chatFragment!!.finishLoadMore()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only if it still points here, so destroying an older instance cannot erase a
        // newer chat's reference.
        if (activityInstance === this) activityInstance = null
    }

    /**
     * The same peer reuses this screen. A different "userId" closes it and starts a fresh chat
     * with the new intent.
     */
    override fun onNewIntent(intent: Intent) {
        val username = intent.getStringExtra("userId")
        if (toChatUsername == username) super.onNewIntent(intent) else {
            finish()
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // The fragment gets its back handling first, then the activity always closes.
        chatFragment!!.onBackPressed()
        finish()
    }

    override fun setLayout(): Int {
        return R.layout.em_activity_chat
    }

    /**
     * Routes extend-menu taps back to the activity it was created with. Positions 0 to 2 are the
     * fixed actions, and any higher position is a picture thumbnail.
     */
    class MyItemClickListener(act: ChatActivity) :
        EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        var activity: ChatActivity = act

        override fun onClick(position: Int, view: EaseChatExtendMenu.ChatMenuItemModel) {
            // 0: camera, 1: gallery, 2: file; any other position removes that picture
            when (position) {
                0 -> activity.openCamera()
                1 -> activity.openGallery()
                2 -> activity.pickFile()
                else -> activity.removePic(position)
            }
        }
    }

    /**
     * Shows an explanation popup across nearly the full screen height while storage or media
     * permissions are requested. Android 13 (TIRAMISU) and later use the media permissions, and
     * older versions use external storage. RxPermissions emits true only when every permission
     * asked for is granted. The popup is dismissed on either result, and only a grant creates a
     * new ImageTools and opens the gallery.
     */
    private fun openGallery() {
        val rxPermissions = RxPermissions(this)
        val layout = makeView(R.layout.pop_alert_limits)
        val tvPost = layout.findViewById<TextView>(R.id.tv_post)
        val tvTp = layout.findViewById<TextView>(R.id.tv_tp)
        tvPost.text = "相册权限使用说明"
        tvTp.text = "用于上传头像，发表文章、回复文章和编辑文章时上传图片附件等场景"
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt()
        )
        popupWindow!!.contentView = layout
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isClippingEnabled = true
        popupWindow!!.setOnDismissListener { popupWindow!!.dismiss() }
        popupWindow!!.showAtLocation(view, Gravity.BOTTOM, 20, 20)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rxPermissions.request(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO
            ).subscribe { granted ->
                popupWindow!!.dismiss()
                if (granted) {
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
            ).subscribe { granted ->
                popupWindow!!.dismiss()
                if (granted) {
                    imageTool = ImageTools(this)
                    imageTool!!.openGallery()
                } else {
                    ToastUtils.showToast("需要开启相册访问权限")
                }
            }
        }
    }

    fun pickFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        // ImageTools' file request code: onActivityResult hands the picked file to ImageTools,
        // which gives back its path without a bitmap.
        startActivityForResult(intent, ImageTools.REQUEST_FILE)
    }

    /**
     * The result is handed to the ImageTools that launched the picker, or to a new one when none
     * exists, as after a file pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (imageTool ?: ImageTools(this)).onAcitvityResult(requestCode, resultCode, data) { bitmap, imgPath ->
            if (bitmap != null) {
                if (imgPath == null) return@onAcitvityResult
                val vo = EaseChatExtendMenu.ChatMenuItemModel()
                vo.name = ""
                vo.image = imgPath
                vo.id = 3
                vo.clickListener = extendMenuItemClickListener
                // The thumbnail item is added to the extend menu once the upload succeeds.
                uploadFile(imgPath)
            } else {
                // Without a bitmap the picked item goes straight into the extend menu with id 3
                // and a placeholder name, and nothing is uploaded.
                val vo = EaseChatExtendMenu.ChatMenuItemModel()
                vo.name = "xxxx"
                vo.image = imgPath
                vo.id = 3
                vo.clickListener = extendMenuItemClickListener
                chatFragment?.inputMenu?.extendMenu?.addItem(vo)
            }
        }
    }

    /**
     * Same popup and permission flow as openGallery, with CAMERA added to the request on both
     * branches. Only a grant opens the camera through a new ImageTools.
     */
    private fun openCamera() {
        val rxPermissions = RxPermissions(this)
        val layout = makeView(R.layout.pop_alert_limits)
        val tvPost = layout.findViewById<TextView>(R.id.tv_post)
        val tvTp = layout.findViewById<TextView>(R.id.tv_tp)
        tvPost.text = "相机权限使用说明"
        tvTp.text = "用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景"
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt()
        )
        popupWindow!!.contentView = layout
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isClippingEnabled = true
        popupWindow!!.setOnDismissListener { popupWindow!!.dismiss() }
        popupWindow!!.showAtLocation(view, Gravity.BOTTOM, 20, 20)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rxPermissions.request(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.CAMERA
            ).subscribe { granted ->
                popupWindow!!.dismiss()
                if (granted) {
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
            ).subscribe { granted ->
                popupWindow!!.dismiss()
                if (granted) {
                    imageTool = ImageTools(this)
                    imageTool!!.openCamera()
                } else {
                    ToastUtils.showToast("需要开启相机权限")
                }
            }
        }
    }

    /** The attachment fields of the uploaded pictures, by aid, until a message carries them. */
    private val imageParams: MutableMap<Int, UploadImageItemVo> = LinkedHashMap()

    /**
     * Uploads one picture as a forum image attachment under a fixed file name built from the uid.
     * The progress dialog closes on any reply. On "upload_succeed" the server's aid becomes the
     * thumbnail's id, and three field names are built from it. For example, aid 57 gives
     * "attachnew[57][price]", "attachnew[57][readperm]" and "attachnew[57][description]". They are
     * keyed by aid, so a repeated aid replaces the earlier entry. Any other reply shows a failure
     * toast and adds nothing.
     */
    fun uploadFile(path: String) {
        showProgressDialog()
        val requestParamsMap: MutableMap<String, Any> = LinkedHashMap()
        requestParamsMap["uid"] = OtherUtils.uId
        requestParamsMap["Upload"] = "Submit Query"
        requestParamsMap["hash"] = OtherUtils.uploadHash
        requestParamsMap["type"] = "image"
        requestParamsMap["formhash"] = OtherUtils.formHash
        requestParamsMap["Filename"] = OtherUtils.uId + "_23.jpg"
        val file = File(path)
        OkManager.getInstance().httpPostFile2(
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=forumupload&fid=",
            requestParamsMap, file
        ) { data ->
            cancelProgressDialog()
            val respVo = GsonUtil.getObject(data.response, ImageRespVo::class.java)
            if (respVo != null && respVo.message != null && respVo.message.messagestr == "upload_succeed") {
                val vo = EaseChatExtendMenu.ChatMenuItemModel()
                vo.name = ""
                vo.image = path
                if (respVo.variables != null && respVo.variables.attachment != null) {
                    // Without an attachment in the reply, vo.id keeps the model's default and that
                    // value becomes the imageParams key.
                    vo.id = respVo.variables.attachment.aid
                }
                vo.clickListener = extendMenuItemClickListener
                findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.addItem(vo)
                val ximg = UploadImageItemVo()
                ximg.text1 = "attachnew[" + vo.id + "][price]"
                ximg.text2 = "attachnew[" + vo.id + "][readperm]"
                ximg.text3 = "attachnew[" + vo.id + "][description]"
                imageParams[vo.id] = ximg
            } else {
                toast("添加图片失败")
            }
        }
    }

    private fun removePic(position: Int) {
        // The tapped position is passed as it is. The extend menu decides which thumbnail that
        // removes.
        chatFragment?.inputMenu?.extendMenu?.removePic(position)
    }


    /**
     * Pins this chat in the floating tool list under "chase_float_list" and closes the screen. The
     * id is the peer uid parsed as an Int, or 0 when the uid is null. lastMsg is the newest loaded
     * message, if there is one.
     */
    override fun doClickFloatDialog() {
        super.doClickFloatDialog()
        val vo = FloatVo()
        vo.toChatUsername = toChatUsername
        vo.toUserName = toUserName
        vo.type = 1
        vo.id = toChatUsername?.toInt() ?: 0
        vo.time = System.currentTimeMillis()
        if (Utils.isNotEmptyList(chatFragment!!.conversation.allMessages)) {
            vo.lastMsg = chatFragment!!.conversation.allMessages.last().message
        }

        val saveHomeList =
            getSpListValue("chase_float_list", FloatVo::class.java) as ArrayList<FloatVo>
        // Seven entries is the limit. A full list shows the tip dialog and returns without saving
        // or closing, even when this peer is already pinned.
        if (saveHomeList.size == 7) {
            FloatTipsDialog.newInstance(this).show()
            return
        }
        var isb: FloatVo? = null
        for (floatVo in saveHomeList) {
            if (floatVo.id == vo.id) {
                isb = floatVo
                break
            }
        }
        // Re-pinning moves the peer to the end. For example, ids [3, 5] pinned again for 5 become
        // [3, 5] with the new time and last message.
        if (isb != null) {
            saveHomeList.remove(isb)
        }
        saveHomeList.add(vo)
        // Entries are deduplicated by id, keeping the first occurrence, so older duplicates
        // already in storage collapse to one.
        val seen = HashSet<Int>()
        val toBeStored = ArrayList<FloatVo>()
        for (str in saveHomeList) {
            if (seen.add(str.id)) {
                toBeStored.add(str)
            }
        }
        putSpValue(key = "chase_float_list", value = toBeStored)
        toast("已加入工具盒")
        finish()
    }

    companion object {
        /**
         * Holds the chat screen that is currently open, or null. It is set in doCreateAct and
         * cleared in onDestroy.
         */
        var activityInstance: ChatActivity? = null
    }
}
