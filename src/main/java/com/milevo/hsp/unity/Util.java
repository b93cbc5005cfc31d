package com.milevo.hsp.unity;

import com.ixrorio.hsp.HSPRanking.HSPRankingPeriod;
import com.ixrorio.hsp.HSPRanking.HSPRankingScope;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Converters between the SDK's types and the values packed for Unity. Dates are
 * "yyyyMMddHHmmss", the form Unity sends them in. Ranking periods and scopes are their enum
 * order; a null period is -1, and a code out of range gives null.
 */
public class Util {
	public static String convertDateToString(Date date) {
		if (date == null) {
			return null;
		}
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps the digits ASCII, and the default time zone applies.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
	}

	public static List<Long> convertArrayToList(long[] array) {
		List<Long> list = new ArrayList<Long>();
		if (array != null) {
			for (long value : array) {
				list.add(value);
			}
		}
		return list;
	}

	public static List<Integer> convertArrayToList(int[] array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			for (int value : array) {
				list.add(value);
			}
		}
		return list;
	}

	public static int convertRankingPeriodToInt(HSPRankingPeriod period) {
		// Ordinals are used, so reordering the enum constants changes the codes Unity sees.
		return period != null ? period.ordinal() : -1;
	}

	public static HSPRankingPeriod convertIntToRankingPeriod(int period) {
		HSPRankingPeriod[] periods = HSPRankingPeriod.values();
		// A code out of range gives null instead of throwing.
		return (period >= 0 && period < periods.length) ? periods[period] : null;
	}

	public static HSPRankingScope convertIntToRankingScope(int scope) {
		HSPRankingScope[] scopes = HSPRankingScope.values();
		// A code out of range gives null, as for periods.
		return (scope >= 0 && scope < scopes.length) ? scopes[scope] : null;
	}
}
