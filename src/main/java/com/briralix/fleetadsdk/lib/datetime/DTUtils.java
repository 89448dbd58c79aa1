package com.briralix.fleetadsdk.lib.datetime;

import com.briralix.fleetadsdk.lib.utils.StrUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * DTUtils - Static Utils class for DateTime operations
 */
public class DTUtils {
	/** Millis per second */
	public static final long MILLIS_PER_SECOND = 1000;
	/** Millis per minute */
	public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
	/** Millis per hour */
	public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	/** Millis per day */
	public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	
	/** Date: yyyy-MM-dd */
	public static final SimpleDateFormat DATA_FORMAT_TYPE1 = new SimpleDateFormat("yyyy-MM-dd");

	/** Date and time: yyyy-MM-dd HH:mm:ss */
	public static final SimpleDateFormat DATA_FORMAT_TYPE2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/** Date: yyyy年MM月dd日 */
	public static final SimpleDateFormat DATA_FORMAT_TYPE3 = new SimpleDateFormat("yyyy年MM月dd日");
	
	
	/**
	 * DTUtils is all static
	 */
	private DTUtils()
	{
		// DTUtils is all static, no instance
	}
	
	/**
	 * Retrieve short (3 char) name for the input month parameter
	 *
	 */
	public static String monthName3Char(int month)
	{
		String ret = "???";
		switch (month)
		{
			case 1:
				ret = "Jan";
				break;
			case 2:
				ret = "Feb";
				break;
			case 3:
				ret = "Mar";
				break;
			case 4:
				ret = "Apr";
				break;
			case 5:
				ret = "May";
				break;
			case 6:
				ret = "Jun";
				break;
			case 7:
				ret = "Jul";
				break;
			case 8:
				ret = "Aug";
				break;
			case 9:
				ret = "Sep";
				break;
			case 10:
				ret = "Oct";
				break;
			case 11:
				ret = "Nov";
				break;
			case 12:
				ret = "Dec";
				break;
			case 0:
			default:
				ret = "???";
				break;
		}
		return ret;
	}

	/**
	 * Convert GMT DateTime to local time (to be displayed in UI)
	 * 
	 * @param gmtTime GMT time
	 * @param dstOffset DST offset in minutes
	 * @return GMT+dstOffset
	 */
	public static DTDateTime toLocal(DTDateTime gmtTime, int dstOffset)
	{
		// A null input stands for the current time.
		if (gmtTime == null)
		{
			gmtTime = new DTDateTime();
		}
		// dstOffset is promoted to long before multiplying, so large offsets cannot overflow int.
		// For example, 60 minutes adds 3,600,000 ms.
		return new DTDateTime(gmtTime.getTime() + (dstOffset * MILLIS_PER_MINUTE));
	}

	/**
	 * Convert local (UI) time to GMT DateTime
	 * 
	 * @param localTime Local Time
	 * @param dstOffset DST offset in minutes
	 * @return localTime-dstOffset
	 */
	public static DTDateTime fromLocal(DTDateTime localTime, int dstOffset)
	{
		if (localTime == null)
		{
			localTime = new DTDateTime();
		}
		return new DTDateTime(localTime.getTime() - (dstOffset * MILLIS_PER_MINUTE));
	}

	/**
	 * Convert GMT date to local time (to be displayed in UI)
	 * 
	 * @param gmtTime GMT time
	 * @param dstOffset DST offset in minutes
	 * @return GMT shifted by the whole days contained in dstOffset
	 */
	public static DTDateTime toLocalDate(DTDateTime gmtTime, int dstOffset)
	{
		if (gmtTime == null)
		{
			gmtTime = new DTDateTime();
		}
		// Integer division keeps only whole days and truncates toward zero. For example, 1500
		// minutes gives 90,000,000 / 86,400,000 = 1 day, while 600 or -600 minutes give 0 and
		// leave the time unchanged.
		int day = (int)(dstOffset * MILLIS_PER_MINUTE / MILLIS_PER_DAY);
		return new DTDateTime(gmtTime.getTime() + (day * MILLIS_PER_DAY));
	}

