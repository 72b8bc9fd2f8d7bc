/*
 * A package-private holder whose fields are read directly. wxApi stays null until code that
 * registers with WeChat assigns it.
 */
package unnamed;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;

/** What one WeChat share needs: the context, where to report, and the API once registered. */
final class WeixinHelper {
	Context context;
	ShareCallback notifier;
	IWXAPI wxApi;

	WeixinHelper(Context context, ShareCallback notifier) {
		this.context = context;
		this.notifier = notifier;
	}
}
