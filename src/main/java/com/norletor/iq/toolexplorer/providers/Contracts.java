package com.norletor.iq.toolexplorer.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.norletor.toolsense.block.BlockKey;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

/**
 * A contracts class for use with {@link ContentProvider} and {@link ContentResolver}.
 * <p>
 * Provides the stamp graphics content provider authorities, URI paths, columns, URI parsing and URI building
 * utilities, along with handler interfaces and their stubs (which simply return <code>null</code>).
 */
public class Contracts
{
   private static final String TAG = "StampGraphicsProviderContracts";

   /** The global content provider authority. */
   public static final String GLOBAL_AUTHORITY = "com.norletor.iq.toolexplorer.stampgraphics.global";
   /** The per-user package qualified content provider authority. */
   public static final String PER_USER_AUTHORITY = "com.norletor.iq.toolexplorer.stampgraphics";

   /** The block table URI path. */
   public static final String PATH_BLOCK = "block";
   /** The blocks table URI path. */
   public static final String PATH_BLOCKS = "blocks";
   /** The graphic table URI path. */
   public static final String PATH_GRAPHIC = "graphic";
   /** The graphics table URI path. */
   public static final String PATH_GRAPHICS = "graphics";
   /** The staging table URI path. */
   public static final String PATH_STAGING = "staging";
   /** The logging enable URI path. */
   public static final String PATH_LOGGING_ENABLE = "logging/enable";
   /** The logging disable URI path. */
   public static final String PATH_LOGGING_DISABLE = "logging/disable";
   /** The logging level URI path. */
   public static final String PATH_LOGGING_LEVEL = "logging/level/*";

   /**
    * These are the codes returned by URI_MATCHER.match. They must stay distinct, because each code
    * selects one case in the parse methods.
    */
   public static final int URI_MATCH_PATH_BLOCK = 1;
   public static final int URI_MATCH_PATH_BLOCKS = 2;
   public static final int URI_MATCH_PATH_GRAPHIC = 3;
   public static final int URI_MATCH_PATH_GRAPHICS = 4;
   public static final int URI_MATCH_PATH_BLOCK_KEY = 5;
   public static final int URI_MATCH_PATH_GRAPHIC_RESOURCE_UUID = 6;
   public static final int URI_MATCH_PATH_STAGING_BLOCK_KEY = 7;
   public static final int URI_MATCH_PATH_STAGING_BLOCKS = 8;
   /**
    * Shared by all three global logging paths.
    */
   public static final int URI_MATCH_PATH_LOGGING = 9;
   public static final int URI_MATCH_PER_USER_PATH_LOGGING = 10;

   /** (Block) Table: Vendor ID. */
   public static final String COL_VENDOR_ID = "vendorId";
   /** (Block) Table: Tool Product ID. */
   public static final String COL_TOOL_PRODUCT_ID = "toolProductId";
   /** (Block) Table: Block ID. */
   public static final String COL_BLOCK_ID = "blockId";
   /** (Block) Table: Serial Number. */
   public static final String COL_SERIAL_NUMBER = "serialNumber";
   /** (Block) Table: Resource UUID. */
   public static final String COL_RESOURCE_UUID = "resourceUuid";
   /** (Graphic) Table: Graphic width. */
   public static final String COL_GRAPHIC_DIMENSION_WIDTH = "graphicDimensionWidth";
   /** (Graphic) Table: Graphic height. */
   public static final String COL_GRAPHIC_DIMENSION_HEIGHT = "graphicDimensionHeight";

   /** The bundle key for a graphic {@link ParcelFileDescriptor} value. */
   public static final String BN_GRAPHIC_FD = "graphicFd";

   /** Convenience {@link ContentValues} for creating an INSERT statement. */
   public static final String CV_VENDOR_ID = COL_VENDOR_ID;
   /** Convenience {@link ContentValues} for creating an INSERT statement. */
   public static final String CV_TOOL_PRODUCT_ID = COL_TOOL_PRODUCT_ID;
   /** Convenience {@link ContentValues} for creating an INSERT statement. */
   public static final String CV_BLOCK_ID = COL_BLOCK_ID;
   /** Convenience {@link ContentValues} for creating an INSERT statement. */
   public static final String CV_SERIAL_NUMBER = COL_SERIAL_NUMBER;

   public static final UriMatcher URI_MATCHER;

   /**
    * These paths are built by String.format and are not compile-time constants, so they get their
    * values in textual order. The static block that registers them must stay below these
    * declarations, or it would register null paths.
    */
   public static final String PATH_BLOCK_KEY = String.format(Locale.ROOT, "%s/#/#/#/#", PATH_BLOCK);
   public static final String PATH_GRAPHIC_RESOURCE_UUID = String.format(Locale.ROOT, "%s/*", PATH_GRAPHIC);
   public static final String PATH_STAGING_BLOCK_KEY =
         String.format(Locale.ROOT, "%s/%s/#/#/#/#", PATH_STAGING, PATH_BLOCK);
   public static final String PATH_STAGING_BLOCKS = String.format(Locale.ROOT, "%s/%s", PATH_STAGING, PATH_BLOCKS);

   /**
    * The placeholder order is vendor, tool product, block, serial. It must stay the same as the
    * array from convertToStringArray and the argument order of convertToBlockKey, because the args
    * are matched by position.
    */
   public static final String BLOCKS_QUERY_PARAMETERIZED_SELECTION =
         String.format(
               Locale.ROOT,
               "%s=? AND %s=? AND %s=? AND %s=?",
               COL_VENDOR_ID,
               COL_TOOL_PRODUCT_ID,
               COL_BLOCK_ID,
               COL_SERIAL_NUMBER);

