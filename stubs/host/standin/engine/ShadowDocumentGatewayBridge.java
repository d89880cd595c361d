package standin.engine;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.whiteboard.AnnotationListBridge;
import com.norletor.bindings.whiteboard.IAnnotationList;
import com.norletor.bindings.whiteboard.document.DocumentGatewayBridge;
import com.norletor.bindings.whiteboard.document.IImageLoadingListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Engine stand-in (see Engine): reads and writes of a document's pages, page styles and
 * annotations. Records handed in are taken over (their handles freed), records handed out are
 * fresh copies; a missing page or record reads as handle 0.
 */
@Implements(DocumentGatewayBridge.class)
public class ShadowDocumentGatewayBridge {
    private static Board.Document document(long nativeHandle) {
        return Engine.get(nativeHandle, Board.Document.class);
    }

    private static UUID id(long msb, long lsb) {
        return new UUID(msb, lsb);
    }

    @Implementation
    protected static void setImageLoadingListener(long nativeHandle, IImageLoadingListener imageLoadingListener, int cwbRecordVersion) {
        document(nativeHandle).imageLoadingListener = imageLoadingListener;
    }

    @Implementation
    protected static void insertAnnotationRecord(long nativeHandle, long annotationRecordHandle, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion) {
        document(nativeHandle).insert(id(pageIdMsb, pageIdLsb), Engine.take(annotationRecordHandle, Records.Annotation.class), addToUndoRedoStack);
    }

    @Implementation
    protected static void insertAnnotationRecordForPageStyle(long nativeHandle, long annotationRecordHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        document(nativeHandle).insert(id(pageStyleIdMsb, pageStyleIdLsb), Engine.take(annotationRecordHandle, Records.Annotation.class), false);
    }

    @Implementation
    protected static void updateAnnotationRecord(long nativeHandle, long annotationRecordHandle, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion) {
        document(nativeHandle).update(id(pageIdMsb, pageIdLsb), Engine.take(annotationRecordHandle, Records.Annotation.class), addToUndoRedoStack);
    }

    @Implementation
    protected static void updateAnnotationRecordForPageStyle(long nativeHandle, long annotationRecordHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        document(nativeHandle).update(id(pageStyleIdMsb, pageStyleIdLsb), Engine.take(annotationRecordHandle, Records.Annotation.class), false);
    }

    @Implementation
    protected static void removeAnnotationRecord(long nativeHandle, long annotationIdMsb, long annotationIdLsb, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion) {
        document(nativeHandle).remove(id(pageIdMsb, pageIdLsb), id(annotationIdMsb, annotationIdLsb), addToUndoRedoStack);
    }

    @Implementation
    protected static void removeAnnotationRecordForPageStyle(long nativeHandle, long annotationIdMsb, long annotationIdLsb, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        document(nativeHandle).remove(id(pageStyleIdMsb, pageStyleIdLsb), id(annotationIdMsb, annotationIdLsb), false);
    }

    @Implementation
    protected static void removeAllAnnotationRecordsForPageStyle(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        Board.Document document = document(nativeHandle);
        UUID styleId = id(pageStyleIdMsb, pageStyleIdLsb);
        for (Records.Annotation annotation : new java.util.ArrayList<>(document.annotationsOf(styleId))) {
            document.remove(styleId, annotation.id, false);
        }
    }

    @Implementation
    protected static long getPageStyleAnnotationCount(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        return document(nativeHandle).annotationsOf(id(pageStyleIdMsb, pageStyleIdLsb)).size();
    }

    @Implementation
    protected static void insertPageRecord(long nativeHandle, long pageRecordHandle, boolean addToUndoRedoStack, int cwbRecordVersion) {
        document(nativeHandle).insertPage(Engine.take(pageRecordHandle, Records.Page.class), addToUndoRedoStack);
    }

    @Implementation
    protected static boolean removePage(long nativeHandle, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion) {
        Board.Document document = document(nativeHandle);
        UUID pageId = id(pageIdMsb, pageIdLsb);
        document.annotations.remove(pageId);
        return document.pages.remove(pageId) != null;
    }

    @Implementation
    protected static void updatePageRecordMetadata(long nativeHandle, long pageIdMsb, long pageIdLsb, long pageRecordHandle, boolean addToUndoRedoStack, int cwbRecordVersion) {
        document(nativeHandle).updatePage(id(pageIdMsb, pageIdLsb), Engine.take(pageRecordHandle, Records.Page.class), addToUndoRedoStack);
    }

    @Implementation
    protected static void insertPageStyleRecord(long nativeHandle, long pageStyleRecordHandle, int cwbRecordVersion) {
        Records.PageStyle style = Engine.take(pageStyleRecordHandle, Records.PageStyle.class);
        document(nativeHandle).styles.put(style.id, style);
    }

    @Implementation
    protected static boolean removePageStyle(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        Board.Document document = document(nativeHandle);
        UUID styleId = id(pageStyleIdMsb, pageStyleIdLsb);
        document.annotations.remove(styleId);
        return document.styles.remove(styleId) != null;
    }

    @Implementation
    protected static long getPageRecord(long nativeHandle, long pageIdMsb, long pageIdLsb, int cwbRecordVersion) {
        Records.Page page = document(nativeHandle).pages.get(id(pageIdMsb, pageIdLsb));
        return page == null ? 0 : Engine.handle(page.copy());
    }

