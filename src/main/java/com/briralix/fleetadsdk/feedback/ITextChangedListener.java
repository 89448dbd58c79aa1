/*
 * Single-method listener receiving a character sequence when text changes.
 */
package com.briralix.fleetadsdk.feedback;

public interface ITextChangedListener {
	public abstract void onTextChanged(CharSequence s);
}
