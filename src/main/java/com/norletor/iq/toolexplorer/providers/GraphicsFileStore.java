/*
 * Stores image files per block on disk. Each block key maps to a folder named
 * vendor-product-block, with an optional -serial, under the base directory, and the image inside
 * is named by its upper-case UUID. Saving writes the new file and then deletes every other file in
 * that folder. Lookups take the first file in the folder and parse its name back into a UUID. A
 * parallel staging tree at baseDir/../staging lets a caller fill an image through
 * createStagingImage, then swap it in with commitStagingImageFile or drop it with
 * deleteStagingImageFile. Searches by UUID walk the base tree and recover the block key from the
 * parent folder's name.
 */
package com.norletor.iq.toolexplorer.providers;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Pair;
import android.util.Size;

import com.norletor.toolsense.block.BlockKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.stream.Stream;

public class GraphicsFileStore {
    /**
     * Root of the committed images, created with mkdirs in the constructor. The staging root is
     * derived from this path.
     */
    private String _baseDir;

    public GraphicsFileStore(String baseFolder) {
        _baseDir = baseFolder;
        File baseDir = new File(_baseDir);
        baseDir.mkdirs();
    }

    /**
     * Query result row. dimension is null when the caller did not ask for it.
     */
    public static class Entry {
        public BlockKey blockKey;

        public UUID resourceUuid;
        public Size dimension;

        Entry(BlockKey blockKey, UUID resourceUuid,  Size dimension) {
            this.blockKey = blockKey;
            this.resourceUuid = resourceUuid;
            this.dimension = dimension;
        }
    }

