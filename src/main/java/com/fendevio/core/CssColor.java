/*
 * Models a CSS colour in one of three forms: a url(#id) reference, a colour name, or a packed
 * 0xAARRGGBB value held in a long. The string constructor picks the form by prefix. It parses rgb,
 * rgba, hsl, hsla and hex notations into argb, and looks bare words up in the ALL table. The
 * protected constructor builds table entries and derived colours directly. equals, hashCode and
 * toString check id first, then name, then argb. interpolate, colorWithDifferentAlpha and the hue,
 * saturation and lightness getters work on argb, and interpolate rejects colours that carry an id
 * or a name.
 */
package com.fendevio.core;

import java.util.Locale;

public class CssColor implements Cloneable
{
	/**
	 * Lookup table for the name branch of the string constructor, which scans it in order and
	 * takes the first match. Each entry has a null id and an opaque argb (alpha 0xFF).
	 */
	public static final CssColor[] ALL = new CssColor[]
	{
		new CssColor(null, "aliceblue", 0xFFF0F8FFL),
		new CssColor(null, "antiquewhite", 0xFFFAEBD7L),
		new CssColor(null, "aqua", 0xFF00FFFFL),
		new CssColor(null, "aquamarine", 0xFF7FFFD4L),
		new CssColor(null, "azure", 0xFFF0FFFFL),
		new CssColor(null, "beige", 0xFFF5F5DCL),
		new CssColor(null, "bisque", 0xFFFFE4C4L),
		new CssColor(null, "black", 0xFF000000L),
		new CssColor(null, "blanchedalmond", 0xFFFFEBCDL),
		new CssColor(null, "blue", 0xFF0000FFL),
		new CssColor(null, "blueviolet", 0xFF8A2BE2L),
		new CssColor(null, "brown", 0xFFA52A2AL),
		new CssColor(null, "burlywood", 0xFFDEB887L),
		new CssColor(null, "cadetblue", 0xFF5F9EA0L),
		new CssColor(null, "chartreuse", 0xFF7FFF00L),
		new CssColor(null, "chocolate", 0xFFD2691EL),
		new CssColor(null, "coral", 0xFFFF7F50L),
		new CssColor(null, "cornflowerblue", 0xFF6495EDL),
		new CssColor(null, "cornsilk", 0xFFFFF8DCL),
		new CssColor(null, "crimson", 0xFFDC143CL),
		new CssColor(null, "cyan", 0xFF00FFFFL),
		new CssColor(null, "darkblue", 0xFF00008BL),
		new CssColor(null, "darkcyan", 0xFF008B8BL),
		new CssColor(null, "darkgoldenrod", 0xFFB8860BL),
		new CssColor(null, "darkgray", 0xFFA9A9A9L),
		new CssColor(null, "darkgreen", 0xFF006400L),
		new CssColor(null, "darkkhaki", 0xFFBDB76BL),
		new CssColor(null, "darkmagenta", 0xFF8B008BL),
		new CssColor(null, "darkolivegreen", 0xFF556B2FL),
		new CssColor(null, "darkorange", 0xFFFF8C00L),
		new CssColor(null, "darkorchid", 0xFF9932CCL),
		new CssColor(null, "darkred", 0xFF8B0000L),
		new CssColor(null, "darksalmon", 0xFFE9967AL),
		new CssColor(null, "darkseagreen", 0xFF8FBC8FL),
		new CssColor(null, "darkslateblue", 0xFF483D8BL),
		new CssColor(null, "darkslategray", 0xFF2F4F4FL),
		new CssColor(null, "darkturquoise", 0xFF00CED1L),
		new CssColor(null, "darkviolet", 0xFF9400D3L),
		new CssColor(null, "deeppink", 0xFFFF1493L),
		new CssColor(null, "deepskyblue", 0xFF00BFFFL),
		new CssColor(null, "dimgray", 0xFF696969L),
		new CssColor(null, "dodgerblue", 0xFF1E90FFL),
		new CssColor(null, "firebrick", 0xFFB22222L),
		new CssColor(null, "floralwhite", 0xFFFFFAF0L),
		new CssColor(null, "forestgreen", 0xFF228B22L),
		new CssColor(null, "fuchsia", 0xFFFF00FFL),
		new CssColor(null, "gainsboro", 0xFFDCDCDCL),
		new CssColor(null, "ghostwhite", 0xFFF8F8FFL),
		new CssColor(null, "gold", 0xFFFFD700L),
		new CssColor(null, "goldenrod", 0xFFDAA520L),
		new CssColor(null, "gray", 0xFF808080L),
		new CssColor(null, "green", 0xFF008000L),
		new CssColor(null, "greenyellow", 0xFFADFF2FL),
		new CssColor(null, "honeydew", 0xFFF0FFF0L),
		new CssColor(null, "hotpink", 0xFFFF69B4L),
		new CssColor(null, "indianred", 0xFFCD5C5CL),
		new CssColor(null, "indigo", 0xFF4B0082L),
		new CssColor(null, "ivory", 0xFFFFFFF0L),
		new CssColor(null, "khaki", 0xFFF0E68CL),
		new CssColor(null, "lavender", 0xFFE6E6FAL),
		new CssColor(null, "lavenderblush", 0xFFFFF0F5L),
		new CssColor(null, "lawngreen", 0xFF7CFC00L),
		new CssColor(null, "lemonchiffon", 0xFFFFFACDL),
		new CssColor(null, "lightblue", 0xFFADD8E6L),
		new CssColor(null, "lightcoral", 0xFFF08080L),
		new CssColor(null, "lightcyan", 0xFFE0FFFFL),
		new CssColor(null, "lightgoldenrodyellow", 0xFFFAFAD2L),
		new CssColor(null, "lightgreen", 0xFF90EE90L),
		new CssColor(null, "lightgrey", 0xFFD3D3D3L),
		new CssColor(null, "lightpink", 0xFFFFB6C1L),
		new CssColor(null, "lightsalmon", 0xFFFFA07AL),
		new CssColor(null, "lightseagreen", 0xFF20B2AAL),
		new CssColor(null, "lightskyblue", 0xFF87CEFAL),
		new CssColor(null, "lightslategray", 0xFF778899L),
		new CssColor(null, "lightsteelblue", 0xFFB0C4DEL),
		new CssColor(null, "lightyellow", 0xFFFFFFE0L),
		new CssColor(null, "lime", 0xFF00FF00L),
		new CssColor(null, "limegreen", 0xFF32CD32L),
		new CssColor(null, "linen", 0xFFFAF0E6L),
		new CssColor(null, "magenta", 0xFFFF00FFL),
		new CssColor(null, "maroon", 0xFF800000L),
		new CssColor(null, "mediumaquamarine", 0xFF66CDAAL),
		new CssColor(null, "mediumblue", 0xFF0000CDL),
		new CssColor(null, "mediumorchid", 0xFFBA55D3L),
		new CssColor(null, "mediumpurple", 0xFF9370DBL),
		new CssColor(null, "mediumseagreen", 0xFF3CB371L),
		new CssColor(null, "mediumslateblue", 0xFF7B68EEL),
		new CssColor(null, "mediumspringgreen", 0xFF00FA9AL),
		new CssColor(null, "mediumturquoise", 0xFF48D1CCL),
		new CssColor(null, "mediumvioletred", 0xFFC71585L),
		new CssColor(null, "midnightblue", 0xFF191970L),
		new CssColor(null, "mintcream", 0xFFF5FFFAL),
		new CssColor(null, "mistyrose", 0xFFFFE4E1L),
		new CssColor(null, "moccasin", 0xFFFFE4B5L),
		new CssColor(null, "navajowhite", 0xFFFFDEADL),
		new CssColor(null, "navy", 0xFF000080L),
		new CssColor(null, "oldlace", 0xFFFDF5E6L),
		new CssColor(null, "olive", 0xFF808000L),
		new CssColor(null, "olivedrab", 0xFF6B8E23L),
		new CssColor(null, "orange", 0xFFFFA500L),
		new CssColor(null, "orangered", 0xFFFF4500L),
		new CssColor(null, "orchid", 0xFFDA70D6L),
		new CssColor(null, "palegoldenrod", 0xFFEEE8AAL),
		new CssColor(null, "palegreen", 0xFF98FB98L),
		new CssColor(null, "paleturquoise", 0xFFAFEEEEL),
		new CssColor(null, "palevioletred", 0xFFDB7093L),
		new CssColor(null, "papayawhip", 0xFFFFEFD5L),
		new CssColor(null, "peachpuff", 0xFFFFDAB9L),
		new CssColor(null, "peru", 0xFFCD853FL),
		new CssColor(null, "pink", 0xFFFFC0CBL),
		new CssColor(null, "plum", 0xFFDDA0DDL),
		new CssColor(null, "powderblue", 0xFFB0E0E6L),
		new CssColor(null, "purple", 0xFF800080L),
		new CssColor(null, "red", 0xFFFF0000L),
		new CssColor(null, "rosybrown", 0xFFBC8F8FL),
		new CssColor(null, "royalblue", 0xFF4169E1L),
		new CssColor(null, "saddlebrown", 0xFF8B4513L),
		new CssColor(null, "salmon", 0xFFFA8072L),
		new CssColor(null, "sandybrown", 0xFFF4A460L),
		new CssColor(null, "seagreen", 0xFF2E8B57L),
		new CssColor(null, "seashell", 0xFFFFF5EEL),
		new CssColor(null, "sienna", 0xFFA0522DL),
		new CssColor(null, "silver", 0xFFC0C0C0L),
		new CssColor(null, "skyblue", 0xFF87CEEBL),
		new CssColor(null, "slateblue", 0xFF6A5ACDL),
		new CssColor(null, "slategray", 0xFF708090L),
		new CssColor(null, "snow", 0xFFFFFAFAL),
		new CssColor(null, "springgreen", 0xFF00FF7FL),
		new CssColor(null, "steelblue", 0xFF4682B4L),
		new CssColor(null, "tan", 0xFFD2B48CL),
		new CssColor(null, "teal", 0xFF008080L),
		new CssColor(null, "thistle", 0xFFD8BFD8L),
		new CssColor(null, "tomato", 0xFFFF6347L),
		new CssColor(null, "turquoise", 0xFF40E0D0L),
		new CssColor(null, "violet", 0xFFEE82EEL),
		new CssColor(null, "wheat", 0xFFF5DEB3L),
		new CssColor(null, "white", 0xFFFFFFFFL),
		new CssColor(null, "whitesmoke", 0xFFF5F5F5L),
		new CssColor(null, "yellow", 0xFFFFFF00L),
		new CssColor(null, "yellowgreen", 0xFF9ACD32L),
	};
	
