package com.briralix.fleetadsdk.lib.datetime;

/**
 * Signed duration in milliseconds; conversions truncate toward zero.
 */
public class DTTimeSpan {
	long m_millis;

	/**
	 * Creates a TimeSpan object of 0 Minutes
	 */
	public DTTimeSpan() {
		m_millis = 0;
	}

	/**
	 * Creates a TimeSpan object with the specified duration in milliseconds
	 */
	public DTTimeSpan(long millis) {
		m_millis = millis;
	}

	/**
	 * Creates a TimeSpan object with the specified hours/minutes/seconds
	 * 
	 * @param hours
	 *            Hours specified
	 * @param minutes
	 *            Minutes specified
	 * @param seconds
	 *            Seconds specified
	 */
	public DTTimeSpan(int hours, int minutes, int seconds) {
		// Long multipliers keep large int inputs from overflowing before they are summed.
		this(hours * DTUtils.MILLIS_PER_HOUR + minutes
				* DTUtils.MILLIS_PER_MINUTE + seconds
				* DTUtils.MILLIS_PER_SECOND);
	}

	/**
	 * Creates a TimeSpan object with the timespan between two dates
	 * 
	 * @param date1
	 *            Date to compare with Date 2 (date1 - date2 will be returned)
	 * @param date2
	 *            Date to compare
	 */
	public DTTimeSpan(DTDateTime date1, DTDateTime date2) {
		// A null on either side yields a zero span instead of throwing.
		if ((date1 == null) || (date2 == null)) {
			m_millis = 0;
		} else {
			m_millis = date1.getTime() - date2.getTime();
		}
	}

	/**
	 * Creates a TimeSpan object with the timespan between the current time
	 * and the specified date
	 * 
	 * @param date
	 *            Date to compare with current Date
	 */
	public DTTimeSpan(DTDateTime date) {
		// Positive when the given date lies in the past, relative to the corrected current time.
		this(new DTDateTime(), date);
	}

	/**
	 * Returns the time span in minutes (as a string)
	 * 
	 * @return Timespan in minutes
	 */
	public String toString() {
		// Only whole minutes, e.g. 119999 ms prints "1".
		return "" + getTotalMinutes();
	}

	/**
	 * Returns the time span in milliseconds
	 * 
	 * @return Total timespan in milliseconds
	 */
	public long getTime() {
		return m_millis;
	}

	/**
	 * Returns the time span in seconds
	 * 
	 * @return Total timespan in seconds
	 */
	public long getTotalSeconds() {
		return m_millis / DTUtils.MILLIS_PER_SECOND;
	}

	/**
	 * Returns the time span in minutes
	 * 
	 * @return Total timespan in minutes
	 */
	public long getTotalMinutes() {
		return m_millis / DTUtils.MILLIS_PER_MINUTE;
	}

	/**
	 * Returns the time span in hours
	 * 
	 * @return Total timespan in hours
	 */
	public long getTotalHours() {
		return m_millis / DTUtils.MILLIS_PER_HOUR;
	}

	/**
	 * Returns the time span in days
	 * 
	 * @return Total timespan in days
	 */
	public long getTotalDays() {
		return m_millis / DTUtils.MILLIS_PER_DAY;
	}

}
