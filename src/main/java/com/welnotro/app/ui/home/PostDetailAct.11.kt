package com.welnotro.app.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.vo.FloatVo
import com.welnotro.app.vo.ShiedModel
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.widget.FloatTipsDialog
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import java.net.URLEncoder

// This file shows part of the PostDetailAct class: the block-user shield handling, report
// submission, saving the article to the float tools list, and the extend-menu click listener.
// Members used here but declared in other parts of the class:
//   val detailData: PostDetail?
//   private fun openGallery()
//   private fun removePic(position: Int, aid: Int)
//   private fun openCamera()
//   fun pickFile()
class PostDetailAct : BaseActivity() {

    private var wpopupText: String = "屏蔽此用户"


    private var fid = ""
    private var subject = ""

    override fun setLayout(): Int {
        return R.layout.activity_post_detail
    }

    fun getArtcleId(): String {
        return getVo("0") as String
    }

    fun submitpost() {

    }

    override fun doClickFloatDialog() {
        super.doClickFloatDialog()
        var fv = FloatVo()
        fv.articleId = getVo("0") as String
        fv.time = System.currentTimeMillis()
        fv.type = 0
        // The article id must be numeric, or toInt throws NumberFormatException.
        fv.id = fv.articleId.toInt()
        fv.title = subject

        var floatList = getSpListValue("chase_float_list", FloatVo::class.java) as ArrayList<FloatVo>

        // The list is capped at seven; at exactly seven the dialog shows and nothing is saved or
        // closed.
        if (floatList.size == 7) {
            FloatTipsDialog.newInstance(this).show()
        } else {
            // The new entry goes last, so if this article is already listed, distinctBy keeps the
            // older entry and its earlier time.
            floatList.add(fv)
            // keep only the first entry for each article id
            val result = floatList.distinctBy { it.id } as ArrayList<FloatVo>

            putSpValue(key = "chase_float_list", value = result)
            toast("已加入工具盒")
            finish()
        }
    }


    class MyItemClickListener(act: PostDetailAct) : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        var activity: PostDetailAct = act

        override fun onClick(position: Int, view: EaseChatExtendMenu.ChatMenuItemModel) {
            // Positions 0 to 2 are the fixed menu actions; any other position is passed to
            // removePic with the item's id.
            when (position) {
                0 -> activity.openCamera()
                1 -> activity.openGallery()
                2 -> activity.pickFile()
                else -> activity.removePic(position, view.id)
            }
        }
    }

    private fun loadShieldData() {
        // With no author id the views and popup text are left as they are.
        if (detailData == null || detailData?.variables?.thread?.authorid == null) {
            return
        }
        var shieldList = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
        var isShield = false
        // Any blocked_uid matching the author switches the popup to the unblock text and covers
        // the title and content with mosaics; with no match the defaults below are restored.
        for (i in shieldList.indices) {
            if (shieldList[i].blocked_uid.equals(detailData?.variables?.thread?.authorid)) {
                isShield = true
                wpopupText = "解除屏蔽"
                findViewById<ImageView>(R.id.web_view_mosaic_post).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.title_view_mosaic).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content_title).visibility = View.GONE
            }
        }
        if (!isShield) {
            wpopupText = "屏蔽此用户"
            findViewById<ImageView>(R.id.web_view_mosaic_post).visibility = View.GONE
            findViewById<ImageView>(R.id.title_view_mosaic).visibility = View.GONE
            findViewById<TextView>(R.id.tv_content_title).visibility = View.VISIBLE
        }

    }

    private fun getShieldData() {
        var url = "https://id.community.example/api/v1/auth/block_user"
        OkManager.getInstance().httpGet(url, {
            var validationCode = GsonUtil.getObject(it.response, ShiedModel::class.java)
            if (validationCode != null) {
                // This cached list is what loadShieldData reads; if parsing fails, the earlier
                // cache stays.
                putSpValue(key = "chase_shield_data", value = validationCode.data)
            }
        })
    }

    private fun doJubao(op: String, jubaoText: String, rid: String) {
        showProgressDialog()
        // The reason and message are user text, so they are URL-encoded; rid and fid are appended
        // as is.
        var url = "https://forum.community.example/api/mobile/index.php?mobile=no&version=1&module=forummisc&report_select=" + URLEncoder.encode(op) + "&message=" + URLEncoder.encode(jubaoText) + "&rid=${rid}&fid=" + fid + "&mod=report&inajax=1&rtype=post&reportsubmit=true";
        OkManager.getInstance().httpGet(url, {
            // The dialog is dismissed before parsing, so it closes even when the response can't be
            // parsed.
            cancelProgressDialog()
            var result = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            if (result != null && result.message != null) {
                if (result.message!!.messageval == "report_succeed") {
                    toast(result.message!!.messagestr)
                } else toast(result.message!!.messagestr)
            }

        })
    }
}
