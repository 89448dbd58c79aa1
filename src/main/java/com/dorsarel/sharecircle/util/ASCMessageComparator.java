/*
 * Orders Messages oldest first by parsing each created string with StrUtils.UTCDateStringFormat.
 * Long.signum reduces the millisecond difference to -1, 0 or 1, so large gaps are not cut off when
 * the result becomes an int.
 */
package com.dorsarel.sharecircle.util;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.model.Messages;

import java.util.Comparator;

public class ASCMessageComparator implements Comparator<Messages> {

	@Override
	public int compare(Messages lhs, Messages rhs) {
		return Long.signum(StrUtils.UTCDateStringFormat(lhs.created).getTime()-StrUtils.UTCDateStringFormat(rhs.created).getTime());
	}


}
