package com.norletor.sharedlobby;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * A single stored item in a Lobby: description, thumbnail, content, named files and metadata.
 * Content progress runs from 0 through 100, with CONTENT_PROGRESS_COMPLETE at 100. The two
 * negative constants are flags rather than percentages, so callers must test for them before
 * treating a value as a fraction of 100.
 */
public interface LobbyEntry {

    /**
     * Special value for content progress, indicating that a progress indicator
     * should be displayed to the users
     */
    public static final int CONTENT_PROGRESS_INDETERMINATE = -1;
    /**
     * Special value for content progress, indicating that there is no progress
     * information available for the content
     */
    public static final int CONTENT_PROGRESS_NOT_SUPPORTED = -2;
    /**
     * Special value for content progress, indicating that the content is
     * completely downloaded
     */
    public static final int CONTENT_PROGRESS_COMPLETE = 100;

    /**
     * Associates a short description with this lobby entry
     *
     * @param pDescription short description
     */
    public abstract void setDescription(String pDescription);

    /**
     * Get the short description associated with this lobby entry
     *
     * @return short description
     */
    public abstract String getDescription();

    /**
     * Get the short description associated with this lobby entry
     *
     * @return A prefix indicating the type of content, plus short description.
     */
    public abstract String getDescriptionWithPrefix();

    /**
     * Variant of getDescriptionWithPrefix() that can also add a timestamp to the returned text.
     */
    public abstract String getDescriptionWithPrefix(boolean pIncludeTimestamp);

    /**
     * Group name of this entry. Lobby.createEntry(String, String, long) is the only shown method
     * that takes a group name.
     */
    public abstract String getGroupName();

    /**
     * Gets the 64-bit numeric ID of this lobby entry.
     *
     * @return the entry's ID
     */
    public abstract long getID();

    /**
     * Returns the timestamp of the entry's thumbnail.
     *
     * @return time in milliseconds
     */
    public abstract long getThumbnailTimestamp();

    /**
     * Last modification time as a Date, whereas getThumbnailTimestamp returns milliseconds as a
     * long.
     */
    public abstract Date getLastModified();

    /**
     * Gets the thumbnail image for this entry
     *
     * @return bitmap that may be null if no valid thumbnail image has been set
     */
    public abstract Bitmap getThumbnail(int pMaxWidth, int pMaxHeight);

    /**
     * Writes the thumbnail image for this content
     *
     * @param pThumbnail - the new thumbnail image
     * @return true if successful in writing the thumbnail
     */
    public abstract boolean writeThumbnail(Bitmap pThumbnail);

    /**
     * Writes the thumbnail image for this content
     *
     * @param pThumbnailStream - the new thumbnail image
     * @return true if successful in writing the thumbnail
     */
    public abstract boolean writeThumbnail(InputStream pThumbnailStream);

    /**
     * Writes content to this lobby entry.
     *
     * @param pIn - stream that provides the content
     * @return true if successfully stored
     */
    public abstract boolean writeContent(InputStream pIn);

    /**
     * Writes the content associated with this lobby entry.
     *
     * @param pSizeHint - optional size of the content to be written.
     * @return an OutputStream to write the content to
     * @throws IOException
     */
    public abstract OutputStream writeContent(Integer pSizeHint) throws IOException;

    /**
     * Returns a stream from which one can read the thumbnail.
     *
     * @return null if there is no thumbnail available
     */
    public abstract InputStream getThumbnailStream() throws IOException;

    /**
     * Returns a stream from which one can read the content.
     *
     * @return null if there is no content available
     * @throws IOException on error opening the content
     */
    public abstract InputStream getContent() throws IOException;

    /**
     * Deletes this entry from its lobby
     *
     * @return true if successful
     */
    public abstract boolean delete();

    /**
     * Write the specified metadata text blob
     *
     * @param pTag   - metadata category name
     * @param pValue - text blob to store
     */
    public abstract void writeMetadata(String pTag, String pValue);

    /**
     * Read the specified metadata text blob
     *
     * @param pTag - metadata category name
     * @return - null if no entry with the specified tag name
     */
    public abstract String readMetadata(String pTag);

    /**
     * Writes an image to a file on this LobbyEntry's managed file system.  The image file will
     * overwrite the file indicated by the name that is used
     *
     * @param pImage    image to write
     * @param pFilename logical name for the image file.
     * @return true iff successful
     */
    public abstract boolean writeImageToFile(Bitmap pImage, String pFilename);

    /**
     * Stream counterpart of writeImageToFile(Bitmap, String), taking the same kind of logical file
     * name.
     */
    public abstract boolean writeStreamToFile(InputStream pIn, String pFilename);

    /**
     * Declares IOException for failures, while getImageFromFile reports a failed read by returning
     * null.
     */
    public abstract InputStream getFileStream(String pFilename) throws IOException;

    /**
     * Returns the image from the file with the given logical name
     *
     * @param pFilename Logical name for the image file to read
     * @return Bitmap if present, null if failed to read
     */
    public abstract Bitmap getImageFromFile(String pFilename);

    /**
     * The path associated with this entry, or null if none
     *
     * @return path
     */
    public abstract String getPath();

    /**
     * @param pPath path to set on this entry
     */
    public abstract void setPath(String pPath);

    /**
     * Gets the progress of getting content from another device
     *
     * @return progress from 0 through 100
     */
    public abstract int getContentProgress();

    /**
     * Starts the autosave process, during which autosave content is kept
     * separately from the lobby entry's content/description/etc.
     *
     * @return true if it was able to get ready to autosave
     */
    public abstract boolean beginAutosave();

    /**
     * Commits the autosaved content for this entry
     */
    public abstract void commitAutosave();

    /**
     * Rolls this entry back to what it was before the autosave began.
     */
    public abstract void revertAutosave();

    /**
     * Returns true if this entry is in autosave mode
     */
    public abstract boolean isAutosave();

    /**
     * Continues writing content to this entry
     */
    public abstract OutputStream continueContent(boolean pAppend) throws IOException;
}
