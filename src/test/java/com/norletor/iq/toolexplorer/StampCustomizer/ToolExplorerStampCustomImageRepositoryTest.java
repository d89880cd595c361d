package com.norletor.iq.toolexplorer.StampCustomizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import com.norletor.toolsense.block.BlockKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Optional;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.iq.IqHosts;

@RunWith(RobolectricTestRunner.class)
public class ToolExplorerStampCustomImageRepositoryTest {
    static File writePng(File dir, int width, int height) throws Exception {
        File file = new File(dir, width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Save, look up, read and delete a block's custom image. */
    static void saveLookUpReadAndDelete(IToolExplorerStampCustomImageRepository repository, Application app) throws Exception {
        assertTrue(repository.isOperational());
        BlockKey key = new BlockKey(3, 4, 5, Optional.of(99L));
        File png = writePng(app.getCacheDir(), 12, 7);

        UUID uuid = repository.saveImage(key, app.getContentResolver(), Uri.fromFile(png));

        IToolExplorerStampCustomImageRepository.ImageEntry entry = repository.lookupEntry(key);
        assertEquals(uuid, entry.resource_uuid);
        assertEquals(new Size(12, 7), entry.dimension);
        assertNotNull(repository.getImageUri(uuid.toString()));
        try (InputStream in = repository.getInputStream(uuid.toString())) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
        assertNull(repository.getImageUri(UUID.randomUUID().toString()));
        assertNull(repository.lookupEntry(new BlockKey(3, 4, 5)));

        repository.deleteBlockKeyDir(key);
        assertNull(repository.lookupEntry(key));
        assertNull(repository.getImageUri(uuid.toString()));
    }

    @Test
    public void withAContextTheRepositoryIsTheStampGraphicsProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IqHosts.install(app);
        IToolExplorerStampCustomImageRepository repository = ToolExplorerStampCustomImageRepositoryFactory.construct(app);
        assertTrue(repository instanceof ToolExplorerStampCustomImageContentResolverBridge);
        saveLookUpReadAndDelete(repository, app);
    }

    @Test
    public void withoutAContextTheRepositoryIsTheSharedFileStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IToolExplorerStampCustomImageRepository repository = ToolExplorerStampCustomImageRepositoryFactory.construct(null);
        assertTrue(repository instanceof ToolExplorerStampCustomImageFileStore);
        saveLookUpReadAndDelete(repository, app);
    }
}