	/**
	 * Set only for url(#...) input. When non-blank, it decides equality, hashing and output on its
	 * own.
	 */
	public final String id;
	/**
	 * Set for bare-word input, lowercased with Locale.ROOT, even when no table entry matches.
	 */
	public final String name;
	/**
	 * Packed as 0xAARRGGBB in the low 32 bits of a long, so the alpha byte never makes it
	 * negative.
	 */
	public final long argb;
	
	protected CssColor(String id, String name, long argb)
	{
		this.id   = id;
		this.name = name;
		this.argb = argb;
	}
	
	public CssColor(String s)
	{
		if (s.startsWith("url(#"))
		{
			// Drops the five-character "url(#" prefix and the final character, so "url(#grad1)"
			// gives id "grad1" and argb 0.
			this.id   = s.substring(5, s.length() - 1);
			this.name = null;
			this.argb = 0;
		}
		else if (s.startsWith("rgba("))
		{
			this.id   = null;
			this.name = null;
			
			// Separator search begins past the "rgba(" prefix. Each later search starts after the
			// previous comma, so the components must appear in order.
			int colon0 = s.indexOf(',', 6);
			int colon1 = s.indexOf(',', colon0 + 1);
			int colon2 = s.indexOf(',', colon1 + 1);
			int brace  = s.indexOf(')', colon2 + 1);
			
			String r = s.substring(5, colon0);
			String g = s.substring(colon0 + 1, colon1);
			String b = s.substring(colon1 + 1, colon2);
			String a = s.substring(colon2 + 1, brace);
			
			// Each component must parse with Integer.parseInt, so it must be a plain integer.
			// Values outside 0..255 are clamped, so 300 becomes 255.
			long rr = Math.max(0, Math.min(255, Integer.parseInt(r)));
			long gg = Math.max(0, Math.min(255, Integer.parseInt(g)));
			long bb = Math.max(0, Math.min(255, Integer.parseInt(b)));
			// Alpha is a fraction scaled to 0..255 and rounded, so 0.5 gives round(127.5) = 128.
			// "rgba(255,0,0,0.5)" therefore packs to 0x80FF0000.
			long aa = Math.round(Double.parseDouble(a) * 255.0);
			aa = Math.max(0, Math.min(255, (int) aa));
			
			this.argb = (aa << 24) | (rr << 16) | (gg << 8) | bb;
		}
		else if (s.startsWith("rgb("))
		{
			this.id   = null;
			this.name = null;
			
			int colon0 = s.indexOf(',', 5);
			int colon1 = s.indexOf(',', colon0 + 1);
			int brace  = s.indexOf(')', colon1 + 1);
			
			String r = s.substring(4, colon0);
			String g = s.substring(colon0 + 1, colon1);
			String b = s.substring(colon1 + 1, brace);
			
			long rr = Math.max(0, Math.min(255, Integer.parseInt(r)));
			long gg = Math.max(0, Math.min(255, Integer.parseInt(g)));
			long bb = Math.max(0, Math.min(255, Integer.parseInt(b)));
			
			// No alpha is given, so the result is fully opaque.
			this.argb = (0xFFL << 24) | (rr << 16) | (gg << 8) | bb;
		}
		else if (s.startsWith("hsla("))
		{
			this.id     = null;
			this.name   = null;
			
			int colon0  = s.indexOf(',', 6);
			int colon1  = s.indexOf(',', colon0 + 1);
			int colon2  = s.indexOf(',', colon1 + 1);
			int brace   = s.indexOf(')', colon2 + 1);
			
			String h    = s.substring(5, colon0);
			
			String s1   = s.substring(colon0 + 1, colon1);
			
			// A trailing percent sign is removed before parsing. "50%" and "50" give the same
			// value.
			if (s1.endsWith("%"))
				s1 = s1.substring(0, s1.length() - 1);
			
			String l    = s.substring(colon1 + 1, colon2);
			
			if (l.endsWith("%"))
				l = l.substring(0, l.length() - 1);
			
			String a    = s.substring(colon2 + 1, brace);
			
			// Hue is clamped to 0..359 rather than wrapped, so 360 or more behaves as 359.
			int h1      = Math.max(0, Math.min(359, Integer.parseInt(h)));
			int s11     = Math.max(0, Math.min(100, Integer.parseInt(s1)));
			int l1      = Math.max(0, Math.min(100, Integer.parseInt(l)));

			double th = h1          / 360.0;
			double ts = s11         / 100.0;
			double tl = l1          / 100.0;
		
			// Standard HSL-to-RGB helper values, with t1 as the upper bound and t2 as the lower.
			// For hsl(120,100%,50%): tl = 0.5, so t1 = 0.5 × 2 = 1.0 and t2 = 0.
			double t1 = tl <= 0.5   ? tl * (ts + 1.0)
				:                     tl + ts - (tl * ts);
		
			double t2 = 2.0 * tl - t1;
			
			// Red, green and blue sample the hue offset by +1/3, 0 and -1/3. For th = 1/3 this
			// gives 0, 255 and 0, so the colour packs to 0xFF00FF00.
			long rr   = hueToRgb(t2, t1, th + 1.0 / 3.0);
			long gg   = hueToRgb(t2, t1, th);
			long bb   = hueToRgb(t2, t1, th - 1.0 / 3.0);
			
			long aa     = (long) Math.round(Double.parseDouble(a) * 255.0);
			aa          = Math.max(0, Math.min(255, (int) aa));
			
			this.argb = (aa << 24) | (rr << 16) | (gg << 8) | bb;
		}
		else if (s.startsWith("hsl("))
		{
			this.id     = null;
			this.name   = null;
			
			int colon0  = s.indexOf(',', 5);
			int colon1  = s.indexOf(',', colon0 + 1);
			int brace   = s.indexOf(')', colon1 + 1);
			
			String h    = s.substring(4, colon0);
			
			String s1   = s.substring(colon0 + 1, colon1);
			
			if (s1.endsWith("%"))
				s1 = s1.substring(0, s1.length() - 1);
			
			String l    = s.substring(colon1 + 1, brace);
			
			if (l.endsWith("%"))
				l = l.substring(0, l.length() - 1);
			
			int h1      = Math.max(0, Math.min(359, Integer.parseInt(h)));
			int s11     = Math.max(0, Math.min(100, Integer.parseInt(s1)));
			int l1      = Math.max(0, Math.min(100, Integer.parseInt(l)));

			double th = h1          / 360.0;
			double ts = s11         / 100.0;
			double tl = l1          / 100.0;
		
			double t1 = tl <= 0.5   ? tl * (ts + 1.0)
				:                     tl + ts - (tl * ts);
		
			double t2 = 2.0 * tl - t1;
			
			long rr   = hueToRgb(t2, t1, th + 1.0 / 3.0);
			long gg   = hueToRgb(t2, t1, th);
			long bb   = hueToRgb(t2, t1, th - 1.0 / 3.0);
			
			this.argb = 0xFF000000L | (rr << 16) | (gg << 8) | bb;
		}
		else if (s.startsWith("#"))
		{
			this.id   = null;
			this.name = null;
			
			// Long.parseLong runs before the length check, so non-hex digits throw
			// NumberFormatException, not IllegalArgumentException.
			String hex = s.substring(1);
			
			long l = Long.parseLong(hex, 16);
			
			if (hex.length() == 3)
			{
				// Each masked nibble stays at its original position. The two shifts per channel
				// copy it into both digits of its byte. For "#abc" that gives 0xAA0000 | 0xBB00 |
				// 0xCC, which is 0xFFAABBCC.
				long rr = (l & 0xF00L);
				long gg = (l & 0xF0L);
				long bb = (l & 0xFL);
				
				this.argb = 0xFF000000L | (rr << 12) | (rr << 8) | (gg << 8) | (gg << 4) | (bb << 4) | bb;
			}
			else if (hex.length() == 6)
			{
				// Six digits carry no alpha, so the top byte is forced to 0xFF.
				l &= 0xFFFFFFL;
				l |= 0xFF000000L;
				
				this.argb = l;
			}
			else if (hex.length() == 8)
			{
				// Eight digits are taken as AARRGGBB as written, so "#80ff0000" has alpha 0x80.
				this.argb = l;
			}
			else
			{
				throw new IllegalArgumentException(s);
			}
		}
		else
		{
			// The lowercased name is kept even if the lookup fails. In that case argb stays 0,
			// meaning transparent black.
			this.name = s.toLowerCase(Locale.ROOT);
			this.id   = null;
			
			long l = 0;
			
			for (CssColor c : ALL)
			{
				// Comparison goes through StringComparer.InvariantCultureIgnoreCase against each
				// table name.
				if (StringComparer.InvariantCultureIgnoreCase.compare(this.name, c.name) == 0)
				{
					l = c.argb;
					break;
				}
			}
			
			this.argb = l;
		}
	}

