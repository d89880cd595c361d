/*
 * Combines any number of values into one non-negative int by XOR-ing a per-type hash of each, so
 * argument order does not change the result and null arguments are ignored.
 */
package com.fendevio.core;

/**
 * Generates XOR-based hash codes.
 */
public class HashCodes
	{
	/**
	 * Generates a hash code for the provided values.
	 */
	public static int hash(Object... values)
		{
		int hash = 0;
		int total = values.length;
		// h records whether any value counted as non-zero; if none did, the result is 0.
		boolean h = false;
		for (int i = 0; i < total; i++)
			{
			Object v = values[i];
			if (v == null)
				{
				continue;
				}
			int vh = 0;
			if (v instanceof String)
				{
				String s = (String)v;
				vh = Strings.hash(s);
				h = h || vh != 0;
				} else if (v instanceof Integer)
				{
				vh = (Integer)v;
				h = h || vh != 0;
				} else if (v instanceof Long)
				{
				long lv = (Long)v;
				// Folds the low 31 bits with bits 32 to 62: 0x100000003L gives 3 ^ 1 = 2. h tests
				// the whole long, so a value that folds to 0 still counts.
				vh = (int)((lv & 0x7FFFFFFFL) ^ ((lv >> 32) & 0x7FFFFFFFL));
				h = h || lv != 0;
				} else if (v instanceof Double)
				{
				Double dv = (Double)v;
				// NaN and both zeros contribute nothing and leave h unchanged.
				if (dv.isNaN() || dv == 0D)
					{
					vh = 0;
					} else
					{
					long lv = Double.doubleToLongBits(dv);
					vh = (int)((lv & 0x7FFFFFFFL) ^ ((lv >> 32) & 0x7FFFFFFFL));
					h = true;
					}
				} else if (v instanceof Float)
				{
				Float fv = (Float)v;
				if (fv.isNaN() || fv == 0F)
					{
					vh = 0;
					} else
					{
					vh = Float.floatToIntBits(fv);
					h = true;
					}
				} else
				{
				vh = v.hashCode();
				h = true;
				}
			hash = hash ^ vh;
			}
		// Otherwise the sign bit is cleared and 0 becomes 1: hash(5, 5) gives 1, hash(-1) gives
		// 2147483647, hash(0, null) gives 0.
		if (!h)
			{
			return 0;
			} else
			{
			int result = (hash & 0x7FFFFFFF);
			if (result == 0)
				{
				result = 1;
				}
			return result;
			}
		}
	}
