/*
 * Screen for sending a friend request to one forum user. It reads the target's uid and name
 * through getVo, then shows their avatar, name and uid. It fills the shared list with the user's
 * friend groups for a picker dialog, and the chosen id is stored in groupId. The request is posted
 * with that group, an optional note and a form hash.
 */
package com.welnotro.app.ui.notifications

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.GroupVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.widget.GroupDialog
import com.welnotro.app.widget.TitleBar
import com.leaf.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_add_friends.*

class AddFriendsAct : BaseActivity() {


    var uid = ""
    var userName = ""
    var list = mutableListOf<String>()
    // Sent as gid. It stays "1" unless the user picks an entry in the group dialog, which
    // overwrites it with the selected id.
    var groupId = "1"

    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        TitleBar(this).back().title("加为好友")
        // Each cast throws if getVo returns null or a non-String. Both fields must be set before
        // the avatar URL, the labels and getGroup use them.
        uid = getVo("0") as String
        userName = getVo("1") as String

        btn_register.setOnClickListener {
           addFriends()
        }
        Glide.with(CdApp.appContext)
            .load("https://forum.site.example/uc_server/avatar.php?uid=${uid}&size=middle")
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(iv_avartor)
        tv_nick.text = userName
        tv_uid.text = "UID：${uid}"
        tv_status.setOnClickListener {
            // The dialog receives the shared list, which holds only the placeholder entry until
            // getGroup's response replaces its contents.
            GroupDialog.newInstance(this, list, { id, s ->
                tv_status.text = s
                groupId = id
            }, "0").setDialogWith(ScreenUtils.getScreenWidth() * 2 / 3).show()

        }
        // Added before getGroup runs, so the picker has one entry even if the group request
        // returns nothing usable.
        list.add("通过本站认识")
        et_note.hint = "附言为可选，${userName}会看到这条附言，最多10个字"
        getGroup()
        Utils.updateLog("Add-Friend-uid-${uid}")
        Utils.foundWebView(this, view)

    }

    private fun addFriends() {
        showProgressDialog()
        val form = mutableMapOf<String, String>()
        form.put("addsubmit", "true")
        form.put("addsubmit_btn", "true")
        form.put("gid", "${groupId}")
        // The template turns an empty note field into an empty string rather than omitting the
        // field.
        form.put("note", "${et_note.text}")
        form.put("uid", "${uid}")
        form.put("formhash", OtherUtils.getFormHash())

        OkManager.getInstance().httpPost4("https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=spacecp&ac=friend&op=add",form) {
            cancelProgressDialog()
            // it!! throws on a null result. When a message is present, its messagestr is toasted
            // whichever messageval it has, and messagestr!! throws if that text is null.
            var ret = GsonUtil.getObject(it!!.response, SimpleRespVo::class.java)
            if (ret?.message != null) {
                if (ret?.message!!.messageval == "waiting_for_the_other_test") {
                    toast(ret.message.messagestr!!)
                } else {
                    toast(ret.message.messagestr!!)
                }
            }
        }
    }

    // Only a response with non-null variables and a non-empty groups list clears and refills list.
    // Otherwise the placeholder entry is kept.
    private fun getGroup() {
        showProgressDialog()
        var url =
            "https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=friend&mod=spacecp&ac=friend&op=add&uid=${uid}&opt=friendgroup"

        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            var ret = GsonUtil.getObject(it!!.response, GroupVo::class.java)
            if (ret?.variables != null && Utils.isNotEmptyList(ret.variables.groups)) {
                list.clear()
                list.addAll(ret.variables.groups)
            }
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_add_friends
    }
}
