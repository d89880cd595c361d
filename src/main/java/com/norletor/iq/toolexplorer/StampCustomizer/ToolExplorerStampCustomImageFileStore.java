/*
 * Puts a custom stamp image store on the file system behind the repository interface, handing each
 * call to a GraphicsFileStore rooted at a fixed directory. Whether the store works is decided
 * once, in the constructor, by whether that directory exists. When it does not exist, every method
 * returns null or does nothing instead of delegating.
 */
package com.norletor.iq.toolexplorer.StampCustomizer;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.norletor.commonframework.SMARTDirs;
import com.norletor.iq.toolexplorer.providers.GraphicsFileStore;
import com.norletor.toolsense.block.BlockKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.UUID;

//Wrapper of GraphicsFileStore
public class ToolExplorerStampCustomImageFileStore implements IToolExplorerStampCustomImageRepository{
    GraphicsFileStore _imageStore;
    boolean _isOperational;
    static final String CUSTOM_STAMP_IMAGE_DIR = "ToolExplorer";
    static final String LOG_TAG = "ToolExplorer";
    public ToolExplorerStampCustomImageFileStore()
    {
        // The directory is a sibling of the shared files directory: the path goes up one level
        // with ".." and then into ToolExplorer, and it is not normalized.
        String rootImageDir = String.format("%s/../%s", SMARTDirs.getSMARTSharedFilesDir(), CUSTOM_STAMP_IMAGE_DIR);

        Log.w(LOG_TAG, String.format("Images are saved in %s", rootImageDir));

        _imageStore = new GraphicsFileStore(rootImageDir);
        // This is checked only here, and reinitialize does not check again. A directory created
        // after construction is not used until a new instance is built.
        _isOperational = new File(rootImageDir).exists();
    }

    @Override
    public void reinitialize()
    {
        //Do nothing
    }

    @Override
    public boolean isOperational() {return _isOperational;}

    @Override
    public UUID saveImage(BlockKey blockKey, ContentResolver contentResolver, Uri imageUri) throws FileNotFoundException, IOException {
        if(!_isOperational)
            return null;
        return _imageStore.saveImage(blockKey, contentResolver, imageUri);
    }

    @Override
    public InputStream getInputStream(String path) throws IOException {
        if(!_isOperational)
            return null;
        return _imageStore.getInputStream(path);
    }

    @Override
    public ImageEntry lookupEntry(BlockKey blockKey)
    {
        if(!_isOperational)
            return null;
        return ConversionUtil.Convert(_imageStore.lookupEntry(blockKey));
    }

    @Override
    public void deleteBlockKeyDir(BlockKey key)
    {
        if(!_isOperational)
            return;
        _imageStore.deleteBlockKeyDir(key);
    }

    @Override
    public Uri getImageUri(String imageUUID) throws IOException {
        if(!_isOperational)
            return null;
        // A null path means no image is stored for that UUID. A found path is turned into a file
        // scheme Uri.
        Path imagePath = _imageStore.getImagePath(imageUUID);
        if(imagePath == null)
        {
            //Possible to have a non-existent image
            return null;
        }
        return Uri.fromFile(imagePath.toFile());
    }

}
