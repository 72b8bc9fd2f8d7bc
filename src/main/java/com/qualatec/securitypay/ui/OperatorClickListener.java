/*
 * Handles the pay button of SelectOperatorActivity. A trimmed phone number of 11 or more
 * characters goes back to the caller as the phoneNumber extra with RESULT_OK. In noUi mode the
 * listener also builds a PayHandler from PaySettings, and only if prepare succeeds does it detect
 * the operator and pay by phone when payType is 2000.
 */
package com.qualatec.securitypay.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qualatec.securitypay.PayHandler;
import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.PaySettings;

final class OperatorClickListener implements View.OnClickListener
{
	private SelectOperatorActivity activity;
	
	OperatorClickListener(SelectOperatorActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view)
	{
		if(activity.payButton==view)
		{
			String phoneNum = activity.phoneEdit.getText().toString().trim();
			// Shorter input only moves focus back to the field, and nothing is returned.
			if(phoneNum.length()<11)
			{
				activity.phoneEdit.requestFocus();
			}
			else
			{
				Intent intent = new Intent();
				intent.putExtra("phoneNumber", phoneNum);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				
				if(activity.noUi)
				{
					activity.payHandler = new PayHandler(activity.order, PaySettings.getInstance().getActivity(), true);
					if(activity.payHandler.prepare())
					{
						activity.payHandler.detectOperator(phoneNum);
						switch(activity.payType)
						{
							case 2000:
							{
								activity.payHandler.pay(PayMethod.PHONEPAY);
								break;
							}
						}
					}
				}			
			}
		}
	}
}
