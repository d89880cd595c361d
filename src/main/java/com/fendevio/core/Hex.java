/*
 * Converts bytes to lowercase hexadecimal text and back. Encoding writes two digits per byte
 * through h; decoding reads digits through hh, which accepts either letter case and returns -1 for
 * any other character.
 */
package com.fendevio.core;

public class Hex
	{
	public static String encode(byte[] array)
		{
		if (array == null)
			return "";
		else
			return encode(array, 0, array.length);
		}

	public static void encode(StringBuffer sb, byte[] array, int offset, int length)
		{
		if (array == null || array.length == 0 || length < 1)
			return;
		for (int i = 0; i < length; i++)
			{
			// Reads from offset onward; offset + length past the array end throws
			// ArrayIndexOutOfBoundsException.
			int b = array[i + offset];
			sb.append(h((b >> 4) & 0xF));
			sb.append(h(b & 0xF));
			}
		}

	public static String encode(byte[] array, int offset, int length)
		{
		StringBuffer sb = new StringBuffer(length * 2);
		encode(sb, array, offset, length);
		return sb.toString();
		}

	public static byte[] decode(String text)
		{
		if (Strings.isNullOrWhiteSpace(text))
			{
			return new byte[0];
			}
		int r = text.length();
		int c = 0;
		// Counts only hex digits, so spaces or separators between digits are skipped; an odd count
		// is rounded up to a whole byte.
		for (int i = 0; i < r; i++)
			{
			if (hh(text.charAt(i)) >= 0)
				{
				c++;
				}
			}
		if ((c & 0x1) != 0)
			{
			c++;
			}
		c = c / 2;
		byte[] buffer = new byte[c];
		r = buffer.length;
		int i = 0;
		int j = -1;
		for (int k = 0; k < text.length() && i < r; k++)
			{
			int b = hh(text.charAt(k));
			if (b >= 0)
				{
				if (j < 0)
					{
					j = b;
					} else
					{
					buffer[i] = (byte)((j << 4) | (b & 0xF));
					j = -1;
					i++;
					}
				}
			}
		// A leftover digit fills the high nibble of the last byte: abc decodes to 0xab, 0xc0.
		if (j >= 0)
			{
			buffer[r - 1] = (byte)(j << 4);
			}
		return buffer;
		}

	public static int decode(String text, byte[] buffer, int offset, int length)
		{
		if (Strings.isNullOrWhiteSpace(text))
			{
			return 0;
			}
		int len = text.length();
		int i = 0;
		int n = 0;
		// Takes characters strictly in pairs without skipping non-digits; a missing second digit
		// counts as 0, the unused rest of the range is zeroed, and the number of bytes written is
		// returned.
		while (i < len && n < length)
			{
			buffer[offset + n] = (byte)((hh(text.charAt(i)) << 4) | (i + 1 < len ? hh(text.charAt(i + 1)) : 0));
			i += 2;
			n++;
			}
		if (n < length)
			{
			Bits.setBytesToZero(buffer, offset + n, length - n);
			}
		return n;
		}

	public static char h(int val)
		{
		char r;
		// Values outside 0 to 15 yield '?'.
		if (val < 0 || val > 15)
			{
			r = '?';
			} else if (val < 10)
			{
			r = (char)(48 + val);
			} else
			{
			r = (char)(97 + (val - 10));
			}
		return r;
		}

	public static int hh(char c)
		{
		if (c >= '0' && c <= '9')
			{
			return c - '0';
			} else if ((c >= 'a' && c <= 'f'))
			{
			return (c - 'a') + 10;
			} else if ((c >= 'A' && c <= 'F'))
			{
			return (c - 'A') + 10;
			} else
			{
			return -1;
			}
		}
	}
