/*
 * Holds only constants, so renaming one changes the text written as currency_type.
 */
package com.briralix.analytics;

/**
 * Currency of a charge; written by name as "currency_type". AeAgent maps the codes 0, 1 and 2 to
 * CNY, USD and EUR.
 */
public enum CurrencyType {
	CNY, USD, EUR
}
