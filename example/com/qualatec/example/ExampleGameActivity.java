/*
 * Builds a column of seven buttons and a log view, starts the pay SDK once the screen is set, and
 * turns each tap into one PayManager or MobileShare call. Results come back through callbacks, and
 * each callback appends one log line. ExampleLauncher counts those lines to tell when a call has
 * finished, so changing what a button logs changes the launcher's expected counts.
 */
package com.qualatec.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.securitypay.IExitCallback;
import com.qualatec.securitypay.IPayCallback;
import com.qualatec.securitypay.IPayResultCallback;
import com.qualatec.securitypay.PayManager;
import com.qualatec.share.IShareCallback;
import com.qualatec.share.MobileShare;

/** A small game that sells two goods and shares a score: one button per SDK call, a log below. */
public class ExampleGameActivity extends Activity implements View.OnClickListener {
	/**
	 * Order matters: the label at index i goes on the button with id i + 1, and both onClick and
	 * ExampleLauncher.press rely on those ids.
	 */
	static final String[] BUTTONS = { "Shop", "Buy gold", "Buy full version (China Mobile)", "Query order",
			"Share on Weibo", "Share...", "Exit" };
	TextView log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < BUTTONS.length; i++) {
			Button b = new Button(this);
			b.setText(BUTTONS[i]);
			b.setId(i + 1);
			b.setOnClickListener(this);
			layout.addView(b);
		}
		// Created before initSdk and the first log call, because log appends to this view.
		log = new TextView(this);
		layout.addView(log);
		setContentView(layout);
		PayManager.initSdk(this);
		log("initSdk started");
	}

	/**
	 * Adds exactly one newline per call, so the view's line count equals the number of calls.
	 */
	void log(String line) {
		System.out.println("[game] " + line);
		log.append(line + "\n");
	}

	/**
	 * Builds the JSON by plain concatenation, with payCode set to the goods id; order("G001",
	 * "EX-1") gives {"payCode":"G001","orderNumber":"EX-1"}.
	 */
	private static String order(String goodsId, String orderNumber) {
		return "{\"payCode\":\"" + goodsId + "\",\"orderNumber\":\"" + orderNumber + "\"}";
	}

	/**
	 * The how text prefixes each result line, so the results of the two pay buttons can be told
	 * apart.
	 */
	private IPayCallback payCallback(final String how) {
		return new IPayCallback() {
			public void onPayCallback(int code, String message, String orderNumber) {
				log(how + " -> " + code + " " + message + " order " + orderNumber);
			}
		};
	}

	private final IShareCallback shareCallback = new IShareCallback() {
		public void onShareCallback(int code, String message) {
			log("share -> " + code + " " + message);
		}
	};

	public void onClick(View v) {
		// A fresh 64 by 64 solid blue bitmap is made on every tap; only the two share cases read
		// it.
		Bitmap score = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		score.eraseColor(Color.BLUE);
		switch (v.getId()) {
		case 1:
			log("goods " + PayManager.getGoodsList());
			log("G001 " + PayManager.getGoodsInfo("G001"));
			break;
		case 2:
			PayManager.pay(order("G001", "EX-1"), this, payCallback("pay"));
			break;
		case 3:
			// The channel argument 4000 equals PayType.CMPAY's code.
			PayManager.payByChannel(order("G002", "EX-2"), this, payCallback("pay 4000"), 4000);
			break;
		case 4:
			// Asks about EX-2, the order number the full-version button uses.
			PayManager.queryPayResult(this, "EX-2", new IPayResultCallback() {
				public void onPayResult(int code, String message, String orderNumber) {
					log("query -> " + code + " " + message + " order " + orderNumber);
				}
			});
			break;
		case 5:
			MobileShare.share(this, "I scored 1200 in Example Game!", "My score", score, shareCallback, MobileShare.SINA);
			break;
		case 6:
			MobileShare.share(this, "I scored 1200 in Example Game!", "My score", score, shareCallback,
					new int[] { MobileShare.SINA, MobileShare.WEIXIN, MobileShare.WEIXIN_CIRCLE });
			break;
		case 7:
			PayManager.exitGame(this, new IExitCallback() {
				public void onConfirmExit() {
					log("exit -> confirmed");
					// The activity finishes only when the player confirms; a cancel just logs.
					finish();
				}

				public void onCancelExit() {
					log("exit -> cancelled");
				}
			});
			break;
		}
	}
}
