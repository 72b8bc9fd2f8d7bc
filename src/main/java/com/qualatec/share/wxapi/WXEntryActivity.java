/*
 * Receives WeChat's reply to a share. onCreate builds the API with the app id from WxConfig and
 * passes it the launching intent, and the API then calls onReq or onResp on this activity. onResp
 * maps the response code onto MobileShare.mCallback through a ShareCallbackNotifier and starts
 * SendWeixinTask only on success. Every path ends in finish(), so the screen never stays open.
 */
package com.qualatec.share.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.qualatec.share.MobileShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.SendWeixinTask;
import unnamed.ShareCallbackNotifier;
import unnamed.WxConfig;

/**
 * 微信分享结果回调界面：把微信的应答报告给分享回调，成功时上报分享记录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, new WxConfig(this).appId, false);
		// An intent the API does not handle produces no callback, so the screen is closed here
		// instead.
		if (!api.handleIntent(getIntent(), this))
		{
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req)
	{
		finish();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		ShareCallbackNotifier notifier = new ShareCallbackNotifier(MobileShare.mCallback);
		switch (resp.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
				notifier.reportSuccess("分享到微信成功");
				new SendWeixinTask(this).execute();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				notifier.reportCancelled("用户取消了分享到微信");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				notifier.reportAuthError("微信拒绝了分享授权");
				break;
			default:
				notifier.reportUnknownError("分享到微信失败 (" + resp.errCode + ")");
				break;
		}
		finish();
	}
}
