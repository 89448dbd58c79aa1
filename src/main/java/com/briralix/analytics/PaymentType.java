/*
 * Holds only constants, so renaming one changes the text written as payment_type.
 */
package com.briralix.analytics;

/**
 * Payment channel of a charge; written by name as "payment_type". AeAgent maps the codes 0 to 4 in
 * this order, any other code to OTHER.
 */
public enum PaymentType {
	TENPAY, ALIPAY, PAYPAL, ONLINE_BANKING, CREDIT, OTHER
}
