package com.norletor.bindings.notebookdocument;

import com.norletor.bindings.cwbdocument.UuidProvider;
import com.norletor.bindings.notebookdocument.cwb.v1.CWBPageFactory;
import com.norletor.bindings.notebookdocument.cwb.v1.NotebookPageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Wraps one native notebook. nativeHandle is 0 before the first open() and after close(). Guarded
 * methods throw IllegalStateException while it is 0.
 */
public class NotebookAdapter {
    private long nativeHandle;
    private File workingDirectory;
    private Options options;

    /**
     * These lists go as they are to native page factory initialization. Empty lists are the
     * defaults.
     */
    public static class Options {
        /**
         * List of integer ids specifying which properties require background reference registration.
         */
        public List<Integer> enableBackreferenceProperties;
        /**
         * List of string identifiers of supported widgets within the notebook.
         */
        public List<String> supportedWidgets;

        /**
         * List of string identifiers of IPageElement objects that should be ignored upon loading page from notebook.
         */
        public List<String> ignoredPageElements;


        public Options() {
            this.enableBackreferenceProperties = new ArrayList<>();
            this.supportedWidgets = new ArrayList<>();
            this.ignoredPageElements = new ArrayList<>();
        }
    }

    public NotebookAdapter() {
        this.options = new Options();
    }

    /**
     * Copies the list references, not their contents. Later changes the caller makes to those
     * lists are seen by factories created afterwards. A null options argument throws
     * NullPointerException.
     */
    public NotebookAdapter(Options options) {
        this.options = new Options();
        this.options.enableBackreferenceProperties = options.enableBackreferenceProperties;
        this.options.supportedWidgets = options.supportedWidgets;
        this.options.ignoredPageElements = options.ignoredPageElements;
    }

    private void throwIfClosed() {
        if (nativeHandle == 0) {
            throw new IllegalStateException("NotebookAdapter is already closed.");
        }
    }

    /**
     * Each call builds a new factory with this adapter's options. The caller owns the returned
     * factory and should close it.
     */
    public CWBPageFactory createPageFactory() {
        return new NotebookPageFactory(options);
    }

    public String getLastError() {
        throwIfClosed();
        return getLastError(nativeHandle);
    }

    /**
     * Returns true if class open some notebook file and didn't closed yet.
     * In particular, returns false if open was failed.
     */
    private boolean isOpen() {
        // A zero handle means open() was never called or close() already ran.
        if (nativeHandle == 0L) {
            return false;
        }
        // A handle can exist while native open failed, so the native state decides.
        return isOpen(nativeHandle);
    }

    /**
     * Open Notebook file and extract it to working directory
     * @param filePath path to the Notebook file (.notebook)
     * @param workingDirectoryPath path to the working directory, function extract file to this directory. The Directory should provided as it will ne used in future for page generation
    */
    public boolean open(String filePath, String workingDirectoryPath) {
        return open(filePath, workingDirectoryPath, null);
    }

    /**
     * Open Notebook file and extract it to working directory
     * @param filePath path to the Notebook file (.notebook)
     * @param workingDirectoryPath path to the working directory, function extract file to this directory. The Directory should provided as it will ne used in future for page generation
     * @param uuidProvider (optional) explicit uuid provider. If null, default c++ uuid provider is used.
    */
    public boolean open(String filePath, String workingDirectoryPath, UuidProvider uuidProvider) {
        Objects.requireNonNull(filePath, "File shouldn't be null");
        Objects.requireNonNull(workingDirectoryPath, "Working directory shouldn't be null");
        // After a failed open() this is false, so open() can be called again and a new handle is
        // initialized.
        if (isOpen()) {
            // Reusing one adapter for many notebooks is not sensible semantic.
            throw new IllegalStateException("File already opened. Create a new adapter object to open a new file.");
        }
        // Releases a handle left by an earlier open() that returned false.
        close();
        // Handle 0 selects the native default UUID provider, as the parameter doc states.
        if (uuidProvider != null) {
            nativeHandle = initialize( uuidProvider.getHandle());
        } else {
            nativeHandle = initialize(0);
        }
        // Kept for close(long, boolean), which deletes the directory only when
        // removeWorkingDirectory is true.
        this.workingDirectory = new File(workingDirectoryPath);

        // The MD5 check on the notebook file runs before native open extracts into the working
        // directory.
        Md5Synchronizer md5Synchronizer = new Md5Synchronizer(this.workingDirectory);
        md5Synchronizer.checkMd5ForFile(new File(filePath));

        // Returns the native result. On false the handle stays set, so getLastError() can still be
        // called to read the reason.
        return open(nativeHandle, filePath, workingDirectoryPath);
    }

    /**
     * Close the Notebook properly, release internal objects
     */
    public void close() {
        // Zeroing the handle makes repeated close() calls do nothing. It also makes later guarded
        // calls throw.
        if (nativeHandle != 0) {
            close(nativeHandle, false);
            nativeHandle = 0;
        }
    }

