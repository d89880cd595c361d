package com.norletor.iq.toolexplorer.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.util.Size;

import com.norletor.toolsense.block.BlockKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.iq.IqHosts;

@RunWith(RobolectricTestRunner.class)
public class StampGraphicsProviderFacadeTest {
    private Application mApp;
    private StampGraphicsProviderFacade mFacade;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        IqHosts.install(mApp);
        mFacade = new StampGraphicsProviderFacade(mApp.getContentResolver());
        mFacade.setWaitUntilGraphicBLOBTransferIsCompletedParams(200, 5);
    }

    static File writePng(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static StampGraphicQueryCursor.CursorElement only(StampGraphicQueryCursor cursor) {
        try (StampGraphicQueryCursor c = cursor) {
            assertEquals(1, c.getCount());
            return c.nextElement();
        }
    }

    static int count(StampGraphicQueryCursor cursor) {
        try (StampGraphicQueryCursor c = cursor) {
            return c.getCount();
        }
    }

    @Test
    public void graphicIsInsertedQueriedReadReplacedAndDeleted() throws Exception {
        BlockKey key = new BlockKey(7, 8, 9, 1234L);
        File png = writePng(mApp.getCacheDir(), "stamp.png", 6, 3);

        Pair<Uri, CompletableFuture<Boolean>> inserted = mFacade.insertGraphic(key, Uri.fromFile(png), ForkJoinPool.commonPool());
        assertTrue(inserted.second.get(10, TimeUnit.SECONDS));
        assertEquals(Contracts.makeBlockKeyPathUri(key, true).build(), inserted.first);

        StampGraphicQueryCursor.CursorElement block = only(mFacade.queryBlocks(key, true));
        assertEquals(9, block.blockId);
        assertEquals(new Size(6, 3), block.graphicDimension);
        assertEquals(block.resourceUuid, only(mFacade.queryGraphics(block.resourceUuid, false)).resourceUuid);
        try (InputStream in = mFacade.openInputStream(block.resourceUuid)) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }

        File bigger = writePng(mApp.getCacheDir(), "bigger.png", 10, 5);
        assertTrue(mFacade.updateGraphic(key, Uri.parse("file://" + bigger.getPath()), ForkJoinPool.commonPool()).get(10, TimeUnit.SECONDS));
        StampGraphicQueryCursor.CursorElement updated = only(mFacade.queryBlocks(key, true));
        assertNotEquals(block.resourceUuid, updated.resourceUuid);
        assertEquals(new Size(10, 5), updated.graphicDimension);
        assertEquals(0, count(mFacade.queryStagingBlocks(key)));
        assertEquals(0, count(mFacade.queryGraphics(block.resourceUuid, true)));

        assertEquals(1, mFacade.deleteGraphic(updated.resourceUuid));
        assertEquals(0, count(mFacade.queryBlocks(key, false)));
        assertEquals(0, mFacade.deleteBlock(key));
    }

    @Test
    public void insertThroughAStreamWaitsUntilTheStagedGraphicIsCommitted() throws Exception {
        BlockKey first = new BlockKey(1, 2, 3, 10L);
        BlockKey second = new BlockKey(1, 2, 4, 11L);
        File png = writePng(mApp.getCacheDir(), "stream.png", 4, 4);
        // A source that is no file is copied through the stream the provider opens.
        Uri source = Uri.parse("content://images/stream.png");
        shadowOf(mApp.getContentResolver()).registerInputStream(source, new FileInputStream(png));
        assertTrue(mFacade.insertGraphic(first, source, ForkJoinPool.commonPool()).second.get(10, TimeUnit.SECONDS));
        assertTrue(mFacade.insertGraphic(second, Uri.fromFile(png), ForkJoinPool.commonPool()).second.get(10, TimeUnit.SECONDS));

        assertEquals(2, count(mFacade.queryBlocks(null, false)));
        assertEquals(1, mFacade.deleteBlock(first));
        try (StampGraphicQueryCursor all = mFacade.queryGraphics(null, true)) {
            assertEquals(4, all.nextElement().blockId);
            assertNull(all.nextElement());
        }
        assertThrows(FileNotFoundException.class, () -> mFacade.openInputStream(UUID.randomUUID()));
        File missing = new File(mApp.getCacheDir(), "missing.png");
        assertFalse(mFacade.insertGraphic(first, Uri.fromFile(missing), ForkJoinPool.commonPool()).second.get(10, TimeUnit.SECONDS));
    }
}