	/**
	 * Maps one hue sample t to a 0..255 channel value between p (lower) and q (upper), using four
	 * sixth-of-a-turn bands. First t is wrapped into 0..1, so th - 1/3 = -1/3 becomes 2/3. For p =
	 * 0, q = 1 and t = 2/3, all three band tests fail and v = p = 0.
	 */
	private static int hueToRgb(double p, double q, double t)
	{
		while (t < 0.0)
			t += 1.0;
		
		while (t > 1.0)
			t -= 1.0;

		double v;

		if (t * 6.0 < 1.0)
			v = p + (q - p) * t * 6.0;

		else if (t * 2.0 < 1.0)
			v = q;

		else if (t * 3.0 < 2.0)
			v = p + (q - p) * (2.0 / 3.0 - t) * 6.0;

		else
			v = p;

		// Scales to 0..255, rounds, and clamps against small floating-point overshoot.
		return Math.max(0, Math.min(255, (int) Math.round(v * 255.0)));
	}
	
	/**
	 * Uses the same id, name, argb priority as equals, so colours that compare equal hash alike.
	 */
	@Override
	public int hashCode()
	{
		if (!Strings.isNullOrWhiteSpace(this.id))
			return this.id.hashCode();
		
		if (!Strings.isNullOrWhiteSpace(this.name))
			return this.name.hashCode();
		
		return (int) this.argb;
	}

