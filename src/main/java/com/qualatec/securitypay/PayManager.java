/*
 * Static entry point for the payment flow. initSdk starts InitPayService and, on a China Mobile
 * SIM, first initializes the billing SDK by reflection. pay and payByChannel check the order JSON
 * and record its order number and callback in static fields. They then hand the order to a
 * PayHandler or to the method-selection screen. notifyCallback later reports the result through
 * those same fields, so only the latest order's callback and number are kept. The other methods
 * query a past order's result over HTTP, expose configured goods as JSON, and forward exit, music
 * and more-games calls to the billing SDK.
 */
package com.qualatec.securitypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.cmgame.billing.api.GameInterface;

import com.qualatec.common.Encoder;
import com.qualatec.common.Operator;
import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.alipay.PayResultQuery;
import com.qualatec.securitypay.alipay.PayResultResponseHandler;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款控制器
 * 
 */
public final class PayManager {
	/**
	 * Starts null and is assigned only once an order passes validation. notifyCallback calls it
	 * without a null check, so a pay request must get that far before any result is reported.
	 */
	private static IPayCallback payCallback = null;
	/**
	 * Early rejections fire before this is updated, so they report the previous order's number, or
	 * null on the first call.
	 */
	private static String orderNumber;
	/**
	 * Loaded with Class.forName in each method that uses it. When the billing library is absent,
	 * forName throws and the caller's catch handles it.
	 */
	private static Class gameInterfaceClass;
	/**
	 * 应用初始化
	 * @param activity 主activity
	 */
	public static void initSdk(Activity activity) {
		try {
			String op = PayMessenger.getOperator(activity);
			// Only a China Mobile operator triggers initializeApp. Any failure, including a
			// missing class or method, is swallowed by the catch below.
			if (op.equals(Operator.CHINAMOBILE.getCode())) {
				gameInterfaceClass= Class.forName("cn.cmgame.billing.api.GameInterface");
				if(gameInterfaceClass!=null){
					gameInterfaceClass.getMethod("initializeApp", Activity.class,String.class,String.class,String.class).invoke(gameInterfaceClass, activity, null, "Example Corp", null);
				}		
			}
		} catch (Exception e) {
			System.out.println("GameInterface not init");
		} finally {
			// Placed in finally so the service is always started, whether or not SDK
			// initialization threw. The application context is used so the start is not tied to
			// the activity.
			Intent service = new Intent(activity, InitPayService.class);
			activity.getApplicationContext().startService(service);
		}
	}

	/**
	 * 按指定支付渠道支付
	 * @param jsonStr 订单信息(JSON)
	 * @param activity 发起支付的activity
	 * @param paycallback 支付结果回调
	 * @param payChannel 支付渠道代码
	 */
	public static void payByChannel(String jsonStr, Activity activity,
			IPayCallback paycallback, int payChannel) {
		// With a missing argument nothing is reported, since there may be no callback to call.
		if (jsonStr == null || activity == null || paycallback == null) {
			return;
		}
		// 1005 is the code every rejection in this class reports, with a localized message chosen
		// by resource name.
		if (!PaySettings.getInstance().isInitialized()) {
			paycallback.onPayCallback(1005,
					PayMessenger.getString(activity, "tw_err_paysettings_notinit"),
					orderNumber);
			return;
		}

		try {
			JSONObject json = new JSONObject(jsonStr);
			// getString throws when orderNumber is absent, so an order without one is rejected the
			// same way as malformed JSON.
			orderNumber = json.getString("orderNumber");
		} catch (JSONException e) {
			paycallback.onPayCallback(1005,
					PayMessenger.getString(activity, "tw_err_pay_invalidpayinfo"),
					orderNumber);
			System.out.println("JSONException;");
			return;
		}

		// The callback and activity are stored only after validation, so a rejected order leaves
		// the previous order's callback in place.
		payCallback = paycallback;
		PaySettings.getInstance().setActivity(activity);
		PayHandler payHd = new PayHandler(jsonStr, activity);
		// When prepare fails, this method returns without calling paycallback.
		if (payHd.prepare()==false) {
			return;
		}
		// Numeric channel codes map to methods, for example 1000 to ALIPAY and 6000 to MM. Any
		// unlisted code falls to default and reports 1005.
		switch (payChannel) {
		case 7000:
			payHd.pay(PayMethod.CMCARTOON);
			break;
		case 4000:
			payHd.pay(PayMethod.CMCC);
			break;
		case 5000:
			payHd.pay(PayMethod.CTCC);
			break;
		case 3001:
			payHd.pay(PayMethod.CUCC);
			break;
		case 1000:
			payHd.pay(PayMethod.ALIPAY);
			break;
		case 8000:
			payHd.pay(PayMethod.CUBROADBAND);
			break;
		case 6000:
			payHd.pay(PayMethod.MM);
			break;
		// 2000 defers to the configured defaultOp. Unlike pay, NONE here goes straight to PHONEPAY
		// instead of opening the selection screen.
		case 2000:
			String defaultOp = PaySettings.getInstance().getPayInfo().defaultOp;

			if (defaultOp!=null && defaultOp.equals("NONE")) {
				// 手机付费中
				payHd.pay(PayMethod.PHONEPAY);
			} else if (defaultOp.equals("MM")) {
				// 直接选择移动MM
				payHd.pay(PayMethod.MM);
			} else if (defaultOp.equals("CMCC")) {
				// 直接选择移动
				payHd.pay(PayMethod.CMCC);
			} else if (defaultOp.equals("CUCC")) {
				// 直接选择联通
				payHd.pay(PayMethod.CUCC);
			} else if (defaultOp.equals("CTCC")) {
				// 直接选择电信
				payHd.pay(PayMethod.CTCC);
			} else if (defaultOp.equals("CMCARTOON")) {
				// 直接选择移动动漫
				payHd.pay(PayMethod.CMCARTOON);
			} else if (defaultOp.equals("CUBROADBAND")) {
				// 直接选择联通宽带
				payHd.pay(PayMethod.CUBROADBAND);
			} else {
				paycallback.onPayCallback(1005,
						PayMessenger.getString(activity, "tw_err_pay_invalidpayinfo"),
						orderNumber);
			}
			break;
		default:
			paycallback.onPayCallback(1005,
					PayMessenger.getString(activity, "tw_err_pay_invalidpayinfo"),
					orderNumber);
			break;
		}
	}

