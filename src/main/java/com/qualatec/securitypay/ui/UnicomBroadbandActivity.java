/*
 * Shows an order summary built from the intent extras and pays it through BroadbandBilling when
 * the pay button is tapped. Every way out reports once through the static handler: the billing
 * result, or 2000 for the back key or onBack, and the screen then finishes. Because handler is
 * static, it must be set before this screen starts, or the results are dropped.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qualatec.common.PayMessenger;
import com.unicom.broadband.BroadbandBilling;

/**
 * Shows the broadband order from the extras and pays it through the broadband billing client. The
 * result (0 paid, 1000 failed, 2000 cancelled) goes to the static handler, then the screen closes.
 */
public class UnicomBroadbandActivity extends Activity
{
	/** Set by PayHandler before it starts this screen. */
	public static Handler handler;

	private Bundle order;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(PayMessenger.getLayoutId(this, "tw_unicom_broadband"));

		// The extras are required; without them order is null and the reads below throw.
		order = getIntent().getExtras();
		TextView tvOrder = (TextView)findViewById(PayMessenger.getViewId(this, "tvBroadbandOrder"));
		// The tw_broadband_order string must exist and take five arguments in this order: game,
		// goods, money, company and service phone.
		tvOrder.setText(String.format(PayMessenger.getString(this, "tw_broadband_order"),
				order.getString("gamename"), order.getString("goodname"), order.getString("costmoney"),
				order.getString("company"), order.getString("servicephone")));

		findViewById(PayMessenger.getViewId(this, "btnBroadbandPay")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pay();
			}
		});
	}

	private void pay()
	{
		BroadbandBilling.pay(this, order.getString("softcode"), order.getString("softkey"),
				order.getString("goodsubid"), order.getString("costmoney"), new BroadbandBilling.Listener()
		{
			@Override
			public void onResult(int result, String message)
			{
				// Any result other than PAID or CANCELLED, unknown values included, maps to 1000.
				int code = result == BroadbandBilling.PAID ? 0 : result == BroadbandBilling.CANCELLED ? 2000 : 1000;
				PayMessenger.send(handler, code, message);
				finish();
			}
		});
	}

	private void cancel()
	{
		PayMessenger.send(handler, 2000, PayMessenger.getString(this, "tw_paying_canceled"));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed so that super does not close the screen without a report.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Has the public void method(View) form that an XML android:onClick needs.
	 */
	public void onBack(View view)
	{
		cancel();
	}
}
