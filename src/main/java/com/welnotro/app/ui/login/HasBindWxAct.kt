/*
 * Handles the case where a WeChat account is already bound to another forum account, using the
 * bind info passed in through getVo("0"). On create, it loads that account's profile by briefly
 * swapping the stored cookie. The user can then change the binding, re-authorize with a different
 * WeChat account, or tap the avatar to continue as the bound account. Re-authorization runs getWx,
 * then onWxEvent via EventBus, then verifyWxBind, and finally bindWx when the new account is
 * unlinked. EventBus is registered in doCreateAct and unregistered in onDestroy.
 */
package com.welnotro.app.ui.login

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.vo.ChangeWxBind
import com.welnotro.app.vo.EventMeReloadInfo
import com.welnotro.app.vo.MeWxBindResult
import com.welnotro.app.vo.UserInfoVo
import com.welnotro.app.vo.WxBindInfoVo
import com.welnotro.app.widget.TitleBar
import com.welnotro.forum.wxapi.WXEntryActivity
import com.welnotro.forum.wxapi.WxEvent
import com.leaf.library.StatusBarUtil
import com.qtstorm.app.utils.getSpValue
import com.qtstorm.app.utils.putSpValue
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 换绑
 * 再次发送验证
 * 返回首页（假装已登陆状态）
 */
class HasBindWxAct : BaseActivity() {

    /**
     * Read by every button handler and by onWxEvent; its data supplies the openid, unionid,
     * nickname and cookie each action uses.
     */
    var resp: WxBindInfoVo? = null
    /**
     * Filled only by the profile callback, so it is still empty if the avatar is tapped before
     * that response arrives.
     */
    var cookiePre: String = ""
    var api: IWXAPI? = null
    /**
     * Set by the avatar click so the profile callback in getUserInfo does not restore the old
     * cookie over the login just saved.
     */
    private var wentHome = false

    override fun setLayout() = R.layout.activity_has_bind_wx

    override fun doCreateAct() {
        setStatusBarColor(getAppColor(R.color.white))
        StatusBarUtil.setDarkMode(this)
        // Must be registered before getWx can be used, because the authorization result only comes
        // back as a WxEvent.
        EventBus.getDefault().register(this)
        // 微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        api?.registerApp("YOUR_WECHAT_APP_ID")

        TitleBar(this).back().title("提示")
        resp = getVo("0") as WxBindInfoVo?

        findViewById<Button>(R.id.btn_change_bind).setOnClickListener {
            changeBindWx(resp?.data?.openid!!, resp?.data?.unionid!!, resp?.data?.nickname!!)
        }

        findViewById<ImageView>(R.id.iv_header).setOnClickListener {
            //返回首页
            wentHome = true
            // Saves the bound account's saltkey, auth and cookie prefix as the active login and
            // sets the dialog flag to 0. It then opens MainActivity and posts EventMeReloadInfo so
            // subscribers reload the profile.
            putSpValue(key = "chase_dream_salt_key", value = resp!!.data.cookie.saltkey)
            putSpValue(key = "chase_dream_auth", value = resp!!.data.cookie.auth)
            putSpValue(key = "chase_dream_cookie_pre", value = cookiePre)
            putSpValue(key = "chase_dream_show_wx_dialog", value = 0)
            skip(MainActivity::class.java)
            EventBus.getDefault().post(EventMeReloadInfo())
            finish()
        }

        findViewById<Button>(R.id.btn_support).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_resend).setOnClickListener {
            getWx()
        }