    @Implementation
    protected static boolean pageStyleRecordExists(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        return document(nativeHandle).styles.containsKey(id(pageStyleIdMsb, pageStyleIdLsb));
    }

    @Implementation
    protected static long getPageStyleRecord(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        Records.PageStyle style = document(nativeHandle).styles.get(id(pageStyleIdMsb, pageStyleIdLsb));
        return style == null ? 0 : Engine.handle(style.copy());
    }

    /**
     * The annotations in z order, as a record list.
     */
    @Implementation
    protected static long getAnnotationRecords(long nativeHandle, long pageIdMsb, long pageIdLsb, int cwbRecordVersion) {
        return Engine.handle(list(document(nativeHandle), id(pageIdMsb, pageIdLsb), null));
    }

    @Implementation
    protected static long getAnnotationTextRecords(long nativeHandle, long pageIdMsb, long pageIdLsb, int cwbRecordVersion) {
        return Engine.handle(list(document(nativeHandle), id(pageIdMsb, pageIdLsb), "text"));
    }

    @Implementation
    protected static long getStyleAnnotationRecords(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion) {
        return Engine.handle(list(document(nativeHandle), id(pageStyleIdMsb, pageStyleIdLsb), null));
    }

    private static Records.AnnotationList list(Board.Document document, UUID ownerId, String kind) {
        Records.AnnotationList list = new Records.AnnotationList();
        for (Records.Annotation annotation : document.annotationsOf(ownerId)) {
            if (kind == null || kind.equals(annotation.kind)) {
                list.annotations.add(annotation.copy());
            }
        }
        return list;
    }

    @Implementation
    protected static long getAnnotationRecord(long nativeHandle, long page_idMsb, long page_idLsb, long annotation_idMsb, long annotation_idLsb, int cwbRecordVersion) {
        Records.Annotation annotation = document(nativeHandle).find(id(page_idMsb, page_idLsb), id(annotation_idMsb, annotation_idLsb));
        return annotation == null ? 0 : Engine.handle(annotation.copy());
    }

    @Implementation
    protected static long getStyleAnnotationRecord(long nativeHandle, long page_style_idMsb, long page_style_idLsb, long annotation_idMsb, long annotation_idLsb, int cwbRecordVersion) {
        return getAnnotationRecord(nativeHandle, page_style_idMsb, page_style_idLsb, annotation_idMsb, annotation_idLsb, cwbRecordVersion);
    }

    /**
     * The page's annotations with the given ids, in the page's z order.
     */
    @Implementation
    protected static IAnnotationList getAnnotationList(long nativeHandle, long pageIdMsb, long pageIdLsb, long[] annotationIdsMsb, long[] annotationIdsLsb, int cwbRecordVersion) {
        java.util.Set<UUID> ids = new java.util.HashSet<>();
        for (int i = 0; i < annotationIdsMsb.length; i++) {
            ids.add(id(annotationIdsMsb[i], annotationIdsLsb[i]));
        }
        Records.AnnotationList list = new Records.AnnotationList();
        for (Records.Annotation annotation : document(nativeHandle).annotationsOf(id(pageIdMsb, pageIdLsb))) {
            if (ids.contains(annotation.id)) {
                list.annotations.add(annotation.copy());
            }
        }
        return new AnnotationListBridge(Engine.handle(list));
    }

    @Implementation
    protected static void clearAnnotationProperty(long nativeHandle, long annotationIdMsb, long annotationIdLsb, long pageIdMsb, long pageIdLsb, String property, boolean addToUndoRedoStack, int cwbRecordVersion) {
        Board.Document document = document(nativeHandle);
        UUID pageId = id(pageIdMsb, pageIdLsb);
        Records.Annotation annotation = document.find(pageId, id(annotationIdMsb, annotationIdLsb));
        if (annotation != null) {
            annotation = annotation.copy();
            annotation.properties.remove(property);
            document.update(pageId, annotation, addToUndoRedoStack);
        }
    }

    @Implementation
    protected static void freeNativeHandle(long nativeHandle, int cwbRecordVersion) {
        Engine.release(nativeHandle);
    }

    /**
     * The page gets its own background brush.
     */
    @Implementation
    protected static void changePageStyle(long nativeHandle, long pageIdMsb, long pageIdLsb, Brush backgroundBrush, boolean addToUndoRedoStack, int cwbRecordVersion) {
        Board.Document document = document(nativeHandle);
        Records.Page page = document.pages.get(id(pageIdMsb, pageIdLsb)).copy();
        page.background = backgroundBrush == null ? null : backgroundBrush.makeCopy();
        document.updatePage(page.id, page, addToUndoRedoStack);
    }

    /**
     * The page takes another style of the document; an unknown style throws.
     */
    @Implementation
    protected static void changePageStyle2(long nativeHandle, long pageIdMsb, long pageIdLsb, long pageStyleIdMsb, long pageStyleIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion) {
        Board.Document document = document(nativeHandle);
        UUID styleId = id(pageStyleIdMsb, pageStyleIdLsb);
        if (!document.styles.containsKey(styleId)) {
            throw new IllegalArgumentException("No page style " + styleId);
        }
        Records.Page page = document.pages.get(id(pageIdMsb, pageIdLsb)).copy();
        page.styleId = styleId;
        document.updatePage(page.id, page, addToUndoRedoStack);
    }
}
