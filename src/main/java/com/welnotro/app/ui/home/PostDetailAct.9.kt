package com.welnotro.app.ui.home

import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.SimpleRespVo

class PostDetailAct : BaseActivity() {

    private var pageNum = 1
    private var totalPageNum = 1
    private var allFloorNum = 1
    private var fid = ""
    private var tid = ""

    private var specialPoll: MutableList<PostDetail.X1> = mutableListOf()

    private fun showTouPiao(item: PostDetail.SpecialPoll) {
        findViewById<LinearLayout>(R.id.ll_toupiao_container).removeAllViews()
        var header = ""
        var isWaitAfter = false
        // allowvote "1" means the user can still vote, and results stay hidden until then.
        if (item.allowvote == "1") {
            header = "投票后结果可见，共有${item.voterscount}人参与投票"
        } else {
            header = "共有${item.voterscount}人参与投票"
        }
        // 1：单选投票
        if (item.maxchoices != null && item.maxchoices == 1) {
            header = "单选投票，" + header
        } else {
            header = "多选投票，" + header
        }
        findViewById<TextView>(R.id.tv_toupiao_header).text = header
        // expirations is in seconds and is scaled to milliseconds to compare with the clock. A
        // poll is open only while this is in the future.
        if (item.expirations * 1000 > System.currentTimeMillis()) { // 没过期
            if (item.allowvote == "1") {
                findViewById<TextView>(R.id.tv_toupiao_tips).visibility = View.GONE
                findViewById<TextView>(R.id.tv_toupiao_submit).visibility = View.VISIBLE
            } else { // 已经投过
                isWaitAfter = true
                findViewById<TextView>(R.id.tv_toupiao_tips).text = "您已经投过票，谢谢您的参与"
                findViewById<TextView>(R.id.tv_toupiao_submit).visibility = View.GONE
                findViewById<TextView>(R.id.tv_toupiao_tips).visibility = View.VISIBLE
            }
        } else {
            isWaitAfter = true
            findViewById<TextView>(R.id.tv_toupiao_tips).text = "该投票已经关闭或者过期，不能投票"
            findViewById<TextView>(R.id.tv_toupiao_submit).visibility = View.GONE
            findViewById<TextView>(R.id.tv_toupiao_tips).visibility = View.VISIBLE
        }
        // Options come from fixed fields x_1 to x_10 and are added in that order, so at most ten
        // are shown. A null field is skipped without leaving a gap.
        item.polloptions.x_1?.let {
            addChild("1", it, isWaitAfter)
        }
        item.polloptions.x_2?.let {
            addChild("2", it, isWaitAfter)
        }
        item.polloptions.x_3?.let {
            addChild("3", it, isWaitAfter)
        }
        item.polloptions.x_4?.let {
            addChild("4", it, isWaitAfter)
        }
        item.polloptions.x_5?.let {
            addChild("5", it, isWaitAfter)
        }
        item.polloptions.x_6?.let {
            addChild("6", it, isWaitAfter)
        }
        item.polloptions.x_7?.let {
            addChild("7", it, isWaitAfter)
        }
        item.polloptions.x_8?.let {
            addChild("8", it, isWaitAfter)
        }
        item.polloptions.x_9?.let {
            addChild("9", it, isWaitAfter)
        }
        item.polloptions.x_10?.let {
            addChild("10", it, isWaitAfter)
        }
        findViewById<LinearLayout>(R.id.ll_toupiao_container).apply {
            // Single-choice polls use checkboxes too. Each box gets a listener that unchecks every
            // other row, so at most one stays checked. Multiple-choice rows get no listener.
            for (index in 0 until childCount) {
                val view = getChildAt(index)
                if (item.maxchoices != null && item.maxchoices == 1) {
                    view.findViewById<AppCompatCheckBox>(R.id.cb_box).setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            findViewById<LinearLayout>(R.id.ll_toupiao_container).apply {
                                for (index2 in 0 until childCount) {
                                    // index is captured per row, so each listener skips only its
                                    // own row.
                                    if (index2 != index) {
                                        getChildAt(index2).findViewById<AppCompatCheckBox>(R.id.cb_box).isChecked =
                                            false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_toupiao_submit).setOnClickListener { view ->
            val selectedList = ArrayList<String>()
            findViewById<LinearLayout>(R.id.ll_toupiao_container).apply {
                for (index in 0 until childCount) {
                    val view = getChildAt(index)
                    if (view.findViewById<AppCompatCheckBox>(R.id.cb_box).isChecked) {
                        // The tag set in addChild holds the option, and its polloptionid is what
                        // gets submitted.
                        view.tag?.let {
                            val t = it as PostDetail.X1
                            selectedList.add(t.polloptionid)
                        }
                    }
                }
            }
            if (Utils.isNotEmptyList(selectedList)) {
                doSubmit(selectedList)
            } else {
                toast("请选择投票项")
            }
        }
    }

    private fun addChild(count: String, item: PostDetail.X1, isWaitAfter: Boolean) {
        specialPoll.add(item)
        val view = makeView(R.layout.item_single_select).apply {
            tag = item
        }
        val box = view.findViewById<AppCompatCheckBox>(R.id.cb_box)
        val title = view.findViewById<TextView>(R.id.tv_title)
        val progressText = view.findViewById<TextView>(R.id.tv_progress)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)
        // Level 10000 is the ClipDrawable maximum, so the grey track is drawn at full width.
        val background = ClipDrawable(ColorDrawable(Color.parseColor("#b5b5b6")), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        background.level = 10000
        val progress = ClipDrawable(ColorDrawable(Color.parseColor("#${item.color}")), Gravity.LEFT, ClipDrawable.HORIZONTAL)
        // One progress drawable fills both the secondaryProgress and progress layers.
        val drawables = arrayOf(background, progress, progress)
        val layerDrawable = LayerDrawable(drawables)
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.secondaryProgress)
        layerDrawable.setId(2, android.R.id.progress)
        progressBar.progressDrawable = layerDrawable
        // The number shown comes from the container's child count before this row is added. It
        // stays consecutive when options are skipped, e.g. x_1 and x_3 show as "1." and "2.".
        title.text = (findViewById<LinearLayout>(R.id.ll_toupiao_container).childCount + 1).toString() + ". " + item.polloption
        if (isWaitAfter) {
            box.visibility = View.GONE
            progressText.visibility = View.VISIBLE
            progressText.text = "${item.percent}%"
            // percent is parsed as a float and truncated, e.g. "33.33" draws 33.
            progressBar.progress = item.percent.toFloat().toInt()
        } else {
            box.visibility = View.VISIBLE
            progressText.visibility = View.GONE
            progressBar.progress = 0
        }
        findViewById<LinearLayout>(R.id.ll_toupiao_container).addView(view)
    }

    private fun doSubmit(list: List<String>) {
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/" + "index.php?mobile=no&version=1&&module=forummisc&action=votepoll&fid=$fid&tid=$tid"
        val params = mutableMapOf<String, String>()
        params["inajax"] = "1"
        params["pollsubmit"] = "yes"
        params["quickforward"] = "yes"
        params["formhash"] = OtherUtils.getFormHash()
        var index = 0
        list.forEach { item ->
            params["pollanswers[$index]"] = item
            index++
        }
        OkManager.getInstance().httpPost4(url, params) {
            cancelProgressDialog()
            val result = GsonUtil.getObject(it.response, SimpleRespVo::class.java)
            // The vote counts as successful when messageval equals "post_newthread_succeed" or the
            // raw body contains "CDATA". Any other reply, including an unparsable one, is reported
            // as a failure.
            if ((result != null && result.message.messageval.equals("post_newthread_succeed")) || (!TextUtils.isEmpty(it.response) && it.response.contains("CDATA"))) {
                toast("投票成功")
                // After a successful vote the poll is fetched again so the percentages are
                // redrawn.
                updateToupiao()
            } else {
                toast("投票失败")
            }
        }
    }

    private fun updatePage(tid: String) {
        showProgressDialog()
        // A full refresh always restarts from the first page.
        pageNum = 1
        val url =
            "https://forum.example/api/mobile/" + "index.php?mobile=no&version=1&module=viewthread&tid=$tid&page=$pageNum&ppp=10"
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            val result = GsonUtil.getObject(it.response, PostDetail::class.java)
            if (result == null || result.variables == null || result.variables.thread == null || !Utils.isNotEmptyList(result.variables.postlist)) {
                toast("文章找不到")
                finish()
                return@httpGet
            }
            // A list with exactly one post means the thread has no replies, so the empty image
            // replaces the list.
            if (result.variables.postlist.size == 1) {
                findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rl_view).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rl_view).visibility = View.VISIBLE
            }
            // The first post is dropped before the list reaches the adapter. This must come after
            // the size check above.
            result.variables.postlist.removeAt(0)
            adapter.setNewData(result.variables.postlist)
            // Ten posts per page matches ppp=10. With integer division, 25 replies gives 3 pages
            // and 20 replies also gives 3.
            totalPageNum = result.variables.thread.replies / 10 + 1
            allFloorNum = result.variables.thread.replies
            findViewById<TextView>(R.id.tv_total_num).text = "/$totalPageNum" + "页"
            // Only page 1 is loaded here, so load-more is switched off.
            adapter.setEnableLoadMore(false)
            adapter.loadMoreEnd(true)
        }
    }

    private fun updateToupiao() {
        val url =
            "https://forum.example/api/mobile/" + "index.php?mobile=no&version=1&module=viewthread&tid=$tid&page=1&ppp=10"
        OkManager.getInstance().httpGet(url) {
            cancelProgressDialog()
            val result = GsonUtil.getObject(it.response, PostDetail::class.java)
            // The poll is redrawn only when the thread is marked special == 1. Otherwise the reply
            // is ignored.
            if (result != null && result.variables != null && result.variables.thread != null && result.variables.thread.special == 1) {
                showTouPiao(result.variables.special_poll)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Login state is checked on every resume, so the header updates after returning from
        // LoginActivity.
        if (OtherUtils.isLogin()) {
            findViewById<ImageView>(R.id.right_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.right_image).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).text = "登录"
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                // tid is passed along with the "postDetail" key when opening the login screen.
                skip(LoginActivity::class.java, "postDetail", tid)
            }
        }
    }

    fun saveDb(item: PostDetailVo) {
        val view: View = makeView(R.layout.pop_fast_comment)
        val popupWindow = PopupWindow(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // The content view fills the screen, so a tap anywhere outside the buttons closes the
        // menu.
        view.setOnClickListener {
            popupWindow.dismiss()
        }
        val tvMark = view.findViewById<TextView>(R.id.tv_mark)
        val tvLook = view.findViewById<TextView>(R.id.tv_look)
        val tvTop = view.findViewById<TextView>(R.id.tv_top)
        val tvShare = view.findViewById<TextView>(R.id.tv_share)
        tvMark.setOnClickListener {
            popupWindow.dismiss()
            doSuportAuthor(tvMark.text.toString(), item, true, false)
        }
        tvLook.setOnClickListener {
            popupWindow.dismiss()
            doSuportAuthor(tvLook.text.toString(), item, true, false)
        }
        tvTop.setOnClickListener {
            // After the favorite is saved, the thread is refreshed through refreshUI.
            ActionUtils.saveDb(this, "favorite", tvTop, item.tid, upLoadListener = {
                refreshUI(item.tid)
            })
            popupWindow.dismiss()
        }
        tvShare.setOnClickListener {
            popupWindow.dismiss()
            ActionUtils.shareTo(tvShare, null, item.subject, item.message, this)
        }
        popupWindow.contentView = view
        // The background drawable is what lets isOutsideTouchable dismiss the window. It also dims
        // the page behind the menu.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#32999999")))
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = true
        // 设置消失监听
        popupWindow.setOnDismissListener {
        }
        popupWindow.showAtLocation(findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0)
    }
}
