package com.norletor.bindings.notebookdocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Md5SynchronizerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void workingDirectoryIsKeptForTheSameFileAndEmptiedForAnother() throws Exception {
        File notebook = folder.newFile("a.notebook");
        Files.write(notebook.toPath(), new byte[]{1, 2, 3});
        File workDir = new File(folder.getRoot(), "work");
        Md5Synchronizer synchronizer = new Md5Synchronizer(workDir);

        synchronizer.checkMd5ForFile(notebook);
        File extracted = new File(workDir, "page0.svg");
        assertTrue(extracted.createNewFile());
        synchronizer.checkMd5ForFile(notebook);
        assertTrue(extracted.exists());

        Files.write(notebook.toPath(), new byte[]{4});
        synchronizer.checkMd5ForFile(notebook);
        assertFalse(extracted.exists());
        assertEquals(1, workDir.list().length);

        Md5Synchronizer.delete(workDir);
        assertFalse(workDir.exists());
    }
}
