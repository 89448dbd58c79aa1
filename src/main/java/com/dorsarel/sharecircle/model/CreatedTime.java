/*
 * Numeric date and time parts plus seconds, nanos and time counts, each filled by
 * BaseModel.fromJson from a JSON key with the same name.
 */
package com.dorsarel.sharecircle.model;

public class CreatedTime extends BaseModel{
	private static final long serialVersionUID = 4604712472543009244L;

	public int date;
	public int year;
	public int month;
	public int day;
	public int hours;
	public int minutes;
	public int timezoneOffset;
	public long seconds;
	public int nanos;
	public long time;		
}
