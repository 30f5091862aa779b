/*
 * Shows one user's profile page, and the uid read at start drives every request on it. Each
 * request's callback fills its own views or shows the server's message as a toast. Whether the
 * user is shielded is read from the shield list cached in shared preferences, which loadShieldData
 * refreshes and shield() consults. Replying to or deleting a doing takes two steps:
 * replySingleDoing or deleteSingleDoing first stores the target in doingId and doingDoid, then the
 * input menu's send or deleteDoingParam posts with those values and reloads the doings. Chat, add,
 * follow and shield go through ifLogin, which offers the login screen to a logged-out user.
 */
package com.welnotro.app.ui.chat

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.MyRecortAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.notifications.AddFriendsAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.vo.GroupVo
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.MyRecordVo
import com.welnotro.app.vo.ShiedModel
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UserInfoVo
import com.welnotro.app.widget.FriendsSetDialog
import com.welnotro.app.widget.GroupDialog
import com.welnotro.app.widget.MeDoingDeleteDialog
import com.welnotro.app.widget.SetNoteDialog
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.ToLoginDialog
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue

/**
 * A user's page (extra "authorId"): name, group and avatar; chat, add as friend, follow and shield; and the
 * user's doings, which can be replied to (and deleted, one's own).
 */
class FriendsInfoAct : BaseActivity() {
    /**
     * Base of every forum request here; each call appends its module and parameters as further
     * query pairs.
     */
    private val api = "https://forum.example/api/mobile/index.php?mobile=no&version=1"
    /**
     * The viewed user's uid, set once in doCreateAct and used in every URL below.
     */
    private var fuid = ""
    /**
     * Filled by the profile response and empty until it arrives, so a chat or add tap before then
     * passes an empty name.
     */
    private var username = ""
    /**
     * The target of the next reply or delete; both start empty and only replySingleDoing and
     * deleteSingleDoing set them.
     */
    private var doingId = ""
    private var doingDoid = ""
    private lateinit var adapter: MyRecortAdapter

    override fun setLayout(): Int = R.layout.activity_friends_info

