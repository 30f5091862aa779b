package com.welnotro.app.ui.home

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.adapter.PostFloorAdapter
import com.welnotro.app.network.OkManager
import com.welnotro.app.test.DividerItemDecoration
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.login.PhoneRegisterAct
import com.welnotro.app.utils.MD5Util
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.ShiedModel
import com.welnotro.app.vo.ViewHisVo
import com.welnotro.app.widget.PostDetailNumber
import com.welnotro.app.widget.TitleBar
import com.welnotro.app.widget.ToLoginDialog
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import java.io.Serializable
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class PostDetailAct : BaseActivity() {
    private var tid = ""
    private var floorItem: PostDetailVo? = null
    private var floorAuthor: PostDetailVo? = null
    private var timer: CountDownTimer? = null
    private lateinit var timer2: CountDownTimer
    private lateinit var timer3: CountDownTimer
    private var value: String = ""
    private var extendMenuItemClickListener: MyItemClickListener? = null
    class MyItemClickListener(act: PostDetailAct) :
        EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        var activity: PostDetailAct = act

        override fun onClick(position: Int, view: EaseChatExtendMenu.ChatMenuItemModel) {
            when (position) {
                0 -> activity.openCamera()
                1 -> activity.openGallery()
                2 -> activity.pickFile()
                else -> activity.removePic(position, view.id)
            }
        }
    }
    override fun doCreateAct() {

        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.iv_background_image).visibility = View.VISIBLE

        if (OtherUtils.isLogin()) {
            getShieldData()
            findViewById<ImageView>(R.id.iv_more).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_more).visibility = View.GONE
        }

        TitleBar(this).back()
            .title("文章全文")
            .right(R.mipmap.icon_uncollect, {}, R.mipmap.icon_detail_share, { showShare(tid) })

        findViewById<TextView>(R.id.tv_subtitle).visibility = View.VISIBLE
        if (OtherUtils.isLogin()) {
            findViewById<ImageView>(R.id.right_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.right_image2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.right_image).visibility = View.GONE
            findViewById<ImageView>(R.id.right_image2).visibility = View.GONE
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_right).text = "登录"
            findViewById<TextView>(R.id.tv_right).setTextColor(Color.parseColor("#3AA1EC"))
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                skip(LoginActivity::class.java)
                finish()
            }
        }
        value = getVo("0") as String
        findViewById<NestedScrollView>(R.id.nv_scroll).isSmoothScrollingEnabled = true
        findViewById<RecyclerView>(R.id.rl_view).addItemDecoration(DividerItemDecoration(this, 1))
        findViewById<RecyclerView>(R.id.rl_view).setLayoutManager(LinearLayoutManager(this))
        setAdapter(PostFloorAdapter(this, ArrayList()))
        getAdapter().openLoadAnimation()
        findViewById<RecyclerView>(R.id.rl_view).setAdapter(getAdapter())
        getAdapter()?.isNightModel()

        getAdapter().setOnLoadMoreListener({
            GlobalScope.launch(Dispatchers.Main) {
                getEndPage()
            }
        }, findViewById<RecyclerView>(R.id.rl_view))

        val ws = findViewById<WebView>(R.id.wb_content).settings
        ws.javaScriptEnabled = true
        findViewById<WebView>(R.id.wb_content).webViewClient = object: WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)


                findViewById<WebView>(R.id.wb_content).loadUrl("javascript:var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); " +
                        "meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta); " +
                        "var imgs = document.getElementsByTagName('img');" +
                        "for (var i in imgs){"+
                        "imgs[i].style.maxWidth='100%';"+
                        "imgs[i].style.height='auto';"+
                        "}; "+
                        "var videos = document.getElementsByTagName('video');"+
                        "for (var j in videos){"+
                        "videos[j].width='350px'"+
                        "}"
                )

                findViewById<WebView>(R.id.wb_content).loadUrl("javascript:var meta = document.createElement('meta'); meta.setAttribute('name', 'viewport'); " +
                        "meta.setAttribute('content', 'width=device-width'); document.getElementsByTagName('head')[0].appendChild(meta); " +
                        "var videos = document.getElementsByTagName('video');"+
                        "for (var j in videos){"+
                        "videos[j].style.width='350px'"+
                        "}"
                )

                findViewById<WebView>(R.id.wb_content).loadUrl("javascript:markdownToHtml()")

                var shiedList = getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java)

                if(shiedList.size > 0){
                    for(i in 0..shiedList.size-1){

                        if(shiedList[i].blocked_uid.equals(getDetailData().Variables.thread.authorid)){
                            timer2 = object : CountDownTimer(300, 1000) {

                                override fun onFinish() {

                                }

                                override fun onTick(millisUntilFinished: Long) {

                                }
                            }
                            timer2.start()
                        } else {
                            timer3 = object : CountDownTimer(500, 1000) {

                                override fun onFinish() {
                                }

                                override fun onTick(millisUntilFinished: Long) {

                                }
                            }
                            timer3.start()
                            findViewById<TextView>(R.id.tv_Landlord).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_floar).visibility = View.VISIBLE
                        }
                    }
                } else {
                    findViewById<ImageView>(R.id.iv_background_image).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_Landlord).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_floar).visibility = View.VISIBLE
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                handler?.cancel()
            }

            //页面通过自定义协议回调到原生
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {

                if(url.indexOf("updataform://load?") != -1){
                    var str = URLDecoder.decode(url)
                    str = str.replace("updataform://load?","")
                    val lists = str.split("&")
                    val mapString = mutableMapOf<String,String>()
                    for(i in 0..lists.size-1){
                        mapString[lists[i].split("=").first()] =  lists[i].split("=").last()
                    }

                    OkManager.getInstance().httpPost("https://id.board.example/recruit", mapString) {
                        toast("您已成功提交申请，3s后自动跳转至您提交的信息处")
                        getEndPage()
                    }
                    return true
                } else if(url.indexOf("alerttext://load?") != -1){

                    var str = URLDecoder.decode(url)
                    str = str.replace("alerttext://load?","")
                    toast(str)
                    return true
                } else if(url.indexOf("loginbtn://load?") != -1){

                    skip(LoginActivity::class.java,"postDetail" as Serializable, getTid() as Serializable)
                    finish()
                    return true
                }  else if(url.indexOf("registerbtn://load?") != -1){

                    skip(PhoneRegisterAct::class.java)
                    return true
                } else if(url.indexOf("markdownvalue://load?") != -1){

                    var str = URLDecoder.decode(url)
                    str = str.replace("markdownvalue://load?","")
                    if(str.indexOf("<img src=\"") != -1){
                        str = str.replace("<img src=\"","<img src=\"https://forum.board.example/")
                    }
                    if(str.indexOf("<img src=\"https://forum.board.example///") != -1){
                        str = str.replace("<img src=\"","<img src=\"https://forum.board.example//")
                    }
                    if(str.indexOf("<a href=\"") != -1){
                        str = str.replace("<a href=\"","<a href=\"https://forum.board.example/")
                    }
                    if(str.indexOf("<a href=\"https://forum.board.example/http") != -1){
                        str = str.replace("<a href=\"https://forum.board.example/http","<a href=\"http")
                    }

                    val fulStr = "<style>${methodCss()}</style><div id=\"vditor-id-0\" class=\"vditor-reset\">" +
                            str + "</div>"
                    findViewById<WebView>(R.id.wb_content).loadDataWithBaseURL(null, fulStr, "text/html; charset=UTF-8", null, null)


                    return true
                } else if(url.indexOf("submitpostpw://load?") != -1){

                    var str = URLDecoder.decode(url)
                    str = str.replace("submitpostpw://load?","")
                    val lists = str.split("##")

                    putSpValue(key = "chase_dream_pw_key", value = OtherUtils.getPwKey() + "jcsA_d25e_" + lists.last() + "=" + MD5Util.getMD5(lists.first()) )
                    getData(getTid())

                    return true
                } else if(!url.endsWith(".txt")
                    && !url.endsWith(".xlsx")
                    && !url.endsWith(".docx")
                    && !url.endsWith(".doc")
                    && !url.endsWith(".pdf")
                    && !url.endsWith(".attach")
                    && !url.endsWith(".zip")
                    && !url.endsWith(".rar")
                    && !url.endsWith(".xsl")
                    && !url.endsWith(".ppt")){//帖子链接在本页打开，其余网页链接用AdWebview打开
                        if(url.contains("https://forum.board.example/thread-")){
                            val skipPid = url.split("thread-")[1].split("-")[0]
                            skip(PostDetailAct::class.java, skipPid as Serializable)
                            finish()
                            return true
                        } else {
                            if(url.startsWith("https") || url.startsWith("http")){
                                val intent = Intent(this@PostDetailAct, AdWebview::class.java)
                                intent.putExtra("href", url)
                                startActivity(intent)
                                return true
                            } else {
                                return true
                            }
                        }

                } else {//附件类链接交给外部应用打开
                    val content_url = Uri.parse(url)
                    val scheme = content_url.scheme
                    if ("https".equals(scheme, true) || "http".equals(scheme, true)) {
                        val intent = Intent(Intent.ACTION_VIEW,content_url)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        startActivity(intent)
                    }
                    return true
                }
            }
        }

        findViewById<WebView>(R.id.wb_signature).webViewClient = object: WebViewClient(){

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                if(!url!!.contains("https://") && !url.contains("http://")){
                    return true
                } else {

                    if(url.contains("board.example/thread") && url.contains("-1-1.html")) {
                        val skipPid = url.split("thread-")[1].split("-1-1.html")[0].replace("\"","") + ".gif"
                        skip(PostDetailAct::class.java, skipPid as Serializable)
                        return true
                    }else {
                        val intent = Intent(this@PostDetailAct, AdWebview::class.java)
                        intent.putExtra("href", url)
                        startActivity(intent)
                        return true
                    }
                }
            }
        }

        extendMenuItemClickListener = MyItemClickListener(this)
        //注册更新扩展栏及绑定扩展栏上的点击事件
        registerExtendMenuItem()

        //设置会话页面输入栏样式
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).init(null)
        //设置会话页面输入栏各种事件的回调
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).setChatInputMenuListener(object : EasePostDetailInputMenu.ChatInputMenuListener{

            override fun onSendMessage(edit: EditText, content: String) {
                if(OtherUtils.isLogin()){
                    if(getFloorItem() != null && !TextUtils.isEmpty(content)){
                        if(content.contains("回复" + getFloorItem()!!.author + ":")){
                            doSuportAuthor(content.replace("回复" + getFloorItem()!!.author + ":",""), getFloorItem()!!, false, true)
                            return
                        }
                        replayPost(edit, content.replace("回复" + getFloorItem()!!.author + ":", ""), true)
                        return
                    }
                    if(!TextUtils.isEmpty(content)){
                        replayPost(edit, content, false)
                    }
                } else {
                    ToLoginDialog.newInstance(this@PostDetailAct,{ skip(LoginActivity::class.java) }).show()
                }
            }

            override fun onPressToSpeakBtnTouch(v: View?, event: MotionEvent?): Boolean {
                return false;
            }

            //选择页码跳转
            override fun onNumberMessage(content: String?) {
                if(getTotalPageNum() >= 1){
                    PostDetailNumber.newInstance(this@PostDetailAct, {

                    }, getTotalPageNum(), 1, OtherUtils.isNightModel()).setDialogSize(
                        ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(context)).show()
                }
            }

            override fun onBigExpressionClicked(emojicon: EaseEmojicon?) {

            }

            //正在输入
            override fun onTyping(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(!TextUtils.isEmpty(s) && getFloorItem() != null){
                    if(s?.toString().equals("回复" + getFloorItem()!!.author)){
                        findViewById<EasePostDetailInputMenu>(R.id.input_menu).primaryMenu.editText.setText("")
                        setFloorItem(null)
                    }
                }
            }
        })

        val mwriteReplay = getSpValue(key = "replyPost_Switch", default = true) as Boolean
        if(mwriteReplay || OtherUtils.isManageer()){
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.VISIBLE
        } else {
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.GONE
        }

        showProgressDialog()
        getData(value)
        timer = object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {

                val viewHisList = getSpListValue("chase_dream_view_his", ViewHisVo::class.java)

                viewHisList.forEach{

                    if(it.tid.equals(getViewVo().tid)){
                        it.time = System.currentTimeMillis()
                        it.highlight = getViewVo().highlight
                        it.typeName = getViewVo().typeName
                    }
                }

                viewHisList.add(getViewVo())
                val distinctList = viewHisList.distinctBy { it.tid }
                putSpValue(key = "chase_dream_view_his", value = distinctList)
            }
        }

        getIsLike(value)

        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            skip(PostDetailAllList::class.java, value as Serializable, getAdapter().data as Serializable)
        }

        findViewById<TextView>(R.id.tv_go_next).setOnClickListener {
            skip(PostDetailNext::class.java, value as Serializable, getAdapter().data as Serializable)
        }
        if(mwriteReplay || OtherUtils.isManageer()){
            findViewById<ImageView>(R.id.iv_comment).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_comment).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.iv_comment).setOnClickListener {
            findViewById<EasePostDetailInputMenu>(R.id.input_menu).showPrimaryMenu(it)
        }

        findViewById<ImageView>(R.id.iv_comment).setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                val floorAuthor = getFloorAuthor()
                if(floorAuthor != null){
                    saveDb(floorAuthor)
                }
                return true
            }
        })

        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            showShare(tid)
        }
        findViewById<ImageView>(R.id.iv_edit).setOnClickListener {

            if(!OtherUtils.isLogin()){
                ToLoginDialog.newInstance(this@PostDetailAct,{
                    skip(LoginActivity::class.java)
                }).show()
            } else {
                if(OtherUtils.getUserUid() == getDetailData().Variables.thread.authorid){
                    startForResult(ReplayEdit::class.java, 1, getDetailData() as Serializable, getTid() as Serializable)
                } else if("1" == getDetailData().Variables.groupid){
                    startForResult(ManagerEdit::class.java, 1, getDetailData() as Serializable, getTid() as Serializable)
                } else {
                    toast("当前用户组无权进行编辑操作")
                }
            }
        }

        findViewById<ImageView>(R.id.iv_more).setOnClickListener {

            MoreDialog.newInstance(this,{ view, messageVo ->

                when(messageVo!!.type){
                    "1" ->{//楼主
                        queryByAuthor(getDetailData())
                    }

                    "2" ->{//只看最新
                        skip(PostDetailNext::class.java, value as Serializable, getAdapter().data as Serializable)
                    }

                    "3" ->{//仅看大图

                        skip(PostDetailImage::class.java, getDetailData() as Serializable)
                    }

                    "4" ->{//举报
                        skip(ReportActivity::class.java, getDetailData() as Serializable)
                    }
                }
            } ).show()
        }
    }
}
