/*
 * Turns a long value of up to 34, 48 or 53 bits into a short text identifier and back. Formatting
 * first permutes, and partly inverts, the bits with the chosen Format's scramblingPattern. It then
 * writes the top 3 bits as one of the format's eight initials and each later 3- or 5-bit chunk as
 * one character of an 8- or 32-character alphabet. Because of this, the first character alone
 * tells a parser the format and how many characters follow. Parsing folds characters through
 * toLower, rebuilds the scrambled bits and unscrambles them.
 */
package com.fendevio.core;

import java.util.Locale;

public class Identifiers
{
    /**
     * Contains 32 characters
     */
    static private final String FIVE_BIT_CHARS = "az9by8c7xd6wev4fu3g2thsjrkqmpno5";

    /**
     * Contains 8 characters
     */
    static private final String THREE_BIT_CHARS = "23456789";

    /**
     * Describes one identifier layout: its bit width, the eight initials that encode the top 3
     * bits, the chunk widths and the bit permutation.
     */
    static public class Format
    {
        /**
         * One character position, given by the highest bit index it covers, its width in bits, and
         * whether a separator may be printed before it.
         */
        static public final class Chunk
        {
            public final int msb;
            public final int length;
            public final boolean separator;
            public Chunk(int msb, int length, boolean separator)
            {
                this.msb = msb;
                this.length = length;
                this.separator = separator;
            }
        }

        /**
         * Not empty and sorted from the shortest to the longest
         */
        static public final Format[] ALL = new Format[]
                {
                        new Format(34, "abcdefgh", new int[] { 3, 5, 3, 5, -5, 3, 5, 5 }, new int[] { 33,14,0,26,30,-29,1,27,2,18,-25,11,31,17,3,-19,10,-16,4,21,22,8,-28,5,13,20,9,6,-24,32,15,7,23,-12 }),
                        new Format(48, "zyxwvuts", new int[] { 3, 5, 5, 5, 5, -5, 5, 5, 5 ,5}, new int[]{ 23,-15,0,13,-41,-32,-39,1,46,-10,-44,-47,2,43,28,-33,-17,3,-14,36,-20,-37,4,-35,-30,42,-31,5,25,18,-34,-27,6,16,22,-26,-38,7,19,24,45,-11,8,40,-29,21,12,9 }),
                        new Format(53, "jkmnopqr", new int[] { 3, 5, 3, 5, -5, 3, 5, 5 ,3, -5, 5 ,3, 3}, new int[]{ 48,-15,0,-50,19,20,-49,1,-30,-12,-28,29,2,-35,23,39,-22,3,47,18,21,43,4,-32,-34,-36,-40,5,-33,37,-31,-24,6,-26,-11,45,-17,7,-25,-14,51,44,8,41,-16,13,-27,9,52,46,-38,42,10 }),
                };

        /**
         * All ones in bitLength bits, for example 2^34 - 1 for the 34-bit layout.
         */
        public final long maxValue;
        public final int bitLength;
        public final String initials;
        public final Chunk[] chunks;
        /**
         * One character per chunk, which gives 8, 10 and 13 characters for the three layouts.
         */
        public final int stringLength;
        /**
         * For output bit i, counted from the most significant, the absolute value of entry i is
         * the source bit index, and a negative sign inverts that bit. One entry is needed per bit.
         */
        public final int[] scramblingPattern;

        public Format(int bitLength, String initials, int[] chunks, int[] scramble)
        {
            this.bitLength = bitLength;
            this.maxValue = (1L << bitLength) - 1L;

            this.initials = initials;

            this.chunks = new Chunk[chunks.length];
            this.stringLength = chunks.length;

            // Chunks are laid out from the top bit down. In the 34-bit layout they start at msb
            // 33, then 30, then 25, and so on. A negative width marks a separator chunk and its
            // absolute value is the width.
            int msb = this.bitLength - 1;
            for (int i = 0; i < chunks.length; ++i)
            {
                boolean separator = chunks[i] < 0;
                int length = chunks[i] * (separator ? -1 : 1);
                this.chunks[i] = new Chunk(msb, length, separator);
                msb -= length;
            }

            this.scramblingPattern = scramble;
        }

