package com.dorsarel.sharecircle.util;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.model.Messages;

import java.util.Comparator;

public class DESCMessageComparator implements Comparator<Messages> {

	@Override
	public int compare(Messages lhs, Messages rhs) {
		// The inverse of ASCMessageComparator: later messages sort first, and ties return 0.
		return Long.compare(StrUtils.UTCDateStringFormat(rhs.created).getTime(), StrUtils.UTCDateStringFormat(lhs.created).getTime());
	}


}
