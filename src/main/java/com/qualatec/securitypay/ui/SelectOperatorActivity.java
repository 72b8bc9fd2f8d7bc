/*
 * Screen that asks for a phone number before a phone payment. onCreate reads orientation, noUi,
 * order and type from the intent into package fields, and OperatorClickListener reads them when
 * the pay button is pressed. Leaving by the back key or through onBack builds a PayHandler for the
 * same order. If it prepares, message 2000 is posted with the cancel text before the screen
 * finishes.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.PayHandler;
import com.qualatec.securitypay.PaySettings;

public class SelectOperatorActivity extends Activity
{
	EditText phoneEdit;
	Button payButton;
	String order;
	boolean noUi;
	int payType;
	PayHandler payHandler;
	
	/**
	 * Created when the field is initialised, so it exists before onCreate attaches it to the pay
	 * button.
	 */
	private View.OnClickListener clickListener = new OperatorClickListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		// Portrait is the default when isVertical is absent. The flag picks both the locked
		// orientation and the layout.
		boolean vertical = intent.getBooleanExtra("isVertical", true);
		noUi = intent.getBooleanExtra("isNoUi", false);
		order = intent.getStringExtra("order");
		payType = intent.getIntExtra("type", 0);
		
		if(!vertical)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(PayMessenger.getLayoutId(this, "tw_selectoperator_hor"));
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(PayMessenger.getLayoutId(this, "tw_selectoperator_ver"));
		}
		
		payButton = (Button)findViewById(PayMessenger.getViewId(this,"btnPay"));
		payButton.setOnClickListener(clickListener);
		
		phoneEdit = (EditText)findViewById(PayMessenger.getViewId(this, "txtPhoneNumber"));	
	}
	
	private void cancelPayment()
	{
		payHandler = new PayHandler(order, PaySettings.getInstance().getActivity(), true);
		if(payHandler.prepare())
		{
			PayMessenger.sendMessage(payHandler.getHandler(), 2000, PayMessenger.getString(this, "tw_paying_canceled"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			cancelPayment();
			finish();
			result = true;
		}
		else
		{
			// Keys other than back keep the default handling and its return value.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void onBack(View view)
	{
		cancelPayment();
		finish();
	}
}
