/*
 * Checked exception that XCircleClient passes to request handlers when the network check fails.
 */
package com.dorsarel.sharecircle.conncetion;

public class NetWorkUnAvailableException extends Exception{

	private static final long serialVersionUID = 23423423421L;
}