	/**
	 * Convert local (UI) time to GMT date
	 * 
	 * @param localTime Local Time
	 * @param dstOffset DST offset in minutes
	 * @return localTime shifted back by the whole days contained in dstOffset
	 */
	public static DTDateTime fromLocalDate(DTDateTime localTime, int dstOffset)
	{
		if (localTime == null)
		{
			localTime = new DTDateTime();
		}
		// Uses the same whole-day truncation as toLocalDate, so the two calls undo each other for
		// the same dstOffset.
		int day = (int)(dstOffset * MILLIS_PER_MINUTE / MILLIS_PER_DAY);
		return new DTDateTime(localTime.getTime() - (day * MILLIS_PER_DAY));
	}
	

	/**
	 * Returns the number of milliseconds in a regular year
	 * Is compensated for leap year
	 *
	 */
	public static long millisecondsOfYear(int year)
	{
		// 337 is the days of a common year without February (365 - 28), so adding February's
		// length gives 365 or 366 days.
		int days = 337;
		if( isLeapYear(year) )
		{
			days += 29;
		}
		else
		{
			days += 28;
		}
		return(days * MILLIS_PER_DAY);
	}

	/**
	 * Returns the number of milliseconds in the specified month/year
	 * Is compensated for leap year, if month=2 (Feb)
	 *
	 */
	public static long millisecondsOfMonth(int year, int month)
	{
		long ret = 0;
		// Months outside 1..12 fall through with 0 days and return 0 ms.
		switch (month)
		{
			case 1:
				ret = 31;
				break;
			case 2:
				if (isLeapYear(year))
					ret = 29;
				else
					ret = 28;
				break;
			case 3:
				ret = 31;
				break;
			case 4:
				ret = 30;
				break;
			case 5:
				ret = 31;
				break;
			case 6:
				ret = 30;
				break;
			case 7:
				ret = 31;
				break;
			case 8:
				ret = 31;
				break;
			case 9:
				ret = 30;
				break;
			case 10:
				ret = 31;
				break;
			case 11:
				ret = 30;
				break;
			case 12:
				ret = 31;
				
				break;
		}
		return(ret * MILLIS_PER_DAY);
	}

	/**
	 * Returns the number of milliseconds in a day with specified timements
	 */
	public static long millisecondsOfDay(int hour, int minute, int second)
	{
		long ret = 0;
		ret += ((long) hour * MILLIS_PER_HOUR);
		ret += ((long) minute * MILLIS_PER_MINUTE);
		ret += ((long) second * MILLIS_PER_SECOND);
		return ret;
	}

	/**
	 * Returns the number of milliseconds from the start of the specified
	 * year (time 00:00:00) till the specified date.
	 *
	 * @param year Year of the date
	 * @param month Between 1 and 12
	 * @param day Between 1 and 31 (depending on month)!
	 */
	public static long millisecondsTillDate(int year, int month, int day)
	{
		long ret = 0;
		// Adds up only the full months before the given month. For example, March 3 in a leap year
		// gives (31 + 29 + 2) days = 62 days.
		for( int i=1; i<month; i++ )
		{
			ret += millisecondsOfMonth(year,i);
		}
		// Day 1 adds nothing, because the count starts at 00:00:00 of the first day.
		ret += ((long) (day-1) * MILLIS_PER_DAY);
		return(ret);
	}


	/**
	 * @param year Calculate this yr
	 * @return true if specified year is a leap year
	 */
	public static boolean isLeapYear(int year)
	{
		boolean ret = true;
		// The order of the checks matters: 400 must be tested before 100, and 100 before 4. So
		// 2000 is a leap year, 1900 is not, and 2024 is.
		if (year % 400 == 0)
			ret = true;
		else if (year % 100 == 0)
			ret = false;
		else if (year % 4 == 0)
			ret = true;
		else
			ret = false;
		return ret;
	}


