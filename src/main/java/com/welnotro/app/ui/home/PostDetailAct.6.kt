package com.welnotro.app.ui.home

import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.utils.GlideUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.ViewHisVo
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import com.scwang.smartrefresh.layout.util.DensityUtil
import java.io.BufferedReader
import java.io.InputStreamReader

class PostDetailAct : BaseActivity() {
    private var timer: CountDownTimer? = null
    private var viewVo = ViewHisVo()

    private val ad_interthreadArr = arrayListOf<String>()
    private val ad_footerArr= arrayListOf<String>()
    private val ad_headerArr= arrayListOf<String>()
    private val ad_couplebannerArr= arrayListOf<String>()
    private val ad_couplebannerGAArr= arrayListOf<String>()
    private var subject = ""

    /**
     * 显示广告
     */
    fun showAd() {
        //插页广告
        if (ad_interthreadArr.size>0){
            // The size > 0 guard keeps this range non-empty; random() on an empty range throws.
            val ad_rand = (0 .. ad_interthreadArr.size - 1).random()
            val src = ad_interthreadArr[ad_rand]
            // Entries are read as href##imageUrl##...##logSuffix. For "h##img.gif##t", index 0 "h"
            // opens in AdWebview, index 1 "img.gif" is the image and closure key, and the last
            // part adds "ADImageViewt" to the log. Index 1 is read without a size check.
            val htmlStr  = src.split("##")
            if (htmlStr.last().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }
            var ad_show = true
            val data_closure = getSpListValue("chase_ad_data_closure", String::class.java)
            if (data_closure.size>0){
                data_closure.forEach {
                    // A stored key hides this ad when it contains "subject+imageUrl" anywhere. The
                    // match is a substring test, not an equality test. Closures persist in shared
                    // preferences, so a closed ad stays hidden for that subject on later visits.
                    if (it.indexOf("${viewVo.subject}+${htmlStr[1]}", ignoreCase = false) != -1) {
                        ad_show = false
                    }
                }
            }

            //带关闭按钮的广告
            if (htmlStr[1].contains("gif", ignoreCase = true)){
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.VISIBLE
                    GlideUtils.loadFindImage(this, htmlStr[1], findViewById<ImageView>(R.id.iv_ad_interthread))
                }else{
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE
                }
            }else{
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.VISIBLE
                    GlideUtils.loadImage(htmlStr[1] , findViewById<ImageView>(R.id.iv_ad_interthread))
                }else{
                    findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE
                }
            }