    /**
     * Closes the native document before destroying its handle. close() always passes false, so the
     * working directory is left on disk.
     */
    private void close(long nativeHandle, boolean removeWorkingDirectory) {
        close(nativeHandle);
        destroy(nativeHandle);
        if (removeWorkingDirectory)
            Md5Synchronizer.delete(this.workingDirectory);
    }

    /**
     * Returns the title of Notebook
     */
    public String getTitle() {
        throwIfClosed();
        return getTitle(nativeHandle);
    }

    private static native void close(long handle);
    private static native long initialize(long providerHandle);
    private static native void destroy(long handle);
    private static native boolean isOpen(long handle);
    private static native boolean open(long handle, String filePath, String workDir);
    private static native String getLastError(long handle);

    private static native String getTitle(long handle);

    /**
     * Extract preview from notebook file
     * If file does not contain preview, no preview would be extracted
     */
    public String getPreviewFilePath() {
        throwIfClosed();
        return getPreviewFilePath(nativeHandle);
    }

    /**
     * Gets details about page groupings in notebook
     */
    public PageGroupsDescriptor getPageGroupsDescriptor() {
        throwIfClosed();
        return getPageGroupsDescriptor(nativeHandle);
    }

    /**
     * This is very unsafe routine, which returns heap pointer to base64 encoded image.
     * @return CRITICAL: address stays valid till notebook remains opened.
     */
    public long getUnsafePointerToBase64EncodedImageResourceManager() {
        // The returned address must not be used after close(), because it is valid only while the
        // notebook is open.
        throwIfClosed();
        return getUnsafePointerToBase64EncodedImageResourceManager(nativeHandle);
    }

    /**
     * @param resourceName Name is a key of resource in json document.
     * @return Returns requested resource or empty string if resource doesn't exist.
     */
    public String getResource(String resourceName) {
        throwIfClosed();
        return getResource(nativeHandle, resourceName);
    }

    /** This function search the notebook file and return true if requested resource is unsupported. */
    public boolean isUnsupportedResource(String nbsdkResourceName) {
        throwIfClosed();
        return isUnsupportedResource(nativeHandle, nbsdkResourceName);
    }

    /**
     *
     * @param groupIndex index of page group
     * @param pageIndex index of page in group
     *
     * @return svg file length, which would be written to page stream
     * */
    public long getPageSVGSize(int groupIndex, int pageIndex) {
        throwIfClosed();
        return getPageSVGSize(nativeHandle, groupIndex, pageIndex);
    }

    /**
     * @param groupIndex index of page group
     * @param pageIndex index of page in group
     */
    public UUID getPageId(int groupIndex, int pageIndex) {
        throwIfClosed();
        // UUID.fromString throws NullPointerException on null. It throws IllegalArgumentException
        // on text that is not a UUID.
        return UUID.fromString(getPageId(nativeHandle, groupIndex, pageIndex));
    }

    /**
     * Load CWB (Common Web Browser element representation) for page in notebook at index.
     * Represent in memory element list as IPageElement objects.
     * @param groupIndex index of group in notebook
     * @param pageIndex index of page
     * @param layer selects which layer to load
     * @param pageFactory factory object to be populated and further used to get page representation.
     * @return false if function was not able to load sub objects.
     */
    public boolean loadPage(int groupIndex, int pageIndex, PageLayer layer, IPageFactory pageFactory) {
        throwIfClosed();
        // Native code fills pageFactory. Read the page data from the factory after this returns.
        return loadPage(nativeHandle, groupIndex, pageIndex, layer, pageFactory);
    }

    /**
     * Extract all loaded resources from cache to Map structure.
     * @return boolean result of extraction
     */
    public boolean getLoadedResources(Map<String, String> resourse) {
        // Entries are written into the caller's map rather than returned.
        throwIfClosed();
        return getLoadedResources(nativeHandle, resourse);
    }

    private static native String getPreviewFilePath(long handle);

    private static native long getPageSVGSize(long handle,  int groupIndex,  int pageIndex);

    private static native String getPageId(long handle, int groupIndex, int pageIndex);

    private static native PageGroupsDescriptor getPageGroupsDescriptor(long handle);

    private static native long getUnsafePointerToBase64EncodedImageResourceManager(long handle);

    private static native String getResource(long handle, String srcName);

    private static native boolean isUnsupportedResource(long nativeHandle, String srcName);

    private static native boolean loadPage(long handle, int groupIndex, int pageIndex, PageLayer layer, IPageFactory pageFactory);

    private static native boolean getLoadedResources(long handle, Map<String, String> map);

    private static native String getTitleStatic(String filePath);

    /**
     * Return notebook title string
     */
    public static String getTitle(String notebookFilePath) {
        // Needs no instance or open notebook. A null path returns an empty title without a native
        // call.
        if (notebookFilePath == null) {
            return "";
        }
        return getTitleStatic(notebookFilePath);
    }
}
