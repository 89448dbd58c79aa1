/*
 * Public fields with no range checks, so any value can be stored.
 */
package com.briralix.fleetadsdk.lib.datetime;

import java.io.Serializable;

/**
 * The plain fields of a DTDateTime; month is 1-based. Serializable because DTDateTime keeps it.
 */
public class DTComponents implements Serializable {

	/**
	 * Fixed so that stored copies still deserialize after this class is recompiled.
	 */
	private static final long serialVersionUID = 100120111L;

	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
}