        // Called after the listeners are attached, so an avatar tap can happen before the profile
        // request returns.
        getUserInfo(resp?.data?.cookie?.saltkey!!, resp?.data?.cookie?.auth!!)
    }

    // Temporarily switches to the given cookie to load the bound account's profile, then restores the previous one
    private fun getUserInfo(saltkey: String, auth: String) {
        val saltKeyPre =
            getSpValue(key = "chase_dream_salt_key", default = "")
        val authPre =
            getSpValue(key = "chase_dream_auth", default = "")
        putSpValue(key = "chase_dream_salt_key", value = saltkey)
        putSpValue(key = "chase_dream_auth", value = auth)
        OkManager.getInstance()
            .httpGet("https://forum.site.example/api/mobile/index.php?mobile=no&version=1&module=profile") {
                val vo = GsonUtil.getObject(it.response, UserInfoVo::class.java)
                if (vo != null && vo.variables != null && vo.variables.space != null) {
                    // Kept so the avatar click can store it with the cookie; a response without
                    // space leaves it unchanged.
                    cookiePre = vo.variables.cookiepre
                    findViewById<TextView>(R.id.tv_nick).text = vo.variables.member_username

                    Glide.with(CdApp.appContext).load(
                        "https://forum.site.example/uc_server/avatar.php?uid=${vo.variables.member_uid}&size=middle"
                    )
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(findViewById<ImageView>(R.id.iv_header))
                }
                // The previous cookie is put back whether or not the profile parsed, unless the
                // header click has already stored this login. Until this
                // callback runs, the stored cookie belongs to the bound account.
                if (!wentHome) {
                    putSpValue(key = "chase_dream_salt_key", value = saltKeyPre)
                    putSpValue(key = "chase_dream_auth", value = authPre)
                }
            }
    }

    private fun changeBindWx(openId: String, union: String, nickname: String) {
        val map = linkedMapOf<String, String?>()
        map["openid"] = openId
        map["unionid"] = union
        map["nickname"] = nickname
        OkManager.getInstance()
            .httpPost("https://id.site.example/api/v1/wechat/change_binding", map) {
                val vo = GsonUtil.getObject(it.response, ChangeWxBind::class.java)
                if (vo != null && vo.data != null) {
                    // Only a true isChange_binding shows the success toast and closes the screen;
                    // any other response leaves it open with no message.
                    if (vo.data.isChange_binding) {
                        toast("换绑成功")
                        finish()
                    }
                }
            }
    }

    private fun verifyWxBind(uid: String, openId: String) {
        // The parameter named uid carries the authorization code from onWxEvent and is sent as the
        // code query value.
        val url = "https://id.site.example/api/v1/wechat/app_login?code=${uid}"
        OkManager.getInstance().httpGetX(url) {
            if (it.isOk) {
                val vo = GsonUtil.getObject(it.response, WxBindInfoVo::class.java)
                // A new authorization with the same openid as the bound account triggers the
                // "switch WeChat" toast. A response whose isSuccess is false goes on to bindWx. A
                // non-OK status, a null body or isSuccess true does nothing.
                if (vo != null && vo.data != null && vo.data.openid == openId) {
                    toast("请更换微信后在绑定")
                } else if (vo != null && vo.data != null && !vo.data.isSuccess) {
                    bindWx(vo.data.openid, vo.data.unionid, vo.data.nickname)
                }
            }
        }
    }

    private fun bindWx(openId: String, union: String, nickname: String) {
        val map = linkedMapOf<String, String?>()
        map["openid"] = openId
        map["unionid"] = union
        map["nickname"] = nickname
        OkManager.getInstance()
            .httpPost("https://id.site.example/api/v1/wechat/binding", map) {
                val vo = GsonUtil.getObject(it.response, MeWxBindResult::class.java)
                // A null response, null data or false isBinding all show the failure toast and
                // keep the screen open.
                if (vo != null && vo.data != null && vo.data.isBinding) {
                    toast("绑定成功")
                    finish()
                } else {
                    toast("绑定失败")
                }
            }
    }

    private fun getWx() {
        // 获取微信的code
        WXEntryActivity.from = "wechat_sdk_chase_has_bind"
        val req: SendAuth.Req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_chase_has_bind"
        api!!.sendReq(req)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxEvent(event: WxEvent) {
        // Events tagged by other screens are ignored. On failure, event.code itself is shown as
        // the toast text.
        if ("wechat_sdk_chase_has_bind" == event.from) {
            if (event.isSuccess) {
                val code = event.code
                // Passes the bound openid so verifyWxBind can reject re-authorizing with the same
                // WeChat account.
                verifyWxBind(code, this.resp!!.data.openid)
            } else {
                val code = event.code
                toast(code)
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy keeps later WxEvents from reaching this finished
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
