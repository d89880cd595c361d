/*
 * Interface for a page factory that a page load fills in. Callers then read the page's identity,
 * size and geometry, get native record addresses, and take ownership of the extracted records.
 */
package com.norletor.bindings.notebookdocument.cwb.v1;

import android.graphics.RectF;

import com.norletor.bindings.notebookdocument.IPageFactory;
import com.norletor.bindings.notebookdocument.common.v1.WebRecord;

import java.util.Map;
import java.util.UUID;

public interface CWBPageFactory extends IPageFactory, AutoCloseable {
    public void close();
    public UUID getPageId();
    public String getTitle();
    public int getWidth();
    public int getHeight();
    /**
     * Records are returned as long native addresses, not as Java objects.
     */
    public long getPageRecord();
    public long getPageStyleRecord();
    public String getNotebookPageId();
    public UUID getPageStyleRecordId();
    public int getUnsupportedAnnotationCount();

    /**
     * The viewport and canvas bounds are separate rectangles from getWidth() and getHeight(), and
     * their values may differ from those.
     */
    public RectF getViewport();
    public RectF getCanvasBounds();

    // NOTE regarding takeOwnership> functions, they require that caller handles memory cleanup of returned peer.
    public long[] takeOwnershipBackgroundRecords();
    public long[] takeOwnershipForegroundRecords();
    public WebRecord[] takeOwnershipWebRecords();
    public Map<String, Integer> takeOwnershipUnsupportedFeatures();
}
