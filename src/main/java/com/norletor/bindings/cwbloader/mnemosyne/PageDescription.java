package com.norletor.bindings.cwbloader.mnemosyne;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.smartgraphictypes.RectD;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the record handles for one page. Each handle or list can be taken once; after that, this
 * object returns null for it.
 */
public class PageDescription {
    private final String _title;
    private final RectD _pageBounds;
    /**
     * Not final because the take methods clear these fields.
     */
    private PageRecordHandle _pageRecord;
    private List<AnnotationRecordHandle> _foregroundAnnotations;
    private PageStyleRecordHandle _pageStyleRecord;
    private List<AnnotationRecordHandle> _styleAnnotations;

    public PageDescription(String title, RectD pageBounds, PageRecordHandle pageRecord,
                           List<AnnotationRecordHandle> foregroundAnnotations,
                           PageStyleRecordHandle pageStyleRecord,
                           List<AnnotationRecordHandle> styleAnnotations) {
        _title = title;
        _pageBounds = pageBounds;
        _pageRecord = pageRecord;
        _foregroundAnnotations = foregroundAnnotations;
        _pageStyleRecord = pageStyleRecord;
        _styleAnnotations = styleAnnotations;
    }

    /**
     * Without style data, the style record is null and the style annotation list is empty, not
     * null.
     */
    public PageDescription(String title, RectD pageBounds, PageRecordHandle pageRecord,
                           List<AnnotationRecordHandle> foregroundAnnotations) {
        this(title, pageBounds, pageRecord, foregroundAnnotations,
                null, new ArrayList<>());
    }

    public String getTitle() {
        return _title;
    }

    public RectD getPageBounds() {
        return _pageBounds;
    }

    /**
     * Returns the page record handle and resets the internal handle to null.
     * Once this method is called, the caller is responsible for managing the page record handle.
     */
    public PageRecordHandle takePageRecord() {
        // A second call returns null, so only the first caller receives the handle.
        PageRecordHandle pageRecord = _pageRecord;
        _pageRecord = null;
        return pageRecord;
    }

    /**
     * Returns the list of foreground annotation record handles and resets them to null.
     * Once this method is called, the caller is responsible for managing the annotation record handles.
     */
    public List<AnnotationRecordHandle> takeForegroundAnnotations() {
        // A second call returns null, not an empty list; check before iterating.
        List<AnnotationRecordHandle> annotations = _foregroundAnnotations;
        _foregroundAnnotations = null;
        return annotations;
    }

    /**
     * Returns the page style record handle and resets the internal handle to null.
     * Once this method is called, the caller is responsible for managing the page style record handle.
     */
    public PageStyleRecordHandle takePageStyleRecord() {
        // May return null even on the first call, when the four-argument constructor was used.
        PageStyleRecordHandle pageStyleRecord = _pageStyleRecord;
        _pageStyleRecord = null;
        return pageStyleRecord;
    }

    /**
     * Returns the list of style annotation record handles and resets them to null.
     * Once this method is called, the caller is responsible for managing the annotation record handles.
     */
    public List<AnnotationRecordHandle> takeStyleAnnotations() {
        // Empty on the first call after the four-argument constructor; null on any later call.
        List<AnnotationRecordHandle> annotations = _styleAnnotations;
        _styleAnnotations = null;
        return annotations;
    }
}
