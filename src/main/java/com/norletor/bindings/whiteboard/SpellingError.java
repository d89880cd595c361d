/*
 * Holds a fixed character range with an inclusive end, built either from both ends or from a start
 * and a length.
 */
package com.norletor.bindings.whiteboard;

public class SpellingError
{
	private SpellingError(int start, int endInclusive)
	{
		_start = start;
		_end = endInclusive;
	}

	public static SpellingError fromPosition(int start, int endInclusive)
	{
		return new SpellingError(start, endInclusive);
	}

	public static  SpellingError fromLength(int start, int length)
	{
		// The end is inclusive, so start 4 with length 3 gives end 6, and length 0 gives end 3,
		// one before the start.
		return new SpellingError(start, (start + length - 1));
	}

	public int getStart()
	{
		return _start;
	}

	public int getEnd()
	{
		return _end;
	}

	private final int _start;
	private final int _end;
}
