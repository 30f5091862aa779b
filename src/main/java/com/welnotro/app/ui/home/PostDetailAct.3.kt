package com.welnotro.app.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.LocalDataVo
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.ShiedModel
import com.welnotro.app.widget.MoreDialog
import com.welnotro.app.widget.ToLoginDialog
import com.qtstorm.app.utils.getSpListValue
import com.scwang.smartrefresh.layout.util.DensityUtil
import kotlinx.android.synthetic.main.act_post_detail.*

// Post detail page: like, share, comment, paging, edit and shield actions, the mosaic blurring
// of a shielded author's content, and the loading of the thread data.
class PostDetailAct : BaseActivity() {

    private var canLoadMore = false
    private var pageNum = 1
    private var totalPageNum = 1
    private var allFloorNum = 1
    private var floorAuthor: PostDetailVo? = null
    private var favid = ""
    // This is both the dialog label and the action text that blockUsers receives.
    private var wpopupText = "屏蔽此用户"

    var pid = ""

    private var specialPoll: List<PostDetail.X1> = ArrayList()
    private var value = ""

    private fun getData(tid: String) {
        // ppp=10 asks for ten posts per page, and the page number comes from pageNum.
        val url =
            "https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=viewthread&tid=" + tid + "&page=" + pageNum+"&ppp=10"

        OkManager.getInstance().httpGet(url) { handleDetailData(tid, it) }
    }