        /**
         * Exact match only, so a bitLength given to scramble, unscramble or format must be 34, 48
         * or 53; any other width gives null.
         */
        static public Format formatWithLength(int bitLength)
        {
            for (int i = 0; i < Format.ALL.length; ++i)
            {
                Format format = Format.ALL[i];
                if (bitLength == format.bitLength)
                {
                    return format;
                }
            }

            return null;
        }

        /**
         * ALL is sorted shortest first, so this returns the narrowest format that holds value. For
         * example, 2^40 gets the 48-bit format, and values above the 53-bit maximum get null.
         */
        static public Format formatWithMaxValue(long value)
        {
            for (int i = 0; i < Format.ALL.length; ++i)
            {
                Format format = Format.ALL[i];
                if (value <= format.maxValue)
                {
                    return format;
                }
            }

            return null;
        }

        /**
         * The three initials strings share no character, so at most one format matches.
         */
        static public Format formatWithInitial(char initial)
        {
            for (int i = 0; i < Format.ALL.length; ++i)
            {
                Format format = Format.ALL[i];
                if (format.initials.indexOf(initial) >= 0)
                {
                    return format;
                }
            }

            return null;
        }
    }

    static public long scramble(long value)
    {
        return scramble(value, Format.formatWithMaxValue(value).bitLength);
    }

    static public long scramble(long value, int bitLength)
    {
        Format format = Format.formatWithLength(bitLength);
        long scrambled = 0L;

        for (int i = 0; i < format.bitLength; ++i)
        {
            int bitIndex = format.scramblingPattern[i];
            int dir = bitIndex < 0 ? -1 : 1;
            // The source bit is taken from the absolute index, inverted when the entry is
            // negative, and shifted in at the low end. The first pattern entry therefore becomes
            // the top output bit.
            long bit = (value >> (bitIndex * dir)) & 1;
            if (bitIndex < 0)
            {
                bit = (~bit) & 1;
            }
            scrambled = (scrambled << 1) | bit;
        }

        return scrambled;
    }

    static public long unscramble(long value)
    {
        return unscramble(value, Format.formatWithMaxValue(value).bitLength);
    }

    static public long unscramble(long value, int bitLength)
    {
        Format format = Format.formatWithLength(bitLength);
        long unscrambled = 0L;
        // Reverses scramble: scrambled bit scB - i came from source bit |pattern[i]|, so it is
        // re-inverted if needed and put back at that index.
        int scB = format.bitLength - 1;

        for (int i = 0; i < format.bitLength; ++i)
        {
            int bitIndex = format.scramblingPattern[i];
            int dir = bitIndex < 0 ? -1 : 1;

            long bit = (value >> (scB - i)) & (long)1;

            if (bitIndex < 0)
            {
                bit = (~bit) & 1;
            }

            unscrambled |= (bit << (bitIndex * dir));
        }

        return unscrambled;
    }

    static public String format(long value)
    {
        return format(value, Format.formatWithMaxValue(value).bitLength, null);
    }

    static public String format(long value, int bitLength)
    {
        return format(value, bitLength, null);
    }

    /**
     * A null separator omits all separators; otherwise it is printed before each chunk marked as a
     * separator.
     */
    static public String format(long value, int bitLength, String separator)
    {
        Format format = Format.formatWithLength(bitLength);
        value = scramble(value, format.bitLength);

        StringBuffer sb = new StringBuffer();
        // The top 3 bits pick one of the eight initials, so the index always falls between 0 and
        // 7.
        int i = (int)((value >> (format.bitLength - format.chunks[0].length)) & 7);
        sb.append(format.initials.charAt(i));
        for (int k = 1; k < format.chunks.length; ++k)
        {
            // Shifts the chunk's lowest bit down to bit 0, then masks length bits; a width of 5
            // gives mask 31.
            i = (int)((value >> (format.chunks[k].msb - format.chunks[k].length + 1)) & (~((-1L) << format.chunks[k].length)));

            if (separator != null && format.chunks[k].separator)
            {
                sb.append(separator);
            }

            // Chunks of 3 bits or fewer use the 8-character alphabet, wider ones the 32-character
            // alphabet.
            String chars = format.chunks[k].length <= 3 ? THREE_BIT_CHARS : FIVE_BIT_CHARS;

            sb.append(chars.charAt(i));
        }

        return sb.toString();
    }