	@Override
	public boolean equals(Object o)
	{
		// Only the receiver's fields pick the rule. A named colour compares by name alone, so
		// "red" and "#ff0000" are not equal even though both hold 0xFFFF0000.
		if (o instanceof CssColor)
		{
			CssColor other = (CssColor) o;
			
			if (!Strings.isNullOrWhiteSpace(this.id))
				return this.id.equals(other.id);
			
			if (!Strings.isNullOrWhiteSpace(this.name))
				return this.name.equals(other.name);
			
			return this.argb == other.argb;
		}
		
		return false;
	}

	@Override
	public String toString()
	{
		if (!Strings.isNullOrWhiteSpace(this.id))
			return "url(#" + this.id + ")";
		
		if (!Strings.isNullOrWhiteSpace(this.name))
			return this.name;
		
		// Opaque colours print as six-digit lowercase hex, for example 0xFFAABBCC prints as
		// "#aabbcc".
		if (0xFF == ((this.argb >> 24) & 0xFF))
			return String.format(Locale.ROOT, "#%02x%02x%02x", (this.argb >> 16) & 0xFF, (this.argb >> 8) & 0xFF, this.argb & 0xFF);
		
		// Values above 128 are nudged up by one and values in 1..127 down by one before dividing
		// by 256. 0x80 gives exactly 0.5, 0 gives 0, and 200 gives 201/256.
		double alpha = (this.argb >> 24) & 0xFF;
		
		if (alpha > 128)
			alpha++;
		else if (alpha < 128 && alpha > 0)
			alpha--;
		
		alpha = alpha / (double) 256;
		
		return String.format(Locale.ROOT, "rgba(%d,%d,%d,%s)", (this.argb >> 16) & 0xFF, (this.argb >> 8) & 0xFF, this.argb & 0xFF, Numbers.toString(alpha)); 
	}
	
