/*
 * Checked exception for push operations that carries an integer code: the code-and-message
 * constructor stores the given code, and both cause-wrapping constructors set it to -1.
 */
package com.pelvavia.android.common;

public class PushException extends Exception {
	private static final long serialVersionUID = 1L;
	public static final int A2DM_HTTP_ERROR = 0;
	private final int mCode;

	public PushException(int theCode, String theMessage) {
		super(theMessage);
		this.mCode = theCode;
	}

	public PushException(String message, Throwable cause) {
		super(message, cause);
		this.mCode = -1;
	}

	public PushException(Throwable cause) {
		super(cause);
		this.mCode = -1;
	}

	public int getCode() {
		return mCode;
	}

}
