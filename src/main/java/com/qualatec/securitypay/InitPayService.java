/*
 * Loads the pay configuration from the assets JSON into the PaySettings singleton each time the
 * service is started, then stops the service. onStartCommand reads the text with read and builds a
 * PayInfo with parse, which uses fill to copy the top-level fields and each goods and channel
 * entry. It then sets the operator, the SIM serial as user id and, when a saved number file
 * exists, the channel, before marking settings initialized and storing an InitRecord. An exception
 * in any step other than the SIM lookup skips the remaining steps.
 */
package com.qualatec.securitypay;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.qualatec.common.NumberSaver;
import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.bean.ChannelInfo;
import com.qualatec.securitypay.bean.Goods;
import com.qualatec.securitypay.bean.GoodsDetail;
import com.qualatec.securitypay.bean.PayInfo;
import com.qualatec.securitypay.record.PayRecordStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化服务：读取 assets 中的支付配置，设置 PaySettings，并记录一次初始化
 */
public class InitPayService extends Service {
	static final String SETTINGS_FILE = "paysettings.json";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			PaySettings settings = PaySettings.getInstance();
			settings.setPayInfo(parse(new JSONObject(read(getAssets().open(SETTINGS_FILE)))));
			String op = PayMessenger.getOperator(this);
			settings.setOp(op);
			try {
				// Reading the SIM serial can throw SecurityException when phone permission is
				// denied; that case only logs and leaves userId unset.
				settings.setUserId(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber());
			} catch (SecurityException e) {
				System.out.println(e.toString());
			}
			// 之前输入过的手机号码（PayHandler.detectOperator 保存），其号段即 channel
			File number = new File(getFilesDir(), "number.text");
			if (number.exists()) {
				String text = read(new FileInputStream(number)).trim();
				settings.setChannel(String.valueOf(new NumberSaver().save(text, number.getPath())));
			}
			// Reached only after pay info, operator and optional channel are set, so an earlier
			// failure never flags partly loaded settings as initialized.
			settings.markInitialized(true);

			JSONObject record = new JSONObject();
			record.put("initTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			record.put("op", op);
			PayRecordStore.saveRecord(this, record, "InitRecord", true);
		} catch (Exception e) {
			System.out.println("pay settings not loaded: " + e);
		}
		// Runs whether or not loading failed; START_NOT_STICKY keeps the system from restarting
		// the service afterwards.
		stopSelf();
		return START_NOT_STICKY;
	}

	private static String read(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies until read reports end of stream; the finally block closes the input even if
			// reading or decoding throws.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static PayInfo parse(JSONObject json) throws Exception {
		PayInfo info = fill(new PayInfo(), json);
		// getJSONArray throws when "goods" or "channels" is missing, which aborts the whole load.
		JSONArray goods = json.getJSONArray("goods");
		for (int i = 0; i < goods.length(); i++) {
			info.getGoodsList().add(fill(new Goods(), goods.getJSONObject(i)));
		}
		JSONArray channels = json.getJSONArray("channels");
		for (int i = 0; i < channels.length(); i++) {
			JSONObject c = channels.getJSONObject(i);
			ChannelInfo channel = fill(new ChannelInfo(), c);
			JSONArray details = c.getJSONArray("goods");
			for (int j = 0; j < details.length(); j++) {
				GoodsDetail detail = fill(new GoodsDetail(), details.getJSONObject(j));
				// 订单中的 payCode 即商品编号
				channel.goods.put(detail.goodsId, detail);
			}
			info.channels.add(channel);
		}
		return info;
	}

	/**
	 * 按字段名填入 bean 的每个 public String 字段，缺少的键为 null
	 */
	private static <T> T fill(T bean, JSONObject json) throws IllegalAccessException {
		// getFields lists only public fields, including inherited ones, and any field that is not
		// a String is left untouched.
		for (Field f : bean.getClass().getFields()) {
			if (f.getType() == String.class) {
				f.set(bean, json.optString(f.getName(), null));
			}
		}
		return bean;
	}
}
