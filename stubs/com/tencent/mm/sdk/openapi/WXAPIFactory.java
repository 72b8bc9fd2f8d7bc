// Stand-in for the WeChat open API (com.tencent.mm.sdk.openapi): only the members the share code calls.
// WeChat counts as installed when the package com.tencent.mm is on the device. No user can answer
// here, so sendReq answers with the code a test set through setNextErrCode (default: the user
// cancelled), delivered like WeChat does: the app's *.wxapi.WXEntryActivity is started with the
// answer, which handleIntent turns back into a response.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class WXAPIFactory {
	private static final String WX_PACKAGE = "com.tencent.mm";
	private static final String EXTRA_ERRCODE = "wx_resp_errcode";
	private static final String EXTRA_TRANSACTION = "wx_resp_transaction";

	private static int nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
	/** The last request sendReq accepted (tests read its scene and message). */
	public static volatile SendMessageToWX.Req lastReq;

	/** Test hook: the answer to the next accepted request; afterwards it is "cancelled" again. */
	public static synchronized void setNextErrCode(int errCode) {
		nextErrCode = errCode;
	}

	private static synchronized int takeErrCode() {
		int code = nextErrCode;
		nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		return code;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are dropped: only registerApp sets the app id, and no signature
		// of the installed WeChat is ever checked, which the real factory does when checkSignature
		// is true.
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	private static final class Api implements IWXAPI {
		private final Context context;
		private String registeredAppId;

		Api(Context context) {
			this.context = context;
		}

		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean registerApp(String appId) {
			if (TextUtils.isEmpty(appId) || !isWXAppInstalled()) {
				return false;
			}
			registeredAppId = appId;
			return true;
		}

		/** Accepts a registered app's message with a thumbnail of at most 32 KiB. */
		public boolean sendReq(BaseReq req) {
			if (registeredAppId == null || !isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			if (send.message == null || (send.message.thumbData != null && send.message.thumbData.length > 32 * 1024)) {
				return false;
			}
			// Unlike the real API, which sends even when the app declares no WXEntryActivity (the
			// answer then just never arrives), this returns false and records no lastReq.
			String entry = findEntryActivity();
			if (entry == null) {
				return false;
			}
			lastReq = send;
			final Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), entry));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_ERRCODE, takeErrCode());
			intent.putExtra(EXTRA_TRANSACTION, send.transaction);
			// WeChat answers later, from its own process: here, on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		private String findEntryActivity() {
			try {
				ActivityInfo[] activities = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
				if (activities != null) {
					for (ActivityInfo a : activities) {
						if (a.name.endsWith(".wxapi.WXEntryActivity")) {
							return a.name;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			return null;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
