/*
 * Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, or null when hashing
 * fails, which includes a null string.
 */
package com.obtalor.PaymentSdkV2.Logic;

import java.security.MessageDigest;

public class testmd5 {
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
