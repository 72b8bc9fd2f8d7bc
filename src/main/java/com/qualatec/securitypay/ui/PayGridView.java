/*
 * A GridView with the three standard constructors, so it can be made in code or inflated from XML
 * with or without a style; it adds no behaviour.
 */
package com.qualatec.securitypay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of pay methods (id lvPayMethods) in the select-pay-method layouts.
 */
public class PayGridView extends GridView
{
	public PayGridView(Context context)
	{
		super(context);
	}
	
	public PayGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public PayGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