    override fun doCreateAct() {
        // The "authorId" extra wins; otherwise getVo("0") is used when it is a String, and
        // anything else leaves the uid empty.
        fuid = intent.getStringExtra("authorId") ?: (getVo("0") as? String ?: "")
        TitleBar(this).back { _ -> finish() }.title("个人主页").right2(R.mipmap.icon_management) {
            FriendsSetDialog.newInstance(this) {}.show()
        }
        adapter = MyRecortAdapter(ArrayList(), this)
        findViewById<RecyclerView>(R.id.rl_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rl_view).adapter = adapter
        findViewById<TextView>(R.id.tv_send_message).setOnClickListener {
            ifLogin { skip(ChatActivity::class.java, fuid, username) }
        }
        findViewById<TextView>(R.id.tv_add_friend).setOnClickListener {
            ifLogin { skip(AddFriendsAct::class.java, fuid, username) }
        }
        findViewById<TextView>(R.id.tv_follow).setOnClickListener { ifLogin { follow() } }
        findViewById<TextView>(R.id.tv_shield).setOnClickListener { ifLogin { shield() } }
        val inputMenu = findViewById<EasePostDetailInputMenu>(R.id.input_menu)
        inputMenu.init(null)
        // The input menu stays hidden until replySingleDoing picks a doing, so sends come once a
        // target has been chosen.
        inputMenu.visibility = View.GONE
        inputMenu.setChatInputMenuListener(object : EasePostDetailInputMenu.ChatInputMenuListener {
            override fun onSendMessage(editText: EditText, message: String) {
                // Blank or whitespace-only text is dropped without a request.
                if (message.isNotBlank()) sendDoing(doingId, doingDoid, message)
            }

            override fun onNumberMessage(number: String?) {}
            override fun onTyping(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun onPressToSpeakBtnTouch(v: View?, event: MotionEvent?): Boolean = false
            override fun onBigExpressionClicked(emojicon: EaseEmojicon?) {}
        })
        // The three requests go out one after another without waiting; each fills its own views
        // when its answer comes, in whatever order.
        getUserInfo()
        getDoings()
        loadShieldData(fuid)
    }

    private fun ifLogin(action: () -> Unit) {
        // When logged out the action is not kept: the dialog only offers the login screen, and the
        // user must tap again afterwards.
        if (OtherUtils.isLogin()) action() else ToLoginDialog.newInstance(this) { skip(LoginActivity::class.java) }.show()
    }

    private fun getUserInfo() {
        OkManager.getInstance().httpGet("$api&module=profile&uid=$fuid") {
            val info = GsonUtil.getObject(it.response, UserInfoVo::class.java)
            // A response without variables.space leaves the page as it is, username included.
            val space = info?.variables?.space ?: return@httpGet
            username = space.username
            findViewById<TextView>(R.id.tv_name).text = space.username
            findViewById<TextView>(R.id.tv_uid).text = "UID：" + space.uid
            findViewById<TextView>(R.id.tv_group).text = space.group?.grouptitle ?: ""
            // The avatar is fetched by the uid from the intent, not the one in the response,
            // cropped to a circle, with the default head shown while loading.
            Glide.with(this).load("https://forum.example/uc_server/avatar.php?uid=$fuid&size=middle")
                .apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.icon_default_header))
                .into(findViewById<ImageView>(R.id.iv_header))
        }
    }

    private fun getDoings() {
        // Only the first page of at most 50 doings is requested; later pages are not loaded here.
        OkManager.getInstance().httpGet("$api&module=doing&mod=space&do=doing&view=me&uid=$fuid&perpage=50&page=1") {
            val vo = GsonUtil.getObject(it.response, MyRecordVo::class.java)
            // The list is replaced, not appended; a response without dolist keeps what is shown.
            if (vo?.variables?.dolist != null) adapter.setNewData(vo.variables.dolist)
        }
    }

    private fun follow() {
        // The form hash travels in the query of a GET; the toast shows the server's message text,
        // or an empty one when it cannot be read.
        OkManager.getInstance().httpGet("$api&module=friend&mod=spacecp&ac=follow&op=add&fuid=$fuid&hash=${OtherUtils.getFormHash()}") {
            toast(GsonUtil.getObject(it.response, SimpleRespVo::class.java)?.message?.messagestr ?: "")
        }
    }

    /** Shields the user, or lifts the shield when already shielded. */
    private fun shield() {
        // Reflects the list as last cached by loadShieldData, not the server's present state; a
        // cache without this uid counts as not shielded.
        val shielded = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java).any { it.blocked_uid == fuid }
        val map = linkedMapOf<String, String>("blocked_uid" to fuid)
        val callback = OkManager.Fun1 {
            // Only a msg of exactly "success" counts; anything else gives no toast.
            if (GsonUtil.getObject(it.response, LoginSuccessVo::class.java)?.msg == "success") {
                toast(if (shielded) "已解除屏蔽" else "已屏蔽")
                ShieldCountDownTimer(this, fuid, 300).start()
            }
        }
        // The same body goes out as DELETE to lift the shield and as POST to set it, chosen by the
        // cached state read above.
        if (shielded) OkManager.getInstance().httpDelete("https://id.forum.example/api/v1/auth/block_user", map, callback)
        else OkManager.getInstance().httpPost("https://id.forum.example/api/v1/auth/block_user", map, callback)
    }

    /** Reloads the shield list and shows whether this user is in it. */
    fun loadShieldData(fuid: String) {
        // The list is fetched with no uid in the request; the uid argument only picks the label.
        OkManager.getInstance().httpGet("https://id.forum.example/api/v1/auth/block_user") {
            val model = GsonUtil.getObject(it.response, ShiedModel::class.java) ?: return@httpGet
            // The whole list is cached so that shield() sees it on the next tap.
            putSpValue("chase_shield_data", model.data)
            findViewById<TextView>(R.id.tv_shield).text = if (model.data.any { d -> d.blocked_uid == fuid }) "解除屏蔽" else "屏蔽"
        }
    }

    /** Change the friend's group. */
    fun doSettings() {
        // This request returns the groups to choose from; the change itself is a second request
        // from the dialog's callback.
        OkManager.getInstance().httpGet("$api&module=friend&mod=spacecp&ac=friend&op=add&uid=$fuid&opt=friendgroup") {
            val groups = GsonUtil.getObject(it.response, GroupVo::class.java)?.variables?.groups ?: return@httpGet
            // Only the chosen group id is sent and the callback's second value is ignored; the
            // dialog is two thirds of the screen wide, e.g. 720 pixels on a 1080-pixel screen.
            GroupDialog.newInstance(this, groups, { gid, _ ->
                val params = linkedMapOf("group" to gid, "changegroupsubmit" to "true", "formhash" to OtherUtils.getFormHash())
                OkManager.getInstance().httpPost4("$api&module=friend&mod=spacecp&ac=friend&op=changegroup&uid=$fuid", params) { reply ->
                    toast(GsonUtil.getObject(reply.response, SimpleRespVo::class.java)?.message?.messagestr ?: "")
                }
            }, "0").setDialogWith(ScreenUtils.getScreenWidth() * 2 / 3).show()
        }
    }

    /** A note for the friend. */
    fun friendRemark() {
        // The note is posted only when the dialog calls back with it, and the answer is shown as a
        // toast.
        SetNoteDialog.newInstance(this) { note ->
            val params = linkedMapOf("note" to note, "editsubmit" to "true", "formhash" to OtherUtils.getFormHash())
            OkManager.getInstance().httpPost4("$api&module=friend&mod=spacecp&ac=friend&op=editnote&uid=$fuid", params) {
                toast(GsonUtil.getObject(it.response, SimpleRespVo::class.java)?.message?.messagestr ?: "")
            }
        }.show()
    }

    /** Removes the user from one's friends. */
    fun doDelete() {
        val params = linkedMapOf("friendsubmit" to "true", "formhash" to OtherUtils.getFormHash())
        // The friend is removed through op=ignore; the page stays open and shows the server's
        // message.
        OkManager.getInstance().httpPost4("$api&module=friend&mod=spacecp&ac=friend&op=ignore&uid=$fuid", params) {
            toast(GsonUtil.getObject(it.response, SimpleRespVo::class.java)?.message?.messagestr ?: "")
        }
    }

    fun deleteSingleDoing(doid: String, id: String) {
        // Stored for deleteDoingParam, which the dialog triggers on confirm; the callback given
        // here does nothing.
        doingId = id
        doingDoid = doid
        // The dialog covers the screen height plus the status bar, e.g. 1920 + 72 gives 1992
        // pixels.
        MeDoingDeleteDialog.newInstance(this) {}
            .setDialogSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(this))
            .show()
    }

    fun deleteDoing(doid: String) {
        // Used where there is no separate id; the delete request then carries id=0.
        deleteSingleDoing(doid, "0")
    }

    fun replySingleDoing(doid: String, id: String) {
        // Stored for the input menu's send, which passes them to sendDoing.
        doingId = id
        doingDoid = doid
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.VISIBLE
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun replyDoing(doid: String) {
        replySingleDoing(doid, "0")
    }

    private fun sendDoing(id: String, doid: String, message: String) {
        // id and doid arrive from doingId and doingDoid in that order; the answer's content is not
        // read.
        val params = linkedMapOf("commentsubmit" to "true", "message" to message, "formhash" to OtherUtils.getFormHash())
        OkManager.getInstance().httpPost4("$api&module=doing&mod=spacecp&ac=doing&op=comment&doid=$doid&id=$id", params) {
            // After the answer comes, the input is cleared and hidden and the keyboard closed,
            // then the list is reloaded to show the new comment.
            val input = findViewById<EasePostDetailInputMenu>(R.id.input_menu)
            input.onTextClear()
            input.visibility = View.GONE
            OtherUtils.hideSoftInput(input)
            getDoings()
        }
    }

    /** The delete confirmed in MeDoingDeleteDialog. */
    fun deleteDoingParam() {
        val params = linkedMapOf("deletesubmit" to "true", "formhash" to OtherUtils.getFormHash())
        // Uses the target stored by deleteSingleDoing; the success toast shows without reading the
        // answer, then the list is reloaded.
        OkManager.getInstance().httpPost4("$api&module=doing&mod=spacecp&ac=doing&op=delete&doid=$doingDoid&id=$doingId", params) {
            toast("删除成功")
            getDoings()
        }
    }
}
