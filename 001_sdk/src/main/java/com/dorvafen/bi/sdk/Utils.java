/*
 * Shared column separator, the limit of nine free params per event, and the single value-to-column
 * formatter used by UserInfo and RoleInfo.
 */
package com.dorvafen.bi.sdk;

import java.text.SimpleDateFormat;

public class Utils {

	public static final String sp = "\t";
	public static final int maxEventParamNum = 9;

	public static String Object2String(Object value) {
		return Object2String(value, "String", true);
	}
	
	public static String Object2String(Object value,boolean needSp) {
		return Object2String(value, "String", needSp);
	}

	public static String Object2String(Object value, String format) {
		return Object2String(value, format, true);
	}

	public static String Object2String(Object value, String format,
			boolean needSp) {

		String sp = "";
		if (needSp) {
			sp = Utils.sp;
		}

		// A null value becomes "0" for any format, e.g. a null account gives "0\t".
		if (value == null) {
			return 0 + sp;
		}

		// "timestamp" hands the value to SimpleDateFormat, which formats a Long as epoch
		// milliseconds in the local zone.
		if (format == "timestamp") {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return formatter.format(value) + sp;
		}

		// Booleans map to 1 or 0, so true gives "1\t"; other values use String.valueOf.
		if (value.getClass() == Boolean.class) {
			if (value.equals(true)) {
				return 1 + sp;
			} else {
				return 0 + sp;
			}
		}

		return String.valueOf(value) + sp;
	}
}