	/**
	 * 支付
	 * @param jsonStr 订单信息(JSON)
	 * @param activity 发起支付的activity
	 * @param paycallback 支付结果回调
	 */
	public static void pay(String jsonStr, Activity activity,
			IPayCallback paycallback) {
		if (jsonStr == null || activity == null || paycallback == null) {
			return;
		}
		if (!PaySettings.getInstance().isInitialized()) {
			paycallback.onPayCallback(1005,
					PayMessenger.getString(activity, "tw_err_paysettings_notinit"),
					orderNumber);
			return;
		}

		// The JSON is parsed only to record the order number. The raw jsonStr is what gets passed
		// on.
		try {
			JSONObject json = new JSONObject(jsonStr);
			orderNumber = json.getString("orderNumber");
		} catch (JSONException e) {
			paycallback.onPayCallback(1005,
					PayMessenger.getString(activity, "tw_err_pay_invalidpayinfo"),
					orderNumber);
			System.out.println("JSONException;");
			return;
		}
		PaySettings.getInstance().setActivity(activity);

		// Each fixed operator re-enters payByChannel with its channel code, for example CMCC with
		// 4000. That method parses the JSON and checks initialization again.
		String defaultOp = PaySettings.getInstance().getPayInfo().defaultOp;
		// NONE means no fixed operator, so the user picks a method on SelectPayMethodActivity.
		// That activity receives the raw order JSON.
		if (defaultOp!=null && defaultOp.equals("NONE")) {
			// 手机付费中
			payCallback = paycallback;
			Intent intent = new Intent(activity, SelectPayMethodActivity.class);
			Configuration cf = activity.getResources().getConfiguration();
			int ori = cf.orientation;
			// Only landscape and portrait set isVertical. Any other orientation leaves the extra
			// unset.
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				intent.putExtra("isVertical", false);
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				intent.putExtra("isVertical", true);

			}
			intent.putExtra("order", jsonStr);
			activity.startActivity(intent);
		} else if (defaultOp.equals("MM")) {
			// 直接选择移动MM
			payByChannel(jsonStr, activity, paycallback,
					6000);
		} else if (defaultOp.equals("CMCC")) {
			// 直接选择移动
			payByChannel(jsonStr, activity, paycallback,
					4000);
		} else if (defaultOp.equals("CUCC")) {
			// 直接选择联通
			payByChannel(jsonStr, activity, paycallback,
					3001);
		} else if (defaultOp.equals("CTCC")) {
			// 直接选择电信
			payByChannel(jsonStr, activity, paycallback,
					5000);
		} else if (defaultOp.equals("CMCARTOON")) {
			// 直接选择移动动漫
			payByChannel(jsonStr, activity, paycallback,
					7000);
		}else if (defaultOp.equals("CUBROADBAND")) {
			// 直接选择联通宽带
			payByChannel(jsonStr, activity, paycallback,
					8000);
		} else {
			paycallback.onPayCallback(1005,
					PayMessenger.getString(activity, "tw_err_pay_invalidpayinfo"),
					orderNumber);

		}
	}

	/**
	 * 通知回调
	 * @param code 结果代码
	 * @param data 结果信息
	 */
	public static void notifyCallback(int code, String data) {
		// Reads the callback and order number stored by the most recent validated pay request.
		payCallback.onPayCallback(code, data, orderNumber);
	}

	/**
	 * 退出游戏<br>
	 * 要求游戏开发商提供一个退出依赖的activity及退出回调监听器
	 * @param activity 退出依赖的activity
	 * @param callback 退出回调监听器
	 */
	public static void exitGame(final Activity activity,
			final IExitCallback callback) {
		try {
			// On any exception the activity is finished, so the game still closes without the
			// SDK's exit flow.
			GameInterface.exit(activity, new ExitCallbackAdapter(callback));
		} catch (Exception e) {
			System.out.println(e.toString());
			activity.finish();
		}
	}

	/**
	 * Calls the SDK's one-argument initializeApp and then its exit, both by reflection. If the
	 * class or either method is missing, the activity is simply finished.
	 */
	public static void exitGameReflect(final Activity activity) {
		try {
	    	 gameInterfaceClass= Class.forName("cn.cmgame.billing.api.GameInterface");
	    	if(gameInterfaceClass!=null){
		    	gameInterfaceClass.getMethod("initializeApp", Activity.class).invoke(gameInterfaceClass, activity);
		    	gameInterfaceClass.getMethod("exit",Context.class).invoke(gameInterfaceClass, activity);
	    	}			
		} catch (Exception e) {
			System.out.println(e.toString());
			activity.finish();
		}
	}
	
	/**
	 * 查询支付方式的账单结果
	 * @param activity 发起查询的activity
	 * @param orderNumber 订单号
	 * @param callback 查询结果回调
	 */
	public static void queryPayResult(Activity activity, String orderNumber,
			IPayResultCallback callback) {

		// The query object carries the callback and activity to PayResultResponseHandler, which
		// receives the server reply.
		PayResultQuery query = new PayResultQuery();
		query.callback = callback;
		query.activity = activity;

		JSONObject message = new JSONObject();
		JSONObject messageSign = new JSONObject();
		try {
			// The plain message holds application, operator, merchant and order identifiers, all
			// read from PaySettings except the order number.
			message.put("applicationId", PaySettings.getInstance().getPayInfo().applicationId);
			message.put("op", PaySettings.getInstance().getOp());
			message.put("merchantId", PaySettings.getInstance().getPayInfo().merchantId);
			message.put("orderNumber", orderNumber);

			// psign signs the plain JSON text and message carries its encoded form. Both come from
			// the same toString output.
			messageSign.put("psign", PayResultQuery
					.sign(message.toString()));
			messageSign.put("message", Encoder.encode(message.toString()));

			PayMessenger.post(query.activity,
					messageSign.toString(),
					"http://pay.example/PayMobilePbs/"
							+ "servlet/" + RequestType.QUERY_PAY_MESSAGE_REQUEST,
					new PayResultResponseHandler(query));

		

		} catch (Exception e) {
			// Failures building or posting the request are only printed, and the callback is never
			// invoked.
			e.printStackTrace();
		}
	}
	/**
	 * 检测音乐是否可用
	 * 
	 * @return 音乐是否可用
	 */
	public static boolean isMusicEnabled() {
		try {
			gameInterfaceClass = Class
					.forName("cn.cmgame.billing.api.GameInterface");		
			if (gameInterfaceClass != null) {
				// Returns false whenever the class or method is missing or the call throws.
				return (Boolean)gameInterfaceClass.getMethod("isMusicEnabled").invoke(gameInterfaceClass);
			}
		} catch (Exception e) {
			System.out.println("GameInterface not init");
		} 
		return false;
	}

	/**
	 * 显示更多游戏
	 * 
	 * @param activity
	 */
	public static void showMoreGames(Context activity) {
		try {
			gameInterfaceClass= Class.forName("cn.cmgame.billing.api.GameInterface");
			if(gameInterfaceClass!=null){
				gameInterfaceClass.getMethod("viewMoreGames", Context.class).invoke(gameInterfaceClass, activity);
			}
		} catch (Exception e) {
			System.out.println("GameInterface not init");
		}
	}

	/**
	 * Builds a JSON array holding goodsId, goodsName and price for every configured good. An empty
	 * list gives "[]". Returns null when settings are uninitialized or any put fails.
	 */
	public static String getGoodsList() {
		if (!PaySettings.getInstance().isInitialized()) {
			return null;
		}

		JSONArray goodsarray = new JSONArray();
		JSONObject json = null;
		List<Goods> glist = PaySettings.getInstance().getPayInfo().getGoodsList();
		for (int i = 0; i < glist.size(); i++) {
			json = new JSONObject();
			try {
				json.put("goodsId", glist.get(i).goodsId);
				json.put("goodsName", glist.get(i).goodsName);
				json.put("price", glist.get(i).price);
				goodsarray.put(json);
			} catch (JSONException e) {
				System.out.println(e.toString());
				return null;
			}
		}
		return goodsarray.toString();
	}

	public static String getGoodsInfo(String goodsId) {
		if (!PaySettings.getInstance().isInitialized()) {
			return null;
		}

		JSONObject json = null;
		// findGood is called again for each field below. A null result here means the goodsId is
		// unknown and yields null.
		if (PayHandler.findGood(goodsId)==null) {
			return null;
		}
		json = new JSONObject();
		try {
			json.put("goodsId", PayHandler.findGood(goodsId).goodsId);
			json.put("goodsName", PayHandler.findGood(goodsId).goodsName);
			json.put("price", PayHandler.findGood(goodsId).price);
		} catch (JSONException e) {
			return null;
		}
		return json.toString();
	}
}
