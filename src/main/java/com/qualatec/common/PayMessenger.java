/*
 * Static helpers shared across the SDK: resource lookup by name in the host app's package, Handler
 * messages that tolerate a null handler, SIM and device queries, and an asynchronous JSON POST.
 * Several public methods only forward to another one and give the same result, so callers may use
 * either name.
 */
package com.qualatec.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;

/**
 * 资源、消息、SIM 卡信息与网络请求的工具方法。
 */
public final class PayMessenger {
	private PayMessenger() {
	}

	private static int getResourceId(Context context, String name, String type) {
		// getIdentifier returns 0 when no such resource exists; getViewId, getLayoutId and
		// getDrawableId pass that 0 on unchanged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The string resource of that name, or null when there is none.
	 */
	public static String getString(Context context, String name) {
		int id = getResourceId(context, name, "string");
		// The 0 check is needed because context.getString(0) would throw
		// Resources.NotFoundException.
		return id == 0 ? null : context.getString(id);
	}

	public static String getResString(Context context, String name) {
		return getString(context, name);
	}

	public static int getViewId(Context context, String name) {
		return getResourceId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}

	/**
	 * Sends what with the text to the handler; a null handler sends nothing.
	 */
	public static void send(Handler handler, int what, String text) {
		if (handler != null) {
			// The text travels as msg.obj, and handleMessage runs on the thread of the handler's
			// looper, not the caller's.
			handler.sendMessage(Message.obtain(handler, what, text));
		}
	}

	public static void sendMessage(Handler handler, int what, String text) {
		send(handler, what, text);
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean hasSimCard(Context context) {
		int state = getTelephony(context).getSimState();
		// Any other state, such as a locked or not-ready SIM, counts as present; only absent and
		// unknown give false.
		return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	public static boolean isSimCardReady(Context context) {
		return getTelephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * The Operator code of the SIM's network (MCC and MNC), or "" when no SIM is ready or its
	 * network is none of the three.
	 */
	public static String getCarrier(Context context) {
		if (!isSimCardReady(context)) {
			return "";
		}
		String mccMnc = getTelephony(context).getSimOperator();
		if (mccMnc == null) {
			return "";
		}
		// For example "46000" gives "01".
		if (mccMnc.equals("46000") || mccMnc.equals("46002") || mccMnc.equals("46007") || mccMnc.equals("46008")) {
			return Operator.CHINAMOBILE.getCode();
		}
		if (mccMnc.equals("46001") || mccMnc.equals("46006") || mccMnc.equals("46009")) {
			return Operator.CHINAUNICOM.getCode();
		}
		if (mccMnc.equals("46003") || mccMnc.equals("46005") || mccMnc.equals("46011")) {
			return Operator.CHINATELECOM.getCode();
		}
		// Any other MCC-MNC gives "" rather than UNKNOWN's "00".
		return "";
	}

	public static String getOperator(Context context) {
		return getCarrier(context);
	}

	/**
	 * {imei, imsi, mac}, or null when the device does not give them.
	 */
	public static String[] getDeviceInfo(Context context) {
		// Any exception, such as a missing phone permission, gives null for the whole array rather
		// than partial values.
		try {
			TelephonyManager tm = getTelephony(context);
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi == null || wifi.getConnectionInfo() == null ? "" : wifi.getConnectionInfo().getMacAddress();
			return new String[] { emptyIfNull(tm.getDeviceId()), emptyIfNull(tm.getSubscriberId()), emptyIfNull(mac) };
		} catch (Exception e) {
			return null;
		}
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Posts the body as JSON to the url; the answer goes to the handler. Like HttpClient, it uses
	 * the http.proxyHost and http.proxyPort properties when both are set.
	 */
	public static void post(Context context, String body, String url, AsyncHttpResponseHandler handler) {
		AsyncHttpClient client = new AsyncHttpClient();
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		// Both properties are needed. The port is parsed outside the try, so a non-numeric port
		// throws out of post instead of reaching handler.onFailure.
		if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
			client.setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
		try {
			// If building the entity or starting the request fails, handler.onFailure is called at
			// once on the caller's thread.
			client.post(context, url, new StringEntity(body, "UTF-8"), "application/json", handler);
		} catch (Exception e) {
			handler.onFailure(e, e.getMessage());
		}
	}

	public static void postRequest(Context context, String body, String url, AsyncHttpResponseHandler handler) {
		post(context, body, url, handler);
	}
}