	/**
	 * Extracts how many minutes event period used describing specified day
	 * Period = [periodStart, periodEnd]
	 * Day = [dayStart,dayStart + 86400sec]
	 */
	public static int extractDailyMinutes(
		DTDateTime periodStart,
		DTDateTime periodEnd,
		DTDateTime dayStart)
	{
		int ret = 0;
		if ((dayStart != null) && (periodStart != null) && (periodEnd != null))
		{
			// Period must overlap at least part of the target day:
			// periodEnd after target day start and periodStart before next day start
			long minutes = 0;

			DTDateTime nextDayStart = dayStart.getNextDay();
			// Only a period that reaches into [dayStart, nextDayStart) counts. A period that ends
			// exactly at dayStart gives 0.
			if (periodEnd.isGreater(dayStart) && periodStart.isLess(nextDayStart))
			{
				// Restrict coverage to the target day
				if (periodStart.isLess(dayStart))
					periodStart = dayStart; // Limit the start time
				if (periodEnd.isGreater(nextDayStart))
					periodEnd = nextDayStart; // Limit the end time

				DTTimeSpan daySpan = new DTTimeSpan(periodEnd, periodStart);
				minutes = daySpan.getTotalMinutes();
			}
			ret = (int)minutes;
		}
		return ret;
	}

	/**
	 * 格式化Calendar时间
	 */
	public static String cal2Str(Calendar c)
	{
		StringBuffer sb = new StringBuffer();
		if(c != null)
		{
			// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so the
			// output looks like 2005-6-5 9:3:7.
			sb.append(c.get(Calendar.YEAR)).append("-")
			  .append(c.get(Calendar.MONTH)+1).append("-")
			  .append(c.get(Calendar.DAY_OF_MONTH)).append(" ")
			  .append(c.get(Calendar.HOUR_OF_DAY)).append(":")
			  .append(c.get(Calendar.MINUTE)).append(":")
			  .append(c.get(Calendar.SECOND));
		}
		else
		{
			sb.append("null");
		}
		return sb.toString();
	}
	
	/**
	 * Convert a compact date time string (12 or 14 digits once separators
	 * are removed) into a DateTime Object
	 * i.e. 20050620123626 => 2005-06-20 12:36:26
	 *      050620123626 => 2005-06-20 12:36:26
	 */
	public static DTDateTime fromDTCompactString(String text)
	{
		DTDateTime ret = null;
		// Strip separators, leaving only the digits
		String compact = StrUtils.replace(text, " ", "");
		compact = StrUtils.replace(compact, "-", "");
		compact = StrUtils.replace(compact, ":", "");
		compact = StrUtils.replace(compact, "/", "");
		compact = StrUtils.replace(compact, "T", "");
		// A 12-digit value is read as a two-digit year in the 2000s. Any length other than 12 or
		// 14 after stripping returns null.
		if (compact.length() == 12)
			compact = "20" + compact;
		if(compact.length() == 14)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(compact.substring(0,4)); sb.append("-");
			sb.append(compact.substring(4,6)); sb.append("-");
			sb.append(compact.substring(6,8)); sb.append(" ");
			sb.append(compact.substring(8,10)); sb.append(":");
			sb.append(compact.substring(10,12)); sb.append(":");
			sb.append(compact.substring(12,14));
			System.out.println(text + " => " + sb.toString());
			ret = new DTDateTime(sb.toString());
		}
				
		return ret;
	}
	
	public static DTDateTime getParseValue(String line,String keyword,DTDateTime defaultValue)
	{
		DTDateTime ret = defaultValue;
		// Appends "=" to the keyword if it is missing. The value ends at the next ";". As in
		// StrUtils, both sides get a leading ";" so that only whole keys match.
		String val = StrUtils.getValueStartingWith(";" + line, ";" + (!keyword.endsWith("=")?keyword + "=":keyword), ";", "");
		if (StrUtils.hasContent(val))
		{
			DTDateTime dt = new DTDateTime();
			// An unparsable value keeps defaultValue.
			if (dt.fromString(val))
				ret = dt;
		}
		return ret;
	}
	
	public static DTDateTime toDateTime(String text, DTDateTime defaultValue)
	{
		// Any exception during parsing also returns defaultValue.
		try 
		{
			DTDateTime tmp = new DTDateTime();
			if(tmp.fromString(text))
				defaultValue = tmp;
		} 
		catch (Exception e) {}
			
		return defaultValue;
	}
	
	public static int getSecondsLeft(DTDateTime lastDate, int limit)
	{	
		DTDateTime dateNow = new DTDateTime();
		// Elapsed whole seconds, truncated. With limit 300 and 120 s elapsed, the result is 180.
		// It goes negative once the limit has passed.
		long diff = (dateNow.getTime() - lastDate.getTime())/MILLIS_PER_SECOND;
		return (int)(limit - diff); //seconds
	}
	
	
}
