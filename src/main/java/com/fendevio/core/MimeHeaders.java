/*
 * Classifies MIME and HTTP header names into kinds, restores their listed capitalization, and
 * orders them. The five name arrays feed HEADER_KINDS, a case-insensitive map from name to kind;
 * kind and COMPARATOR read that map, while normalize scans the arrays directly. Names in none of
 * the arrays count as extension headers, kind 0.
 */
package com.fendevio.core;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class MimeHeaders
{

    /**
     * Kind values also set order in COMPARATOR, higher first: protocol 6, general 4, request 3,
     * response 2, entity 1, extension 0.
     */
    public static final int ENTITY_HEADER_KIND = 0x00000001;
    public static final int EXTENSION_HEADER_KIND = 0x00000000;
    public static final int GENERAL_HEADER_KIND = 0x00000004;
    public static final int PROTOCOL_HEADER_KIND = 0x00000006;
    public static final int REQUEST_HEADER_KIND = 0x00000003;
    public static final int RESPONSE_HEADER_KIND = 0x00000002;

    public static final String[] PROTOCOL_HEADERS = { "MIME-Version", "User-Agent" };
    public static final String[] GENERAL_HEADERS = {
        "Cache-Control", "Connection", "Date", "Pragma", "Trailer", "Transfer-Encoding", "Upgrade",
        "Via", "Warning"
    };
    public static final String[] REQUEST_HEADERS = {
        "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "Authorization", "Expect",
        "From", "Host", "If-Match", "If-Modified-Since", "If-None-Match", "If-Range",
        "If-Unmodified-Since", "Max-Forwards", "Proxy-Authorization", "Range", "Referer", "TE"
    };
    public static final String[] RESPONSE_HEADERS = {
        "Accept-Ranges", "Age", "ETag", "Location", "Proxy-Authenticate", "Retry-After", "Server",
        "Vary", "WWW-Authenticate"
    };
    public static final String[] ENTITY_HEADERS = {
        "Allow", "Content-Encoding", "Content-Language", "Content-Length", "Content-Location",
        "Content-MD5", "Content-Range", "Content-Type", "Expires", "Last-Modified"
    };

    /**
     * Returns the listed spelling for a case-insensitive match, e.g. "content-type" becomes
     * "Content-Type"; unknown names come back unchanged.
     */
    public static final String normalize(String header) {
        for (final String[] ary : Arrays.asList(PROTOCOL_HEADERS, GENERAL_HEADERS, REQUEST_HEADERS, RESPONSE_HEADERS, ENTITY_HEADERS))
            for (final String t : ary)
                if (StringComparer.InvariantCultureIgnoreCase.compare(header, t) == 0) return t;
        return header;
    }

    /**
     * Lookup ignores case because of the map's comparator, so "HOST" yields REQUEST_HEADER_KIND.
     */
    public static final int kind(String header) {
        final Integer kind = HEADER_KINDS.get(header);
        return kind == null ? EXTENSION_HEADER_KIND : kind;
    }

    /**
     * Must stay after the arrays: static initializers run in text order, and above them
     * getHeaderKinds would read null arrays and fail.
     */
    public static final Map<String, Integer> HEADER_KINDS = getHeaderKinds();

    private static final Map<String, Integer> getHeaderKinds() {
        // Keys compare through StringComparer.InvariantCultureIgnoreCase, so names differing only
        // in case share one entry.
        final Map<String, Integer> map = new TreeMap<String, Integer>(StringComparer.InvariantCultureIgnoreCase);
        for (final String header : PROTOCOL_HEADERS) map.put(header, PROTOCOL_HEADER_KIND);
        for (final String header : GENERAL_HEADERS) map.put(header, GENERAL_HEADER_KIND);
        for (final String header : REQUEST_HEADERS) map.put(header, REQUEST_HEADER_KIND);
        for (final String header : RESPONSE_HEADERS) map.put(header, RESPONSE_HEADER_KIND);
        for (final String header : ENTITY_HEADERS) map.put(header, ENTITY_HEADER_KIND);
        return map;
    }

    private static class MimeHeaderComparator implements Comparator<String>
    {
        @Override
        public int compare(String s1, String s2) {
            // Null or blank names sort after all others, and two of them compare equal.
            if (Strings.isNullOrWhiteSpace(s1)) return Strings.isNullOrWhiteSpace(s2) ? 0 : 1;
            else if (Strings.isNullOrWhiteSpace(s2)) return -1;
            else
            {
                final Integer k1 = HEADER_KINDS.get(s1);
                final Integer k2 = HEADER_KINDS.get(s2);
                final int i1 = k1 == null ? 0 : k1.intValue();
                final int i2 = k2 == null ? 0 : k2.intValue();
                // Higher kind sorts first, then name order ignoring case; e.g. "Host" (3) comes
                // before "Content-Type" (1), and two unknown names fall back to that name order.
                return i1 > i2 ? -1 : i1 < i2 ? 1 : StringComparer.InvariantCultureIgnoreCase.compare(s1, s2);
            }
        }
    }

    /**
     * One shared instance; the comparator keeps no state.
     */
    public static final Comparator<String> COMPARATOR = new MimeHeaderComparator();
}
