package com.welnotro.app.ui.home

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.AdVoItem
import com.welnotro.app.vo.HomeVo
import com.welnotro.app.vo.PostDetail
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.ViewHisVo
import com.hyphenate.easeui.widget.EasePostDetailInputMenu
import com.qtstorm.app.utils.getSpListValue
import com.qtstorm.app.utils.getSpValue
import org.json.JSONObject

// Post detail screen: takes the thread response and fills thread ids, ad banners, the poll,
// the floor list and the web content.
class PostDetailAct : BaseActivity() {
    private var canLoadMore = false
    private var isTouPiao = false
    private var subData: HomeVo? = null
    private lateinit var timer: CountDownTimer

    private var pageNum = 1
    private var totalPageNum = 1
    private var allFloorNum = 1

    private var fid = ""
    private var tid = ""
    private var uid = ""
    private var pid = ""

    private var viewVo = ViewHisVo()

    var ad_interthreadArr = java.util.ArrayList<String>()
    var ad_footerArr = java.util.ArrayList<String>()
    var ad_headerArr = java.util.ArrayList<String>()
    var ad_couplebannerArr = java.util.ArrayList<String>() // 对联
    var ad_couplebannerGAArr = java.util.ArrayList<String>() // 对联

    var subject = ""

    private var floorAuthor: PostDetailVo? = null

