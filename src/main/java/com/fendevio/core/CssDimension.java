/*
 * Holds a CSS length or number as a double plus a unit string. The unit is "" when none is given.
 * Parsing accepts one number and an optional px, em, pt, mm or % suffix. Equality treats numbers
 * approximately and units case-insensitively.
 */
package com.fendevio.core;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CssDimension implements Cloneable
{
	public final double  dimension;
	public final String  units;

	public static class Units
	{
		public final static String PIXEL        = "px";
		public final static String EM			= "em";
		public final static String POINT		= "pt";
		public final static String MILLIMETRe	= "mm";
		public final static String PERCENT      = "%";
	}
	
	/**
	 * The number part is any run of digits, dots and minus signs. Something like "1.2.3" matches
	 * here but then fails in Double.parseDouble.
	 */
	private final static Pattern REGEX = Pattern.compile("\\s*([0-9.-]+)\\s*(px|em|pt|mm|%)?\\s*");
	
	public CssDimension(double dimension, String units)
	{
		this.dimension = dimension;
		this.units     = units;
	}
	
	public CssDimension(String s)
	{
		Matcher m = REGEX.matcher(s);
		
		if (!m.matches())
			throw new IllegalArgumentException(s);
		
		this.dimension = Double.parseDouble(m.group(1));
		
		// Group 2 is null when no unit was written. That case, like a blank group, maps to "".
		if (m.groupCount() > 1)
		{
			String sUnits = m.group(2);
			
			if (!Strings.isNullOrWhiteSpace(sUnits))
				this.units = sUnits.toLowerCase(Locale.ROOT);
			else
				this.units = "";
		}
		else
		{
			this.units = "";
		}
	}
	
	public CssDimension(double dimension)
	{
		this.dimension = dimension;
		this.units     = "";
	}
	
	public Object clone()
	{
		return new CssDimension(this.dimension, this.units);
	}

	@Override
	public int hashCode()
	{
		// Only the units, ignoring case: dimensions compare approximately and cannot be hashed.
		return this.units == null ? 0 : this.units.toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof CssDimension)
		{
			CssDimension other = (CssDimension) obj;
			
			// Dimensions compare through Numbers.approximatelyEqual, and units through
			// StringComparer.InvariantCultureIgnoreCase.
			return Numbers.approximatelyEqual(other.dimension, this.dimension) && StringComparer.InvariantCultureIgnoreCase.compare(other.units, this.units) == 0;
		}
		
		return false;
	}
	
	public String toString()
	{
		// The unit is appended with no separator, so a unitless dimension prints as the bare
		// number.
		return Numbers.toString(this.dimension) + this.units;
	}
}