	@Override
	public Object clone()
	{
		// Builds a new instance with the same id, name and argb rather than calling Object.clone.
		return new CssColor(this.id, this.name, this.argb);
	}
	
	/**
	 * Named and referenced colours come back unchanged, because only argb colours can carry a new
	 * alpha.
	 */
	public CssColor colorWithDifferentAlpha(double alpha)
	{
		if (!Strings.isNullOrWhiteSpace(this.name))
			return this;
		
		if (!Strings.isNullOrWhiteSpace(this.id))
			return this;
		
		// Keeps RGB and replaces the alpha byte. Fractions from 0.5 up round up and lower ones
		// round down, so 0.5 gives ceil(127.5) = 128 and 0.2 gives floor(51.0) = 51. The result is
		// clamped to 0..255.
		return new CssColor(this.id, this.name, (this.argb & 0xffffffL) | ((long) Math.max(0, Math.min(255, (int)(alpha >= 0.5 ? Math.ceil(alpha * 255) : Math.floor(alpha * 255)))) << 24));
	}
	
	public static CssColor interpolate(CssColor start, CssColor end, double amount)
	{
		// Only argb colours can be blended. Any non-blank id or name throws, even when argb also
		// holds a value.
		if (null != start && (!Strings.isNullOrWhiteSpace(start.id) || !Strings.isNullOrWhiteSpace(start.name)))
			throw new IllegalArgumentException(String.format(Locale.ROOT, "0th colour point %s does not specify RGB values.", start));

		if (null != end && (!Strings.isNullOrWhiteSpace(end.id) || !Strings.isNullOrWhiteSpace(end.name)))
			throw new IllegalArgumentException(String.format(Locale.ROOT, "1st colour point %s does not specify RGB values.", end));

		long argbStart, argbEnd;
	
		// A null end point stands for the other colour's RGB with alpha 0, so blending from null
		// fades in. With start null, end 0xFF0000FF and amount 0.5, alpha becomes round(127.5) =
		// 128, giving 0x800000FF. Two nulls return null.
		if (null == start)
		{
			if (null == end)
				return null;
		
			argbEnd    = end.argb;
			argbStart  = end.argb & 0xffffffL;
		}
		else
		{
			argbStart    = start.argb;
		
			if (null == end)
				argbEnd    = start.argb & 0xffffffL;
			else
				argbEnd    = end.argb;
		}
	
		// Amount is clamped to 0..1. 0 returns the start's channels and 1 returns the end's.
		amount     = Math.max(0.0, Math.min(1.0, amount));
	
		double oneMinusAmount = 1.0 - amount;
		
		// Each channel, alpha included, is blended linearly on its own and rounded.
		long b = Math.max(0L, Math.min(255L, Math.round((double)(argbEnd & 0xffL) * amount + (double)(argbStart & 0xffL) * oneMinusAmount)));
		long g = Math.max(0L, Math.min(255L, Math.round((double)((argbEnd >> 8) & 0xffL) * amount + (double)((argbStart >> 8) & 0xffL) * oneMinusAmount)));
		long r = Math.max(0L, Math.min(255L, Math.round((double)((argbEnd >> 16) & 0xffL) * amount + (double)((argbStart >> 16) & 0xffL) * oneMinusAmount)));
		long a = Math.max(0L, Math.min(255L, Math.round((double)((argbEnd >> 24) & 0xffL) * amount + (double)((argbStart >> 24) & 0xffL) * oneMinusAmount)));
	
		return new CssColor(null, null, (a << 24) | (r << 16) | (g << 8) | b);
	}	

