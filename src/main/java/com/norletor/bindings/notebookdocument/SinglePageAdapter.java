package com.norletor.bindings.notebookdocument;

import android.util.Log;

import java.util.Map;

/**
 * SinglePageAdapter is responsible for reading one single page from notebook without direct appeal to notebook itself.
 * This usage excludes openning whole notebook and it's background fetching.
 */
public class SinglePageAdapter implements AutoCloseable {
    /**
     * Created in the constructor and set to 0 by close(). Guarded methods then throw
     * IllegalStateException.
     */
    private long nativeHandle;
    private static final String TAG = "SinglePageAdapter";

    public SinglePageAdapter() {
        nativeHandle = initialize();
    }

    /**
     * Fallback only, because finalization may run late or never, so call close() explicitly.
     * Exceptions are logged, not rethrown.
     */
    @Override
    protected void finalize() {
        try {
            close();
        } catch (Exception e) {
            Log.e(TAG, "Error finalizing.", e);
        }
    }

    @Override
    public void close() {
        // The handle is zeroed after destroy, so a second close() does nothing.
        if (nativeHandle != 0) {
            destroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    //Other public methods: start
    /**
    * Populates page factory object and fills it with page info
    * @param workDir - working dir (currently path to folder with nbk file). Adapter itself doesn't covers file openning and necessity to commit that step setups to user.
    * @param documentHash - document id. Used in conjunction with pageName to set unique id to the page.
    * @param pageFileName - page file name
    * @param layer - selects which layer to use
    * @param pageFactory - factory object to be populated and further used to get page representation.
    * @param globalResources - global (notebook resources).
    * */
    public boolean loadPage(String workDir, String documentHash, String pageFileName, PageLayer layer, IPageFactory pageFactory, Map<String, String> globalResources){
        throwIfClosed();
        // There is no open step. Each call names the working directory and page file itself.
        // Global resources are passed in by the caller.
        return loadPage(nativeHandle, workDir, documentHash, pageFileName, layer, pageFactory, globalResources);
    }

    /**
     * This is very unsafe routine, which returns heap pointer to base64 encoded image.
     * @return CRITICAL: address stays valid while internal cache remains alive.
     */
    public long getUnsafePointerToBase64EncodedImageResourceCache() {
        // The address is valid only while this adapter's internal cache is alive, so use it before
        // close().
        throwIfClosed();
        return getUnsafePointerToBase64EncodedImageResourceCache(nativeHandle);
    }

    public String getLastError() {
        throwIfClosed();
        return getLastError(nativeHandle);
    }
    //Other public methods: end
    private void throwIfClosed() {
        if (nativeHandle == 0) {
            throw new IllegalStateException("SinglePageAdapter already closed.");
        }
    }

    private static native long initialize();
    private static native void destroy(long handle);
    private static native boolean loadPage(long handle, String workDir, String documentHash, String pageFileName, PageLayer layer, IPageFactory pageFactory, Map<String, String> globalResources);
    private static native String getLastError(long handle);
    private static native long getUnsafePointerToBase64EncodedImageResourceCache(long handle);
}