   /**
    * This holds the same text as the blocks query selection. A delete where clause is therefore
    * indistinguishable from a query selection in parseWhereClause.
    */
   public static final String BLOCK_DELETE_PARAMETERIZED_WHERE = BLOCKS_QUERY_PARAMETERIZED_SELECTION;

   //The selection for querying a graphic.
   public static final String GRAPHICS_QUERY_PARAMETERIZED_SELECTION =
         String.format(Locale.ROOT, "%s=?", COL_RESOURCE_UUID);

   /**
    * This has the same text as the graphics query selection.
    */
   public static final String GRAPHIC_DELETE_PARAMETERIZED_WHERE =
         String.format(Locale.ROOT, "%s=?", COL_RESOURCE_UUID);

   /**
    * This has the same text as the blocks selection, but staging queries compare against this
    * constant.
    */
   public static final String STAGING_BLOCKS_QUERY_PARAMETERIZED_SELECTION =
         String.format(
               Locale.ROOT,
               "%s=? AND %s=? AND %s=? AND %s=?",
               COL_VENDOR_ID,
               COL_TOOL_PRODUCT_ID,
               COL_BLOCK_ID,
               COL_SERIAL_NUMBER);

   /**
    * parseQueryRequest compares projections with Arrays.equals, which checks order. A client must
    * pass these columns in exactly this order, or the query is treated as unsupported.
    */
   public static final String[] PROJECTION_ALL_COLUMNS =
         new String[] {
            COL_VENDOR_ID,
            COL_TOOL_PRODUCT_ID,
            COL_BLOCK_ID,
            COL_SERIAL_NUMBER,
            COL_RESOURCE_UUID,
            COL_GRAPHIC_DIMENSION_WIDTH,
            COL_GRAPHIC_DIMENSION_HEIGHT
         };

   public static final String[] PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION =
         new String[] { COL_VENDOR_ID, COL_TOOL_PRODUCT_ID, COL_BLOCK_ID, COL_SERIAL_NUMBER, COL_RESOURCE_UUID };

