/*
 * Lists the payment methods for an order and starts the chosen one. onCreate builds a PayHandler
 * for the order extra. Only if prepare succeeds does it fill in the goods name, the price and the
 * method grid with its adapter and click listener. A phone number returned from
 * SelectOperatorActivity under request code 1 feeds operator detection and a phone payment.
 * Backing out reports 2000 through PayManager.notifyCallback.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.PayHandler;
import com.qualatec.securitypay.PayManager;
import com.qualatec.securitypay.PayMethod;

public class SelectPayMethodActivity extends Activity
{	
	PayHandler payHandler;
	
	boolean vertical;
	
	PayGridView payMethodGrid;
	
	private String phoneNumber = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		vertical = intent.getBooleanExtra("isVertical", true);
		
		// BEHIND follows the orientation of the activity below, while the layout still follows
		// isVertical.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);	
		
		if(!vertical)
		{
			setContentView(PayMessenger.getLayoutId(this, "tw_selectpaymethod_hor"));
		}
		else
		{
			setContentView(PayMessenger.getLayoutId(this, "tw_selectpaymethod_ver"));
		}
		
		String order = intent.getStringExtra("order");
		payHandler = new PayHandler(order, this, false);

		if(payHandler.prepare())
		{			
			TextView tvGoods = (TextView)findViewById(PayMessenger.getViewId(this, "tvGoods"));
			String goods = payHandler.getGoodName();
			
			// A null name, like a null price below, becomes an empty string, so the label is not
			// followed by the text null.
			if(goods==null)
			{
				goods = "";
			}
			
			tvGoods.setText(PayMessenger.getString(this,"tw_label_goodsname")+goods);
			
			TextView tvMoney = (TextView)findViewById(PayMessenger.getViewId(this,"tvMoney"));
			String money = payHandler.getPayPrice();
			
			if(money==null)
			{
				money = "";
			}
			
			tvMoney.setText(String.format(PayMessenger.getString(this, "tw_label_money"), money));
			
			payMethodGrid = (PayGridView)findViewById(PayMessenger.getViewId(this,"lvPayMethods"));
			ArrayAdapter<PayMethod> adapter = new PayMethodAdapter(this, PayMessenger.getLayoutId(this,"tw_paymethod_item"), payHandler.getPayMethods());
			payMethodGrid.setAdapter(adapter);
			payMethodGrid.setOnItemClickListener(new PayMethodItemClickListener(this));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 1:
			{
				// A cancelled operator screen starts no payment here; that screen posts its own
				// cancel message through cancelPayment.
				if(Activity.RESULT_OK==resultCode)
				{
					phoneNumber = data.getStringExtra("phoneNumber");
					payHandler.detectOperator(phoneNumber);
					payHandler.pay(PayMethod.PHONEPAY);
				}
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{		
		super.onBackPressed();
		PayManager.notifyCallback(2000, null);
	}
	
	/**
	 * Click handler named in the layout. It reports first and then finishes, while onBackPressed
	 * finishes through super first.
	 */
	public void onBack(View view)
	{
		PayManager.notifyCallback(2000, null);
		finish();
	}
}
