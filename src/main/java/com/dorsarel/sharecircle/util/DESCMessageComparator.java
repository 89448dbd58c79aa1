package com.dorsarel.sharecircle.util;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.model.Messages;

import java.util.Comparator;

public class DESCMessageComparator implements Comparator<Messages> {

	@Override
	public int compare(Messages lhs, Messages rhs) {
		// The inverse of ASCMessageComparator: later messages sort first, and ties never return 0.
		return ((StrUtils.UTCDateStringFormat(lhs.created).getTime()-StrUtils.UTCDateStringFormat(rhs.created).getTime()) >=0)? -1 :1;
	}


}
