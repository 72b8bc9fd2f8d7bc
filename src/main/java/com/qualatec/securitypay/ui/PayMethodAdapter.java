/*
 * Shows each PayMethod as a button in a grid or list row, with the method's icon and display name.
 * Recycled rows are reused through a view holder kept in the row's tag.
 */
package com.qualatec.securitypay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.qualatec.common.PayMessenger;
import com.qualatec.securitypay.PayMethod;

public final class PayMethodAdapter extends ArrayAdapter<PayMethod>
{
	private int layoutRes;
	private Context context;
	
	public PayMethodAdapter(Context context, int textViewResourceId, PayMethod[] objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		layoutRes = textViewResourceId;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		PayMethodViewHolder holder = null;
		// A row is inflated only when no recycled view is given. Its button is looked up once by
		// resource name and cached in the tag, so later calls skip findViewById.
		if(null == convertView)
		{
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(layoutRes, parent, false);
			holder = new PayMethodViewHolder();
			holder.button = (Button)convertView.findViewById(PayMessenger.getViewId(context, "btnPayMethod"));
			convertView.setTag(holder);
		}
		else
		{
			holder = (PayMethodViewHolder)convertView.getTag();
		}
		
		PayMethod item = getItem(position);
		
		// Zero means no left icon, which is what any method other than ALIPAY and PHONEPAY gets.
		int drawable = 0;
		
		switch(item)
		{
			case ALIPAY:
			{
				drawable = PayMessenger.getDrawableId(context, "tw_ali_pay");
				break;
			}
			case PHONEPAY:
			{
				drawable = PayMessenger.getDrawableId(context, "tw_phone_pay");
				break;
			}
		}
		
		holder.button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		holder.button.setText(item.getDisplayName(context));
		
		return convertView;
	}
}