    override fun doCreateAct() {
        iv_like_state.setOnClickListener {

            if (!OtherUtils.isLogin()) {
                ToLoginDialog.newInstance(this) {
                    skip(LoginActivity::class.java)
                }.show()
                return@setOnClickListener
            }

            // An empty favid means there is no favourite yet, so a tap adds one; otherwise it
            // removes it.
            if (TextUtils.isEmpty(favid)) {
                doLike()
            } else {
                cancelLike()
            }

        }

        // Sharing does nothing until floorAuthor has been set.
        iv_share.setOnClickListener {
            floorAuthor?.let { it1 -> doShare(it1) }
        }

        tv_login.setOnClickListener {
            skip(LoginActivity::class.java)
        }

        // Posting to rv delays this until the queued work ahead of it has run, so load-more stays
        // off at that point.
        rv.post {
            canLoadMore = false
        }

        // This always opens the paged view at page 2.
        llYeMaAll.setOnClickListener {
            OtherUtils.hideSoftInput(et_page_num)
            floorAuthor?.let { it1 ->
                skip(
                    PostMoreDetailAct::class.java,
                    value,
                    totalPageNum,
                    2,
                    it1,
                    allFloorNum,
                )
            }
        }

        llYeMaGo.setOnClickListener {
            OtherUtils.hideSoftInput(et_page_num)
            try {
                // An empty entry, a page of 1 or less, or a page above totalPageNum does nothing.
                // A non-numeric entry throws NumberFormatException, which the empty catch
                // swallows.
                if (et_page_num.text.toString() == ""
                    || et_page_num.text.toString().toInt() <= 1
                    || et_page_num.text.toString().toInt() > totalPageNum
                ) {
                    return@setOnClickListener
                }
                floorAuthor?.let { it1 ->
                    skip(
                        PostMoreDetailAct::class.java,
                        value,
                        totalPageNum,
                        et_page_num.text.toString().toInt(),
                        it1,
                        allFloorNum,
                    )
                }
            } catch (e: Exception) {
            }

        }

        iv_liwu_right.setOnClickListener {
            toComment()
        }

        tv_share.setOnClickListener {
            floorAuthor?.let { it1 -> doShare(it1) }
        }

        iv_edit.setOnClickListener {
            val localDataVo = LocalDataVo()
            localDataVo.paramsList = specialPoll
            if (detailData != null && detailData.variables != null && detailData.variables.thread != null) {
                // Threads with special == 1 open PostToupAct with the poll options in localDataVo;
                // all others open PostAct.
                if (1 == detailData.variables.thread.special) {
                    skip(
                        PostToupAct::class.java,
                        "editData",
                        detailData.variables.thread,
                        tv_subtitle.text.toString(),
                        pid,
                        localDataVo
                    )
                } else {
                    skip(
                        PostAct::class.java,
                        "editData",
                        detailData,
                        tv_subtitle.text.toString(),
                        pid
                    )
                }
            }
        }

        iv_more.setOnClickListener {
            if (detailData?.variables?.thread?.authorid!=null) {
            // The shielded state is rebuilt from the stored list every time the menu opens, and
            // the views are reset to match before the dialog shows.
            val shieldList = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
            val shieldClickCount = shieldList.filter {
                it.blocked_uid == detailData.variables.thread.authorid
            }
            if (shieldClickCount.isNullOrEmpty()) {
                wpopupText = "屏蔽此用户"
                web_view_mosaic_post.visibility = View.GONE
                title_view_mosaic.visibility = View.GONE
                tv_content_title.visibility = View.VISIBLE
            } else {
                wpopupText = "解除屏蔽"
                web_view_mosaic_post.visibility = View.VISIBLE
                title_view_mosaic.visibility = View.VISIBLE
                tv_content_title.visibility = View.GONE
            }
            MoreDialog.newInstance(this, wpopupText) { which, popText ->
                when (which) {
                    "0" -> {
                        floorAuthor?.let { it1 ->
                            it1.pid?.let { rid -> jb(rid) }
                        }

                    }
                    "1" -> {
                        // The mosaic is built only when the returned text equals the current
                        // label; any other text restores the plain title and content.
                        if (popText == wpopupText) {
                            val contentView = findViewById<WebView>(R.id.wb_content)
                            val contentHeight = contentView.contentHeight
                            // contentHeight is in dp, so it is scaled to pixels here; 1000 dp at
                            // density 3 gives 3000 px.
                            var dp2px = DensityUtil.dp2px(contentHeight.toFloat())
                            // The snapshot bitmap is capped at 25000 px in height
                            if ( dp2px > 25000 ){
                                dp2px = 25000
                            }
                            // With ARGB_8888 each pixel takes 4 bytes, so a 1080 px wide page at
                            // the 25000 px cap needs 1080 × 25000 × 4 = 108,000,000 bytes for this
                            // bitmap alone.
                            val contentbitmap = Bitmap.createBitmap(contentView.width, dp2px, Bitmap.Config.ARGB_8888)  // 位图对象
                            val contentCanvas =  Canvas(contentbitmap)
                            contentView.draw(contentCanvas)
                            val contentBlurBitmap = blurBitmap(context, contentbitmap)
                            // If blurring yields null, the image is set to null and shows nothing.
                            val mosaicBitmap = contentBlurBitmap?.let { getMosaicsBitmap(it, 0.1) }
                            (web_view_mosaic_post.layoutParams as ViewGroup.MarginLayoutParams).height = DensityUtil.dp2px(contentHeight.toFloat())
                            web_view_mosaic_post.setImageBitmap(mosaicBitmap)
                            val tvContentTitle = findViewById<TextView>(R.id.tv_content_title)
                            val contentTitlebitmap = Bitmap.createBitmap(tvContentTitle.width, tvContentTitle.height, Bitmap.Config.ARGB_8888)  // 位图对象
                            val contentTitleCanvas =  Canvas(contentTitlebitmap)
                            tvContentTitle.draw(contentTitleCanvas)
                            val contentTitleBlurBitmap = blurBitmap(context, contentTitlebitmap)
                            val contentTitleBitmap = contentTitleBlurBitmap?.let { getMosaicsBitmap(it, 0.1) }
                            title_view_mosaic.setImageBitmap(contentTitleBitmap)
                            title_view_mosaic.visibility = View.VISIBLE
                            web_view_mosaic_post.visibility = View.VISIBLE
                            tv_content_title.visibility = View.GONE
                        } else {
                            web_view_mosaic_post.visibility = View.GONE
                            title_view_mosaic.visibility = View.GONE
                            tv_content_title.visibility = View.VISIBLE
                        }
                        if (detailData  != null
                            && detailData.variables != null
                            && detailData.variables.thread != null
                            && detailData.variables.thread.authorid != null) {
                            // The label is passed along with the author id, so the shield and
                            // unshield choice travels with this text.
                            blockUsers(detailData.variables.thread.authorid, wpopupText)
                        }

                    }
                    "2" -> {
                        copyUrl()
                    }
                }
            }.show()
            }

        }

    }

}
