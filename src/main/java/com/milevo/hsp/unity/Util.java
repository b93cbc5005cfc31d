package com.milevo.hsp.unity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Converters between the SDK's types and the values packed for Unity. Dates are
 * "yyyyMMddHHmmss", the form Unity sends them in.
 */
public class Util {
	public static String convertDateToString(Date date) {
		if (date == null) {
			return null;
		}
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
}
