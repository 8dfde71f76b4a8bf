package com.zenbenor.icon.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits; the image cache names its files by it.
 */
public class MD5 {
	public static String getStrMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(str.hashCode());
		}
	}
}
