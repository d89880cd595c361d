package standin.engine;

import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandle;
import com.norletor.bindings.whiteboard.document.AnnotationChangeHintBridge;
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener;
import com.norletor.bindings.whiteboard.document.IImageLoadingListener;
import com.norletor.bindings.whiteboard.document.ImageLoadingResultBridge;
import com.norletor.bindings.whiteboard.document.PageMetadataChangeHintBridge;
import com.norletor.bindings.whiteboard.settings.IApplySettings;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Part of the engine stand-in (see Engine): a whiteboard with its settings, document and
 * workspace. The whiteboard's child handles all lead back to these objects.
 */
final class Board {
    final Map<String, Object> settings = new HashMap<>();
    final Document document = new Document();
    Workspace workspace;

    Workspace workspace() {
        if (workspace == null) {
            workspace = new Workspace(this);
        }
        return workspace;
    }

    /**
     * The keys the engine knows are the ones IApplySettings declares. Returns the settings code:
     * 0 applied, 3 no such setting.
     */
    int applySetting(String key, Object value) {
        for (Field field : IApplySettings.class.getFields()) {
            try {
                if (key.equals(field.get(null))) {
                    settings.put(key, value);
                    return 0;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return 3;
    }

    boolean setting(String key) {
        Object value = settings.get(key);
        return value instanceof Number && ((Number) value).intValue() != 0;
    }

    /**
     * Pixels that the image loading listener delivered for an image resource.
     */
    static final class ImageRequest {
        final String resourceId;
        final float width;
        final float height;
        ByteBuffer pixels;
        Object format;

        ImageRequest(String resourceId, float width, float height) {
            this.resourceId = resourceId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Pages and page styles in insertion order, each with its annotations in z order, and the
     * listeners that hear of changes (one per record version).
     */
    static final class Document {
        final UUID id = UUID.randomUUID();
        final Map<UUID, Records.PageStyle> styles = new LinkedHashMap<>();
        final Map<UUID, Records.Page> pages = new LinkedHashMap<>();
        final Map<UUID, List<Records.Annotation>> annotations = new HashMap<>();
        final Map<Integer, IDocumentChangedListener> listeners = new TreeMap<>();
        final Map<String, ImageRequest> images = new HashMap<>();
        IImageLoadingListener imageLoadingListener;
        int undoableChanges;

        /**
         * Annotations of a page or of a page style; both are kept by their id.
         */
        List<Records.Annotation> annotationsOf(UUID ownerId) {
            if (!pages.containsKey(ownerId) && !styles.containsKey(ownerId)) {
                throw new IllegalArgumentException("No page or page style " + ownerId);
            }
            return annotations.computeIfAbsent(ownerId, id -> new ArrayList<>());
        }

        Records.Annotation find(UUID ownerId, UUID annotationId) {
            for (Records.Annotation annotation : annotationsOf(ownerId)) {
                if (annotation.id.equals(annotationId)) {
                    return annotation;
                }
            }
            return null;
        }

        void insert(UUID ownerId, Records.Annotation annotation, boolean undoable) {
            List<Records.Annotation> list = annotationsOf(ownerId);
            if (annotation.zIndex == 0) {
                annotation.zIndex = list.isEmpty() ? 1 : list.get(list.size() - 1).zIndex + 1;
            }
            list.add(annotation);
            list.sort((a, b) -> Double.compare(a.zIndex, b.zIndex));
            changed(undoable);
            requestImage(annotation);
            notifyAnnotation(ownerId, annotation, true, false, false);
        }

        /**
         * Replaces the annotation with the same id; an unknown id throws.
         */
        void update(UUID ownerId, Records.Annotation annotation, boolean undoable) {
            List<Records.Annotation> list = annotationsOf(ownerId);
            Records.Annotation old = find(ownerId, annotation.id);
            if (old == null) {
                throw new IllegalArgumentException("No annotation " + annotation.id + " on " + ownerId);
            }
            list.set(list.indexOf(old), annotation);
            changed(undoable);
            requestImage(annotation);
            notifyAnnotation(ownerId, annotation, false, true, false);
        }

        /**
         * Removing an annotation that is not there changes nothing.
         */
        void remove(UUID ownerId, UUID annotationId, boolean undoable) {
            Records.Annotation old = find(ownerId, annotationId);
            if (old != null) {
                annotationsOf(ownerId).remove(old);
                changed(undoable);
                notifyAnnotation(ownerId, old, false, false, true);
            }
        }

        void insertPage(Records.Page page, boolean undoable) {
            pages.put(page.id, page);
            changed(undoable);
            notifyPage(page, true, true, true);
        }

        void updatePage(UUID pageId, Records.Page page, boolean undoable) {
            Records.Page old = pages.get(pageId);
            if (old == null) {
                throw new IllegalArgumentException("No page " + pageId);
            }
            page.id = pageId;
            pages.put(pageId, page);
            changed(undoable);
            notifyPage(page, !old.title.equals(page.title),
                    old.size.width != page.size.width || old.size.height != page.size.height,
                    page.screenShadeVisible != old.screenShadeVisible || !sameRect(page.screenShade, old.screenShade));
        }

        private static boolean sameRect(com.norletor.bindings.smartgraphictypes.RectD a, com.norletor.bindings.smartgraphictypes.RectD b) {
            return a.left == b.left && a.top == b.top && a.right == b.right && a.bottom == b.bottom;
        }

        private void changed(boolean undoable) {
            if (undoable) {
                undoableChanges++;
            }
        }

        /**
         * An image annotation whose pixels the engine does not hold yet is asked of the image
         * loading listener, which fills the result now or later.
         */
        private void requestImage(Records.Annotation annotation) {
            if (annotation.imageId == null || imageLoadingListener == null) {
                return;
            }
            String resourceId = annotation.imageId.toString();
            if (images.containsKey(resourceId)) {
                return;
            }
            ImageRequest request = new ImageRequest(resourceId, (float) annotation.size.width, (float) annotation.size.height);
            images.put(resourceId, request);
            imageLoadingListener.onImagePixelDataRequested(new ImageLoadingResultBridge(Engine.handle(request)));
        }

        private void notifyAnnotation(UUID pageId, Records.Annotation annotation, boolean added, boolean modified, boolean removed) {
            for (Map.Entry<Integer, IDocumentChangedListener> entry : new ArrayList<>(listeners.entrySet())) {
                Records.ChangeHint hint = new Records.ChangeHint();
                hint.added = added;
                hint.modified = modified;
                hint.removed = removed;
                entry.getValue().onDocumentChanged(id, pageId, annotation.id,
                        new AnnotationChangeHintBridge(Engine.handle(hint)),
                        new CwbAnnotationRecordHandle(Engine.handle(annotation.copy()), entry.getKey()));
            }
        }

        private void notifyPage(Records.Page page, boolean title, boolean size, boolean screenShade) {
            for (Map.Entry<Integer, IDocumentChangedListener> entry : new ArrayList<>(listeners.entrySet())) {
                Records.ChangeHint hint = new Records.ChangeHint();
                hint.title = title;
                hint.size = size;
                hint.screenShade = screenShade;
                entry.getValue().onDocumentChanged(id, page.id,
                        new PageMetadataChangeHintBridge(Engine.handle(hint)),
                        new CwbPageRecordHandle(Engine.handle(page.copy()), entry.getKey()));
            }
        }
    }
}
