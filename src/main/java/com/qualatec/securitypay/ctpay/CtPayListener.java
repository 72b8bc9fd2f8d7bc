/*
 * Starts a telecom SMS payment through the EgamePay SDK and passes its outcome to a Handler as
 * numeric codes through PayMessenger. startPay parses the order JSON, stores the handler, and
 * calls EgamePay.pay by reflection with this object as the listener. The SDK later calls
 * paySuccess, payFailed or payCancel, and each of them posts to that stored handler. startPay must
 * therefore run before any callback, because until then the handler field is unset.
 */
package com.qualatec.securitypay.ctpay;

import android.app.Activity;
import android.os.Handler;

import cn.egame.terminal.smspay.EgamePayListener;

import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.PaySettings;
import com.qualatec.securitypay.ui.SelectPayMethodActivity;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class CtPayListener implements EgamePayListener {
	private Handler	handler;

	public final void startPay(String payInfo, Activity activity, Handler handler) {
		// Null input returns without sending any message, even when a handler was supplied.
		if (payInfo == null || activity == null || handler == null) {
			return;
		}
		this.handler = handler;
		
		String telecomOrderId = null;
		int txCpId = 0;
		// Both keys are required: text that is not JSON, or a missing feeCode or telecom_cpId,
		// sends 1014 and stops before the SDK is called.
		try {
			JSONObject obj = new JSONObject(payInfo);
			telecomOrderId = obj.getString("feeCode");//计费点的编号
			txCpId = obj.getInt("telecom_cpId");
		} catch (JSONException e) {
			PayMessenger.send(handler, 1014,
					PayMessenger.getString(activity, "tw_err_pay_invalidpayinfo"));
			return;
		}

		try {
			// When launched from SelectPayMethodActivity, that screen is closed; otherwise the
			// caller's activity is stored in PaySettings. Either way, the activity passed to pay
			// is the one PaySettings holds.
			if (activity instanceof SelectPayMethodActivity) {
				activity.finish();
			} else {
				PaySettings.getInstance().setActivity(activity);
			}
			
			String op = PaySettings.getInstance().getPayInfo().op;

			// 通过反射调用 EgamePay.pay
			Class pay = Class.forName("cn.egame.terminal.smspay.EgamePay");
			
			if (pay != null) {
				Method payMethod;				
				// For op "CTCC" the three-argument pay overload is used; any other op uses the
				// four-argument overload, which also takes telecom_cpId. A null op throws here and
				// is reported as 1029.
				if(op.equals("CTCC")){
						payMethod = pay.getMethod("pay", Activity.class, String.class, EgamePayListener.class);
						payMethod.invoke(pay, PaySettings.getInstance().getActivity(), telecomOrderId, this);						
				}
				else{
						payMethod = pay.getMethod("pay", Activity.class, String.class, int.class, EgamePayListener.class);
						payMethod.invoke(pay, PaySettings.getInstance().getActivity(), telecomOrderId, txCpId, this); 
				}
			}
		} catch (Exception e) {
			// A failed class lookup, a missing overload, or an exception thrown inside pay all end
			// up here as 1029.
			PayMessenger.send(handler, 1029, e.getMessage());
		}
	}

	@Override
	public final void paySuccess(String payCode) {
		PayMessenger.send(handler, 0, payCode);
	}

	@Override
	public final void payFailed(String payCode, int errorCode) {
		// Most SDK error codes map to their own handler code, but -201 and -100 both send 1000; an
		// errorCode not listed here sends nothing.
		switch (errorCode) {
		case -200: {
			PayMessenger.send(handler, 1020, "初始化失败，无法进行计费");
		}
		break;
		case -201: {
			PayMessenger.send(handler, 1000, "计费回调对象为空");
		}
		break;
		case -202: {
			PayMessenger.send(handler, 1018, "计费道具别名错误");
		}
		break;
		case -203: {
			PayMessenger.send(handler, 1019, "渠道ID数据异常");
		}
		break;
		case -204: {
			PayMessenger.send(handler, 1021, "SERVICE_CODE数据异常");
		}
		break;
		case -205: {
			PayMessenger.send(handler, 1022, "自定义参数格式异常");
		}
		break;
		case -206: {
			PayMessenger.send(handler, 1023, "计费方法调用过快");
		}
		break;
		case -207: {
			PayMessenger.send(handler, 1024, "计费短信发送失败");
		}
		break;
		case -100: {
			PayMessenger.send(handler, 1000, "Activity对象为空");
		}
		break;
		case -101: {
			PayMessenger.send(handler, 1015, "feeInfo.dat计费文件未找到或者数据读取异常");
		}
		break;
		case -102: {
			PayMessenger.send(handler, 1016, "无法读取当前应用信息");
		}
		break;
		case -103: {
			PayMessenger.send(handler, 1017, "应用校验失败，申报信息和当前产品不一致");
		}
		break;
		}
	}

	@Override
	public final void payCancel(String paycode) {
		PayMessenger.send(handler, 2000, paycode);
	}
}
