package com.briralix.fleetadsdk.lib.datetime;

import com.briralix.fleetadsdk.lib.utils.StrUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * UTC-oriented date/time held as plain year/month/day/hour/minute/second fields, with month
 * 1-based and no millisecond part.
 */
public class DTDateTime implements Serializable {
	
	private static final long serialVersionUID = 100120110L;
	
	
	/**
	 * Stored corrections are replaced only when a new value differs by more than this many
	 * seconds.
	 */
	public static final long CORRECTION_ADJUST_LIMIT_IN_S = 15; // 15 seconds

	/**
	 * The correction fix (difference in seconds between correct UTC time and mobile time)
	 */
	private static long m_correctionFixInS = 0;
	
	
	/**
	 * The application based date time components
	 */
	private DTComponents m_dtc = null;
	

	/**
	 * Current UTC time shifted by the shared correction fix, e.g. a fix of 30 adds 30000 ms.
	 */
	public DTDateTime() {
		m_dtc = new DTComponents();

		// Get the system date
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(new Date(System.currentTimeMillis()
				+ (m_correctionFixInS * 1000)));

		// System calendar counts months 0-based -> add 1
		setFromComponents(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c
				.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c
				.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public DTDateTime(int year, int month, int day, int hour, int minute,
			int second) {
		m_dtc = new DTComponents();
		setFromComponents(year, month, day, hour, minute, second);
	}

	public DTDateTime(long milliseconds) {
		m_dtc = new DTComponents();
		setTime(milliseconds);
	}

	public DTDateTime(DTComponents dtc) {
		m_dtc = new DTComponents();
		setFromComponents(dtc.year, dtc.month, dtc.day, dtc.hour, dtc.minute,
				dtc.second);
	}

	public DTDateTime(DTDateTime date) {
		m_dtc = new DTComponents();
		setFromComponents(date.getComponents());
	}

	/**
	 * The result of fromString is dropped; unparsable input leaves all components at zero.
	 */
	public DTDateTime(String sDate) {
		fromString(sDate);
	}

	/**
	 * Uses the device default time zone, not UTC, unlike the no-argument constructor.
	 */
	public DTDateTime(Date date) {
		m_dtc = new DTComponents();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		setFromComponents(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c
				.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c
				.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public DTDateTime(Date date, String timeZone) {
		m_dtc = new DTComponents();
		Calendar c = null;
		// An empty or null zone name falls back to the device default zone.
		if (StrUtils.hasContent(timeZone) == true) {
			c = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		} else {
			c = Calendar.getInstance();
		}
		c.setTime(date);
		setFromComponents(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c
				.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c
				.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public static void setCorrectionFix(long correctionFixInS) {
		// Ignores changes of 15 seconds or less, e.g. moving from 10 to 20 keeps 10, while moving
		// from 10 to 26 stores 26.
		if (Math.abs(m_correctionFixInS - correctionFixInS) > CORRECTION_ADJUST_LIMIT_IN_S) {
			m_correctionFixInS = correctionFixInS;
		}
	}

	public static void setCorrectionFix(DTDateTime correctUtcDateTime,
			DTDateTime mobileDateTime) {
		DTTimeSpan correctionFixTimeSpan = new DTTimeSpan(correctUtcDateTime,
				mobileDateTime);
		// Fix is correct minus mobile, so a positive value means the device clock runs behind.
		setCorrectionFix(correctionFixTimeSpan.getTotalSeconds());
	}

	public static void setCorrectionFix(Date correctUtcDateTime,
			DTDateTime mobileDateTime) {
		setCorrectionFix(new DTDateTime(correctUtcDateTime, "UTC"), mobileDateTime);
	}

	public static long getCorrectionFix() {
		return m_correctionFixInS;
	}

	/**
	 * Sets the DateTime object from a string
	 * 
	 * @param sDate
	 *            The string containing date/time The supported format is
	 *            "yyyy-MM-dd HH:mm:ss" Time is optional. A string without
	 *            "-" is read as milliseconds since Epoch
	 * @return True if a date in "yyyy-MM-dd" format was read
	 */
	public boolean fromString(String sDate) {
		// Init
		boolean success = false;
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;

		m_dtc = new DTComponents();
		// Validation
		if (StrUtils.isEmpty(sDate)) {
			success = false;
		} else {
			// A dash selects date-text parsing; anything else is read as epoch milliseconds,
			// defaulting to 0 (1970-01-01) when unparsable.
			if (sDate.indexOf("-") >= 0) {
				try {
					String[] sections = StrUtils.split(sDate, ' ');
					if (sections.length > 0) {
						String[] tokens = StrUtils.split(sections[0], '-');
						// Success depends only on three dash tokens; time parts are optional and,
						// when missing, default to zero.
						if (tokens.length == 3) {
							year = StrUtils.toInt(tokens[0], 0);
							month = StrUtils.toInt(tokens[1], 0);
							day = StrUtils.toInt(tokens[2], 0);
							success = true;
						}
						if (sections.length > 1) {
							tokens = StrUtils.split(sections[1], ':');
							// Time needs at least hour and minute; a lone hour token is ignored.
							if (tokens.length >= 2) {
								hour = StrUtils.toInt(tokens[0], 0);
								minute = StrUtils.toInt(tokens[1], 0);
								if (tokens.length >= 3) {
									second = StrUtils.toInt(tokens[2], 0);
								}
							}
						}
					}
				} catch (NumberFormatException ex) {
					System.err.println(ex.getMessage());
				}
				// Applied even on partial or failed parsing, so fields that could not be read stay
				// zero.
				setFromComponents(year, month, day, hour, minute, second);
			} else {
				// Milliseconds since Epoch
				setTime(StrUtils.toLong(sDate, 0));
			}
		}
		return success;
	}

	public static DTDateTime now() {
		return new DTDateTime();
	}

	/**
	 * Raw device clock in UTC, without the correction fix applied by now().
	 */
	public static DTDateTime nowOnMobile() {
		return new DTDateTime(new Date(System.currentTimeMillis()), "UTC");
	}

	/**
	 * Returns the user-defined date/time in milliseconds since 01/01/1970
	 * 00:00:00.000.
	 * 
	 * @return Time in milliseconds since 01/01/1970 00:00:00.000 (UTC)
	 */
	public long getTime() {
		// Components are not range-checked, so years before 1970 add nothing and out-of-range
		// fields just add their raw milliseconds.
		long ret = 0;
		// Add milliseconds for years passed since 1970
		// (uses loop, as years differ in number of milliseconds due to leap
		// years)
		for (int i = 1970; i < m_dtc.year; i++) {
			ret += DTUtils.millisecondsOfYear(i);
		}
		// Add milliseconds for months and days passed in the current year
		ret += DTUtils.millisecondsTillDate(m_dtc.year, m_dtc.month, m_dtc.day);
		// Add milliseconds for passed hours/minutes/seconds
		ret += DTUtils.millisecondsOfDay(m_dtc.hour, m_dtc.minute, m_dtc.second);
		return ret;
	}

	/**
	 * Sets the time to a date/time free value (millisecondsSince1970).
	 * Transfers the milliseconds since 01/01/1970 00:00:00.000 into the
	 * components
	 * 
	 * @param milliseconds
	 *            Milliseconds since 01/01/1970 00:00:00.000 (UTC)
	 */
	public void setTime(long milliseconds) {
		if (m_dtc == null) {
			m_dtc = new DTComponents();
		}

		// Calculate years from Unix timestamp start (01/01/1970 00:00:00.000)
		// (take care regarding leap years!!!)
		int crrYear = 1970;
		long rest = milliseconds;
		// Negative inputs skip this loop and yield 1970 with negative remaining fields.
		while (rest - DTUtils.millisecondsOfYear(crrYear) >= 0) {
			rest -= DTUtils.millisecondsOfYear(crrYear);
			crrYear++;
		}
		m_dtc.year = crrYear;
		// --- Calculate month
		int crrMonth = 1;
		// Leaves crrMonth one past the last whole month consumed, so the value is already 1-based.
		for (int i = 1; i <= 12; i++) {
			if (rest - DTUtils.millisecondsOfMonth(m_dtc.year, i) >= 0) {
				rest -= DTUtils.millisecondsOfMonth(m_dtc.year, i);
				crrMonth++;
			} else {
				// Stop as soon as rest is overrun by a month
				break;
			}
		}
		m_dtc.month = crrMonth;

		// --- Calculate day
		m_dtc.day = (int) (rest / DTUtils.MILLIS_PER_DAY) + 1;
		rest -= (m_dtc.day - 1) * DTUtils.MILLIS_PER_DAY;
		// --- Calculate hour
		m_dtc.hour = (int) (rest / DTUtils.MILLIS_PER_HOUR);
		rest -= m_dtc.hour * DTUtils.MILLIS_PER_HOUR;
		// --- Calculate minute
		m_dtc.minute = (int) (rest / DTUtils.MILLIS_PER_MINUTE);
		rest -= m_dtc.minute * DTUtils.MILLIS_PER_MINUTE;
		// --- Calculate second
		m_dtc.second = (int) (rest / DTUtils.MILLIS_PER_SECOND);
		rest -= m_dtc.second * DTUtils.MILLIS_PER_SECOND;
		// --- Calculate milliSecond
		long l = rest;
	}

	/**
	 * Retrieves the time since 01/01/1970 00:00:00 in seconds
	 * 
	 * @return Total seconds
	 */
	public long getTotalSeconds() {
		// Truncates toward zero, so sub-second parts are dropped.
		return getTime() / DTUtils.MILLIS_PER_SECOND;
	}

	public void setFromComponents(int year, int month, int day, int hour, int minute, int second){
		if (m_dtc == null) {
			m_dtc = new DTComponents();
		}
		m_dtc.year = year;
		m_dtc.month = month;
		m_dtc.day = day;
		m_dtc.hour = hour;
		m_dtc.minute = minute;
		m_dtc.second = second;
	}

	public void setFromComponents(DTComponents dtc) {
		setFromComponents(dtc.year, dtc.month, dtc.day, dtc.hour, dtc.minute,
				dtc.second);
	}

	public String toUniversalString() {
		// Hour is not zero-padded, e.g. "2024-03-05 7:04:09".
		StringBuffer sb = new StringBuffer(19);
		sb.append(m_dtc.year).append("-");
		if (m_dtc.month < 10) {
			sb.append("0");
		}
		sb.append(m_dtc.month).append("-");
		if (m_dtc.day < 10) {
			sb.append("0");
		}
		sb.append(m_dtc.day).append(" ");
		sb.append(m_dtc.hour).append(":");
		if (m_dtc.minute < 10) {
			sb.append("0");
		}
		sb.append(m_dtc.minute).append(":");
		if (m_dtc.second < 10) {
			sb.append("0");
		}
		sb.append(m_dtc.second);
		return sb.toString();
	}

	public String toString() {
		return toUniversalString();
	}

	public String toString(String format) {
		String ret = null;
		boolean isAmPm = false;
		// Any occurrence of "ap" in the format switches hours to a 12-hour clock.
		int i = format.indexOf("ap");
		if (i >= 0) {
			isAmPm = true;
		}

		String amPm = "AM";
		int hour = m_dtc.hour;
		if (isAmPm == true) {
			// Maps 0 to 12 AM and 13 to 1 PM; 12 becomes 12 PM.
			if (hour >= 12) {
				amPm = "PM";
				hour -= 12;
			}
			if (hour == 0) {
				hour = 12;
			}
		}

		// 4-digit year
		ret = StrUtils.replace(format, "yyyy", String.valueOf(m_dtc.year));
		// month in short text
		ret = StrUtils.replace(ret, "MMM", "\u0001");
		// 2-digit month
		ret = StrUtils.replace(ret, "MM", StrUtils.twoDigit(m_dtc.month));
		// 2-digit day
		ret = StrUtils.replace(ret, "dd", StrUtils.twoDigit(m_dtc.day));
		// hour
		ret = StrUtils.replace(ret, "HH", String.valueOf(hour));
		// hour
		ret = StrUtils.replace(ret, "hh", String.valueOf(hour));
		// 2-digit minute
		ret = StrUtils.replace(ret, "mm", StrUtils.twoDigit(m_dtc.minute));
		// 2-digit second
		ret = StrUtils.replace(ret, "ss", StrUtils.twoDigit(m_dtc.second));
		// 2-digit year
		ret = StrUtils.replace(ret, "yy", StrUtils.twoDigit(m_dtc.year % 100));
		// month without zero
		ret = StrUtils.replace(ret, "M", String.valueOf(m_dtc.month));
		// day without zero
		ret = StrUtils.replace(ret, "d", String.valueOf(m_dtc.day));
		// hour without zero
		ret = StrUtils.replace(ret, "h", String.valueOf(hour));
		// minute without zero
		ret = StrUtils.replace(ret, "m", String.valueOf(m_dtc.minute));
		// second without zero
		ret = StrUtils.replace(ret, "s", String.valueOf(m_dtc.second));

		if (isAmPm == true) {
			// Runs after the single-letter passes, so "ap" must survive them to be replaced here.
			ret = StrUtils.replace(ret, "ap", amPm);
		}
		ret = StrUtils.replace(ret, "\u0001", DTUtils.monthName3Char(m_dtc.month));
		return ret;
	}

	/**
	 * Returns the live components object; changes made by the caller alter this instance.
	 */
	public DTComponents getComponents() {
		return m_dtc;
	}

	public int getYear() {
		return m_dtc.year;
	}

	public int getMonth() {
		return m_dtc.month;
	}

	public int getDay() {
		return m_dtc.day;
	}

	public int getHour() {
		return m_dtc.hour;
	}

	public int getMinute() {
		return m_dtc.minute;
	}

	public int getSecond() {
		return m_dtc.second;
	}

	public boolean isEq(DTDateTime refDate) {
		return (getTime() == refDate.getTime());
	}

	public boolean isGreater(DTDateTime refDate) {
		return (getTime() > refDate.getTime());
	}

	public boolean isGreaterEq(DTDateTime refDate) {
		return (getTime() >= refDate.getTime());
	}

	public boolean isLess(DTDateTime refDate) {
		return (getTime() < refDate.getTime());
	}

	public boolean isLessEq(DTDateTime refDate) {
		return (getTime() <= refDate.getTime());
	}

	public boolean isSameDate(DTDateTime refDate) {
		// Compares calendar fields directly with no normalization, so equal instants stored with
		// overflowing fields compare unequal.
		return ((m_dtc.day == refDate.getDay())
				&& (m_dtc.month == refDate.getMonth()) && (m_dtc.year == refDate
				.getYear()));
	}

	public boolean isGreaterDate(DTDateTime refDate) {
		DTComponents dtcRef = refDate.getComponents();
		return (new DTDateTime(m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0)
				.isGreater(new DTDateTime(dtcRef.year, dtcRef.month,
						dtcRef.day, 0, 0, 0)));
	}

	public boolean isLessDate(DTDateTime refDate) {
		DTComponents dtcRef = refDate.getComponents();
		return (new DTDateTime(m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0)
				.isLess(new DTDateTime(dtcRef.year, dtcRef.month, dtcRef.day, 0,
						0, 0)));
	}

	public boolean isLessEqDate(DTDateTime refDate) {
		DTComponents dtcRef = refDate.getComponents();
		return (new DTDateTime(m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0)
				.isLessEq(new DTDateTime(dtcRef.year, dtcRef.month, dtcRef.day,
						0, 0, 0)));
	}

	public DTDateTime getPreviousDay() {
		return getDateOffsetByDays(-1);
	}

	public DTDateTime getNextDay() {
		return getDateOffsetByDays(1);
	}

	public int getDiffInDays(DTDateTime refDate) {
		long thisMillis = this.getTime();
		long refMillis = refDate.getTime();
		// Integer division truncates toward zero, e.g. minus 36 hours gives -1 day.
		return (int) ((thisMillis - refMillis) / DTUtils.MILLIS_PER_DAY);
	}

	public int getDiffInMinutes(DTDateTime refDate) {
		long thisMillis = this.getTime();
		long refMillis = refDate.getTime();
		return (int) ((thisMillis - refMillis) / DTUtils.MILLIS_PER_MINUTE);
	}

	public int getDiffInSeconds(DTDateTime refDate) {
		long thisMillis = this.getTime();
		long refMillis = refDate.getTime();
		return (int) ((thisMillis - refMillis) / DTUtils.MILLIS_PER_SECOND);
	}

	public DTDateTime getDayStart() {
		return new DTDateTime(getYear(), getMonth(), getDay(), 0, 0, 0);
	}

	public DTDateTime getDayEnd() {
		// Hour 24 stands for the next day's midnight; getTime still counts it as 24 hours into the
		// day.
		return new DTDateTime(getYear(), getMonth(), getDay(), 24, 0, 0);
	}

	public DTDateTime getDateOffsetByDays(int days) {
		// Fixed 24-hour days; setTime re-normalizes the result.
		long offset = days * DTUtils.MILLIS_PER_DAY;
		return new DTDateTime(getTime() + offset);
	}

	public DTDateTime getDateOffsetByHours(int hours) {
		long offset = hours * DTUtils.MILLIS_PER_HOUR;
		return new DTDateTime(getTime() + offset);
	}

	public DTDateTime getDateOffsetByMinutes(int mins) {
		long offset = mins * DTUtils.MILLIS_PER_MINUTE;
		return new DTDateTime(getTime() + offset);
	}

	public DTDateTime getDateOffsetBySeconds(long secs) {
		long offset = secs * DTUtils.MILLIS_PER_SECOND;
		return new DTDateTime(getTime() + offset);
	}

	public DTDateTime getDateOffsetByTimeSpan(DTTimeSpan ts) {
		long offset = ts.getTime();
		return new DTDateTime(getTime() + offset);
	}

	public boolean isLeapYear() {
		return DTUtils.isLeapYear(getYear());
	}

	public DTDateTime trimSeconds() {
		m_dtc.second = 0;
		return this;
	}

	public DTDateTime roundSecondsToFullMinutes() {
		// Round seconds to full minutes:
		// more than 30 seconds rounds up, otherwise down
		if (m_dtc.second > 30) {
			// More than half a minute -> increase the minute
			// (this also handles 60 seconds)
			m_dtc.second = 0;
			// Seconds are cleared first so that the offset lands exactly on the next minute, e.g.
			// 10:05:45 becomes 10:06:00.
			setTime(getDateOffsetByMinutes(1).getTime());
		} else {
			m_dtc.second = 0;
		}
		return this;
	}
	
	public boolean isEmpty(){
		// True only when all fields are zero, as after an empty or failed parse.
		boolean ret = (m_dtc.year == 0) && (m_dtc.month == 0) && (m_dtc.day == 0)
				&& (m_dtc.hour == 0) && (m_dtc.minute == 0)
				&& (m_dtc.second == 0);
		
		return ret;
	}
}
