package com.briralix.fleetadsdk.lib.utils;

/**
 * 系统工具类
 *
 */

public class SystemUtils {
	/**
	 * pause running tread.
	 *
	 * <P>Most of the work is done by {@link Thread#sleep(long)}.
	 * InterruptedExceptions are ignored!
	 */
	public static void pause(long ms) {
		// A negative ms is ignored rather than thrown.
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e) {
			// No action
		}
		catch (Exception e) {
			// No action - IllegalArgumentException
		}
	}	
}
