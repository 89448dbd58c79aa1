package com.briralix.fleetadsdk.lib.utils;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符工具类
 *
 */

public class StrUtils {
	/**
	 * Shared by randomString; nothing in this class seeds it, so sequences differ between runs.
	 */
	private static Random rnd = new Random();
	/**
	 * SimpleDateFormat holds mutable parse state, which is why UTCDateStringFormat is synchronized
	 * while it uses this instance.
	 */
	@SuppressLint("SimpleDateFormat")	
	private final static SimpleDateFormat UTC_DATE_FORMATER 
		= new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy",Locale.US);
	/**
	 * Indexed by a nibble value 0..15, so the hex output is upper case.
	 */
	private static char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	private static byte[] hexBytes = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};

	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}

	public static boolean hasContent(String str) {
		return !isEmpty(str);
	}
	
    // Treat null as an empty string.
    public static String notNullStr(String value) {
    	if (value == null)
        	return "";
        else
        	return value;
    }

	/**
	 * convenience method to avoid having to catch Number conversion Exceptions
	 *
	 * @param dft
	 * 		   default value if str can't be converted to an integer or if str is empty
	 */
	public static int toInt(String str, int dft) {
		// Also returned for values outside int range, since parseInt throws on overflow.
		int ret = dft;
		if (!isEmpty(str)) {
			try {
				ret = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				// No action: Keep default
			}
		}
		return ret;
	}

	/**
	 * convenience method to avoid having to catch Number conversion Exceptions
	 *
	 * @param dft 
	 * 		  default value if str can't be converted to a long or if str is empty
	 */
	public static long toLong(String str, long dft) {
		long ret = dft;
		if (!isEmpty(str)) {
			try {
				ret = Long.parseLong(str);
			} catch (NumberFormatException e) {
				// No action: Keep default
			}
		}
		return ret;
	}

	/**
	 * Parsed as an int and then narrowed, so "300" becomes 44 rather than the default.
	 */
	public static byte           toByte(String str, byte dft)           {return (byte) toInt(str, dft);}
	
	/**
	 * convenience method to avoid having to catch Number conversion Exceptions
	 *
	 * @param dft
	 * 		  default value if value can't be converted to a float or if str is empty
	 */
	public static float toFloat(String str, float dft) {
		float ret = dft;
		if (!isEmpty(str)) {
			try {
				ret = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				// No action: Keep default
			}
		}
		return ret;
	}
	
	/**
	 * This accepts not only "true" & "false", but also "1" & "0", "yes" & "no". Case is ignored.
	 */
	public static boolean toBoolean(String str, boolean dft) {
		boolean ret = dft;
		
		if (!isEmpty(str)) {
			// "1" and "0" are checked before the numeric parse, so "0" forces false even when dft
			// is true.
			if (str.equals("1")) {
				ret = true;
			} else {
				if (str.equals("0")) {
					ret = false;
				} else {
					// Any positive integer counts as true; zero, negative and non-numeric text
					// fall through to the word checks.
					int value = toInt(str, 0);
					if (value > 0) {
						ret = true;
					} else {
						// Text that matches no known word leaves the default in place.
						String uStr = str.toUpperCase();
						if (uStr.equals("TRUE")
								|| uStr.equals("YES")
								|| uStr.equals("OK")) {
							ret = true;
						} else {
							if (uStr.equals("FALSE")
									|| uStr.equals("NO")) {
								ret = false;
							}
						}
					}
				}
			}
		}
		
		return ret;
	}
		
	/**
	 * Most of the work is done by: <p>
	 * {@link StringBuffer#append}, {@link String#indexOf} and {@link String#substring}.
	 */
	 public static String replace(String sourceStr, String searchFor, String replaceWith) {
		String ret = sourceStr;
	        
	    if (sourceStr != null) {
	    	if (searchFor != null && searchFor.length() != 0) {
	    		if (replaceWith != null) {
	    			// A null or empty searchFor, or a null replaceWith, returns the source
	    			// unchanged, because an empty pattern would never advance the loop.
	    			int pos = sourceStr.indexOf(searchFor);
	    			if (pos >= 0) {
	    				StringBuffer sb = new StringBuffer();
	    				// Matches are found left to right and never overlap: replacing "aa" in
	    				// "aaa" gives one replacement and keeps the last "a".
	    				while (pos >= 0) {
	    					sb.append(sourceStr.substring(0, pos)).append(replaceWith);
	    					sourceStr = sourceStr.substring(pos + searchFor.length());
	    					pos = sourceStr.indexOf(searchFor);
	    				}
	    				sb.append(sourceStr);
	    				ret = sb.toString();
	    			}
	    		}
	    	}
	    }
	    
	    return ret;
	}
	 
	/**
	 * Separator can only be a character.
	 */
	public static String[] split(String source, char sep) {
		String[] arr;
        
		// Null or empty input yields one empty element, never an empty array.
		if (isEmpty(source)) {
			arr = new String[] { "" };
		} else {
			int len = source.length();
			Vector<String> list = new Vector<String>();
			int i = 0;
			int start = 0;
			while  (i < len) {
				if (source.charAt(i) == sep) {
					list.addElement(source.substring(start, i));
					start = i + 1;
				}
				i++;
			}
                
			// A trailing separator adds a final empty field: "a;b;" gives {"a","b",""}, and ";"
			// gives {"",""}.
			if (i > start) {
				list.addElement(source.substring(start));
			} else {
				if (source.charAt(len - 1) == sep)
					list.addElement("");
			}
                
			arr = new String[list.size()];
			list.copyInto(arr);
		}
		
		return arr;
	}
        
	public static String merge(Object[] array, String separator) {
		StringBuffer sb = new StringBuffer();
		
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				Object object = array[i];
				
				// Null elements add nothing, but their separator is still written, so the field
				// count stays the same.
				if (object != null)
					sb.append(object.toString());
				if (i < array.length - 1)
					sb.append(separator);
			}
		}
		
		return sb.toString();
	}

	public static String merge(Vector<String> vector, String separator) {
		StringBuffer sb = new StringBuffer();
		
		if (vector != null && vector.size() > 0) {
			for (int i = 0; i < vector.size(); i++) {
				Object object = vector.elementAt(i);
				
				if (object != null)
					sb.append(object.toString());
				if (i < vector.size() - 1)
					sb.append(separator);
			}
		}
		
		return sb.toString();
	}
        
	/**
	 * Find the first occurrence of a substring sPtt and return the substring right after it,
	 * ending at the first occurrence of sSep.
	 * If there is no sPtt match, sDft is retuned.
	 * @param sPtt pattern to look for
	 * @param sSep the substring that determines the end of the searched for substring.
	 * @param sDft default return value if sStr is empty or sPtt is not found
	 */
	public static String getValueStartingWith(String sStr, String sPtt, String sSep, String sDft) {
		String ret = sDft;
		if (!isEmpty(sStr)) {
			try {
				int pos = sStr.indexOf(sPtt);
				if (pos < 0) {
					// The case-insensitive retry assumes toUpperCase keeps string lengths, so pos
					// still indexes sStr.
					pos = sStr.toUpperCase().indexOf(sPtt.toUpperCase());	// Try ignoring case
				}
				if (pos >= 0) { 											// Search string found!
					pos += sPtt.length();
					int end = sStr.indexOf(sSep, pos);
					// With no separator after the match, the rest of the string becomes the value.
					if (end >= pos) {
						ret = sStr.substring(pos, end);
					} else {
						ret = sStr.substring(pos);
					}
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		}
		
		return ret;
	}
	
	public static int getParseValue(String line, String keyword, int defaultValue) {
		int ret = defaultValue;
		
		String s = keyword;
		// The keyword may be given with or without its trailing "=".
		if (!keyword.endsWith("=")) {
			s = keyword + "=";
		}
		
		// Both sides get a leading ";" so that only whole keys match: "id=" will not hit inside
		// "uid=5".
		String val = getValueStartingWith(";" + line, ";" + s, ";", "");
		if (!isEmpty(val)) {
			ret = StrUtils.toInt(val, defaultValue);
		}
		
		return ret;
	}

	public static long getParseValue(String line, String keyword, long defaultValue) {
		long ret = defaultValue;
		
		String s = keyword;
		if (!keyword.endsWith("=")) {
			s = keyword + "=";
		}
		
		// As in the int overload, both sides get a leading ";" so that only whole keys match.
		String val = getValueStartingWith(";" + line, ";" + s, ";", "");
		if (!isEmpty(val)) {
			ret = StrUtils.toLong(val, defaultValue);
		}
		
		return ret;
	}

	public static float getParseValue(String line, String keyword, float defaultValue) {
		float ret = defaultValue;
		
		String s = keyword;
		if (!keyword.endsWith("=")) {
			s = keyword + "=";
		}
		
		String val = getValueStartingWith(";" + line, ";" + s, ";", "");
		if (!isEmpty(val)) {
			ret = StrUtils.toFloat(val, defaultValue);
		}
		
		return ret;
	}

	public static boolean getParseValue(String line, String keyword, boolean defaultValue) {
		boolean ret = defaultValue;
		
		String s = keyword;
		if (!keyword.endsWith("=")) {
			s = keyword + "=";
		}
		
		String val = getValueStartingWith(";" + line, ";" + s, ";", "");
		if (!isEmpty(val)) {
			ret = StrUtils.toBoolean(val, defaultValue);
		}
		
		return ret;
	}

	public static boolean getParseSingleValue(String line, String keyword, boolean defaultValue) {
		boolean ret = defaultValue;
				
		// Values here end at a space rather than ";", and no "=" is appended to the keyword.
		String val = getValueStartingWith(line, keyword, " ", "");
		if (!isEmpty(val)) {
			ret = StrUtils.toBoolean(val, defaultValue);
		}
		
		return ret;
	}

	public static byte getParseValue(String line, String keyword, byte defaultValue) {
		byte ret = defaultValue;
		
		String s = keyword;
		if (!keyword.endsWith("=")) {
			s = keyword + "=";
		}
		
		String val = getValueStartingWith(";" + line, ";" + s, ";", "");
		if (!isEmpty(val)) {
			ret = StrUtils.toByte(val, defaultValue);
		}
		
		return ret;
	}

	public static String getParseValue(String line, String keyword, String defaultValue) {
		String ret = defaultValue;
       
		String s = keyword;
		if (!keyword.endsWith("=")) {
			s = keyword + "=";
		}
		
		String val = getValueStartingWith(";" + line, ";" + s, ";", "");
		if (!isEmpty(val)) {
			ret = val;
		}
		
		return ret;
	}

	/**
	 * Appends a parameter name and its value to an existing StringBuffer.
	 * Parameters are separated by ";".
	 * If there are already parameters in the StringBuffer, a separating
	 * ";" is added first. A null parameter adds nothing.
	 */
	public static void appendParameter(StringBuffer sb, String parameter, String value) {
		if (parameter != null) {
			// Only a buffer that is already non-empty gets a leading ";", so the first parameter
			// has none.
			if (sb.length() > 0)
				sb.append(";");
			sb.append(parameter); 
			if (!parameter.endsWith("="))
				sb.append("=");
			if (value != null)
				sb.append(value);
		}
	}

	public static void appendParameter(StringBuffer sb, String parameter, int value) {
		appendParameter(sb, parameter, String.valueOf(value));
	}

	public static void appendParameter(StringBuffer sb, String parameter, long value) {
		appendParameter(sb, parameter, String.valueOf(value));
	}

	public static void appendParameter(StringBuffer sb, String parameter, float value) {
		appendParameter(sb, parameter, String.valueOf(value));
	}
	
	public static void appendParameter(StringBuffer sb, String parameter, boolean value) {
		// Booleans are written as "1"/"0", which toBoolean reads back.
		appendParameter(sb, parameter, (value ? "1" : "0"));
	}
	
	/**	
	 * Converts seconds to time string for display in h:mm:ss format
	 */
	public static String secondsToPretty(long seconds) {
		StringBuffer sb = new StringBuffer();
		
		if (seconds< 0) {
			sb.append("-");
			seconds= -seconds;
		}
		
		int h = 0;
		int m = 0;
		long s = seconds;
		
		// Subtracts one minute at a time, so the run time grows with the input; 3725 gives
		// "1:02:05".
		while (s >= 60) {
			s -= 60;
			m += 1;
			if (s >= 60) {
				s -= 60;
				m += 1;
			}
			if (m >= 60) {
				m -= 60;
				h += 1;
			}
		}
		
		sb.append(h);
		sb.append(":");
		sb.append(StrUtils.twoDigit(m));
		sb.append(":");
		sb.append(StrUtils.twoDigit(s));
		
		return sb.toString();
	}

	/**
	 * @param useDays specifies whether to format the time string with days if the hours value exceeds 24 
	 */
	public static String minutesToPretty(long minutes, boolean useDays) {
		StringBuffer sb = new StringBuffer();
		
		if (minutes < 0) {
			sb.append('-');
			minutes = -minutes;
		}
		
		if (useDays) {
			// Whole days only; with useDays, 1500 minutes gives "1d 1:00".
			int days = (int)((double)minutes / (24D * 60D));
			
			if (days > 0) {
				sb.append(days);
				sb.append("d ");
			}
			
			// Leaves just the minutes within the last day.
			minutes %= 24 * 60;
		}
	
		int hrs = (int)((double)minutes / 60D);
		int mins = (int)((double)minutes % 60D);
		
		if (hrs < 10) {
			sb.append(hrs);
		} else {
			sb.append(hrs);
		}
		
		sb.append(":");
		sb.append(StrUtils.twoDigit(mins));
		
		return sb.toString();
	}
	
	/**
	 * @param useDays specifies whether to format the time string with days if the hours value exceeds 24 
	 */
	public static String hoursToPretty(double hours, boolean useDays) {
		// The hours are cut to whole minutes, so 1.999 hours gives "1:59".
		return minutesToPretty((int)(hours * 60D), useDays);
	}
	
	/**
	 * Converts a single hex character to the corresponding byte value. Invalid characters
	 * are converted to a value of -1.
	 */
	public static byte hex2Byte(char h) {
		byte b;
		
		switch (h) {
		case '0':
			b = hexBytes[0];
			break;
		case '1':
			b = hexBytes[1];
			break;
		case '2':
			b = hexBytes[2];
			break;
		case '3':
			b = hexBytes[3];
			break;
		case '4':
			b = hexBytes[4];
			break;
		case '5':
			b = hexBytes[5];
			break;
		case '6':
			b = hexBytes[6];
			break;
		case '7':
			b = hexBytes[7];
			break;
		case '8':
			b = hexBytes[8];
			break;
		case '9':
			b = hexBytes[9];
			break;
		case 'a':
		case 'A':
			b = hexBytes[10];
			break;
		case 'b':
		case 'B':
			b = hexBytes[11];
			break;
		case 'c':
		case 'C':
			b = hexBytes[12];
			break;
		case 'd':
		case 'D':
			b = hexBytes[13];
			break;
		case 'e':
		case 'E':
			b = hexBytes[14];
			break;
		case 'f':
		case 'F':
			b = hexBytes[15];
			break;
		default:
			b = -1;
			break;

		}
		
		return b;
	}
	
	public static String bytes2HexString(byte[] b, String separator) {
		String s;
		
		if (b != null) {
			StringBuffer sb = new StringBuffer(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				// The mask and unsigned shift turn a negative byte into a nibble from 0 to 15.
				sb.append(hexChars[(b[i] & 0xF0) >>> 4]);
				sb.append(hexChars[b[i] & 0x0F]);
				
				if (!StrUtils.isEmpty(separator)) {
					if (i < b.length - 1) {
						sb.append(separator);
					}
				}
			}
			s = sb.toString();
		} else {
			s = "";
		}
		
		return s;
	}

	public static String bytes2HexString(byte[] b, int offset, int cnt, String separator) {
		String s;
		
		if (b != null) {
			// Indices past the end of b are clipped; a negative offset is not and would throw.
			int upperIndex = offset + cnt - 1;
			if (upperIndex >= b.length) {
				upperIndex = b.length - 1;
			}
			// Sized from cnt before clipping; this only sets the starting capacity.
			StringBuffer sb = new StringBuffer(cnt * 2);
			for (int i = offset; i <= upperIndex; i++) {
				sb.append(hexChars[(b[i] & 0xF0) >>> 4]);
				sb.append(hexChars[b[i] & 0x0F]);
				
				if (!StrUtils.isEmpty(separator)) {
					if (i < upperIndex) {
						sb.append(separator);
					}
				}
			}
			s = sb.toString();
		} else {
			s = "";
		}
		
		return s;
	}

	public static String int2HexString(int value, String separator) {
		byte[] b = new byte[4];
		
		// Big-endian order: 0x1234 gives "00001234" with an empty separator.
		b[3] = (byte)(value & 0xFF);
		b[2] = (byte)((value & 0xFF00) >> 8);
		b[1] = (byte)((value & 0xFF0000) >> 16);
		b[0] = (byte)((value & 0xFF000000) >> 24);
		
		return bytes2HexString(b, separator);
	}

	public static String long2HexString(long value, String separator) {
		byte[] b = new byte[8];
		
		b[7] = (byte)(value & 0xFFL);
		b[6] = (byte)((value & 0xFF00L) >> 8);
		b[5] = (byte)((value & 0xFF0000L) >> 16);
		b[4] = (byte)((value & 0xFF000000L) >> 24);
		b[3] = (byte)((value & 0xFF00000000L) >> 32);
		b[2] = (byte)((value & 0xFF0000000000L) >> 40);
		b[1] = (byte)((value & 0xFF000000000000L) >> 48);
		b[0] = (byte)((value & 0xFF00000000000000L) >> 56);
		
		return bytes2HexString(b, separator);
	}

	public static String twoDigit(long d) {
		// Negative values get no padding: -5 gives "-5".
		if (d >= 0 && d < 10) {
			return "0" + d;
		} else {
			return "" + d;
		}
	}
	
	public static String longToPretty(long val) {
		StringBuffer sb = new StringBuffer();
		String source = String.valueOf(val);
		// Sizes the leading group so later groups hold three digits: 1234567 gives "1 234 567".
		int rest = source.length() % 3;
		
		if (rest > 0) {
			sb.append(source.substring(0, rest));
		}
		
		for (int i = 0; i < source.length() / 3; i++) {
			sb.append(' ');
			sb.append(source.substring(i * 3 + rest, (i + 1) * 3 + rest));
		}
		
		// trim removes the leading space that appears when the length is a multiple of 3. The
		// minus sign is counted as a digit, so -123 gives "- 123".
		return sb.toString().trim();
	}
	
	public static String bytes2PrintableString(byte[] b, int offset, int cnt, String placeHolder) {
		String s;
		if (b == null) {
			s = "";
		} else {
			if (offset < 0) {
				offset = 0;
			}
			// cnt is cut to what remains after offset; a negative cnt leaves the loop empty.
			if (offset + cnt > b.length) {
				cnt = b.length - offset;
			}
			StringBuffer sb = new StringBuffer(cnt);
			for (int i = 0; i < cnt; i++) {
				byte value = b[offset + i];
				// Bytes are signed, so values from 128 to 255 are negative here and are treated as
				// non-printable.
				if (value >= 32 && value <= 126) {				// Printable ASCII
					sb.append((char)value);
				} else {
					if (StrUtils.hasContent(placeHolder)) {
						sb.append(placeHolder);
					}
				}
			}
			s = sb.toString();
		}
		
		return s;
	}
	
	public static String bytes2PrintableString(byte[] b, String placeHolder) {
		return (b == null ? "" : bytes2PrintableString(b, 0, b.length, placeHolder));
	}
			
	public static String byte2BinString(byte value, boolean separate) {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 7; i >= 0; i--) {
			sb.append(NumUtils.isBitSet(value, i) ? "1" : "0");
			
			// Puts a space after the high nibble: "0101 1010".
			if (separate && i == 4) {
				sb.append(" ");
			}
		}
		
		return sb.toString();
	}
	
	public static String byteArrayToString(byte[] aBytes, int length) {
        String sRet = "";
        try {
            if (aBytes != null) {
                // The length is capped to the array size; a negative length still throws.
                if (length > aBytes.length) {
                	length = aBytes.length;
                }
                sRet = new String(aBytes, 0, length, "UTF-8");
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return sRet;
	}
	
	public static String bTo01Str(boolean b) {
		return (b ? "1" : "0");
	}

	public static String bToYesNo(boolean b) {
		return (b ? "yes" : "no");
	}

	public static String nullStr2Str(String str) {
		return (str == null ? "null" : str);
	}
	
	/**
	 * Remove all leading and trailing <b>\n</b> charcters.
	 * A trailing \r will also be removed.
	 */
	public static String trimAll(String text) {
		String ret = "";
		
		if (text != null) {
			ret = text.trim();
			// The trim above has already removed edge newlines and carriage returns, since trim
			// strips every char up to a space.
			while (ret.length() > 0 && ret.charAt(0) == '\n') {
				ret = ret.substring(1);
			}
			while (ret.length() > 0 && ret.charAt(ret.length() - 1) == '\n') {
				ret = ret.substring(0, ret.length());
			}
		}
		
		return ret;
	}

	/**
	 * Return a substring that starts at the beginning. The length of the substring is
	 * specified by <i>length</i>.
	 * If <i>length</i> is longer than the total string to work upon,
	 * the entire string is returned.
	 *
	 */
	public static String left(String text, int length) {
		String ret = "";
		
		if (text != null) {
			// A negative length is taken as its absolute value; right and from do the same.
			if (length < 0) {
				length = -length;
			}
			if (length >= text.length()) {
				ret = text;
			} else {
				ret = text.substring(0, length);
			}
		}
		
		return ret;
	}
	
	/**
	 * Return a substring that ends at the end. The length of the substring is specified by length.
	 * If length is longer than the total string to work upon, the entire string is returned.
	 */
	public static String right(String text, int length) {
		String ret = "";
		
		if (text != null) {
			if (length < 0) {
				length = -length;
			}
			if (length >= text.length()) {
				ret = text;
			} else {
				ret = text.substring(text.length() - length);
			}
		}
		
		return ret;
	}
	
	/**
	 * Return a substring that starts at offset and runs to the end.
	 * If <i>offset</i> is not less than the length of the string to work upon,
	 * an empty string is returned.
	 *
	 */
	public static String from(String text, int offset) {
		String ret = "";
		
		if (text != null) {
			if (offset < 0) {
				offset = -offset;
			}
			if (offset >= text.length()) {
				ret = "";
			} else {
				ret = text.substring(offset);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns a string in which a <i>substring</i> was inserted at position <i>pos</i> (counting from 0) into
	 * <i>text</i>.
	 */
	public static String insert(String text, String substring, int pos) {
		String ret = "";
		
		// Both text and substring must be non-null; with pos at or below 0 the substring is put in
		// front.
		if (pos <= 0) {
			ret = substring + text;
		} else {
			if (pos >= text.length()) {
				ret = text + substring;
			} else {
				StringBuffer sb = new StringBuffer(left(text, pos));
				
				sb.append(substring);
				sb.append(StrUtils.right(text, text.length() - pos));
				ret = sb.toString();
			}
		}
		
		return ret;
	}
	
	public static String delTrailingChar(String source, char ch) {
		String ret = source;
		// A null source throws.
		int len = ret.length();
		
		while (len > 0 && ret.charAt(len - 1) == ch) {
			ret = left(ret, len - 1);
			len = ret.length();
		}
		
		return ret;
	}
	
	public static void addToVector(Vector destination, Vector source) {
		
		if (destination != null && source != null) {
			Enumeration<Object> e = source.elements();
			while (e.hasMoreElements()) {
				destination.addElement(e.nextElement());
			}
		}
	}
	
	public static String randomString(int len, String allowedChars) {
		StringBuffer sb = new StringBuffer(len);
		try {
			for (int i = 0; i < len; i++) {
				// A null or empty allowedChars throws on the first pass, which is caught, so the
				// result is "".
				char c = allowedChars.charAt(rnd.nextInt(allowedChars.length()));
				sb.append(c);
			}
		} catch (Exception e) {
			// exit the loop on exception
		}
		
		return sb.toString();
	}

	/**
	 * escape problem characters as follows:
	 *
	 *	"%" -> "%25"
	 *	";" -> "%3B"
	 *	"/" -> "%2F"
	 *	"#" -> "%23"
	 *	"," -> "%2C"
	 *
	 * @param field a string to be escaped
	 * @return a string with above's characters substituted with their escaped versions.
	 */
	public static String escapeField(String field) {
		String result;

		// "%" must be escaped first; otherwise the "%" written by the later escapes would be
		// escaped again.
		result = StrUtils.replace(field, "%", "%25");
		result = StrUtils.replace(result, ";", "%3B");
		result = StrUtils.replace(result, "/", "%2F");
		result = StrUtils.replace(result, "#", "%23");
		result = StrUtils.replace(result, ",", "%2C");

		return result;
	}

	/**
	 * unescape problem characters as follows:
	 *
	 *	"%25" -> "%"
	 *	"%3B" -> ";"
	 *	"%3b" -> ";"
	 *	"%2F" -> "/"
	 *	"%2f" -> "/"
	 *	"%23" -> "#"
	 *	"%2C" -> ","
	 *	"%2c" -> ","
	 *
	 * @param field a string to be unescaped
	 * @return a string with above's escape sequences substituted with their unescaped characters.
	 */
	public static String unescapeField(String field) {
		String result;

		// "%25" is decoded last so that "%252F" comes back as "%2F" rather than "/".
		result = StrUtils.replace(field, "%2F", "/");
		result = StrUtils.replace(result, "%2f", "/");
		result = StrUtils.replace(result, "%23", "#");
		result = StrUtils.replace(result, "%2C", ",");
		result = StrUtils.replace(result, "%2c", ",");
		result = StrUtils.replace(result, "%3B", ";");
		result = StrUtils.replace(result, "%3b", ";");
		result = StrUtils.replace(result, "%25", "%");

		return result;
	}
	
	/**
	 * Substitutes all parameters into a {@code String} instance and returns the final formatted string
	 * @param url	target {@code String} which contains some number of parameters
	 * @param parameter	objects to be formatted into {@code url}
	 * 
	 * @return formatted {@code String}
	 */
	public static String urlFormat(String url, Object... parameter) {
		String result = url;
		
		for (int i = 0; i < parameter.length; ++i) {
			// Each parameter fills the first remaining "{...}" in order; any extra parameters are
			// ignored.
			int startPoint = result.indexOf('{');
			int endPoint = result.indexOf('}');
			
			if (startPoint >= 0 && endPoint > startPoint) {
				// A parameter value that holds braces can be filled by a later parameter.
				result = result.substring(0, startPoint)
						+ parameter[i].toString()
						+ result.substring(endPoint + 1);
			}
		}
		
		return result;
	}
	
	/**
	 * get max split string from a string array
	 * @param str string array
	 * @return maxStr
	 */
	public static String getMaxSplitString(String[] str) {
		int maxLength = 0;
        String maxStr = "";
        // Ties keep the earlier string; a null array or element throws.
        for (String string : str) {
            if (string.length() > maxLength) {
                maxLength = string.length();
                maxStr = string;
            }
        }
        return maxStr;
	}
	
	
	/**
     * get utc date form location datetime string
     * @return Date utc date object, or null if the string can't be parsed
     * */
    public synchronized static Date UTCDateStringFormat(String dateString) {
    	// Removes one offset such as "+0800 " so the text matches UTC_DATE_FORMATER, which has no
    	// zone field.
    	Pattern p = Pattern.compile("[+-]\\d{2}00\\s");
		Matcher m = p.matcher(dateString);
		if (m.find()) {
		    dateString = dateString.substring(0, m.start()) + dateString.substring(m.end());
		}
		Date date = null;
		
		try {
			date = UTC_DATE_FORMATER.parse(dateString);
		} catch (ParseException e) {
			
		}

        return date;
    }
    
    /**
	 * count down string format by date
	 * @param date UTC date
	 * @return count down date string
	 */
	public static String formatCountDownString(Date date) {
    	// The Date's epoch milliseconds are read as a duration, so a value of 90061000 ms gives
    	// "1天 1小时 1分 1秒".
    	long countDownSeconds =  date.getTime() / 1000;
    	String result = "";
    	
    	// Strict ">" means exactly 60 seconds shows as "60秒", not as one minute.
    	if (countDownSeconds > 24 * 60 * 60) {
    		result += countDownSeconds / (24 * 60 * 60) + "天 ";
    		countDownSeconds -= (countDownSeconds / (24 * 60 * 60)) * (24 * 60 * 60);
    	}	
    	if (countDownSeconds > 60 * 60) {
    		result += countDownSeconds / (60 * 60) + "小时 ";
    		countDownSeconds -= (countDownSeconds / (60 * 60)) * (60 * 60);
    	}	
    	if (countDownSeconds > 60) {
    		result += countDownSeconds / 60 + "分 ";
    		countDownSeconds -= (countDownSeconds / 60) * 60;
    	}
    	result += countDownSeconds + "秒";
    	
    	return result;
    }
    
    /**
	 * count down string format by date
	 * @param date UTC date
	 * @return count down date string
	 */
	public static String formatCountDownString(long date) {
    	return formatCountDownString(new Date(date));
    }

    /**
     * compute the date diff between date and current date
     * @param date
     * @return date diff string
     */
    public static String dateDiff(Date date) {
    	String result = "";
    	// A future date gives a negative diff, which shows as "刚刚".
    	long diff = System.currentTimeMillis() - date.getTime();
    	if (diff < 60 * 1000) {
    		result = "刚刚";
    	} else if (diff < 60 * 60 * 1000) {
    		result = diff / 1000 / 60 + "分钟前";
    	} else if (diff < 24 * 60 * 60 * 1000) {
    		result = diff / 1000 / 60 / 60 + "小时前";
    	} else if (diff < 24L * 60 * 60 * 1000 * 30){
    		result = diff / 1000 / 60 / 60 / 24 + "天前";
    	} else if (diff < 24L * 60 * 60 * 1000 * 365) {
    		// Months are 30-day blocks and years are 365 days.
    		result = diff / 1000 / 60 / 60 / 24 / 30 + "月前";
    	} else {
    		result = diff / 1000 / 60 / 60 / 24 / 365 + "年前";
    	}
    	return result;
    }
    
    /**
     * get UTC format date string
     * @param date
     * @return UTC format date string
     */
    public static String getUTCString(Date date) {
    	// Formats in the default time zone, with the zone offset written between the day and the
    	// time.
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd Z HH:mm:ss yyyy", Locale.US);
    	return sdf.format(date);
    }
	
}
