/*
 * Starts the payment chosen in the method grid of SelectPayMethodActivity. ALIPAY pays at once.
 * PHONEPAY first needs a ready SIM card. It then pays directly when PaySettings already holds an
 * operator, or else opens SelectOperatorActivity for a phone number, whose result the activity
 * handles under request code 1.
 */
package com.qualatec.securitypay.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.PayMethod;
import com.qualatec.securitypay.PaySettings;

final class PayMethodItemClickListener implements AdapterView.OnItemClickListener
{
	private SelectPayMethodActivity activity;
	
	PayMethodItemClickListener(SelectPayMethodActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{				
		PayMethod item = (PayMethod)activity.payMethodGrid.getItemAtPosition(position);
		switch(item)
		{
			case PHONEPAY:
			{
				try
				{
					String op = PaySettings.getInstance().getOp();
					if(!PayMessenger.isSimCardReady(activity))
					{
						// Without a SIM card, the error text is posted to the pay handler as
						// message 1027 and no payment starts.
						PayMessenger.sendMessage(activity.payHandler.getHandler(),
								1027, PayMessenger.getString(activity, "tw_err_simcard"));
					}
					else
					{
						if(op==null || op.length()==0)
						{
							Intent intent = new Intent(activity, SelectOperatorActivity.class);
							intent.putExtra("isVertical", activity.vertical);
							intent.putExtra("order", activity.getIntent().getStringExtra("order"));
							activity.startActivityForResult(intent, 1);
						}
						else
						{
							activity.payHandler.pay(PayMethod.PHONEPAY);
						}
					}
				}
				catch(Exception ex)
				{
					// Any exception in this branch is printed and shown as a long toast, so it
					// does not escape the click handler.
					System.out.println(ex.toString());
					Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			}
			case ALIPAY:
			{
				activity.payHandler.pay(PayMethod.ALIPAY);
				break;
			}
		}
	}
}
