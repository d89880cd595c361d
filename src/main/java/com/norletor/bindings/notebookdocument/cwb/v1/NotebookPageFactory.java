package com.norletor.bindings.notebookdocument.cwb.v1;

import android.graphics.RectF;

import com.norletor.bindings.notebookdocument.NotebookAdapter;
import com.norletor.bindings.notebookdocument.common.v1.WebRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * NotebookPageFactory is responsible for extracting whole consistent information from notebook page.
 * Consistent - which may be fully recorded into single whiteboard, without access to previous or next ones.
 */
public class NotebookPageFactory implements CWBPageFactory {
    /**
     * Set to 0 by close(), after which getNativeHandle() returns 0.
     */
    private long _nativeHandle;

    /**
     * Uses empty option lists, matching a default-constructed NotebookAdapter.Options.
     */
    public NotebookPageFactory() {
        _nativeHandle = initialize(new ArrayList<Integer>(), new ArrayList<String>(), new ArrayList<String>());
    }

    public NotebookPageFactory(NotebookAdapter.Options options) {
        // Passes the option lists as they are. A null options argument throws NullPointerException
        // here.
        _nativeHandle = initialize(options.enableBackreferenceProperties, options.supportedWidgets, options.ignoredPageElements);
    }

    @Override
    public void close() {
        // Zeroing after destroy makes repeated close() calls do nothing.
        if (_nativeHandle != 0) {
            destroy(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    public long getNativeHandle(){
        return this._nativeHandle;
    }

    @Override
    public String getLastError(){
        return getLastError(_nativeHandle);
    }

    /**
     * @return page id
     */
    public UUID getPageId(){
        // Throws if the native id is null or is not valid UUID text.
        return UUID.fromString(getCWBPageId(_nativeHandle));
    }

    /**
     * @return page title
     */
    public String getTitle(){
        return getPageTitle(_nativeHandle);
    }

    /**
     * @return page width
     */
    public int getWidth(){
        return getPageWidth(_nativeHandle);
    }

    /**
     * @return page height
     */
    public int getHeight(){
        return getPageHeight(_nativeHandle);
    }

    /**
     * @return CRITICAL: adress stays valid till notebook remains opened.
     */
    public long getPageRecord() {
        // The address is borrowed from the open notebook. Do not use it once the NotebookAdapter
        // is closed.
        return getPageRecord(_nativeHandle);
    }

    public long getPageStyleRecord() {
        return getPageStyleRecord(_nativeHandle);
    }

    /**
     * @return Returns page style id on success and GUID::NULL on failure
     */
    public UUID getPageStyleRecordId(){
        // Parsed with UUID.fromString, so text that is not a UUID throws IllegalArgumentException.
        return UUID.fromString(getPageStyleRecordId(_nativeHandle));
    }

    /**
     * @return CRITICAL: ownership of vector of pointers to background records forwarded into java,
     * here vector transferred with one by one record release (destroy()) orientation.
     */
    public long[] takeOwnershipBackgroundRecords() {
        return takeOwnershipBackgroundRecords(_nativeHandle);
    }

    /**
     * @return CRITICAL: ownership of vector of pointers to foreground records forwarded into java,
     * here vector transferred with one by one record release (destroy()) orientation.
     */
    public long[] takeOwnershipForegroundRecords() {
        return takeOwnershipForegroundRecords(_nativeHandle);
    }

    public WebRecord[] takeOwnershipWebRecords() {
        // WebRecord holds only Java strings and maps, so unlike the long[] takes there is no
        // native record to release per element.
        return takeOwnershipWebRecords(_nativeHandle);
    }

    /**
     * @return Unsupported feature map: ["Ink": 8449, "Some element": 1234].
     * Key values are feature strings and value are feature hash.
     */
    public Map<String, Integer> takeOwnershipUnsupportedFeatures() {
        return takeOwnershipUnsupportedFeatures(_nativeHandle);
    }

    /**
     * @return Notebook format ID of processed page if present and reported.
     */
    public String getNotebookPageId() {
        return getNotebookPageId(_nativeHandle);
    }

    /**
     * @return Cross-platform model data: unsupported feature groups count.
     */
    public int getUnsupportedAnnotationCount() {
        return getUnsupportedAnnotationCount(_nativeHandle);
    }

    /**
     * Get visible rectangle on the page.
     * Returned value may differ from getPageWidth()/getPageHeight() values
     * @return visible area inside page.
     */
    public RectF getViewport() {
        return getViewport(_nativeHandle);
    }

    /**
     * Get actual page content bounds.
     * Returned value may differ from getPageWidth()/getPageHeight() values
     * @return Bounding rectangle enclosing the annotation.
     */
    public RectF getCanvasBounds() {
        return getCanvasBounds(_nativeHandle);
    }

    // Private methods: start

    /**
     * Next methods just replicate C++ interface to Java
     */
    private static native long initialize(List<Integer> enableBackReferenceList, List<String> supportedWidgetsList, List<String> ignoredPageElements);
    private static native void destroy(long handle);
    private static native String getCWBPageId(long handle);
    private static native String getPageTitle(long handle);
    private static native int getPageWidth(long handle);
    private static native int getPageHeight(long handle);
    private static native long getPageRecord(long handle);
    private static native long getPageStyleRecord(long handle);
    private static native String getPageStyleRecordId(long handle);
    private static native String getLastError(long handle);
    private static native String getNotebookPageId(long handle);
    private static native int getUnsupportedAnnotationCount(long handle);
    private static native long[] takeOwnershipForegroundRecords(long handle);
    private static native long[] takeOwnershipBackgroundRecords(long handle);
    private static native WebRecord[] takeOwnershipWebRecords(long handle);
    private static native Map<String, Integer> takeOwnershipUnsupportedFeatures(long handle);
    private static native RectF getViewport(long handle);
    private static native RectF getCanvasBounds(long handle);
    // Private methods: end
}