    private fun onDetailLoaded(
        act: PostDetailAct,
        threadTid: String,
        data: OkManager.ResponseData,
    ) {
        act.cancelProgressDialog()
        val detail: PostDetail? =
            GsonUtil.getObject(data.getResponse(), PostDetail::class.java)
        if (detail != null && detail.getVariables()!=null && detail.getVariables().getThread() != null) {
            if (!Utils.isNotEmptyList(detail.getVariables().getPostlist())) {
                act.findViewById<LinearLayout>(R.id.iv_delete_linearLayout).visibility = View.VISIBLE
                act.findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.GONE
            } else {
                act.fid = detail.getVariables().getThread().getFid()
                act.tid = detail.getVariables().getThread().getTid()
                act.uid = detail.getVariables().getThread().getAuthorid()
                act.subject=detail.getVariables().getThread().getSubject()
                act.totalPageNum = detail.getVariables().getThread().getReplies() / 10 + 1//计算总页数
                act.allFloorNum = detail.getVariables().getThread().getReplies()
                act.setDetailData(detail)
                act.subData=OtherUtils.getHomeData()
                act.findViewById<EasePostDetailInputMenu>(R.id.input_menu).onNumberText("1/${act.totalPageNum}")
                //获取二级标题
                act.subData?.forumDic?.forEachIndexed { index, any ->
                    if (any.fid==act.fid){
                        act.findViewById<TextView>(R.id.tv_subtitle).text=any.name
                    }
                }
                if (OtherUtils.isLogin()&&OtherUtils.getUId() == act.uid) {
                    act.findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
                } else {
                    act.findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
                }

                var adData = getSpListValue("chase_ad_data", AdVoItem::class.java)

                adData.forEach { adItem ->
                    //interthread
                    if ("interthread" == adItem.type) {
                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {

                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                val html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                var imgUrl = ""
                                if (html.indexOf(".gif") != -1) {
                                    imgUrl = html.split("src=")[1].split(".gif")[0]
                                        .replace("\"", "") + ".gif"
                                } else if (html.indexOf(".jpg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpg")[0]
                                        .replace("\"", "") + ".jpg"
                                } else if (html.indexOf(".jpeg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpeg")[0]
                                        .replace("\"", "") + ".jpeg"
                                } else {
                                    imgUrl = html.split("src=")[1].split(".png")[0]
                                        .replace("\"", "") + ".png"
                                }
                                var jumpUrl = "" + html.split("href=")[1]
                                    .split("\" target")[0].replace("\"", "")
                                var isGA = ""
                                // 取出 'config', ' 与 '); 之间的内容
                                if (html.indexOf("Google Analytics") != -1) {
                                    isGA = "${html.split("'config', '")[1].split("');")[0].replace("", "")}"
                                }
                                var interthreadStr = "${jumpUrl}##${imgUrl}##${isGA}"
                                act.ad_interthreadArr.add(interthreadStr)
                            }
                        }

                    }
                    //Footer banner
                    if ("footerbanner" == adItem.type) {
                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {
                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                var html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                var imgUrl = ""
                                if (html.indexOf(".gif") != -1) {
                                    imgUrl = html.split("src=")[1].split(".gif")[0]
                                        .replace("\"", "") + ".gif"
                                    /*后面截取到gif*/
                                } else if (html.indexOf(".jpg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpg")[0]
                                        .replace("\"", "") + ".jpg"
                                } else if (html.indexOf(".jpeg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpeg")[0]
                                        .replace("\"", "") + ".jpeg"
                                } else {
                                    imgUrl = html.split("src=")[1].split(".png")[0]
                                        .replace("\"", "") + ".png"
                                    /*后面截取到png*/
                                }
                                var jumpUrl = "" + html.split("href=")[1]
                                    .split("\" target")[0].replace("\"", "")
                                var isGA = ""
                                // 取出 'config', ' 与 '); 之间的内容
                                if (html.indexOf("Google Analytics") != -1) {
                                    isGA = "${html.split("'config', '")[1].split("');")[0].replace("", "")}"
                                }
                                var interthreadStr = "${jumpUrl}##${imgUrl}##${html}##${isGA}"
                                act.ad_footerArr.add(interthreadStr)
                            }
                        }

                    }
                    //header Banner
                    if ("headerbanner" == adItem.type) {
                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {
                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                var html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                var imgUrl = ""
                                if (html.indexOf(".gif") != -1) {
                                    imgUrl = html.split("src=")[1].split(".gif")[0]
                                        .replace("\"", "") + ".gif"
                                    /*后面截取到gif*/
                                } else if (html.indexOf(".jpg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpg")[0]
                                        .replace("\"", "") + ".jpg"
                                } else if (html.indexOf(".jpeg") != -1) {
                                    imgUrl = html.split("src=")[1].split(".jpeg")[0]
                                        .replace("\"", "") + ".jpeg"
                                } else {
                                    imgUrl = html.split("src=")[1].split(".png")[0]
                                        .replace("\"", "") + ".png"
                                    /*后面截取到png*/
                                }
                                var jumpUrl = "" + html.split("href=")[1]
                                    .split("\" target")[0].replace("\"", "")
                                var isGA = ""
                                // 取出 'config', ' 与 '); 之间的内容
                                if (html.indexOf("Google Analytics") != -1) {
                                    isGA = "${html.split("'config', '")[1].split("');")[0].replace("", "")}"
                                }
                                var interthreadStr = "${jumpUrl}##${imgUrl}##${html}##${isGA}"
                                act.ad_headerArr.add(interthreadStr)
                            }
                        }

                    }

                    //对联
                    if ("couplebanner" == adItem.type) {

                        if (adItem.parameters != null && adItem.parameters.extra != null && Utils.isNotEmptyList(
                                adItem.parameters.extra?.fids
                            )
                        ) {
                            var arr = adItem.parameters.extra?.fids
                            if (arr?.contains(act.fid) == true) {
                                var html = adItem.code.replace("HREF", "href").replace(
                                    "TARGET",
                                    "target"
                                )
                                if (adItem.parameters.extra?.position == "2") {
                                    if (html.indexOf("Google Analytics") != -1) {
                                        // 取出 'config', ' 与 '); 之间的内容
                                        var isGA =
                                            "${html.split("'config', '")[1].split("');")[0].replace("", "")}"

                                        var interthreadStr = "html##${html}##${isGA}"
                                        act.ad_couplebannerGAArr.add(interthreadStr)
                                    }

                                } else {
                                    act.ad_couplebannerArr.add(html)
                                }
                            }
                        }
                    }
                }
                act.findViewById<TextView>(R.id.tv_total_num)
                    .setText("/" +act.totalPageNum + "页")
                act.findViewById<EditText>(R.id.et_page_num).setText("1")
                if (detail.getVariables().getThread().getSpecial() == 1) {
                    act.isTouPiao = true
                    var special_poll = detail.getVariables().getSpecial_poll();
                    act.showTouPiao(special_poll)
                    act.findViewById<View>(R.id.in_include).visibility = View.VISIBLE
                }

                Utils.updateLog("Show-fid-" + (act.fid) + "-tid-" + threadTid + "-" + (1))

                Utils.foundWebView(act, act.getView())

                act.findViewById<ImageView>(R.id.iv_header).setOnClickListener { view ->
                    onAuthorAvatarClick(act, view)
                }
                act.findViewById<TextView>(R.id.tv_name).setOnClickListener { view ->
                    onAuthorNameClick(act, view)
                }

                act.viewVo.author = detail.getVariables().getThread().getAuthor()
                act.viewVo.tid = detail.getVariables().getThread().getTid()
                act.viewVo.fid = detail.getVariables().getThread().getFid()
                act.viewVo.replies = "" + detail.getVariables().getThread().getReplies()
                act.viewVo.subject = detail.getVariables().getThread().getSubject()
                act.viewVo.views = detail.getVariables().getThread().getViews()
                act.viewVo.uid = detail.getVariables().getThread().getAuthorid()
                act.viewVo.time = System.currentTimeMillis()
                act.viewVo.postData = detail.getVariables().getThread().getDateline()
                act.viewVo.highlight = detail.getVariables().getThread().getHighlight()
                act.viewVo.typeName = detail.getVariables().getThread().getTypeName()

                act.pid = detail.getVariables().getPostlist().get(0).pid

                act.timer.start()

                if (act.pageNum == 1) {
                    val thread = detail.getVariables().getThread()
                    act.initTitle(thread)
                    val postlist = detail.getVariables().getPostlist()
                    var showMsg = ""
                    if (Utils.isNotEmptyList(postlist) && !TextUtils.isEmpty(postlist.get(0).message)) {
                        showMsg = postlist.get(0).message
                    }
                    act.floorAuthor = detail.getVariables().getPostlist().get(0)
                    if (detail.getVariables().getPostlist().size == 1) {
                        act.findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
                        act.findViewById<RecyclerView>(R.id.rl_view).visibility = View.GONE
                    } else {
                        act.findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
                        act.findViewById<RecyclerView>(R.id.rl_view).visibility = View.VISIBLE
                    }

                    val html = String.format(
                        act.getFromAssets(),
                        showMsg
                    )

                    var html2 = html


                    if (Utils.isNotEmptyList(detail.getVariables().getPostlist())
                        &&
                        Utils.isNotEmptyList(detail.getVariables().getPostlist().get(0)?.getImagelist())
                    ) {
                        val jsonObject =
                            JSONObject(data.getResponse()).getJSONObject("Variables").optJSONArray(
                                "postlist"
                            ).getJSONObject(0).getJSONObject("attachments")


                        for (item in detail.getVariables().getPostlist()
                            .get(0)?.getImagelist()!!) {
                            var imgUrl =
                                "https://forum.example/" + jsonObject.getJSONObject(item)
                                    .optString(
                                        "url"
                                    ) + jsonObject.getJSONObject(item
                                ).optString(
                                    "attachment"
                                )
                            var imgStr = "<div align=\"left\"><img width=100% style=width:75%;height:auto src=" + imgUrl + " /></div>"
                            html2 = html2 + imgStr
                            html2 = html2.replace(
                                "[attach]" + item + "[/attach]",
                                ""
                            )
                        }

                    }
                    //为文件附件的情况
                    if (Utils.isNotEmptyList(detail.getVariables().getPostlist())
                        &&
                        Utils.isNotEmptyList(detail.getVariables().getPostlist().get(0)?.getAttachlist())
                    ) {
                        val jsonObject =
                            JSONObject(data.getResponse()).getJSONObject("Variables").optJSONArray(
                                "postlist"
                            ).getJSONObject(0).getJSONObject("attachments")


                        for (item in detail.getVariables().getPostlist()
                            .get(0)?.getAttachlist()!!) {
                            var imgUrl =
                                "https://forum.example/" + jsonObject.getJSONObject(item)
                                    .optString(
                                        "url"
                                    ) + jsonObject.getJSONObject(item
                                ).optString(
                                    "attachment"
                                )
                            var imgStr = "<a style=\" background-color:#f2f2f2;border-radio: 0px;border-radius:30px ;padding:8px 5px 3px 35px;position: relative;display: block;\" href="
                            imgStr = imgStr + imgUrl + ">" +
                                    "<img  style=\"position: absolute;left: 5px;top: 8px;width: 20px; height:20px\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACQAAAAkCAQAAABLCVATAAANBGlDQ1BrQ0dDb2xvclNwYWNlR2VuZXJpY0dyYXlHYW1tYTJfMgAAWIWlVwdck9cWv9/IAJKwp4ywkWVAgQAyIjOA7CG4iEkggRBiBgLiQooVrFscOCoqilpcFYE6UYtW6satD2qpoNRiLS6svpsEEKvte+/3vvzud//fPefcc8495557A4DuRo5EIkIBAHliuTQikZU+KT2DTroHyMAYaAN3oM3hyiSs+PgYyALE+WI++OR5cQMgyv6am3KuT+n/+BB4fBkX9idhK+LJuHkAIOMBIJtxJVI5ABqT4LjtLLlEiUsgNshNTgyBeDnkoQzKKh+rCL6YLxVy6RFSThE9gpOXx6F7unvS46X5WULRZ6z+f588kWJYN2wUWW5SNOzdof1lPE6oEvtBfJDLCUuCmAlxb4EwNRbiYABQO4l8QiLEURDzFLkpLIhdIa7PkoanQBwI8R2BIlKJxwGAmRQLktMgNoM4Jjc/WilrA3GWeEZsnFoX9iVXFpIBsRPELQI+WxkzO4gfS/MTlTzOAOA0Hj80DGJoB84UytnJg7hcVpAUprYTv14sCIlV6yJQcjhR8RA7QOzAF0UkquchxEjk8co54TehQCyKjVH7RTjHl6n8hd9EslyQHAmxJ8TJcmlyotoeYnmWMJwNcTjEuwXSyES1v8Q+iUiVZ3BNSO4caViEek1IhVJFYoraR9J2vjhFOT/MEdIDkIpwAB/kgxnwzQVi0AnoQAaEoECFsgEH5MFGhxa4whYBucSwSSGHDOSqOKSga5g+JKGUcQMSSMsHWZBXBCWHxumAB2dQSypnyYdN+aWcuVs1xh3U6A5biOUOoIBfAtAL6QKIJoIO1UghtDAP9iFwVAFp2RCP1KKWj1dZq7aBPmh/z6CWfJUtnGG5D7aFQLoYFMMR2ZBvuDHOwMfC5o/H4AE4QyUlhRxFwE01Pl41NqT1g+dK33qGtc6Eto70fuSKDa3iKSglh98i6KF4cH1k0Jq3UCZ3UPovfi43UzhJJFVLE9jTatUjpdLpQu6lZX2tJUdNAP3GkpPnAX2vTtO5YRvp7XjjlGuU1pJ/iOqntn0c1biReaPKJN4neQN1Ea4SLhMeEK4DOux/JrQTuiG6S7gHf7eH7fkQA/XaDOWE2i4ugg3bwIKaRSpqHmxCFY9sOB4KiOXwnaWSdvtLLCI+8WgkPX9YezZs+X+1YTBj+Cr9nM+uz/+yQ0asZJZ4uZlEMq22ZIAvUa+HMnb8RbEvYkGpK2M/o5exnbGX8Zzx4EP8GDcZvzLaGVsh5Qm2CjuMHcOasGasDdDhVzN2CmtSob3YUfg78Dc7IvszO0KZYdzBHaCkygdzcOReGekza0Q0lPxDa5jzN/k9MoeUa/nfWTRyno8rCP/DLqXZ0jxoJJozzYvGoiE0a/jzpAVDZEuzocXQjCE1kuZIC6WNGpF36oiJBjNI+FE9UFucDqlDmSZWVSMO5FRycAb9/auP9I+8VHomHJkbCBXmhnBEDflc7aJ/tNdSoKwQzFLJy1TVQaySk3yU3zJV1YIjyGRVDD9jG9GP6EgMIzp+0EMMJUYSw2HvoRwnjiFGQeyr5MItcQ+cDatbHKDjLNwLDx7E6oo3VPNUUcWDIDUQD8WZyhr50U7g/kdPR+5CeNeQ8wvlyotBSL6kSCrMFsjpLHgz4tPZYq67K92T4QFPROU9S319eJ6guj8hRm1chbRAPYYrXwSgCe9gBsAUWAJbeKq7QV0+wB+es2HwjIwDyTCy06B1AmiNFK5tCVgAykElWA7WgA1gC9gO6kA9OAiOgKOwKn8PLoDLoB3chSdQF3gC+sALMIAgCAmhIvqIKWKF2CMuiCfCRAKRMCQGSUTSkUwkGxEjCqQEWYhUIiuRDchWpA45gDQhp5DzyBXkNtKJ9CC/I29QDKWgBqgF6oCOQZkoC41Gk9GpaDY6Ey1Gy9Cl6Dq0Bt2LNqCn0AtoO9qBPkH7MYBpYUaYNeaGMbEQLA7LwLIwKTYXq8CqsBqsHlaBVuwa1oH1Yq9xIq6P03E3GJtIPAXn4jPxufgSfAO+C2/Az+DX8E68D39HoBLMCS4EPwKbMImQTZhFKCdUEWoJhwlnYdXuIrwgEolGMC98YL6kE3OIs4lLiJuI+4gniVeID4n9JBLJlORCCiDFkTgkOamctJ60l3SCdJXURXpF1iJbkT3J4eQMsphcSq4i7yYfJ18lPyIPaOho2Gv4acRp8DSKNJZpbNdo1rik0aUxoKmr6agZoJmsmaO5QHOdZr3mWc17ms+1tLRstHy1ErSEWvO11mnt1zqn1an1mqJHcaaEUKZQFJSllJ2Uk5TblOdUKtWBGkzNoMqpS6l11NPUB9RXNH2aO41N49Hm0appDbSrtKfaGtr22iztadrF2lXah7QvaffqaOg46ITocHTm6lTrNOnc1OnX1df10I3TzdNdortb97xutx5Jz0EvTI+nV6a3Te+03kN9TN9WP0Sfq79Qf7v+Wf0uA6KBowHbIMeg0uAbg4sGfYZ6huMMUw0LDasNjxl2GGFGDkZsI5HRMqODRjeM3hhbGLOM+caLjeuNrxq/NBllEmzCN6kw2WfSbvLGlG4aZpprusL0iOl9M9zM2SzBbJbZZrOzZr2jDEb5j+KOqhh1cNQdc9Tc2TzRfLb5NvM2834LS4sIC4nFeovTFr2WRpbBljmWqy2PW/ZY6VsFWgmtVludsHpMN6Sz6CL6OvoZep+1uXWktcJ6q/VF6wEbR5sUm1KbfTb3bTVtmbZZtqttW2z77KzsJtqV2O2xu2OvYc+0F9ivtW+1f+ng6JDmsMjhiEO3o4kj27HYcY/jPSeqU5DTTKcap+ujiaOZo3NHbxp92Rl19nIWOFc7X3JBXbxdhC6bXK64Elx9XcWuNa433ShuLLcCtz1une5G7jHupe5H3J+OsRuTMWbFmNYx7xheDBE83+566HlEeZR6NHv87unsyfWs9rw+ljo2fOy8sY1jn41zGccft3ncLS99r4lei7xavP709vGWetd79/jY+WT6bPS5yTRgxjOXMM/5Enwn+M7zPer72s/bT+530O83fzf/XP/d/t3jHcfzx28f/zDAJoATsDWgI5AemBn4dWBHkHUQJ6gm6Kdg22BecG3wI9ZoVg5rL+vpBMYE6YTDE16G+IXMCTkZioVGhFaEXgzTC0sJ2xD2INwmPDt8T3hfhFfE7IiTkYTI6MgVkTfZFmwuu47dF+UTNSfqTDQlOil6Q/RPMc4x0pjmiejEqImrJt6LtY8Vxx6JA3HsuFVx9+Md42fGf5dATIhPqE74JdEjsSSxNUk/aXrS7qQXyROSlyXfTXFKUaS0pGqnTkmtS32ZFpq2Mq1j0phJcyZdSDdLF6Y3ZpAyUjNqM/onh01eM7lruteU8ik3pjpOLZx6fprZNNG0Y9O1p3OmH8okZKZl7s58y4nj1HD6Z7BnbJzRxw3hruU+4QXzVvN6+AH8lfxHWQFZK7O6swOyV2X3CIIEVYJeYYhwg/BZTmTOlpyXuXG5O3Pfi9JE+/LIeZl5TWI9ca74TL5lfmH+FYmLpFzSMdNv5pqZfdJoaa0MkU2VNcoN4J/SNoWT4gtFZ0FgQXXBq1mpsw4V6haKC9uKnIsWFz0qDi/eMRufzZ3dUmJdsqCkcw5rzta5yNwZc1vm2c4rm9c1P2L+rgWaC3IX/FjKKF1Z+sfCtIXNZRZl88sefhHxxZ5yWrm0/OYi/0VbvsS/FH55cfHYxesXv6vgVfxQyaisqny7hLvkh688vlr31fulWUsvLvNetnk5cbl4+Y0VQSt2rdRdWbzy4aqJqxpW01dXrP5jzfQ186fGVW1Zq7lWsbZjXcy6xvV265evf7tBsKG9ekL1vo3mGxdvfLmJt+nq5uDN9VsstlRuefO18OtbWyO2NtQ41FRtI24r2PbL9tTtrTuYO+pqzWora//cKd7ZsStx15k6n7q63ea7l+1B9yj29OydsvfyN6HfNNa71W/dZ7Svcj/Yr9j/+EDmgRsHow+2HGIeqv/W/tuNh/UPVzQgDUUNfUcERzoa0xuvNEU1tTT7Nx/+zv27nUetj1YfMzy27Ljm8bLj708Un+g/KTnZeyr71MOW6S13T086ff1MwpmLZ6PPnvs+/PvTrazWE+cCzh0973e+6QfmD0cueF9oaPNqO/yj14+HL3pfbLjkc6nxsu/l5ivjrxy/GnT11LXQa99fZ1+/0B7bfuVGyo1bN6fc7LjFu9V9W3T72Z2COwN358OLfcV9nftVD8wf1Pxr9L/2dXh3HOsM7Wz7Kemnuw+5D5/8LPv5bVfZL9Rfqh5ceParr9uw+2hPec/nx5MddTyRPBnrLf9X9deNTp6ff/hb8W1vfpL6uZ9Jn739f8tz0+c4/xv3R0h/f/+BF3ouBlxWvTF/tes183fom7c2jgVlvSW/X/Tn6z+Z30e/uvc97//7fCQ/4Yk7kYoUAAABsZVhJZk1NACoAAAAIAAQBGgAFAAAAAQAAAD4BGwAFAAAAAQAAAEYBKAADAAAAAQACAACHaQAEAAAAAQAAAE4AAAAAAAAAkAAAAAEAAACQAAAAAQACoAIABAAAAAEAAAAkoAMABAAAAAEAAAAkAAAAAEAkCvoAAAAJcEhZcwAAFiUAABYlAUlSJPAAAAAcaURPVAAAAAIAAAAAAAAAEgAAACgAAAASAAAAEgAAAS/SvByiAAAA+0lEQVRIDdSRPwvCMBDFOyko4nf0W3Xs7pBF6FYRHBw6iA5N2oKLuOjkYgd53qV/oGlqgpt3kORC8st7lyDQka3kU8IrD+WyvmMd1UtCoXCmfmqfLawQ3pTI8YY7lFad7Y7zEZRE6abQiRz3GrW9zqyoPiiET1pRQ1DaKawQIekqQDTPyFhNB6qGoAgxHvQBAhfKCinVinbiTi01fnOeGKghiM3d6HpIekArrtNmro3rHxQG6hsoJT2VNtQHNW1f9zSNgwRBEpzIlKmoIKusygOUkA5BGLbHJut1+6Pc/9IP1F6xzx4gPuIXDkV+ED71dyCzueNWHdZ+AX0AAAD//9BIa/0AAAB1SURBVGNgAIOb/+/+Jwfc/X/zP8QEKDliDJr5Hz9EhCaBMMJvzEyEOcAoGqmBjRQIBJgEwohqgU01gwj4B0magNeQVBJg0tKg2///ErAdU/rv/9voKfvWj5tAwXskQpAxNz+glEc3km58BQqSDG98vZEEMQgA8Q6y8tSiT2IAAAAASUVORK5CYII=\">" +
                                    jsonObject.optJSONObject(item).optString("filename") + "</a>"
                            imgStr = imgStr + "<br />"
                            html2 = html2 + imgStr
                            html2 = html2.replace(
                                "[attach]" + item + "[/attach]",
                                ""
                            )
                        }
                    }
                    html2 = html2.replace("<table ", "<div style=\"overflow: auto; width: 100%;\"><table ")
                    html2 = html2.replace("</table>", "</table></div>")
                    if (showMsg == "本帖为密码帖") {
                        val pid = detail.getVariables().getPostlist().get(0).pid
                        var txt_content =
                            "<script>function submitpostpw(pid) {" +
                                    "var obj = document.getElementById('postpw_' +pid);" +
                                    "var message = obj.value + '##' + obj.id;" +
                                    "window.location.href = 'submitpostpw://load?'+message; }" +
                                    "</script>" +
                                    "<div class='hl_mima_top'>" +
                                    "<div class='hl_mima_ico'></div>" +
                                    "<p class='f_c' style='text-align:center; color:#999'>本帖为密码帖 ，请输入密码</p>" +
                                    "</div>" +
                                    "<div class='hl_mima_form cl' style='display:block;textAlign:center;height:150px;width:90%; margin:20px;'>" +
                                    "<div class='hl_mima_input bg_f b_ok' >" +
                                    "<input style='border:1px solid #E6E6E6;font-size:15px;height:38px;width:90%' " +
                                    "type='text' id='postpw_" + pid + "'class='hl_px' placeholder='输入密码'> </div>" +
                                    "<button class='hl_btn bg_c f_f'" +
                                    " type='button' style='margin-top:25px;color:white;background:#0272c4;line-height:44px;font-size:16px;border:none;height:44px;width:90%' " +
                                    "onclick='submitpostpw(" + pid + ")'" +
                                    "<strong>提交</strong></button>" +
                                    "</div>\n"
                        html2 = html2.replace("本帖为密码帖", txt_content)

                        val setting = act.findViewById<WebView>(R.id.wb_content).settings
                        setting.javaScriptEnabled = true
                        WebView.enableSlowWholeDocumentDraw()
                        act.findViewById<WebView>(R.id.wb_content).settings.domStorageEnabled = true

                    }

                    var h2 = "<link href=\"https://forum.example/static/site/css/citys.css\" rel=\"stylesheet\"/>";
                    var h3 = "<link href=\"https://forum.example/static/site/font/laydate.css?v=5.3.1\" rel=\"stylesheet\"/>";

                    var scr3 = "<script src=\"https://forum.example/static/site/js/citys.js\" type=\"text/javascript\"></script>";
                    var scr4 = "<script src=\"https://forum.example/static/site/font/laydate.js\" type=\"text/javascript\"></script>";
                    var scr5 = "<script src=\"https://forum.example/template/hl_site/static/js/jquery.min.js?Y0N\" type=\"text/javascript\"></script>"
                    var jsarr = "";
                    val welnotro_user_regdate = getSpValue(key = "chase_user_regdate", default = "")
                    OkManager.getInstance().httpGet("https://mat.example/site/recruit/inputbox.js",
                        { response ->
                            onInputBoxLoaded(
                                jsarr,
                                welnotro_user_regdate,
                                html2,
                                act,
                                scr5,
                                scr3,
                                scr4,
                                h2,
                                h3,
                                response
                            )
                        }
                    )
                    if (detail.getVariables().getPostlist().get(0).getSignature() != null
                        && detail.getVariables().getPostlist().get(0).getSignature().length > 0
                    ) {
                        act.findViewById<LinearLayout>(R.id.layout_signature).visibility = View.VISIBLE
                        act.findViewById<WebView>(R.id.wb_signature).visibility = View.VISIBLE
                        val setting = act.findViewById<WebView>(R.id.wb_signature).settings
                        setting.javaScriptEnabled = true

                        act.findViewById<WebView>(R.id.wb_signature).loadDataWithBaseURL(
                            null,
                            detail.getVariables().getPostlist().get(0).getSignature(),
                            "text/html; charset=UTF-8",
                            null,
                            null
                        )
                    } else {
                        act.findViewById<LinearLayout>(R.id.layout_signature).visibility = View.GONE
                        act.findViewById<WebView>(R.id.wb_signature).visibility = View.GONE
                    }
                    detail.getVariables().getPostlist().removeAt(0)
                    act.adapter.currentPage=0
                    act.adapter.setNewData(detail.getVariables().getPostlist())
                    if (detail.getVariables().getPostlist().size == 9) {
                        act.adapter.setEnableLoadMore(false)
                        act.canLoadMore = false
                    } else {
                        act.adapter.setEnableLoadMore(false)
                        act.canLoadMore = false
                    }
                    act.adapter.loadMoreEnd(true)
                }
            }
        } else {
            act.findViewById<LinearLayout>(R.id.iv_delete_linearLayout).visibility = View.VISIBLE
            act.findViewById<EasePostDetailInputMenu>(R.id.input_menu).visibility = View.GONE

        }
    }
}
