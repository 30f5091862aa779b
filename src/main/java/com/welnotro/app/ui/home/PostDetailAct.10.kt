package com.welnotro.app.ui.home

import android.text.TextUtils
import android.widget.EditText
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.FileUtil
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ShareUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.EventClosePostAct
import com.welnotro.app.vo.ImageRespVo
import com.welnotro.app.vo.LoginSuccessVo
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.ShiedModel
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UploadImageItemVo
import com.welnotro.app.widget.JubaoDialog
import com.welnotro.app.widget.ReplayDialog
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.putSpValue
import java.io.File
import java.util.ArrayList
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostDetailAct : BaseActivity() {
    private var fid = ""
    private var tid = ""
    private var pid = ""
    private var value=""
    private var totalPageNum=1
    private var allFloorNum=1
    private var wpopupText="屏蔽此用户"
    private var floorItem:PostDetailVo?=null
    private var floorAuthor:PostDetailVo?=null


    private val imageParams: MutableMap<Int, UploadImageItemVo> = mutableMapOf()
    private var extendMenuItemClickListener: MyItemClickListener? = null

    fun doSuportAuthor(message:String,itemClick: PostDetailVo,isAuthor:Boolean,isQuote:Boolean)
    {
        var url = "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=sendreply&fid=${fid}&tid=${tid}&replysubmit=yes"
        var params= mutableMapOf<String,String>()
        params["handlekey"]="reply"
        params["usesig"]="1"
        // The same colour-wrapped text goes both into the post and into the author's notice.
        params["message"]="[color=#4d4d4d]"+message+ "[/color]"
        params["noticeauthormsg"]="[color=#4d4d4d]"+message+ "[/color]"
        params["formhash"]= OtherUtils.getFormHash()
        params["reppid"]= itemClick.pid
        params["reppost"]= itemClick.pid
        params["subject"]=""
        // replyValue is the quoted post's text with HTML stripped, not the new message. It is cut
        // to 50 characters plus "...", so an 80-character post becomes 53 characters in the notice
        // quote.
        var replyValue= Utils.delHTMLTag(itemClick.message)

        if(replyValue.length>50)
        {
            val replyStr=replyValue.substring(0,50)+"..."
            replyValue=replyStr
        }
        params["noticetrimstr"]="[quote][size=2][url=forum.php?mod=redirect&goto=findpost&pid=${itemClick.pid}&ptid=${itemClick.tid}][color=#999999]" +
                "" + itemClick.author + " 发表于 " + itemClick.dateline + "[/color][/url][/size]"+"\n"+
                "[color=#4d4d4d]"+replyValue+"[/color][/quote]"

        // The fixed-phrase checks compare that stripped, cut text. Only an exact whole match logs
        // a numbered reply type.
        if (replyValue=="感谢分享")
        {
            Utils.updateLog("Reply-1-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }else if (replyValue=="顶楼主")
        {
            Utils.updateLog("Reply-2-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }else if (replyValue=="看一下")
        {
            Utils.updateLog("Reply-3-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }else if (replyValue=="Mark一下")
        {
            Utils.updateLog("Reply-4-fid-${fid}-tid-${tid}-pid-${itemClick.pid}")
            Utils.foundWebView(this,getView())
        }

        // The callback runs after the server answers. The UI resets (progress, keyboard, input)
        // before the body is parsed, so a reply that cannot be parsed still clears the spinner.
        OkManager.getInstance().httpPost4(url,params){ data->
            cancelProgressDialog()
            OtherUtils.hideSoftInput(findViewById<EasePostDetailInputMenu>(R.id.input_menu).primaryMenu.editText)
            val resp = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
            if(resp!=null){
                if(resp.message.messageval=="post_reply_succeed"){
                    findViewById<EasePostDetailInputMenu>(R.id.input_menu).onTextClear()
                    // Count the new reply first. The dialog label then adds one more: a thread at
                    // 10 floors becomes 11 and the dialog shows "12#".
                    allFloorNum+=1
                    // floorItem is set only by toComment(item). When it is null, the dialog shows
                    // the thread author or the post passed in, depending on isAuthor.
                    if (floorItem==null)
                    {
                        if (isAuthor)
                        {
                            ReplayDialog.newInstance(this,floorAuthor,isQuote,
                                "${allFloorNum+1}#",message){r->
                                if (r==0)
                                {
                                    finish()
                                }
                                if(r==1)
                                {
                                    getEndPage()
                                }
                            }.show()
                        }else{
                            ReplayDialog.newInstance(this,itemClick,isQuote,
                                "${allFloorNum+1}#",message){r->
                                if (r==0)
                                {
                                    finish()
                                }
                                if(r==1)
                                {
                                    getEndPage()
                                }
                            }.show()
                        }
                    }else{

                        ReplayDialog.newInstance(this,floorItem,isQuote,
                            "${allFloorNum+1}#",message){r->
                            if (r==0)
                            {
                                finish()
                            }
                            if(r==1)
                            {
                                getEndPage()
                            }
                        }.show()
                    }

                    // Clear the floor target only after a successful reply. A failed send keeps it
                    // so a retry goes to the same floor.
                    floorItem=null

                    updatePage(tid)
                }else{
                    if(!TextUtils.isEmpty(data.response)&&data.response.contains("CDATA")){
                        val content = resp.message.messagestr
                        toast(content)
                    }else{
                        val content = resp.message.messagestr
                        toast(content)
                    }


                }
            }
        }

    }
    fun doShare(item:PostDetailVo){
        val share=ShareUtils()
        share.init(this, object :ShareUtils.ClickCallBack {
            override fun clickType(p: Int) {
                val url="https://forum.example/thread-"+getTid()+"-1-1.html"
                var message=getSubject()+"\n"+url+"\n分享来自DemoForum"
                // Code 2 has no branch, so it does nothing here.
                when(p){
                    0->{
                        share.shareQQ(message)
                    }
                    1->{
                        share.shareWx(message)
                    }
                    3->{
                        share?.shareSina(message)
                    }
                    4->{
                        copyUrl()
                    }
                    5->{
                        jb(item.pid)
                    }
                    6->{
                        updatePage(getTid())
                    }
                    7->{
                        doClickFloatDialog()
                    }
                }
            }
        })
        share.hideCircle()

    }

    fun copyUrl(){
        val url="https://forum.example/thread-"+tid+"-1-1.html"

        Utils.copyString(this,url)
        toast("已复制")
    }

    fun toComment(item: PostDetailVo){
        findViewById<EasePostDetailInputMenu>(R.id.input_menu).onTextInsertAt("回复"+item.author)
        floorItem=item

    }

    fun toComment(){

        findViewById<EasePostDetailInputMenu>(R.id.input_menu).insertText("")



    }

    fun uploadFile(path:String,isFile:Boolean){
        showProgressDialog()
        var url="https://forum.example/api/mobile/index.php?mobile=no&version=1&module=forumupload&fid=${fid}"
        var params= mutableMapOf<String,String>()
        params["uid"]=OtherUtils.getUId()
        params["Upload"]="Submit Query"
        params["hash"]=OtherUtils.getUploadHash()
        params["formhash"]=OtherUtils.getFormHash()
        if (isFile)
        {
            val fileName=FileUtil.getFileName(path)
            val fileType=FileUtil.getFileType(path)
            params["Filename"]="$fileName.$fileType"
            params["type"]=fileType
        }else{
            // A range in Kotlin includes both ends, so the suffix runs 0 to 74 and names look like
            // "<uid>_37.jpg". Two uploads can get the same name.
            val random =(0..74).random()
            params["Filename"]="${OtherUtils.getUId()}_$random.jpg"
            params["type"]="image"
        }

        val file= File(path.toString())
        OkManager.getInstance().httpPostFile2(url,params,file){data->
            cancelProgressDialog()
            val resp = GsonUtil.getObject(data.response, ImageRespVo::class.java)
            if(resp?.message!=null){
                // Upload success is read from messagestr, while the reply code reads messageval.
                if(resp.message.messagestr=="upload_succeed"){
                    if (isFile)
                    {
                        val item=EaseChatExtendMenu.ChatMenuItemModel()
                        item.name=FileUtil.getFileName(path)
                        item.image = path
                        item.id = resp.variables.attachment.aid
                        item.clickListener = extendMenuItemClickListener
                        findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.addItem(item)

                        val map= UploadImageItemVo()
                        // These three field names carry the price, read-permission and description
                        // for one attachment, keyed by its aid, and are sent with a later post.
                        map.text1 = "attachnew[${item.id}][${"price"}]"
                        //下载权限
                        map.text2 = "attachnew[${item.id}][${"readperm"}]"
                        //描述
                        map.text3 = "attachnew[${item.id}][${"description"}]"
                        // The aid must be non-null here, or !! throws. A repeated aid replaces the
                        // earlier entry.
                        imageParams[item.id!!] = map
                    }else{
                        val item=EaseChatExtendMenu.ChatMenuItemModel()
                        item.name=""
                        item.image = path
                        item.id = resp.variables.attachment.aid
                        item.clickListener = extendMenuItemClickListener
                        findViewById<EasePostDetailInputMenu>(R.id.input_menu).extendMenu.addItem(item)

                        val map= UploadImageItemVo()
                        map.text1 = "attachnew[${item.id}][${"price"}]"
                        //下载权限
                        map.text2 = "attachnew[${item.id}][${"readperm"}]"
                        //描述
                        map.text3 = "attachnew[${item.id}][${"description"}]"
                        imageParams[item.id!!] = map
                    }

                }else {
                    toast("添加失败")
                }
            }else{
                toast("添加失败")
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadInfo(event:EventClosePostAct) {
        finish()
    }
    fun getNextPage(commitPage: Int){
        OtherUtils.hideSoftInput(findViewById<EditText>(R.id.et_page_num))
        // Only pages after the first open PostMoreDetailAct. It needs floorAuthor from a loaded
        // page, and any exception from skip is ignored.
        if (commitPage>1)
        {
            try {
                if (floorAuthor!=null)
                {

                    skip(PostMoreDetailAct::class.java,value,totalPageNum,commitPage,floorAuthor!!,allFloorNum)
                }
            }catch (e:Exception)
            {

            }
        }

    }

    fun getEndPage(){
        // A one-page thread is already its own last page, so it is reloaded here. Otherwise the
        // last page opens, but only once floorAuthor is known.
        if (totalPageNum==1)
        {
            getData(tid)
        }else{
            if(floorAuthor!=null)
            {
                skip(PostMoreDetailAct::class.java,tid,totalPageNum,totalPageNum,floorAuthor!!,allFloorNum)
            }

        }

    }


    override fun onBackPressed() {
        if (EaseCommonUtils.isSoftShowing(this)) {
            OtherUtils.hideSoftInput(findViewById<EasePostDetailInputMenu>(R.id.input_menu).primaryMenu.editText)
        } else {
            finish()
        }
        finish()

    }
    fun jb(rId:String){
        JubaoDialog.newInstance(this){op,jubaoText->
            doJubao(op,jubaoText,rId)
        }.show()
    }
    fun blockUsers(uid:String,popText:String)
    {
        val url="https://id.example/api/v1/auth/block_user"
        var params= mutableMapOf<String,String>()
        params["blocked_uid"]=uid

        // popText picks the request: the block label sends POST, any other text sends DELETE to
        // the same URL. wpopupText flips between the two labels after each success.
        if (popText=="屏蔽此用户"){
            OkManager.getInstance().httpPost(url,params){ data->

                val resp = GsonUtil.getObject(data.response, LoginSuccessVo::class.java)

                if(resp!=null){
                    if(resp.msg=="success"){
                        // The local shield list changes only after the server reports success.
                        // Then the list is reloaded and the thread is fetched again so hidden
                        // posts update.
                        val list=getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
                        val data=ShiedModel.DataModel()
                        data.setUid(OtherUtils.getUId())
                        data.blocked_uid=uid
                        data.id=""
                        data.dateline=""
                        list.add(data)
                        putSpValue(key = "chase_shield_data", value = list)
                        wpopupText="解除屏蔽"
                        toast("用户已屏蔽")
                        loadShieldData()
                        getData(tid)

                    }

                }
            }
        }else{
            OkManager.getInstance().httpDelete(url,params){data->
                val resp = GsonUtil.getObject(data.response, LoginSuccessVo::class.java)


                if(resp!=null){
                    if(resp.msg=="success"){
                        val list=getSpListValue("chase_shield_data", ShiedModel.DataModel::class.java) as ArrayList<ShiedModel.DataModel>
                        val listTemp= arrayListOf<ShiedModel.DataModel>()
                        listTemp.addAll(list)
                        // drop every stored entry for this user
                        listTemp.removeAll { dataModel -> dataModel.blocked_uid==uid }

                        putSpValue(key = "chase_shield_data", value = listTemp)
                        wpopupText="屏蔽此用户"
                        toast("解除屏蔽")
                        loadShieldData()
                        getData(tid)
                    }


                }
            }
        }
    }
}