    /**
     * Copies the content at resourceUri into a fresh UUID-named file in the block's folder and
     * returns that UUID. If the copy fails, the new file is removed and the exception rethrown, so
     * the earlier image stays. Older files are deleted only after a complete copy.
     */
    public UUID saveImage(BlockKey blockKey, ContentResolver contentResolver, Uri resourceUri) throws FileNotFoundException, IOException {
        UUID uuid = UUID.randomUUID();
        File blockKeyDir = createBlockKeyDir(blockKey);
        String outFileName = String.format("%s", uuid.toString().toUpperCase(Locale.ROOT));
        File outFile = new File(blockKeyDir, outFileName);
        outFile.createNewFile();
        try (
             InputStream inputStream = contentResolver.openInputStream(resourceUri);
             FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
            FileIOHelper.copy(inputStream, fileOutputStream);
        }
        catch (IOException | RuntimeException ex) {
            outFile.delete();
            throw ex;
        }
        // remove every older image of this block
        File [] list = blockKeyDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.compareTo(outFile.getName()) != 0;
            }
        });
        for (File file : list) {
            file.delete();
        }
        return uuid;
    }

    /**
     * Same save-then-prune sequence as the ContentResolver overload, but it reads from the
     * descriptor. AutoCloseInputStream closes fileDescriptor when the try block ends, so the
     * caller cannot reuse it.
     */
    public UUID saveImage(BlockKey blockKey, ParcelFileDescriptor fileDescriptor) throws IOException  {
        UUID uuid = UUID.randomUUID();
        File blockKeyDir = createBlockKeyDir(blockKey);
        String outFileName = String.format("%s", uuid.toString().toUpperCase(Locale.ROOT));
        File outFile = new File(blockKeyDir, outFileName);
        outFile.createNewFile();
        try (FileOutputStream fileOutputStream = new FileOutputStream(outFile);
             ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor)) {

            FileIOHelper.copy(inputStream, fileOutputStream);
        }
        catch (IOException | RuntimeException ex) {
            outFile.delete();
            throw ex;
        }
        // remove every older image of this block
        File [] list = blockKeyDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.compareTo(outFile.getName()) != 0;
            }
        });
        for (File file : list) {
            file.delete();
        }
        return uuid;
    }

    /**
     * Empties the block's staging folder, then creates an empty UUID-named file there and returns
     * it with its UUID for the caller to fill. lookupEntry does not see it until
     * commitStagingImageFile runs.
     */
    public Pair<File,UUID> createStagingImage(BlockKey blockKey) throws FileNotFoundException, IOException {
        UUID uuid = UUID.randomUUID();
        File stagingDir = createStagingBlockKeyDir(blockKey);
        FileIOHelper.deleteFiles(stagingDir);
        File stagingFile = new File(stagingDir,String.format("%s", uuid.toString().toUpperCase(Locale.ROOT)));
        stagingFile.createNewFile();
        return new Pair<File,UUID>(stagingFile, uuid);
    }

    /**
     * Returns null rather than throwing when no file has that UUID. The caller must close the
     * returned stream.
     */
    public InputStream getInputStream(String uuid) throws IOException {
        Path imagePath = getImagePath(uuid);
        if (imagePath == null) {
            return null;
        }

        InputStream inputStream = new FileInputStream(imagePath.toFile());
        return inputStream;
    }

    /**
     * Compares file names exactly against the upper-cased UUID, so lower-case input still finds
     * files written by saveImage. The walk goes up to 10 levels below the base directory and
     * returns the first match or null. try-with-resources closes the Files.find stream.
     */
    public Path getImagePath(String uuid) throws IOException {
        String target = uuid.toUpperCase(Locale.ROOT);
        try (Stream<Path> stream = Files.find(FileSystems.getDefault().getPath(getBaseDir()), 10, (path, fileAttributes) -> fileAttributes.isRegularFile() && path.getFileName().toString().compareTo(target) == 0)) {
            Optional<Path> maybe = stream.findFirst();
            if (!maybe.isPresent()) {
                return null;
            }
            return maybe.get();
        }
    }

    /**
     * Returns the first listed file in the block's staging folder, or null when that folder is
     * missing or empty.
     */
    public File getStagingImageFile(BlockKey blockKey) throws  IOException {
        File dir = new File(getStagingBlockKeyDir(blockKey));
        if (dir.exists() == false) {
            return null;
        }
        File [] list = dir.listFiles();
        Optional<File> maybe = Arrays.stream(list).findFirst();
        if (!maybe.isPresent()) {
            return null;
        }
        return maybe.get();
    }

    /**
     * Returns false only when nothing is staged. Otherwise the committed block folder is emptied
     * and removed first, because Files.move with REPLACE_EXISTING cannot replace a non-empty
     * directory. The staging folder is then moved, file and all, into its place.
     */
    public boolean commitStagingImageFile(BlockKey blockKey) throws  IOException {
        File dir = new File(getStagingBlockKeyDir(blockKey));
        if (dir.exists() == false) {
            return false;
        }
        File targetDir = new File(getBlockKeyDir(blockKey));
        FileIOHelper.deleteDirectory(targetDir);
        Files.move(dir.toPath(), targetDir.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.deleteIfExists(dir.toPath());
        return true;
    }

    public boolean deleteStagingImageFile(BlockKey blockKey) throws  IOException {
        File dir = new File(getStagingBlockKeyDir(blockKey));
        return FileIOHelper.deleteDirectory(dir);
    }

    public boolean deleteImageFile(BlockKey blockKey) throws  IOException {
        File targetDir = new File(getBlockKeyDir(blockKey));
        return FileIOHelper.deleteDirectory(targetDir);
    }

    /**
     * Finds the file by UUID and removes its whole block folder, so that block loses its image.
     * Returns false when no file matches.
     */
    public boolean deleteImageFile(UUID uuid) throws  IOException {
        Path imagePath = getImagePath(uuid.toString());
        if (imagePath == null) {
            return false;
        }
        File dir = imagePath.toFile();
        if (dir.exists() == false) {
            return false;
        }
        return FileIOHelper.deleteDirectory(dir.getParentFile());
    }

    /**
     * With a block key, returns zero or one entry for that block. With null, it scans every
     * subfolder of the base directory, skips names that do not parse as block keys, and adds one
     * entry per folder with a UUID-named file. lookupEntry always decodes bounds, and
     * includeDimension only decides whether they are kept.
     */
    public List<Entry> getEntries(BlockKey blockKey, boolean includeDimension) {
        List<Entry> entries = new ArrayList<>();
        if (blockKey != null) {
            ImageEntry entry  = lookupEntry(blockKey);
            if (entry != null) {
                entries.add(new Entry(blockKey, entry.resource_uuid, includeDimension ? entry.dimension : null));
            }
            return entries;
        }

        File baseDir = new File(getBaseDir());
        for (File dir : baseDir.listFiles()) {
            if (dir.isDirectory() == false) {
                continue;
            }
            blockKey = parseBlockKeyDir(dir.getName());
            if (blockKey == null) {
                continue;
            }
            ImageEntry entry  = lookupEntry(blockKey);
            if (entry != null) {
                entries.add(new Entry(blockKey, entry.resource_uuid, includeDimension ? entry.dimension : null));
            }
        }
        return entries;
    }

    /**
     * Staging counterpart of getEntries that never carries a dimension. A missing staging root
     * yields an empty list.
     */
    public List<Entry> getStagingEntries(BlockKey blockKey) {
        List<Entry> entries = new ArrayList<>();
        if (blockKey != null) {
            ImageEntry entry  = lookupStagingEntry(blockKey);
            if (entry != null) {
                entries.add(new Entry(blockKey, entry.resource_uuid, null));
            }
            return entries;
        }

        File baseDir = new File(getStagingBaseDir());
        if (baseDir.isDirectory() == false) {
            return entries;
        }
        for (File dir : baseDir.listFiles()) {
            if (dir.isDirectory() == false) {
                continue;
            }
            blockKey = parseBlockKeyDir(dir.getName());
            if (blockKey == null) {
                continue;
            }
            ImageEntry entry  = lookupStagingEntry(blockKey);
            if (entry != null) {
                entries.add(new Entry(blockKey, entry.resource_uuid, null));
            }
        }
        return entries;
    }

    /**
     * Turns a folder name back into a BlockKey. For example, "12-34-5" gives vendor 12, product 34
     * and block 5 with no serial, and "12-34-5-678" adds serial 678. Any other token count or a
     * non-numeric token returns null, which callers treat as a folder to skip. This must stay in
     * step with getBlockKeyDir.
     */
    static BlockKey parseBlockKeyDir(String dir) {
        StringTokenizer tokens = new StringTokenizer(dir, "-");
        try {
            if (tokens.countTokens() == 3) {
                int vendorId = Integer.parseInt(tokens.nextToken());
                int productId = Integer.parseInt(tokens.nextToken());
                int blockId = Integer.parseInt(tokens.nextToken());
                return new BlockKey(vendorId, productId, blockId, Optional.empty());
            } else if (tokens.countTokens() == 4) {
                int vendorId = Integer.parseInt(tokens.nextToken());
                int productId = Integer.parseInt(tokens.nextToken());
                int blockId = Integer.parseInt(tokens.nextToken());
                long serial = Long.parseLong(tokens.nextToken());
                return new BlockKey(vendorId, productId, blockId, Optional.of(serial));
            }
        }
        catch (NumberFormatException ex) {
        }
        return null;
    }

    /**
     * Maps a UUID to its block through the matching file's parent folder name, then returns that
     * block's entry. An unknown UUID or an IOException gives an empty list, and a null UUID lists
     * every block.
     */
    public List<Entry> getEntries(UUID resourceUuid, boolean includeDimension) {
        if (resourceUuid != null) {
            List<Entry> entries = new ArrayList<Entry>();
            try {
                Path imagePath = getImagePath(resourceUuid.toString());
                if (imagePath != null) {
                    File dir = imagePath.getParent().toFile();
                    BlockKey blockKey = parseBlockKeyDir(dir.getName());
                    if (blockKey != null) {
                        return getEntries(blockKey, includeDimension);
                    }
                }
            }
            catch (IOException ex) {
            }
            return entries;
        }
        return getEntries((BlockKey) null, includeDimension);
    }

    /**
     * Takes the first file in the block folder and parses its name as the resource UUID, returning
     * null if the name is not a UUID. With inJustDecodeBounds set, decodeFile fills only outWidth
     * and outHeight without allocating pixels.
     */
    public ImageEntry lookupEntry(BlockKey blockKey) {
        File dir = new File(getBlockKeyDir(blockKey));
        if (dir.exists() == false) {
            return null;
        }
        File [] list = dir.listFiles();
        Optional<File> maybe = Arrays.stream(list).findFirst();
        if (!maybe.isPresent()) {
            return null;
        }
        ImageEntry entry = new ImageEntry();
        try {
            entry.resource_uuid = UUID.fromString(maybe.get().getName());
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(maybe.get().getAbsolutePath(), options);
        entry.dimension = new Size(options.outWidth, options.outHeight);
        return entry;
    }

    /**
     * Same as lookupEntry but against the staging folder, and it does not decode dimensions.
     */
    public ImageEntry lookupStagingEntry(BlockKey blockKey) {
        File dir = new File(getStagingBlockKeyDir(blockKey));
        if (dir.exists() == false) {
            return null;
        }
        File [] list = dir.listFiles();
        Optional<File> maybe = Arrays.stream(list).findFirst();
        if (!maybe.isPresent()) {
            return null;
        }
        ImageEntry entry = new ImageEntry();
        try {
            entry.resource_uuid = UUID.fromString(maybe.get().getName());
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
        return entry;
    }

    String getBaseDir() {
        return _baseDir;
    }

    File createBaseDir() {
        File dir = new File(getBaseDir());
        if (dir.exists() == false) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Creates the block folder and any missing parents, and returns it whether or not creation
     * succeeded.
     */
    File createBlockKeyDir(BlockKey blockKey) {
        File dir = new File(getBlockKeyDir(blockKey));
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        return dir;
    }

    File createStagingBlockKeyDir(BlockKey blockKey) {
        File dir = new File(getStagingBlockKeyDir(blockKey));
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes the folder's direct files and then the folder. Returns false if the folder never
     * existed; otherwise it returns true only when the folder is gone afterwards.
     */
    public boolean deleteBlockKeyDir(BlockKey blockKey) {
        File dir = new File(getBlockKeyDir(blockKey));
        if (dir.exists() == false) {
            return false;
        }
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        return dir.exists() == false;
    }

    /**
     * Serial keys get a fourth part, for example base/12-34-5-678, and others give base/12-34-5.
     * parseBlockKeyDir reverses this format.
     */
    String getBlockKeyDir(BlockKey blockKey) {
        if (blockKey.getSerialNumber().isPresent()) {
            return String.format("%s/%d-%d-%d-%d", getBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId(), blockKey.getSerialNumber().get());
        }
        else {
            return String.format("%s/%d-%d-%d", getBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId());
        }
    }

    String getStagingBlockKeyDir(BlockKey blockKey) {
        if (blockKey.getSerialNumber().isPresent()) {
            return String.format("%s/%d-%d-%d-%d", getStagingBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId(), blockKey.getSerialNumber().get());
        }
        else {
            return String.format("%s/%d-%d-%d", getStagingBaseDir(), blockKey.getVendorId(), blockKey.getToolProductId(), blockKey.getBlockId());
        }
    }
    /**
     * Places staging as a sibling of the base folder: for base a/images the staging root is
     * a/images/../staging, which is a/staging.
     */
    String getStagingBaseDir() {
        return String.format("%s/../staging", getBaseDir());
    }
}