            // A zero-length CountDownTimer finishes on its first dispatch, so the label reads "关闭"
            // almost at once. Each ad block reassigns timer, so only the last started timer stays
            // referenced.
            timer = object : CountDownTimer(0L, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    findViewById<TextView>(R.id.iv_ad_interthread_text).text = "关闭"
                }
            }.start()

            findViewById<TextView>(R.id.iv_ad_interthread_text).setOnClickListener {
                findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE

                // The list is re-read from preferences before appending, so closures saved since
                // the ad was shown are kept. No duplicate check is made, so repeated closes add
                // repeat keys. The substring test above still hides the ad.
                val data_closure = arrayListOf<String>()
                data_closure.addAll(getSpListValue("chase_ad_data_closure", String::class.java))
                val adclose= "${viewVo.subject}+${htmlStr[1]}"
                data_closure.add(adclose)
                putSpValue(key = "chase_ad_data_closure", value = data_closure)

            }
            findViewById<ImageView>(R.id.iv_ad_interthread).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", htmlStr[0])
                startActivity(intent)
            }

        }else{
            // With no interthread ads, both the image and its container are hidden.
            findViewById<ImageView>(R.id.iv_ad_interthread).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.iv_ad_interthread_view).visibility = View.GONE
        }

        //文章下方广告
        if (ad_footerArr.size>0){
            val ad_rand = (0 .. ad_footerArr.size - 1).random()
            val src = ad_footerArr[ad_rand]
            val htmlStr  = src.split("##")
            if (htmlStr.last().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }

            var ad_show = true
            val data_closure = getSpListValue("chase_ad_data_closure", String::class.java)
            if (data_closure.size>0){
                data_closure.forEach {
                    if (it.indexOf("${viewVo.subject}+${htmlStr[1]}", ignoreCase = false) != -1) {
                        ad_show = false
                    }
                }
            }

            if (htmlStr[1].contains("gif", ignoreCase = true)){
                if (ad_show){
                    findViewById<ImageView>(R.id.iv_ad_footer).visibility = View.VISIBLE
                    GlideUtils.loadFindImage(this, htmlStr[1], findViewById<ImageView>(R.id.iv_ad_footer))
                }else{
                    // When closed, the footer hides its outer container iv_ad3_2_GB. The show path
                    // only makes the image itself visible.
                    findViewById<RelativeLayout>(R.id.iv_ad3_2_GB).visibility = View.GONE
                }
            }else{
                if (ad_show){
                    findViewById<ImageView>(R.id.iv_ad_footer).visibility = View.VISIBLE
                    GlideUtils.loadImage(htmlStr[1] , findViewById<ImageView>(R.id.iv_ad_footer))
                }else{
                    findViewById<RelativeLayout>(R.id.iv_ad3_2_GB).visibility = View.GONE
                }
            }

            timer = object : CountDownTimer(0L, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    findViewById<TextView>(R.id.iv_ad_footer_text).text = "关闭"
                }
            }.start()
            findViewById<TextView>(R.id.iv_ad_footer_text).setOnClickListener {
                findViewById<RelativeLayout>(R.id.iv_ad3_2_GB).visibility = View.GONE

                val data_closure = arrayListOf<String>()
                data_closure.addAll(getSpListValue("chase_ad_data_closure", String::class.java))
                val adclose= "${viewVo.subject}+${htmlStr[1]}"
                data_closure.add(adclose)
                putSpValue(key = "chase_ad_data_closure", value = data_closure)

            }
            findViewById<ImageView>(R.id.iv_ad_footer).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", htmlStr[0])
                startActivity(intent)
            }

            val layoutParams = findViewById<TextView>(R.id.iv_ad_footer_text).layoutParams as ViewGroup.MarginLayoutParams
            val btn_width = DensityUtil.dp2px(20f)
            // The position tag is matched against the whole raw entry, not a split part, and b1 is
            // tested first. b1 puts the label at the top-left. b2, b4 and any entry without a tag
            // put it at the right edge with topMargin 83 px. b3 puts it at the left with topMargin
            // 83 px.
            when {
                ad_footerArr[ad_rand].contains("cdg-content b1", ignoreCase = true) -> {
                    layoutParams.leftMargin = 0
                    layoutParams.topMargin = 0
                }
                ad_footerArr[ad_rand].contains("cdg-content b2", ignoreCase = true) -> {
                    // The right edge is the screen width minus 20dp. For a 1080 px screen at
                    // density 3, that is 1080 - 60 = 1020 px. topMargin 83 is raw pixels, not dp.
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
                ad_footerArr[ad_rand].contains("cdg-content b3", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = 0
                }
                ad_footerArr[ad_rand].contains("cdg-content b4", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                }
                else -> {
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
            }

        }else{
            // With no footer ads, only the image is hidden, not iv_ad3_2_GB.
            findViewById<ImageView>(R.id.iv_ad_footer).visibility = View.GONE
        }

        //帖子顶部广告
        if (ad_headerArr.size>0){
            val ad_rand = (0 .. ad_headerArr.size - 1).random()
            val src = ad_headerArr[ad_rand]
            val htmlStr  = src.split("##")
            if (htmlStr.last().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }

            var ad_show = true
            val data_closure = getSpListValue("chase_ad_data_closure", String::class.java)
            if (data_closure.size>0){
                data_closure.forEach {
                    if (it.indexOf("${viewVo.subject}+${htmlStr[1]}", ignoreCase = false) != -1) {
                        ad_show = false
                    }
                }
            }

            if (htmlStr[1].contains("gif", ignoreCase = true)){
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.VISIBLE
                    GlideUtils.loadFindImage(this, htmlStr[1], findViewById<ImageView>(R.id.iv_ad_header))
                }else{
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE
                }

            }else{
                if (ad_show){
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.VISIBLE
                    GlideUtils.loadImage(htmlStr[1] , findViewById<ImageView>(R.id.iv_ad_header))
                }else{
                    findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE
                }
            }

            timer = object : CountDownTimer(0L, 1000) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    findViewById<TextView>(R.id.iv_ad_header_text).text = "关闭"
                }
            }.start()

            findViewById<TextView>(R.id.iv_ad_header_text).setOnClickListener {
                findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE

                val data_closure = arrayListOf<String>()
                data_closure.addAll(getSpListValue("chase_ad_data_closure", String::class.java))
                val adclose= "${viewVo.subject}+${htmlStr[1]}"
                data_closure.add(adclose)
                putSpValue(key = "chase_ad_data_closure", value = data_closure)
            }
            findViewById<ImageView>(R.id.iv_ad_header).setOnClickListener {
                val intent = Intent(this, AdWebview::class.java)
                intent.putExtra("href", htmlStr[0])
                startActivity(intent)
            }
            val layoutParams = findViewById<TextView>(R.id.iv_ad_header_text).layoutParams as ViewGroup.MarginLayoutParams
            val btn_width = DensityUtil.dp2px(20f)
            when {
                ad_headerArr[ad_rand].contains("cdg-content b1", ignoreCase = true) -> {
                    layoutParams.leftMargin = 0
                    layoutParams.topMargin = 0
                }
                ad_headerArr[ad_rand].contains("cdg-content b2", ignoreCase = true) -> {
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
                ad_headerArr[ad_rand].contains("cdg-content b3", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = 0
                }
                ad_headerArr[ad_rand].contains("cdg-content b4", ignoreCase = true) -> {
                    layoutParams.topMargin = 83
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                }
                else -> {
                    layoutParams.leftMargin = (ScreenUtils.getScreenWidth() - btn_width)
                    layoutParams.topMargin = 83
                }
            }

            // Setting the params back on the view makes it lay out again with the new margins. The
            // footer block only changes the params object in place.
            findViewById<TextView>(R.id.iv_ad_header_text).layoutParams = layoutParams

        }else{
            findViewById<RelativeLayout>(R.id.rl_ad_header).visibility = View.GONE
        }

        // Couple-banner lists are only logged, never shown. This list logs its first raw entry
        // under "NewImageView".
        if (ad_couplebannerArr.size>0){
            Utils.updateGAAndImageLog("NewImageView" + ad_couplebannerArr.first())
        }
        if (ad_couplebannerGAArr.size>0){
            val ad_rand = (0 .. ad_couplebannerGAArr.size - 1).random()
            val src = ad_couplebannerGAArr[ad_rand]
            val htmlStr  = src.split("##")
            // The guard tests the first "##" part, while the logged suffix is the last part.
            if (htmlStr.first().isNotEmpty()){
                Utils.updateGAAndImageLog("ADImageView" + htmlStr.last())
            }
        }


    }
    /**
     * 读取 assets 中的 post.html
     */
    fun getFromAssets(): String {
        // readLine drops line terminators, so the returned HTML has no newlines. Any read failure,
        // including a missing post.html, yields "".
        return try {
            val inputReader = InputStreamReader(resources.assets.open("post.html"))
            val bufReader = BufferedReader(inputReader)
            val Result = StringBuilder()
            var line: String? = bufReader.readLine()
            while (line != null) {
                Result.append(line)
                line = bufReader.readLine()
            }
            Result.toString()
        } catch (e: Exception) {
            ""
        }

    }


}