    /**
     * success is false unless every field has been set. length counts the characters consumed from
     * start, including skipped separators.
     */
    static public class ParseResult
    {
        public long scrambled;
        public long result;
        public int length;
        public int bitlength;
        public boolean success;
    }

    static public ParseResult tryParse(String string)
    {
        return tryParse(string, 0);
    }

    /**
     * Returns the canonical lower-case text without separators. It gives null for any character
     * toLower rejects, for an empty result, for an unknown initial, or for a length other than the
     * format's stringLength.
     */
    static public String normalize(String string)
    {
        StringBuffer sb = new StringBuffer();
        for (int p = 0; p < string.length(); ++p)
        {
            char c = toLower(string.charAt(p));

            switch (c)
            {
                case '.':
                    continue;
                case '?':
                    return null;
                default:
                    sb.append(c);
                    break;
            }
        }

        if (sb.length() < 1)
            return null;

        Format format = Format.formatWithInitial(sb.charAt(0));
        if (format == null)
            return null;

        if (sb.length() != format.stringLength)
            return null;

        return sb.toString();
    }

    /**
     * start must index a character of string, or charAt throws. Parsing stops once the format's
     * character count is reached, so any trailing text is left unread.
     */
    static public ParseResult tryParse(String string, int start)
    {
        ParseResult result = new ParseResult();

        char a = toLower(string.charAt(start));
        // Leading separators are skipped; a string of only separators gives an unsuccessful
        // result.
        while (a == '.')
        {
            ++start;
            if (start >= string.length())
                return result;
            a = toLower(string.charAt(start));
        }

        Format format = Format.formatWithInitial(a);
        if (format == null)
            return result;

        // The initial's position encodes the top 3 bits of the scrambled value.
        int f = format.initials.indexOf(a);
        if (f < 0)
            return result;
        long val = f;

        int p = start + 1;
        int len = 1;
        while (len < format.chunks.length && p < string.length())
        {
            char c = toLower(string.charAt(p));
            if (c == '.')
            {
                ++p;
                continue;
            }

            int bLength = format.chunks[len].length < 0 ? -format.chunks[len].length : format.chunks[len].length;
            String chars = bLength <= 3 ? THREE_BIT_CHARS : FIVE_BIT_CHARS;
            f = chars.indexOf(c);

            if (f < 0)
                return result;

            // Appends the chunk's bits below those read so far, rebuilding the scrambled value
            // from the top down.
            val = (val << bLength) | f;
            ++p;
            ++len;
        }

        // Running out of characters before every chunk is read is a failure.
        if (len < format.chunks.length)
            return result;

        result.scrambled = val;
        result.result = unscramble(val, format.bitLength);
        result.length = p - start;
        result.bitlength = format.bitLength;
        result.success = true;
        return result;
    }

    static public long parse(String string)
    {
        ParseResult result = tryParse(string);
        // Text after a complete identifier is accepted, because tryParse stops reading there.
        if (!result.success)
            throw new IllegalArgumentException(String.format(Locale.ROOT,"String \"%s\" is not an identifier", string));
        return result.result;
    }

    /**
     * A null address gives the empty string; otherwise the address is formatted as 48 bits.
     */
    static public String format(EUI address)
    {
        if (address == null)
            return "";

        return format(address.toLong(), 48);
    }

    static private char toLower(char c)
    {
        // Lower-casing happens before the i and l check, so 'I' and 'L' also reach the switch and
        // become 'j'. '0' becomes 'o'. The four separator marks become '.', and everything else
        // becomes '?'.
        if ((c >= 'a' && c <= 'z')
                || (c >= '2' && c <= '9')
                || (c >= 'A' && c <= 'Z'))
        {
            c = Character.toLowerCase(c);
            if (c != 'i' && c != 'l')
                return c;
        }

        switch (c)
        {
            case '0':
                return 'o';
            case 'i':
            case 'l':
            case '1':
                return 'j';
            case '.':
            case '-':
            case '_':
            case ':':
                return '.';
        }

        return '?';
    }
}
