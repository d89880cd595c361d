/*
 * Renders a byte array as uppercase hex, two characters per byte, by indexing a sixteen-character
 * table with each nibble.
 */
package com.norletor.bindings.utils;

public class BinaryDataConverter {

	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for(int j = 0; j < bytes.length; j++) {
			// Masking keeps negative bytes non-negative: 0xAB becomes 171, whose nibbles 10 and 11
			// give "AB".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars).trim();
	}

	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
}
