/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the current intent to
 * IWXAPI.handleIntent with this activity as handler. onResp maps the result code to a WxEvent,
 * tagged with the static from value, and posts it on the default EventBus. Then it finishes, so
 * the activity lives only for one response.
 */
package com.welnotro.forum.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static String TAG = "MicroMsg.WXEntryActivity";

	private IWXAPI api;
	private MyHandler handler;
	/**
	 * Whatever this holds when a response arrives is copied into the event, letting subscribers
	 * tell requests apart.
	 */
	public static String from = "";

	String APPID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The final false turns off the SDK's signature check.
		api = WXAPIFactory.createWXAPI(this, APPID, false);
		handler = new MyHandler(this);

		System.out.println("#####xxx1:");
		try {
		    System.out.println("#####xxx2:");
			Intent intent = getIntent();
			api.handleIntent(intent, this);
            System.out.println("#####xxx3:");
		} catch (Exception e) {
			e.printStackTrace();
            System.out.println("#####xxx4:");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent in step with the latest delivery before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	    System.out.println("#####req:" + req.openId);
	}

	@Override
	public void onResp(BaseResp resp) {
        System.out.println("#####:" + resp.errCode);

        // Forward the result of the WeChat authorization to subscribers
        switch (resp.errCode) {
			// Failures carry a message in place of a code. Any errCode not listed posts no event,
			// but the activity still finishes.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				//"用户拒绝"
                EventBus.getDefault().post(new WxEvent(false, from, "用户拒绝"));
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                EventBus.getDefault().post(new WxEvent(false, from, "用户取消"));
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			    //未知错误
                EventBus.getDefault().post(new WxEvent(false, from, "未知错误"));
				break;
			case BaseResp.ErrCode.ERR_OK:
                // On success, code carries the auth code from the SendAuth response.
                EventBus.getDefault().post(new WxEvent(true, from, ((SendAuth.Resp) resp).code));
				break;
		}

		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp newResp = (SendAuth.Resp) resp;
			String code = newResp.code;
            // Logs only whether a code arrived, never its value.
            System.out.println("####微信code2" + (newResp.code != null ? "<received>" : null));
        }

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a finished
	 * activity alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

		public MyHandler(WXEntryActivity activity) {
			wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			
		}
	}

}
