/*
 * Manages the WeChat binding screen, keeping the wechat label and the isBind flag in step with the
 * server. doCreateAct registers with EventBus and the WeChat API, queries the binding status and
 * wires the label's click. getWx starts authorization, and its result returns as a WxEvent tagged
 * with the same from value. onWxEvent passes the code to verifyWxBind, which calls bindWx when the
 * server reports no binding, and otherwise shows a tips dialog or moves to HasBindWxAct. unbindWx
 * and bindWx update the label and flag from their response callbacks.
 */
package com.welnotro.app.ui.me

import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.login.HasBindWxAct
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.CheckWxBindResult
import com.welnotro.app.vo.IsBindEvent
import com.welnotro.app.vo.MeWxBindResult
import com.welnotro.app.vo.UnbindWxVo
import com.welnotro.app.vo.WxBindInfoVo
import com.welnotro.app.widget.BindWxDialog
import com.welnotro.app.widget.ChangeWxTipsDialog
import com.welnotro.app.widget.TitleBar
import com.welnotro.forum.wxapi.WXEntryActivity
import com.welnotro.forum.wxapi.WxEvent
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.putSpValue
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindWxAct : BaseActivity() {


     /**
      * Created and registered in doCreateAct; getWx dereferences it with !!, so getWx must not run
      * before doCreateAct.
      */
     var api  //IWXAPI 是第三方app和微信通信的openapi接口
            : IWXAPI? = null
    /**
     * Chooses the label's click action: true opens BindWxDialog, false goes to ISBindWxAct.
     * checkIsBindWx and bindWx set it true, and unbindWx sets it false.
     */
    var isBind = false

    /**
     * Only a bound answer changes state, so an unbound or unparsable response leaves the label and
     * isBind as they were.
     */
    private fun checkIsBindWx() {
        OkManager.getInstance()
            .httpGet("https://id.forum.example/api/v1/auth/check_wechat_binding") { result ->
                val entity: CheckWxBindResult? =
                    GsonUtil.getObject(
                        result.response, CheckWxBindResult::class.java
                    )
                if (entity != null && entity.data != null) {
                    if (entity.data!!.isBind) {
                        findViewById<TextView>(R.id.tv_wx).setText(entity.data!!.nickname)
                        isBind = true

                        // This branch runs only when bound, so the string stored under
                        // is_bind_wechat here is always "true".
                        putSpValue(key = "is_bind_wechat", value = entity.data!!.isBind.toString())
                    }

                }
            }
    }


    /**
     * Any null entity, null data or isBinding false is reported with the failure toast.
     */
    private fun bindWx(openid: String, unionId: String, nickname: String) {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["openid"] = openid
        params["unionid"] = unionId
        params["nickname"] = nickname
        OkManager.getInstance()
            .httpPost(
                "https://id.forum.example/api/v1/wechat/binding",
                params
            ) { result ->
                val entity: MeWxBindResult? = GsonUtil.getObject(
                    result.response,
                    MeWxBindResult::class.java
                )
                if (entity != null && entity.data != null && entity.data!!.isBinding) {
                    toast("绑定成功")
                    // Shows the nickname passed in, not one read from the response.
                    findViewById<TextView>(R.id.tv_wx).setText(nickname)
                    isBind = true
                } else {
                    toast("绑定失败")
                }
            }
    }

    /**
     * onWxEvent only handles events whose from equals the string set here, so the two strings must
     * stay equal.
     */
    private fun getWx() {
        WXEntryActivity.from="wechat_sdk_chase_bind_wx"
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_chase_me"
        api!!.sendReq(req)
    }


    /**
     * Runs on the main thread. On failure, the event's code field is used as the toast text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxEvent(wxEvent: WxEvent) {
        if ("wechat_sdk_chase_bind_wx" == wxEvent.from) {
            if (wxEvent.isSuccess) {
                verifyWxBind(wxEvent.code)
            }else{
                toast(wxEvent.code)
            }
        }
    }


    /**
     * Any IsBindEvent restarts authorization; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isBInd(wxEvent: IsBindEvent) {
        getWx()
    }

    /**
     * isSuccess false means the WeChat account has no binding, so its openid, unionid and nickname
     * go to bindWx. isSuccess true with a non-null cookie means it is already bound. If isSuccess
     * is true but cookie is null, nothing is shown.
     */
    private fun verifyWxBind(code: String) {
        OkManager.getInstance().httpGetX(
            "https://id.forum.example/api/v1/wechat/app_login?code=" + code
        ) { result ->
            if (result.isOk) {
                val entity: WxBindInfoVo? = GsonUtil.getObject(
                    result.response,
                    WxBindInfoVo::class.java
                )

                //没绑定
                if (entity != null && entity.data != null && !entity.data!!.isSuccess) {
                    val openid = entity.data!!.openid
                    val unionId = entity.data!!.unionid
                    val nickname = entity.data!!.nickname
                    bindWx(openid, unionId, nickname)

                //已经绑定
                } else if (entity != null && entity.data != null && entity.data!!.isSuccess && entity.data!!.cookie!=null) {


                    // A returned nickname equal to the label text counts as the account already
                    // shown, which gets only a tips dialog with an empty callback. Otherwise the
                    // response entity is passed to skip with HasBindWxAct.
                    if (findViewById<TextView>(R.id.tv_wx).text.toString()==entity.data!!.nickname){
                        ChangeWxTipsDialog.newInstance(this,{  }, "", ).show()

                    }else {
                        skip(HasBindWxAct::class.java, entity)
                    }
                }

            } else {
                // A non-ok result gives a toast, while an ok result with a null entity or data
                // does nothing.
                toast("绑定异常")
            }
        }
    }


    /**
     * Only isUnbinding true resets isBind and shows 未绑定; any other answer is silent.
     */
    private fun unbindWx() {
        OkManager.getInstance()
            .httpGet("https://id.forum.example/api/v1/wechat/unbinding") { result ->
                val entity: UnbindWxVo? =
                    GsonUtil.getObject(result.response, UnbindWxVo::class.java)
                if (entity != null && entity.data != null) {
                    if (entity.data!!.isUnbinding) {
                        toast("微信解绑成功")
                        isBind = false
                        findViewById<TextView>(R.id.tv_wx).setText("未绑定")
                    }
                }
            }
    }

    override fun onDestroy() {
        // Stops delivery of WxEvent and IsBindEvent to the destroyed activity, undoing the
        // registration in doCreateAct.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The mode comes from OtherUtils.isNightModel, not from newConfig.
        updataNightPattern(OtherUtils.isNightModel())
    }


    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            findViewById<LinearLayout>(R.id.background_view).setBackground(getContext()?.getDrawable(R.color.color_f7_night));
            findViewById<RelativeLayout>(R.id.rl_settings).setBackground(getContext()?.getDrawable(R.color.color_d9d9_night));
            findViewById<TextView>(R.id.tv_wechat).setTextColor(getAppColor(R.color.color_33_night))
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white_night));
            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9_night));
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black_night))
        } else {
            findViewById<LinearLayout>(R.id.background_view).setBackground(getContext()?.getDrawable(R.color.color_f7));
            findViewById<RelativeLayout>(R.id.rl_settings).setBackground(getContext()?.getDrawable(R.color.white));
            findViewById<TextView>(R.id.tv_wechat).setTextColor(getAppColor(R.color.color_33))
            findViewById<View>(R.id.v_title_bar_line).setBackground(getContext()?.getDrawable(R.color.color_d9d9));
            findViewById<RelativeLayout>(R.id.rl_title_bar).setBackground(getContext()?.getDrawable(R.color.white));
            findViewById<TextView>(R.id.tv_title).setTextColor(getAppColor(R.color.black))
        }
    }

    override fun doCreateAct() {
        updataNightPattern(OtherUtils.isNightModel())
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)

        // Must happen before getWx can lead to a WxEvent.
        EventBus.getDefault().register(this)
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID", false)
        api?.registerApp("WX_APP_ID")

        TitleBar(this)
            .back()
            .title("微信绑定")
        // The status check is asynchronous, so a tap before its response arrives sees isBind false
        // and takes the unbound path.
        checkIsBindWx()
        findViewById<TextView>(R.id.tv_wx).setOnClickListener {
            if (isBind) {
                    BindWxDialog.newInstance(this,{
                        // Dialog callback: 0 re-runs authorization to change the bound account,
                        // and 1 unbinds; other values do nothing.
                        if (it==0){//跟换绑定
                            getWx()
                        }
                        if (it==1){//解绑
                            unbindWx()
                        }

                    }, findViewById<TextView>(R.id.tv_wx).text.toString()).show()
            } else {
                skip(ISBindWxAct::class.java)
            }
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_bind_wx
    }
}