	/**
	 * Three-point scale with b at 0, a at +1 and c at -1. For example, -0.5 blends b halfway to c
	 * and 0.5 blends b halfway to a. Values at or beyond ±1 return the end colour itself.
	 */
	public static CssColor interpolate(double amount, CssColor a, CssColor b, CssColor c)
	{
		if (amount <= -1.0)
			return c;
		else if (amount < 0.0)
			return CssColor.interpolate(b, c, Math.abs(amount));
		else if (amount == 0.0)
			return b;
		else if (amount < 1.0)
			return CssColor.interpolate(b, a, amount);
		else
			return a;
	}
	
	public boolean hasAlpha()
	{
		return this.alpha() < 255;
	}
	
	public int red()
	{
		return (int) ((this.argb >> 16) & 0xFFL);
	}
	
	public int green()
	{
		return (int) ((this.argb >> 8) & 0xFFL);
	}
	
	public int blue()
	{
		return (int) (this.argb & 0xFFL);
	}
	
	public int alpha()
	{
		return (int) ((this.argb >> 24) & 0xFFL);
	}
	
	/**
	 * HSL saturation in percent. Pure red (255,0,0) has d = 1 and l = 0.5, so it gives 1 / (1 − 0)
	 * × 100 = 100. Grays have d = 0 and return 0 before the division.
	 */
	public int saturation()
	{
		double r = this.red()   / 255.0;
		double g = this.green() / 255.0;
		double b = this.blue()  / 255.0;
		
		double cmax  = Math.max(r, Math.max(g, b));
		double cmin  = Math.min(r, Math.min(g, b));
		double d     = cmax - cmin;
		double l     = (cmax + cmin) * 0.5;

		if (d == 0.0)
			return 0;
	
		return (int)Math.max(0, Math.min(100, Math.round(d / (1.0 - Math.abs(2.0 * l - 1.0)) * 100.0)));
	}
	
