package com.zenbenor.icon.utils;

import java.util.Locale;

public class Util {
	/**
	 * Byte count as text with one decimal, e.g. 1536 → "1.5 KB", 3145728 → "3.0 MB".
	 */
	public static String getFormatSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
