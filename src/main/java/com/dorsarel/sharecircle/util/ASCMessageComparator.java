package com.dorsarel.sharecircle.util;

import com.briralix.fleetadsdk.lib.utils.StrUtils;
import com.dorsarel.sharecircle.model.Messages;

import java.util.Comparator;

public class ASCMessageComparator implements Comparator<Messages> {

	@Override
	public int compare(Messages lhs, Messages rhs) {
		// Never returns 0, so equal timestamps give 1 in both directions, which breaks the
		// Comparator contract.
		return ((StrUtils.UTCDateStringFormat(lhs.created).getTime()-StrUtils.UTCDateStringFormat(rhs.created).getTime()) >=0)? 1 :-1;
	}


}