	public int lightness()
	{
		double r = this.red()   / 255.0;
		double g = this.green() / 255.0;
		double b = this.blue()  / 255.0;
		
		double cmax  = Math.max(r, Math.max(g, b));
		double cmin  = Math.min(r, Math.min(g, b));
	
		// HSL lightness in percent: the mean of the largest and smallest channel. White gives 100
		// and black gives 0.
		return (int)Math.min(100, Math.max(0, Math.round(((cmax + cmin) * 0.5) * 100)));
	}
	
	public int hue()
	{
		double r = this.red()   / 255.0;
		double g = this.green() / 255.0;
		double b = this.blue()  / 255.0;
		
		double cmax  = Math.max(r, Math.max(g, b));
		double cmin  = Math.min(r, Math.min(g, b));
		double d     = cmax - cmin;
		double h     = 0;
		
		if (d != 0.0)
		{
			// Java's % keeps the sign, so the red-max branch can go negative. For (255,0,128), h
			// is about -0.502, which scales to -30 and is wrapped below to 330. Pure green gives
			// 2, which scales to 120.
			if (cmax == r)
				h = (((g - b) / d) % 6.0);
			else if (cmax == g)
				h = 2.0 + ((b - r) / d);
			else
				h = 4.0 + ((r - g) / d);
		}
		
		int h1 = (int) Math.round(h * 60);
		
		while (h1 < 0)
			h1 += 360;
		
		while (h1 >= 360)
			h1 -= 360;
		
		return h1;
	}
}