   static {
      // NO_MATCH is returned for any URI that matches no registered pattern. In a pattern, "#"
      // matches one segment made only of digits, and "*" matches any one segment.
      URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_BLOCK, URI_MATCH_PATH_BLOCK);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_BLOCKS, URI_MATCH_PATH_BLOCKS);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_GRAPHIC, URI_MATCH_PATH_GRAPHIC);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_GRAPHICS, URI_MATCH_PATH_GRAPHICS);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_BLOCK_KEY, URI_MATCH_PATH_BLOCK_KEY);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_GRAPHIC_RESOURCE_UUID, URI_MATCH_PATH_GRAPHIC_RESOURCE_UUID);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_STAGING_BLOCK_KEY, URI_MATCH_PATH_STAGING_BLOCK_KEY);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_STAGING_BLOCKS, URI_MATCH_PATH_STAGING_BLOCKS);
      // Enable, disable and level all map to one match code. The handler tells them apart through
      // the remaining path segments.
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_LOGGING_ENABLE, URI_MATCH_PATH_LOGGING);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_LOGGING_DISABLE, URI_MATCH_PATH_LOGGING);
      URI_MATCHER.addURI(GLOBAL_AUTHORITY, PATH_LOGGING_LEVEL, URI_MATCH_PATH_LOGGING);
      // Only the logging paths are registered for the per-user authority. Block, graphic and
      // staging URIs under the per-user authority get NO_MATCH here.
      URI_MATCHER.addURI(PER_USER_AUTHORITY, PATH_LOGGING_ENABLE, URI_MATCH_PER_USER_PATH_LOGGING);
      URI_MATCHER.addURI(PER_USER_AUTHORITY, PATH_LOGGING_DISABLE, URI_MATCH_PER_USER_PATH_LOGGING);
      URI_MATCHER.addURI(PER_USER_AUTHORITY, PATH_LOGGING_LEVEL, URI_MATCH_PER_USER_PATH_LOGGING);
   }

   /**
    * Interface for handling between a {@link Contracts#parseUri(Uri, IParseUriHandler)} call and
    * the callee providing a legally formed URI.
    */
   public interface IParseUriHandler
   {
      /**
       * Handle parsed block path (only) URI.
       *
       * @param uri the URI handled.
       */
      void handleBlockPath(Uri uri);

      /**
       * Handle parsed block key path URI.
       *
       * @param uri the URI handled.
       * @param blockKey the parsed {@link BlockKey}.
       */
      void handleBlockKeyPath(Uri uri, BlockKey blockKey);

      /**
       * Handle parsed blocks path (only) URI.
       *
       * @param uri the URI handled.
       */
      void handleBlocksPath(Uri uri);

      /**
       * Handle parsed graphic path (only) URI.
       *
       * @param uri the URI handled.
       */
      void handleGraphicPath(Uri uri);

      /**
       * Handle parsed graphic path with resource UUID URI.
       *
       * @param uri the URI handled.
       * @param uuid the parsed {@link UUID}.
       */
      void handleGraphicPath(Uri uri, UUID uuid);

      /**
       * Handle parsed graphics path (only) URI.
       *
       * @param uri the URI handled.
       */
      void handleGraphicsPath(Uri uri);

      /**
       * Handle parsed staging (table) block key path URI.
       *
       * @param uri the URI handled.
       * @param blockKey the parsed {@link BlockKey}.
       */
      void handleStagingBlockKeyPath(Uri uri, BlockKey blockKey);

      /**
       * Handle parsed staging (table) blocks path (only) URI.
       *
       * @param uri the URI handled.
       */
      void handleStagingBlocksPath(Uri uri);

      /**
       * Handle parsed logging path URI.
       *
       * @param uri the URI handled.
       * @param isPerUser <code>true</code> if this a per-user URI handled; else, <code>false</code> if global.
       * @param remainingSegments the list of remaining parsed path segments; may be empty.
       */
      void handleLoggingPath(Uri uri, boolean isPerUser, List<String> remainingSegments);

      /**
       * Handle no supported path found.
       *
       * @param uri the URI for which no supported path was found.
       */
      void handleNoSupportedPathFound(Uri uri);
   }

   /**
    * Calls exactly one handler method per URI. A matched pattern with a wrong segment count or an
    * unparsable UUID ends in handleNoSupportedPathFound, just as an unmatched URI does.
    */
   public static void parseUri(Uri uri, IParseUriHandler handler)
   {
      switch (URI_MATCHER.match(uri)) {
         case URI_MATCH_PATH_BLOCK_KEY: {
            List<String> pathSegments = uri.getPathSegments();
            // "block/#/#/#/#" yields five segments, and indices 1 to 4 hold the key. For example,
            // "block/1/2/3/4" gives BlockKey(1, 2, 3, 4). A digit run beyond int or long range
            // makes the parse throw NumberFormatException, and that exception is not caught here.
            if (pathSegments.size() == 5) {
               handler.handleBlockKeyPath(
                     uri,
                     new BlockKey(
                           Integer.parseInt(pathSegments.get(1)), Integer.parseInt(pathSegments.get(2)), Integer.parseInt(pathSegments.get(3)), Optional.of(Long.parseLong(pathSegments.get(4)))));
               return;
            }
            break;
         }
         case URI_MATCH_PATH_BLOCK: {
            handler.handleBlockPath(uri);
            return;
         }
         case URI_MATCH_PATH_BLOCKS: {
            handler.handleBlocksPath(uri);
            return;
         }
         case URI_MATCH_PATH_GRAPHIC_RESOURCE_UUID: {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() == 2) {
               try {
                  // UUID.fromString throws IllegalArgumentException on a malformed segment. The
                  // try also wraps the handler call, so an IllegalArgumentException thrown by the
                  // handler also ends in handleNoSupportedPathFound.
                  handler.handleGraphicPath(uri, UUID.fromString(pathSegments.get(1)));
                  return;
               } catch (IllegalArgumentException e) {
                  // Fall-thru to handleNoSupportedPathFound(uri)
               }
            }
            break;
         }
         case URI_MATCH_PATH_GRAPHIC: {
            handler.handleGraphicPath(uri);
            return;
         }
         case URI_MATCH_PATH_GRAPHICS: {
            handler.handleGraphicsPath(uri);
            return;
         }
         case URI_MATCH_PATH_LOGGING: {
            List<String> pathSegments = uri.getPathSegments();
            // subList(1, ...) drops the leading "logging" segment. For example, "logging/level/3"
            // passes ["level", "3"], and "logging/enable" passes ["enable"]. The list is a view of
            // the URI's segments.
            handler.handleLoggingPath(uri, false, pathSegments.subList(1, pathSegments.size()));
            return;
         }
         case URI_MATCH_PER_USER_PATH_LOGGING: {
            List<String> pathSegments = uri.getPathSegments();
            handler.handleLoggingPath(uri, true, pathSegments.subList(1, pathSegments.size()));
            return;
         }
         case URI_MATCH_PATH_STAGING_BLOCK_KEY: {
            List<String> pathSegments = uri.getPathSegments();
            // "staging/block/#/#/#/#" yields six segments, and the key starts at index 2. For
            // example, "staging/block/1/2/3/4" gives BlockKey(1, 2, 3, 4).
            if (pathSegments.size() == 6) {
               handler.handleStagingBlockKeyPath(
                     uri,
                     new BlockKey(
                           Integer.parseInt(pathSegments.get(2)), Integer.parseInt(pathSegments.get(3)), Integer.parseInt(pathSegments.get(4)), Optional.of(Long.parseLong(pathSegments.get(5)))));
               return;
            }
            break;
         }
         case URI_MATCH_PATH_STAGING_BLOCKS: {
            handler.handleStagingBlocksPath(uri);
            return;
         }
      }

      // Reached after every break, and when the match code is NO_MATCH.
      handler.handleNoSupportedPathFound(uri);
   }

   /** A {@link IParseUriHandler} stub class. */
   public static class ParseUriHandlerStub implements IParseUriHandler
   {
      /**
       * These stubs do nothing, so a subclass overrides only the callbacks it needs.
       */
      @Override
      public void handleBlockPath(Uri uri)
      {}

      @Override
      public void handleBlockKeyPath(Uri uri, BlockKey blockKey)
      {}

      @Override
      public void handleBlocksPath(Uri uri)
      {}

      @Override
      public void handleGraphicPath(Uri uri)
      {}

      @Override
      public void handleGraphicPath(Uri uri, UUID uuid)
      {}

      @Override
      public void handleGraphicsPath(Uri uri)
      {}

      @Override
      public void handleStagingBlockKeyPath(Uri uri, BlockKey blockKey)
      {}

      @Override
      public void handleStagingBlocksPath(Uri uri)
      {}

      @Override
      public void handleLoggingPath(Uri uri, boolean isPerUser, List<String> remainingSegments)
      {}

      @Override
      public void handleNoSupportedPathFound(Uri uri)
      {}
   }

   public interface IWhereClauseHandler
   {
      /**
       * Handle only supported blocks (and block delete) where clause.
       *
       * @param blockKey the parsed {@link BlockKey} for the input where clause.
       */
      void handleBlockKey(BlockKey blockKey);

      /**
       * Handle only supported graphics (and graphic delete) where clause.
       *
       * @param resourceUuid the parsed resource UUID for the input where clause.
       */
      void handleResourceUuid(UUID resourceUuid);

      /**
       * Handle unsupported where clause.
       *
       * @param selection the (original) input selection where clause.
       * @param selectionArgs the (original) input selection arguments array; may be empty.
       */
      void handleUnsupportedClause(String selection, String[] selectionArgs);
   }

   /**
    * The selection must not be null, because it is compared with equals. Only the exact constant
    * texts are recognized. Args beyond the ones read are ignored.
    */
   public static void parseWhereClause(String selection, String[] selectionArgs, IWhereClauseHandler handler)
   {

      // Both constants hold the same text, so either name routes a selection here.
      if (selection.equals(BLOCKS_QUERY_PARAMETERIZED_SELECTION)
            || selection.equals(BLOCK_DELETE_PARAMETERIZED_WHERE)) {

         // A null or short args array, or non-numeric args, falls through to
         // handleUnsupportedClause. The catch also covers a NumberFormatException thrown by the
         // handler.
         if ((selectionArgs != null) && (selectionArgs.length >= 4)) {
            try {
               handler.handleBlockKey(
                     convertToBlockKey(selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3]));
               return;

            } catch (NumberFormatException e) {
               // Fall-thru to handleUnsupportedClause(selection, selectionArgs)
            }
         }

      } else if (selection.equals(GRAPHICS_QUERY_PARAMETERIZED_SELECTION)
            || selection.equals(GRAPHIC_DELETE_PARAMETERIZED_WHERE)) {

         if ((selectionArgs != null) && (selectionArgs.length >= 1)) {
            try {
               // A malformed UUID throws IllegalArgumentException and is reported as unsupported.
               handler.handleResourceUuid(UUID.fromString(selectionArgs[0]));
               return;
            } catch (IllegalArgumentException e) {
               // Fall-thru to handleUnsupportedClause(selection, selectionArgs)
            }
         }
      }

      handler.handleUnsupportedClause(selection, selectionArgs);
   }

   /**
    * Creates and returns a (new) {@link Uri} based on the input <code>uri</code> where all aspects are exactly the same
    * (i.e., scheme, encoded path, encoded query, encoded fragment) as the input <code>uri</code> except for the
    * specified global authority.
    *
    * @param uri the {@link Uri} to which by-pass global authority content provider query requests are made. Typically,
    *           the (original) {@link Uri} used in {@link ContentProvider#query(Uri, String[], String, String[], String)
    *           ContentProvider.query()}.
    *
    * @return a {@link Uri} based on the input but with the global authority.
    */
   public static Uri replaceWithGlobalAuthorityInUri(Uri uri)
   {

      Uri.Builder builder = new Uri.Builder();

      // The whole authority is replaced. Scheme and encoded path are copied in their encoded form,
      // so nothing is decoded or encoded again.
      builder.scheme(uri.getScheme()).authority(GLOBAL_AUTHORITY).encodedPath(uri.getEncodedPath());

      // Query and fragment are copied only when the input has them.
      if (uri.getEncodedQuery() != null) {
         builder.encodedQuery(uri.getEncodedQuery());
      }

      if (uri.getEncodedFragment() != null) {
         builder.encodedFragment(uri.getEncodedFragment());
      }

      return builder.build();
   }

   /**
    * Creates and returns a (new) {@link Uri} based on the input <code>uri</code> where all aspects are exactly the same
    * (i.e., scheme, encoded path, encoded query, encoded fragment) as the input <code>uri</code> except for the
    * specified per-user authority.
    *
    * @param uri the {@link Uri} to which per-user authority content provider query requests are made. Typically, the
    *           (original) {@link Uri} used in {@link ContentProvider#query(Uri, String[], String, String[], String)
    *           ContentProvider.query()}.
    *
    * @return a {@link Uri} based on the input but with the per-user authority.
    */
   public static Uri replaceWithPerUserAuthorityInUri(Uri uri)
   {

      Uri.Builder builder = new Uri.Builder();

      // Same as replaceWithGlobalAuthorityInUri except for the authority. Note that the per-user
      // authority matches only the logging paths in URI_MATCHER.
      builder.scheme(uri.getScheme()).authority(PER_USER_AUTHORITY).encodedPath(uri.getEncodedPath());

      if (uri.getEncodedQuery() != null) {
         builder.encodedQuery(uri.getEncodedQuery());
      }

      if (uri.getEncodedFragment() != null) {
         builder.encodedFragment(uri.getEncodedFragment());
      }

      return builder.build();
   }

   /**
    * Appends the four key parts in the order vendor, tool product, block, serial. This is the
    * order parseUri reads back. An absent serial is written as -1, so BlockKey(1, 2, 3, empty)
    * adds "/1/2/3/-1". Locale.ROOT keeps the digits ASCII whatever the default locale is.
    */
   private static Uri.Builder convertToPathSegments(Uri.Builder pathUriBuilder, BlockKey blockKey)
   {
      return pathUriBuilder
            .appendPath(String.format(Locale.ROOT, "%d", blockKey.getVendorId()))
            .appendPath(String.format(Locale.ROOT, "%d", blockKey.getToolProductId()))
            .appendPath(String.format(Locale.ROOT, "%d", blockKey.getBlockId()))
            .appendPath(String.format(Locale.ROOT, "%d", blockKey.getSerialNumber().orElse(-1L)));
   }

   /**
    * Null-safe convenience method converts a parameter/argument {@link BlockKey} to a {@link String} array that can be used as
    * a parameterized query's selection args. Check {@link Contracts#parseWhereClause(String, String[], IWhereClauseHandler) parseWhereClause()}
    * for proper ordering of the returned {@link String} array elements.
    *
    * @param blockKey the query parameter/argument block key; may be <code>null</code>.
    *
    * @return <code>null</code> if the input is a <code>null</code> block key (e.g., to request all blocks); else, the
    *         {@link String} array for use in a parameterized query's selection args.
    */
   static String[] convertToStringArray(BlockKey blockKey)
   {
      // A null key returns null rather than an array, meaning no key restriction, as in a request
      // for all blocks. An absent serial becomes "-1". Example: BlockKey(7, 8, 9, empty) gives
      // {"7", "8", "9", "-1"}.
      return blockKey == null ? null
            : new String[] {
               String.format(Locale.ROOT, "%d", blockKey.getVendorId()),
               String.format(Locale.ROOT, "%d", blockKey.getToolProductId()),
               String.format(Locale.ROOT, "%d", blockKey.getBlockId()),
               String.format(Locale.ROOT, "%d", blockKey.getSerialNumber().orElse(-1L))
            };
   }

   /**
    * Null-unsafe convenience method converts the vendor ID, tool product ID, block ID, and serial number strings
    * to a {@link BlockKey}.
    *
    * @param vendorId the vendor ID.
    * @param toolProductId the tool product ID.
    * @param blockId the block ID.
    * @param serialNumber the serial number.
    *
    * @return a {@link BlockKey} for the input values.
    *
    * @exception NumberFormatException if vendor ID, tool product ID, block ID, and/or serial number are non-numeric.
    */
   static BlockKey convertToBlockKey(
         String vendorId,
         String toolProductId,
         String blockId,
         String serialNumber)
   {

      // The serial is always wrapped with Optional.of. A key built with an empty serial is written
      // out as -1 and comes back as Optional.of(-1L), not as an empty Optional.
      return new BlockKey(
            Integer.parseInt(vendorId),
            Integer.parseInt(toolProductId),
            Integer.parseInt(blockId),
            Optional.of(Long.parseLong(serialNumber)));
   }

   /**
    * Null-unsafe convenience method populates an input {@link ContentValues} from an input {@link BlockKey}.
    *
    * @param cv the input/output <code>ContentValues</code>.
    * @param blockKey the input {@link BlockKey}, from which the already-allocated <code>cv</code> is populated.
    */
   static void populate(ContentValues cv, BlockKey blockKey)
   {
      // The CV_ keys equal the column names. An absent serial is stored as -1L, so parseToBlockKey
      // reads it back as a present serial of -1.
      cv.put(CV_VENDOR_ID, blockKey.getVendorId());
      cv.put(CV_TOOL_PRODUCT_ID, blockKey.getToolProductId());
      cv.put(CV_BLOCK_ID, blockKey.getBlockId());
      cv.put(CV_SERIAL_NUMBER, blockKey.getSerialNumber().orElse(-1L));
   }

   /**
    * Parses the input {@link ContentValues} to a {@link BlockKey} that it represents.
    *
    * @param cv the input from which a {@link BlockKey} may be parsed.
    *
    * @return a {@link BlockKey} parsed from the input's contents; <code>null</code> if
    *         parsing was unsuccessful.
    */
   static BlockKey parseToBlockKey(ContentValues cv)
   {

      // Stays null if any of the four keys is missing, or if getAsInteger or getAsLong cannot
      // convert the stored value.
      BlockKey blockKey = null;

      if (cv.containsKey(CV_VENDOR_ID)
            && cv.containsKey(CV_TOOL_PRODUCT_ID)
            && cv.containsKey(CV_BLOCK_ID)
            && cv.containsKey(CV_SERIAL_NUMBER)) {

         Integer vendorId = cv.getAsInteger(CV_VENDOR_ID);
         Integer toolProductId = cv.getAsInteger(CV_TOOL_PRODUCT_ID);
         Integer blockId = cv.getAsInteger(CV_BLOCK_ID);
         Long serialNumber = cv.getAsLong(CV_SERIAL_NUMBER);

         if ((vendorId != null)
               && (toolProductId != null)
               && (blockId != null)
               && (serialNumber != null)) {
            blockKey = new BlockKey(vendorId, toolProductId, blockId, Optional.of(serialNumber));
         }
      }

      return blockKey;
   }

   /**
    * Convenience method creates a graphic path {@link Uri} builder.
    *
    * @param isPerUser <code>true</code> for the per-user authority; else, <code>false</code> for the global authority.
    *
    * @return a graphic path URI builder.
    */
   static Uri.Builder makeGraphicPathUri(boolean isPerUser)
   {
      // The "content" scheme is the one ContentResolver uses to route to a provider.
      Uri.Builder builder = new Uri.Builder();
      builder.scheme("content")
         .authority(isPerUser ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
         .encodedPath(PATH_GRAPHIC);

      return builder;
   }
   /**
    * Convenience method creates an empty path {@link Uri} builder for the indicated (per-user or global) content
    * provider authority.
    *
    * @param isPerUser <code>true</code> for the per-user authority; else, <code>false</code> for the global authority.
    *
    * @return the indicated content provider authority path URI builder.
    */
   public static Uri.Builder makeEmptyPathUri(boolean isPerUser)
   {
      Uri.Builder builder = new Uri.Builder();

      builder.scheme("content").authority(isPerUser ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY);

      return builder;
   }

   /**
    * Convenience method creates a graphic path {@link Uri} builder using a graphic's resource UUID from the content
    * provider.
    *
    * @param resourceUuid the UUID from the content provider; may not be <code>null</code>.
    * @param isPerUser <code>true</code> for the per-user authority; else, <code>false</code> for the global authority.
    *
    * @return a graphic path URI builder with the resource UUID appended.
    */
   static Uri.Builder makeGraphicPathUri(UUID resourceUuid, boolean isPerUser)
   {
      Uri.Builder uriBuilder = makeGraphicPathUri(isPerUser);

      // A UUID string has only hex digits and hyphens, so it is appended without encoding. The
      // result, "graphic/<uuid>", matches PATH_GRAPHIC_RESOURCE_UUID.
      return uriBuilder.appendEncodedPath(resourceUuid.toString());
   }

   /**
    * Convenience method creates a block path {@link Uri} for use in {@link ContentProvider} CRUD requests.
    *
    * @return a block path URI.
    */
   static Uri.Builder makeBlockPathUri(boolean isPerUser)
   {
      Uri.Builder builder = new Uri.Builder();

      builder.scheme("content").authority(isPerUser ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY).encodedPath(PATH_BLOCK);

      return builder;
   }

   /**
    * Convenience method creates a staging block path {@link Uri} for use in {@link ContentProvider} CRUD requests.
    *
    * @return a staging block path URI.
    */
   static Uri.Builder makeStagingBlockPathUri(boolean isPerUser)
   {
      Uri.Builder builder = new Uri.Builder();

      // encodedPath sets "staging" and appendPath adds "block", which gives "staging/block".
      builder
         .scheme("content")
         .authority(isPerUser ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
         .encodedPath(PATH_STAGING)
         .appendPath(PATH_BLOCK);

      return builder;
   }

   /**
    * Convenience method creates a block key path {@link Uri} for use in {@link ContentProvider} CRUD requests.
    *
    * @param blockKey the block key to create a path uri from; may not be <code>null</code>.
    *
    * @return a block path URI.
    */
   public static Uri.Builder makeBlockKeyPathUri(BlockKey blockKey, boolean isPerUser)
   {
      // Produces "block/v/t/b/s", the five-segment form that parseUri reads back.
      return convertToPathSegments(makeBlockPathUri(isPerUser), blockKey);
   }

   /**
    * Convenience method creates a staging block key path {@link Uri} for use in {@link ContentProvider} CRUD requests.
    *
    * @param blockKey the block key to create a path uri from; may not be <code>null</code>.
    *
    * @return a staging block path URI.
    */
   public static Uri.Builder makeStagingBlockKeyPathUri(BlockKey blockKey, boolean isPerUser)
   {
      return convertToPathSegments(makeStagingBlockPathUri(isPerUser), blockKey);
   }

   /**
    * Convenience method creates a staging blocks path {@link Uri} for use in {@link ContentProvider} CRUD requests.
    *
    * @return a staging blocks path URI.
    */
   public static Uri.Builder makeStagingBlocksPathUri(boolean isPerUser)
   {
      Uri.Builder builder = new Uri.Builder();

      builder
         .scheme("content")
         .authority(isPerUser ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY)
         .encodedPath(PATH_STAGING)
         .appendPath(PATH_BLOCKS);

      return builder;
   }

   /**
    * Convenience method creates a blocks path {@link Uri} for use in {@link ContentProvider} CRUD requests.
    *
    * @return a blocks path URI.
    */
   static Uri.Builder makeBlocksPathUri(boolean isPerUser)
   {
      Uri.Builder builder = new Uri.Builder();

      builder.scheme("content").authority(isPerUser ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY).encodedPath(PATH_BLOCKS);

      return builder;
   }

   /**
    * Convenience method creates a graphics path {@link Uri} for use in {@link ContentProvider} CRUD requests.
    *
    * @return a graphics path URI.
    */
   static Uri.Builder makeGraphicsPathUri(boolean isPerUser)
   {
      Uri.Builder builder = new Uri.Builder();

      builder.scheme("content").authority(isPerUser ? PER_USER_AUTHORITY : GLOBAL_AUTHORITY).encodedPath(PATH_GRAPHICS);

      return builder;
   }

   /**
    * Interface for handling a query request.
    */
   public interface IQueryHandler
   {
      /**
       * Handles a block query request.
       *
       * @param blockKey the target block to query. A <code>null</code> value indicates all blocks are being requested.
       * @param forAllColumns <code>true</code> if graphic dimension columns are included; else, <code>false</code> for all columns excluding them.
       *
       * @return a cursor prefilled with the requested tool-block(s) where each row is one tool-block.
       */
      Cursor handleQueryBlocks(BlockKey blockKey, boolean forAllColumns);

      /**
       * Handles a graphic query request.
       *
       * @param resourceUuid the target resource UUID to query. A <code>null</code> value indicates all graphics are being requested.
       * @param forAllColumns <code>true</code> if graphic dimension columns are included; else, <code>false</code> for all columns excluding them.
       *
       * @return a cursor prefilled with the requested graphic(s) where each row is one graphic.
       */
      Cursor handleQueryGraphics(UUID resourceUuid, boolean forAllColumns);

      /**
       * Handles a staging block query.
       *
       * @param blockKey the target staging block to query. A <code>null</code> value indicates all staging blocks are being requested.
       *
       * @return a cursor prefilled with the requested staging-block(s) where each row is one staging-block.
       */
      Cursor handleQueryStagingBlocks(BlockKey blockKey);

      /**
       * Handles unsupported query requests.
       *
       * @param uri the (original) {@link Uri} requested.
       * @param projection the (original) list of columns to be returned.
       * @param selection the (original) which rows to return.
       * @param selectionArgs the (original) selection arguments.
       * @param sortOrder the (original) query sort order.
       *
       * @return a cursor prefilled with zero or more result rows; <code>null</code> if unsupported.
       */
      Cursor handleUnsupportedQuery(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder);

   }

   /** A {@link IQueryHandler} stub class. */
   public static class QueryHandlerStub implements IQueryHandler
   {
      /**
       * A stub result of null is what the handler contract uses for an unsupported request.
       */
      @Override
      public Cursor handleQueryBlocks(BlockKey blockKey, boolean forAllColumns)
      {
         return null;
      }

      @Override
      public Cursor handleQueryGraphics(UUID resourceUuid, boolean forAllColumns)
      {
         return null;
      }

      @Override
      public Cursor handleQueryStagingBlocks(BlockKey blockKey)
      {
         return null;
      }

      @Override
      public Cursor handleUnsupportedQuery(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder)
      {
         return null;
      }
   }

   /**
    * A utility function that <b>assumes</b> the input <code>uri</code> is for a query operation.
    *
    * @param uri the (original) {@link Uri} requested.
    * @param projection the (original) list of columns to be returned.
    * @param selection the (original) which rows to return.
    * @param selectionArgs the (original) selection arguments.
    * @param sortOrder the (original) query sort order.
    * @param handler the {@link IQueryHandler} for handling the query request.
    *
    * @return a cursor prefilled with zero or more (i.e., matching) rows.
    */
   public static Cursor parseQueryRequest(
         Uri uri,
         String[] projection,
         String selection,
         String[] selectionArgs,
         String sortOrder,
         IQueryHandler handler)
   {

      // Only the plural paths are queried here. Single-key paths such as "block/#/#/#/#" fall to
      // handleUnsupportedQuery.
      switch (URI_MATCHER.match(uri)) {
         case URI_MATCH_PATH_BLOCKS: {
            // A null projection, or one with other columns or another order, matches neither
            // constant and is reported as unsupported.
            if (Arrays.equals(projection, PROJECTION_ALL_COLUMNS)
                  || Arrays.equals(projection, PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION)) {

               // true means the graphic dimension columns were requested as well.
               boolean forAllColumns = Arrays.equals(projection, PROJECTION_ALL_COLUMNS);

               // A null selection, or fewer than four args whatever the selection text, asks for
               // all blocks.
               if ((selection == null) || (selectionArgs == null) || (selectionArgs.length < 4)) {
                  return handler.handleQueryBlocks(null, forAllColumns);
               }

               // selection is parameterized on block key (and only)...
               if (selection.equals(BLOCKS_QUERY_PARAMETERIZED_SELECTION)) {
                  try {
                     return handler.handleQueryBlocks(
                           convertToBlockKey(
                                 selectionArgs[0],
                                 selectionArgs[1],
                                 selectionArgs[2],
                                 selectionArgs[3]),
                           forAllColumns);

                  } catch (NumberFormatException e) {
                     // Fall-thru to handleUnsupportedQuery()
                  }
               }
            }
            break;
         }

         case URI_MATCH_PATH_GRAPHICS: {
            if (Arrays.equals(projection, PROJECTION_ALL_COLUMNS)
                  || Arrays.equals(projection, PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION)) {
               boolean forAllColumns = Arrays.equals(projection, PROJECTION_ALL_COLUMNS);

               // A null selection, or an empty args array, asks for all graphics.
               if ((selection == null) || (selectionArgs == null) || (selectionArgs.length < 1)) {
                  return handler.handleQueryGraphics(null, forAllColumns);
               }
               // selection is parameterized on graphic resource UUID (and only)...
               if (selection.equals(GRAPHICS_QUERY_PARAMETERIZED_SELECTION)) {
                  try {
                     return handler.handleQueryGraphics(UUID.fromString(selectionArgs[0]), forAllColumns);
                  } catch (IllegalArgumentException e) {
                     // Fall-thru to handleUnsupportedQuery()
                  }
               }
            }
            break;
         }

         case URI_MATCH_PATH_STAGING_BLOCKS: {
            // Staging queries accept only the projection without graphic dimensions.
            if (Arrays.equals(projection, PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION)) {
               if ((selection == null) || (selectionArgs == null) || (selectionArgs.length < 4)) {
                  return handler.handleQueryStagingBlocks(null);
               }

               // selection is parameterized on block key (and only)...
               if (selection.equals(STAGING_BLOCKS_QUERY_PARAMETERIZED_SELECTION)) {
                  try {
                     return handler.handleQueryStagingBlocks(
                           convertToBlockKey(
                                 selectionArgs[0],
                                 selectionArgs[1],
                                 selectionArgs[2],
                                 selectionArgs[3]));

                  } catch (NumberFormatException e) {
                     // Fall-thru to handleUnsupportedQuery()
                  }
               }
            }
            break;
         }
      }

      // Handle unsupported query request...
      return handler.handleUnsupportedQuery(uri, projection, selection, selectionArgs, sortOrder);
   }

   /**
    * Interface for handling an insert request.
    */
   public interface IInsertRequestHandler
   {
      /**
       * Handles graphic requests.
       *
       * @param blockKey the target block to which the graphic to be inserted is associated.
       *
       * @return the inserted URI (with content provider generated resource UUID appended to the path); <code>null</code> if
       *         unsupported.
       */
      Uri handleGraphicRequest(BlockKey blockKey);

      /**
       * Handles unsupported insert requests.
       *
       * @param uri the (original) {@link Uri} requested.
       * @param values the (original) values to be inserted.
       *
       * @return the inserted URI, if any; <code>null</code> if unsupported.
       */
      Uri handleUnsupportedRequest(
            Uri uri,
            ContentValues values);
   }

   /** A {@link IInsertRequestHandler} stub class. */
   public static class InsertRequestHandlerStub implements IInsertRequestHandler
   {
      @Override
      public Uri handleGraphicRequest(BlockKey blockKey)
      {
         return null;
      }

      @Override
      public Uri handleUnsupportedRequest(
            Uri uri,
            ContentValues values)
      {
         return null;
      }
   }

   /**
    * A utility function that <b>assumes</b> the input <code>uri</code> is for an insert operation.
    *
    * @param uri the (original) {@link Uri} requested.
    * @param values the (original) values to be inserted.
    * @param handler the {@link IInsertRequestHandler} for handling the insert request.
    *
    * @return the inserted URI (with content provider generated UUID appended to the path) representing the new row, if successful; else,
    *         <code>null</code> for unsupported request.
    */
   public static Uri parseInsertRequest(
         Uri uri,
         ContentValues values,
         IInsertRequestHandler handler)
   {

      // Only the bare graphic path accepts inserts. Every other URI, including ones with a key or
      // a UUID in the path, is unsupported.
      switch (URI_MATCHER.match(uri)) {
         case URI_MATCH_PATH_GRAPHIC: {
            BlockKey blockKey = parseToBlockKey(values);

            if (blockKey != null) {
               return handler.handleGraphicRequest(blockKey);
            }

            break;
         }
      }

      return handler.handleUnsupportedRequest(uri, values);
   }

   /**
    * Interface for handling an insert request specifying a bundle.
    */
   public interface IInsertWithBundleRequestHandler
   {
      /**
       * Handles graphic requests.
       *
       * @param blockKey the target block to which the graphic to be inserted is associated.
       * @param fd a {@link ParcelFileDescriptor} containing the graphic to be inserted.
       *
       * @return the inserted URI (with content provider generated resource UUID appended to the path).
       */
      Uri handleGraphicRequest(BlockKey blockKey, ParcelFileDescriptor fd);

      /**
       * Handles unsupported insert requests.
       *
       * @param uri the (original) {@link Uri} requested.
       * @param values the (original) values to be inserted.
       * @param extras the (original) extra item/value pairs to be inserted.
       *
       * @return the inserted URI, if any; <code>null</code> if unsupported.
       */
      Uri handleUnsupportedRequest(
            Uri uri,
            ContentValues values,
            Bundle extras);
   }

   /** A {@link IInsertWithBundleRequestHandler} stub class. */
   public static class InsertWithBundleRequestHandlerStub implements IInsertWithBundleRequestHandler
   {
      @Override
      public Uri handleGraphicRequest(BlockKey blockKey, ParcelFileDescriptor fd)
      {
         return null;
      }

      @Override
      public Uri handleUnsupportedRequest(
            Uri uri,
            ContentValues values,
            Bundle extras)
      {
         return null;
      }
   }

   /**
    * A utility function that <b>assumes</b> the input <code>uri</code> is for an insert operation specifying a bundle.
    *
    * @param uri the (original) {@link Uri} requested.
    * @param values the (original) values to be inserted.
    * @param extras the (original) extra item/value pairs to be inserted.
    * @param handler the {@link IInsertWithBundleRequestHandler} for handling the insert request.
    *
    * @return the inserted URI (with content provider generated UUID appended to the path) representing the new row, if successful; else,
    *         <code>null</code> for unsupported request.
    */
   public static Uri parseInsertRequest(
         Uri uri,
         ContentValues values,
         Bundle extras,
         IInsertWithBundleRequestHandler handler)
   {

      switch (URI_MATCHER.match(uri)) {
         case URI_MATCH_PATH_GRAPHIC: {
            BlockKey blockKey = parseToBlockKey(values);

            // A graphic insert needs all four key values and a descriptor under BN_GRAPHIC_FD.
            // Without them the request goes to handleUnsupportedRequest, and extras may then be
            // null.
            if ((blockKey != null) && (extras != null) && extras.containsKey(BN_GRAPHIC_FD)) {
               // The typed getParcelable overload exists from API 33 (TIRAMISU). Older releases
               // only have the untyped form.
               ParcelFileDescriptor fd =
                     Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? extras.getParcelable(BN_GRAPHIC_FD, ParcelFileDescriptor.class)
                        : extras.getParcelable(BN_GRAPHIC_FD);
               // fd is null if the bundle value is null or is not a ParcelFileDescriptor. Such a
               // request is handled as unsupported.
               if (fd != null) {
                  return handler.handleGraphicRequest(blockKey, fd);
               }
            }
            break;
         }
      }

      return handler.handleUnsupportedRequest(uri, values, extras);
   }

}
