/*
 * Builds and parses URIs for the lobby provider layout: baseUri/entries, entries/<id>, the
 * per-entry children thumbnail, content, content.transfer, metadata and files, and
 * baseUri/settings. The is* checks and findParentEntryID map a change-notification URI back to its
 * entry and to the part that changed. parseMetadataFieldName finds the metadata name that a
 * selection string asks for.
 */
package com.norletor.sharedlobby.cpi;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LobbyContentProviderUtils {
    /**
     * Matches pieces such as "name = ?" or "name='title'" within a selection. A quoted value may
     * hold only word characters.
     */
    static Pattern SQL_SELECTION_PATTERN = Pattern.compile("\\b\\w+\\b\\W*=\\W*(\\?|'\\w+')");

    public static Uri thumbnailURIFromEntryURI(Uri entryURI) {
        return entryURI.buildUpon().appendPath("thumbnail").build();
    }

    public static Uri contentURIfromEntryURI(Uri entryURI) {
        return entryURI.buildUpon().appendPath("content").build();
    }

    public static Uri contentTransferURIFromEntryURI(Uri entryURI) {
        return entryURI.buildUpon().appendPath("content.transfer").build();
    }

    /**
     * Reduces a child URI such as entries/7/thumbnail to entries/7, or returns null when no id is
     * found.
     */
    public static Uri findParentEntryUri(Uri baseURI, Uri uri) {
        Long id = findParentEntryID(baseURI, uri);
        if (id == null) {
            return null;
        }

        return entryUriFromBaseUri(baseURI, id);
    }

    public static boolean isContentTransferURI(Uri entryURI) {
        String uriSegment = entryURI.getLastPathSegment();

        return uriSegment.equals("content.transfer");
    }


    public static boolean isThumbnailURI(Uri entryURI) {
        String uriSegment = entryURI.getLastPathSegment();

        return uriSegment.equals("thumbnail");
    }

    public static boolean isContentURI(Uri entryURI) {
        String uriSegment = entryURI.getLastPathSegment();

        return uriSegment.equals("content");
    }

    public static Uri entryUriFromBaseUri(Uri baseURI, long entryID) {
        return baseURI.buildUpon().appendPath("entries").appendPath(Long.toString(entryID)).build();
    }

    public static Long findParentEntryID(Uri baseUri, Uri uri) {
        // Make sure the URI has the right base
        String baseURIString = baseUri.buildUpon().appendPath("entries").build().toString();
        // Because of the trailing slash, the bare entries URI and paths such as entriesX do not
        // match, and null is returned for them.
        baseURIString = baseURIString + "/";
        String uriString = uri.toString();
        if (!uriString.startsWith(baseURIString)) {
            return null;
        }

        // Parse out the ID
        String id = uriString.substring(baseURIString.length());
        // "?" and "#" count as separators like "/", so "7?x=1" and "7#f" both give 7. A segment
        // such as "abc" fails to parse and gives null.
        int separatorIndex = id.replaceAll("[?#]", "/").indexOf('/');
        try {
            if (separatorIndex < 0) {
                return Long.parseLong(id);
            } else {
                String entryID = id.substring(0, separatorIndex);
                return Long.parseLong(entryID);
            }
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns the /entries/ URI from a base content provider uri
     * @param baseURI the URI of the content provider
     * @return a URI to the /entries/ portion of the content provider
     */
    public static Uri entriesUriFromBaseUri(Uri baseURI) {
        return baseURI.buildUpon().appendPath("entries").build();
    }

    /**
     * Returns the /settings/ URI from a base content provider URI
     * @param baseURI the URI of the content provider
     * @return a URI to the /settings/ portion of the content provider
     */
    public static Uri settingsUriFromBaseUri(Uri baseURI) {
        return baseURI.buildUpon().appendPath("settings").build();
    }

    public static Uri entryMetadataUriFromBaseUri(Uri baseURI, long entryID) {
        return metadataUriFromEntryUri(entryUriFromBaseUri(baseURI, entryID));
    }

    public static Uri metadataUriFromEntryUri(Uri entryURI) {
        return entryURI.buildUpon().appendPath("metadata").build();
    }

    /**
     * Returns the value compared with the name column. For "name = ?" with args ["title"] it
     * returns "title", and for "name='title'" it returns the literal without its quotes. If no
     * name comparison is found, it returns null.
     */
    public static String parseMetadataFieldName(String selection, String[] selectionArgs) {
        if (selection == null) {
            return null;
        }

        Matcher regexMatcher = SQL_SELECTION_PATTERN.matcher(selection);
        while (regexMatcher.find()) {
            // A matched piece such as "name = ?" splits into two sides around "="; any other
            // number of parts is skipped.
            String match[] = regexMatcher.group().split("=");
            if (match.length != 2) {
                continue;
            }

            String column = match[0].trim();
            String value = match[1].trim();

            if (!column.equals(LobbyContentProviderContract.METADATA_COLUMN_NAME)) {
                continue;
            } else if (value.equals("?")) {
                if (selectionArgs == null || selectionArgs.length == 0) {
                    return null;
                }

                // The first selection argument is taken as the bound value.
                return selectionArgs[0];
            } else {
                // Value is a quoted string...
                // ... so strip quotes and save the result for later.
                return value.replaceAll("^'|'$", "");
            }

        }

        // No match found
        return null;
    }

    public static Uri filesUriFromEntryUri(Uri entryURI) {
        return entryURI.buildUpon().appendPath("files").build();
    }

    /**
     * appendPath encodes filename as a single segment, so a slash inside it is escaped rather than
     * adding another level.
     */
    public static Uri fileUriFromEntryUri(Uri entryUri, String filename) {
        return filesUriFromEntryUri(entryUri).buildUpon().appendPath(filename).build();
    }
}
