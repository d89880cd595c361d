package com.norletor.iq.toolexplorer.providers;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.norletor.toolsense.block.BlockKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
    /** Records which handler each URI reaches. */
    static class Recorder extends Contracts.ParseUriHandlerStub implements Contracts.IWhereClauseHandler {
        final List<String> calls = new ArrayList<>();

        @Override public void handleBlockKeyPath(Uri uri, BlockKey key) { calls.add("blockKey " + key.getBlockId() + "/" + key.getSerialNumber().get()); }
        @Override public void handleBlocksPath(Uri uri) { calls.add("blocks"); }
        @Override public void handleGraphicPath(Uri uri, UUID uuid) { calls.add("graphic " + uuid); }
        @Override public void handleStagingBlockKeyPath(Uri uri, BlockKey key) { calls.add("staging " + key.getVendorId()); }
        @Override public void handleLoggingPath(Uri uri, boolean isPerUser, List<String> rest) { calls.add("logging " + isPerUser + " " + rest); }
        @Override public void handleNoSupportedPathFound(Uri uri) { calls.add("none"); }
        @Override public void handleBlockKey(BlockKey key) { calls.add("key " + key.getToolProductId()); }
        @Override public void handleResourceUuid(UUID uuid) { calls.add("uuid " + uuid); }
        @Override public void handleUnsupportedClause(String selection, String[] args) { calls.add("unsupported"); }
    }

    static List<String> parse(String... uris) {
        Recorder recorder = new Recorder();
        for (String uri : uris) {
            Contracts.parseUri(Uri.parse(uri), recorder);
        }
        return recorder.calls;
    }

    @Test
    public void onlyTheGlobalAuthorityServesDataPathsAndKeysNeedDigits() {
        String global = "content://" + Contracts.GLOBAL_AUTHORITY + "/";
        String perUser = "content://" + Contracts.PER_USER_AUTHORITY + "/";
        UUID uuid = UUID.randomUUID();
        assertEquals(List.of("blockKey 3/4", "staging 1", "blocks", "graphic " + uuid, "none", "none",
                        "logging false [level, 2]", "logging true [enable]", "none"),
                parse(global + "block/1/2/3/4", global + "staging/block/1/2/3/4", global + "blocks", global + "graphic/" + uuid,
                        global + "graphic/not-a-uuid", global + "block/1/2/3/-1", global + "logging/level/2",
                        perUser + "logging/enable", perUser + "blocks"));
        assertEquals(Uri.parse(global + "blocks?x=1"), Contracts.replaceWithGlobalAuthorityInUri(Uri.parse(perUser + "blocks?x=1")));
        assertEquals(Uri.parse(global + "block/5/6/7/8"), Contracts.makeBlockKeyPathUri(new BlockKey(5, 6, 7, Optional.of(8L)), false).build());
    }

    @Test
    public void whereClausesNeedTheExactSelectionAndEnoughWellFormedArguments() {
        Recorder recorder = new Recorder();
        UUID uuid = UUID.randomUUID();
        Contracts.parseWhereClause(Contracts.BLOCK_DELETE_PARAMETERIZED_WHERE, new String[] {"1", "2", "3", "-1"}, recorder);
        Contracts.parseWhereClause(Contracts.BLOCKS_QUERY_PARAMETERIZED_SELECTION, new String[] {"1", "2", "3"}, recorder);
        Contracts.parseWhereClause(Contracts.BLOCKS_QUERY_PARAMETERIZED_SELECTION, new String[] {"1", "x", "3", "4"}, recorder);
        Contracts.parseWhereClause(Contracts.GRAPHIC_DELETE_PARAMETERIZED_WHERE, new String[] {uuid.toString()}, recorder);
        Contracts.parseWhereClause(Contracts.GRAPHICS_QUERY_PARAMETERIZED_SELECTION, new String[] {"nope"}, recorder);
        Contracts.parseWhereClause("resourceUuid = ?", new String[] {uuid.toString()}, recorder);
        assertEquals(List.of("key 2", "unsupported", "unsupported", "uuid " + uuid, "unsupported", "unsupported"), recorder.calls);
    }

    @Test
    public void queriesNeedOneOfTheTwoProjectionsAndStagingOnlyTheShortOne() {
        Uri blocks = Contracts.makeBlocksPathUri(false).build();
        Uri staging = Contracts.makeStagingBlocksPathUri(false).build();
        List<String> calls = new ArrayList<>();
        Contracts.IQueryHandler handler = new Contracts.QueryHandlerStub() {
            @Override public android.database.Cursor handleQueryBlocks(BlockKey key, boolean all) { calls.add("blocks " + (key == null ? "all" : key.getBlockId()) + " " + all); return null; }
            @Override public android.database.Cursor handleQueryStagingBlocks(BlockKey key) { calls.add("staging"); return null; }
            @Override public android.database.Cursor handleUnsupportedQuery(Uri uri, String[] p, String s, String[] a, String o) { calls.add("unsupported"); return null; }
        };
        String[] key = Contracts.convertToStringArray(new BlockKey(1, 2, 3));
        Contracts.parseQueryRequest(blocks, Contracts.PROJECTION_ALL_COLUMNS, Contracts.BLOCKS_QUERY_PARAMETERIZED_SELECTION, key, null, handler);
        Contracts.parseQueryRequest(blocks, Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION, null, null, null, handler);
        Contracts.parseQueryRequest(blocks, new String[] {"blockId"}, null, null, null, handler);
        Contracts.parseQueryRequest(staging, Contracts.PROJECTION_ALL_COLUMNS, null, null, null, handler);
        Contracts.parseQueryRequest(staging, Contracts.PROJECTION_ALL_COLUMNS_EXCEPT_GRAPHIC_DIMENSION, Contracts.STAGING_BLOCKS_QUERY_PARAMETERIZED_SELECTION, key, null, handler);
        assertEquals(List.of("blocks 3 true", "blocks all false", "unsupported", "unsupported", "staging"), calls);
    }
}
