/*
 * Lets a recycled row reuse its button without looking it up again.
 */
package com.qualatec.securitypay.ui;

import android.widget.Button;

/**
 * The button of one pay-method row, kept in the row's tag by PayMethodAdapter.
 */
final class PayMethodViewHolder
{
	Button button;
}
