package standin.engine;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle;
import com.norletor.bindings.cwbloader.mnemosyne.BooleanResult;
import com.norletor.bindings.cwbloader.mnemosyne.DocumentOutline;
import com.norletor.bindings.cwbloader.mnemosyne.DocumentOutlineResult;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.cwbloader.mnemosyne.GroupOutline;
import com.norletor.bindings.cwbloader.mnemosyne.PageDescription;
import com.norletor.bindings.cwbloader.mnemosyne.PageDescriptionResult;
import com.norletor.bindings.cwbloader.mnemosyne.PageOutline;
import com.norletor.bindings.cwbloader.mnemosyne.StringResult;
import com.norletor.bindings.iqnotebookdocument.FutureBooleanResult;
import com.norletor.bindings.iqnotebookdocument.FutureDocumentOutlineResult;
import com.norletor.bindings.iqnotebookdocument.FutureErrorCode;
import com.norletor.bindings.iqnotebookdocument.FuturePageDescriptionResult;
import com.norletor.bindings.iqnotebookdocument.FutureStringResult;
import com.norletor.bindings.iqnotebookdocument.ReadOnlyNotebookDocument;
import com.norletor.bindings.iqnotebookdocument.ReadWriteNotebookDocument;
import com.norletor.bindings.smartgraphictypes.RectD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Engine stand-in (see Engine): the asynchronous notebook documents (iqnotebookdocument) on the
 * stand-in's notebooks (see Notebooks). The work is done when a call is made, so every future is
 * done at once and holds its result. Pages are kept in sections: a position is a section (by
 * index, or by its id as text) and an index is the page's place in it. Pages read back as V1
 * records, the notebook's record version.
 */
public final class ShadowNotebookDocuments {
    private static final UUID NO_STYLE = new UUID(0, 0);

    private ShadowNotebookDocuments() {
    }

    /**
     * A document: its notebook while open, and the folder its resources are written to when a
     * caller asks for their paths.
     */
    static final class Document {
        Notebooks.Notebook notebook;
        File resourceDirectory;

        /**
         * A missing file opens as a new notebook when the document may write one.
         */
        ErrorCode open(String path, boolean create) {
            if (notebook != null) {
                return ErrorCode.DocumentOpenedError;
            }
            File file = new File(path);
            if (!file.exists()) {
                if (!create) {
                    return ErrorCode.FileNotFound;
                }
                notebook = new Notebooks.Notebook();
                return ErrorCode.NoError;
            }
            try {
                notebook = Notebooks.read(file);
                return ErrorCode.NoError;
            } catch (IOException e) {
                return ErrorCode.AccessError;
            }
        }

        ErrorCode close() {
            if (notebook == null) {
                return ErrorCode.DocumentClosedError;
            }
            notebook = null;
            return ErrorCode.NoError;
        }

        DocumentOutlineResult outline() {
            if (notebook == null) {
                return new DocumentOutlineResult(ErrorCode.DocumentClosedError);
            }
            List<GroupOutline> groups = new ArrayList<>();
            for (Notebooks.Section section : notebook.sections) {
                List<PageOutline> pages = new ArrayList<>();
                for (UUID pageId : section.pages) {
                    pages.add(new PageOutline(pages.size(), pageId, notebook.page(pageId).page.title));
                }
                groups.add(new GroupOutline(groups.size(), section.id, section.title, pages));
            }
            return new DocumentOutlineResult(new DocumentOutline(notebook.title, groups));
        }

        /**
         * The page found, or the error found instead: the page's records are fresh copies, with
         * its page style and the style's annotations when the style is in the notebook.
         */
        PageDescriptionResult page(Object found) {
            if (notebook == null) {
                return new PageDescriptionResult(ErrorCode.DocumentClosedError);
            }
            if (found == null) {
                return new PageDescriptionResult(ErrorCode.PageNotFoundError);
            }
            if (found instanceof ErrorCode) {
                return new PageDescriptionResult((ErrorCode) found);
            }
            Notebooks.PageEntry entry = (Notebooks.PageEntry) found;
            Records.Page page = entry.page.copy();
            CwbPageRecordHandle pageHandle = new CwbPageRecordHandle(Engine.handle(page), 1);
            Notebooks.StyleEntry style = notebook.style(page.styleId);
            if (style == null) {
                return new PageDescriptionResult(new PageDescription(page.title, entry.bounds(), pageHandle, handles(entry.annotations)));
            }
            return new PageDescriptionResult(new PageDescription(page.title, entry.bounds(), pageHandle, handles(entry.annotations),
                    new CwbPageStyleRecordHandle(Engine.handle(style.style.copy()), 1), handles(style.annotations)));
        }

        BooleanResult registered(String name) {
            if (notebook == null) {
                return new BooleanResult(ErrorCode.DocumentClosedError);
            }
            return new BooleanResult(!notebook.filesUnder(name).isEmpty());
        }

        StringResult path(String name) {
            if (notebook == null) {
                return new StringResult(ErrorCode.DocumentClosedError);
            }
            if (notebook.filesUnder(name).isEmpty()) {
                return new StringResult(ErrorCode.UnregisteredResourceError);
            }
            try {
                if (resourceDirectory == null) {
                    resourceDirectory = Files.createTempDirectory("notebook").toFile();
                }
                return new StringResult(notebook.extract(name, resourceDirectory).getPath());
            } catch (IOException e) {
                return new StringResult(ErrorCode.ExtractResourceError);
            }
        }

        /**
         * The page record given is taken over; it goes to the position given (section null and
         * index -1: where it is, or the end for a new page).
         */
        ErrorCode setPage(Records.Page page, RectD bounds, Object section, int index) {
            if (notebook == null) {
                return ErrorCode.DocumentClosedError;
            }
            Notebooks.Section target = null;
            if (section instanceof Integer) {
                int sectionIndex = (Integer) section;
                if (sectionIndex < 0 || sectionIndex > notebook.sections.size()) {
                    return ErrorCode.PageGroupIndexOutOfRange;
                }
                target = sectionIndex < notebook.sections.size() ? notebook.sections.get(sectionIndex) : null;
            } else if (section != null) {
                target = notebook.section((String) section);
                if (target == null) {
                    return ErrorCode.PageGroupNotFound;
                }
            }
            if (index >= 0 && !notebook.fits(page.id, target, index)) {
                return ErrorCode.PageIndexOutOfRange;
            }
            Notebooks.PageEntry entry = notebook.putPage(page);
            if (bounds != null) {
                entry.bounds = new RectD(bounds);
            }
            if (index >= 0) {
                notebook.place(page.id, target, index);
            }
            return ErrorCode.NoError;
        }

        ErrorCode movePage(UUID pageId, Object section, int index) {
            if (notebook != null && notebook.page(pageId) == null) {
                return ErrorCode.PageNotFoundError;
            }
            return setPage(notebook == null ? null : notebook.page(pageId).page, null, section, index);
        }

        /**
         * The page's entry, or null when the document is closed or has no such page; error()
         * then tells which.
         */
        Notebooks.PageEntry entry(UUID pageId) {
            return notebook == null ? null : notebook.page(pageId);
        }

        ErrorCode error() {
            return notebook == null ? ErrorCode.DocumentClosedError : ErrorCode.PageNotFoundError;
        }

        Notebooks.StyleEntry styleEntry(UUID styleId) {
            return notebook == null ? null : notebook.style(styleId);
        }

        ErrorCode styleError() {
            return notebook == null ? ErrorCode.DocumentClosedError : ErrorCode.OtherError;
        }

        /**
         * Keeps the file's content under the entry name; a file that is there already stays
         * unless overwriting is asked for.
         */
        ErrorCode setFile(String path, String name, boolean overwriteExisting) {
            if (notebook == null) {
                return ErrorCode.DocumentClosedError;
            }
            File file = new File(path);
            if (!file.exists()) {
                return ErrorCode.FileNotFound;
            }
            if (!overwriteExisting && !notebook.filesUnder(name).isEmpty()) {
                return ErrorCode.NoError;
            }
            notebook.files.keySet().removeAll(notebook.filesUnder(name).keySet());
            try {
                addFiles(file, name);
                return ErrorCode.NoError;
            } catch (IOException e) {
                return ErrorCode.AccessError;
            }
        }

        private void addFiles(File file, String name) throws IOException {
            File[] children = file.listFiles();
            if (children == null) {
                notebook.files.put(name, Files.readAllBytes(file.toPath()));
                return;
            }
            for (File child : children) {
                addFiles(child, name + "/" + child.getName());
            }
        }

        ErrorCode write(String path, String name) {
            if (notebook == null) {
                return ErrorCode.DocumentClosedError;
            }
            try {
                if (name == null) {
                    notebook.write(new File(path));
                } else {
                    byte[] file = notebook.files.get(name);
                    if (file == null) {
                        return ErrorCode.NoResourceError;
                    }
                    Notebooks.writeFile(new File(path).getAbsoluteFile(), file);
                }
                return ErrorCode.NoError;
            } catch (IOException e) {
                return ErrorCode.AccessError;
            }
        }
    }

    private static Document document(long handle) {
        return Engine.get(handle, Document.class);
    }

    private static List<AnnotationRecordHandle> handles(List<Records.Annotation> annotations) {
        List<AnnotationRecordHandle> handles = new ArrayList<>();
        for (Records.Annotation annotation : annotations) {
            handles.add(new CwbAnnotationRecordHandle(Engine.handle(annotation.copy()), 1));
        }
        return handles;
    }

    /**
     * Replaces the annotation with the same id, or adds it on top.
     */
    private static ErrorCode putAnnotation(List<Records.Annotation> annotations, Records.Annotation annotation) {
        for (int i = 0; i < annotations.size(); i++) {
            if (annotations.get(i).id.equals(annotation.id)) {
                annotations.set(i, annotation);
                return ErrorCode.NoError;
            }
        }
        annotations.add(annotation);
        return ErrorCode.NoError;
    }

    private static ErrorCode removeAnnotation(List<Records.Annotation> annotations, UUID annotationId) {
        annotations.removeIf(annotation -> annotation.id.equals(annotationId));
        return ErrorCode.NoError;
    }

    private static long result(Object result) {
        return Engine.handle(result);
    }

    @Implements(ReadOnlyNotebookDocument.class)
    public static class ShadowReadOnlyNotebookDocument {
        @Implementation
        protected static long initialize() {
            return Engine.handle(new Document());
        }

        @Implementation
        protected static long open(long handle, String path, String hint) {
            return result(document(handle).open(path, false));
        }

        @Implementation
        protected static long close(long handle) {
            return result(document(handle).close());
        }

        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static long getDocumentOutline(long handle) {
            return result(document(handle).outline());
        }

        @Implementation
        protected static long isImageResourceRegistered(long handle, UUID id) {
            return result(document(handle).registered("images/" + id));
        }

        @Implementation
        protected static long isSoundResourceRegistered(long handle, UUID id) {
            return result(document(handle).registered("sounds/" + id));
        }

        @Implementation
        protected static long isResourceRegistered(long handle, String name) {
            return result(document(handle).registered("resources/" + name));
        }

        @Implementation
        protected static long getImageResourcePath(long handle, UUID id) {
            return result(document(handle).path("images/" + id));
        }

        @Implementation
        protected static long getSoundResourcePath(long handle, UUID id) {
            return result(document(handle).path("sounds/" + id));
        }

        @Implementation
        protected static long getResourcePath(long handle, String name) {
            return result(document(handle).path("resources/" + name));
        }

        @Implementation
        protected static long getPage(long handle, int positionIndex, int positionSubIndex) {
            Document document = document(handle);
            return result(document.page(document.notebook == null ? null : document.notebook.pageAt(positionIndex, positionSubIndex)));
        }

        @Implementation
        protected static long getPage(long handle, String position, int index) {
            Document document = document(handle);
            return result(document.page(document.notebook == null ? null : document.notebook.pageAt(document.notebook.section(position), index)));
        }

        @Implementation
        protected static long getPage(long handle, UUID id) {
            return result(document(handle).page(document(handle).entry(id)));
        }
    }

    @Implements(ReadWriteNotebookDocument.class)
    public static class ShadowReadWriteNotebookDocument {
        private static Records.Page page(long pageHandle) {
            return Engine.take(pageHandle, Records.Page.class);
        }

        @Implementation
        protected static long initialize() {
            return Engine.handle(new Document());
        }

        @Implementation
        protected static long open(long handle, String path, String hint) {
            return result(document(handle).open(path, true));
        }

        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static long setPageAnnotation(long handle, UUID pageId, long annotationHandle) {
            Records.Annotation annotation = Engine.take(annotationHandle, Records.Annotation.class);
            Notebooks.PageEntry entry = document(handle).entry(pageId);
            return result(entry == null ? document(handle).error() : putAnnotation(entry.annotations, annotation));
        }

        @Implementation
        protected static long deletePageAnnotation(long handle, UUID pageId, UUID annotationId) {
            Notebooks.PageEntry entry = document(handle).entry(pageId);
            return result(entry == null ? document(handle).error() : removeAnnotation(entry.annotations, annotationId));
        }

        @Implementation
        protected static long setStyleAnnotation(long handle, UUID styleId, long annotationHandle) {
            Records.Annotation annotation = Engine.take(annotationHandle, Records.Annotation.class);
            Notebooks.StyleEntry entry = document(handle).styleEntry(styleId);
            return result(entry == null ? document(handle).styleError() : putAnnotation(entry.annotations, annotation));
        }

        @Implementation
        protected static long deleteStyleAnnotation(long handle, UUID styleId, UUID annotationId) {
            Notebooks.StyleEntry entry = document(handle).styleEntry(styleId);
            return result(entry == null ? document(handle).styleError() : removeAnnotation(entry.annotations, annotationId));
        }

        @Implementation
        protected static long setPage(long handle, long pageHandle) {
            return result(document(handle).setPage(page(pageHandle), null, null, -1));
        }

        @Implementation
        protected static long setPage(long handle, long pageHandle, RectD bounds) {
            return result(document(handle).setPage(page(pageHandle), bounds, null, -1));
        }

        @Implementation
        protected static long setPage(long handle, long pageHandle, int x, int y) {
            return result(document(handle).setPage(page(pageHandle), null, x, y));
        }

        @Implementation
        protected static long setPage(long handle, long pageHandle, String position, int index) {
            return result(document(handle).setPage(page(pageHandle), null, position, index));
        }

        @Implementation
        protected static long setPage(long handle, long pageHandle, RectD bounds, int x, int y) {
            return result(document(handle).setPage(page(pageHandle), bounds, x, y));
        }

        @Implementation
        protected static long setPage(long handle, long pageHandle, RectD bounds, String position, int index) {
            return result(document(handle).setPage(page(pageHandle), bounds, position, index));
        }

        @Implementation
        protected static long deletePage(long handle, UUID pageId) {
            Document document = document(handle);
            if (document.entry(pageId) == null) {
                return result(document.error());
            }
            document.notebook.removePage(pageId);
            return result(ErrorCode.NoError);
        }

        @Implementation
        protected static long setPageStyle(long handle, UUID pageId, UUID styleId) {
            Document document = document(handle);
            Notebooks.PageEntry entry = document.entry(pageId);
            if (entry == null) {
                return result(document.error());
            }
            if (document.styleEntry(styleId) == null) {
                return result(ErrorCode.OtherError);
            }
            entry.page.styleId = styleId;
            return result(ErrorCode.NoError);
        }

        @Implementation
        protected static long deletePageStyle(long handle, UUID pageId) {
            Notebooks.PageEntry entry = document(handle).entry(pageId);
            if (entry == null) {
                return result(document(handle).error());
            }
            entry.page.styleId = NO_STYLE;
            return result(ErrorCode.NoError);
        }

        @Implementation
        protected static long setPageBounds(long handle, UUID pageId, RectD bounds) {
            Notebooks.PageEntry entry = document(handle).entry(pageId);
            if (entry == null) {
                return result(document(handle).error());
            }
            entry.bounds = new RectD(bounds);
            return result(ErrorCode.NoError);
        }

        @Implementation
        protected static long setPageTitle(long handle, UUID pageId, String title) {
            Notebooks.PageEntry entry = document(handle).entry(pageId);
            if (entry == null) {
                return result(document(handle).error());
            }
            entry.page.title = title;
            return result(ErrorCode.NoError);
        }

        @Implementation
        protected static long setPagePosition(long handle, UUID pageId, int x, int y) {
            return result(document(handle).movePage(pageId, x, y));
        }

        @Implementation
        protected static long setPagePosition(long handle, UUID pageId, String position, int index) {
            return result(document(handle).movePage(pageId, position, index));
        }

        @Implementation
        protected static long setStyle(long handle, long styleHandle) {
            Records.PageStyle style = Engine.take(styleHandle, Records.PageStyle.class);
            Document document = document(handle);
            if (document.notebook == null) {
                return result(ErrorCode.DocumentClosedError);
            }
            Notebooks.StyleEntry entry = document.styleEntry(style.id);
            if (entry == null) {
                entry = new Notebooks.StyleEntry();
                document.notebook.styles.add(entry);
            }
            entry.style = style;
            return result(ErrorCode.NoError);
        }

        @Implementation
        protected static long deleteStyle(long handle, UUID styleId) {
            Document document = document(handle);
            Notebooks.StyleEntry entry = document.styleEntry(styleId);
            if (entry == null) {
                return result(document.styleError());
            }
            document.notebook.styles.remove(entry);
            return result(ErrorCode.NoError);
        }

        @Implementation
        protected static long setImageResource(long handle, String path, UUID id, boolean overwriteExisting) {
            return result(document(handle).setFile(path, "images/" + id, overwriteExisting));
        }

        @Implementation
        protected static long setSoundResource(long handle, String path, UUID id, boolean overwriteExisting) {
            return result(document(handle).setFile(path, "sounds/" + id, overwriteExisting));
        }

        @Implementation
        protected static long setResource(long handle, String path, String name, boolean overwriteExisting) {
            return result(document(handle).setFile(path, "resources/" + name, overwriteExisting));
        }

        @Implementation
        protected static long setResourceDirectory(long handle, String path, String name, boolean overwriteExisting) {
            return result(document(handle).setFile(path, "resources/" + name, overwriteExisting));
        }

        @Implementation
        protected static long setPreview(long handle, String path) {
            return result(document(handle).setFile(path, Notebooks.PREVIEW_ENTRY, true));
        }

        @Implementation
        protected static long savePreview(long handle, String path) {
            return result(document(handle).write(path, Notebooks.PREVIEW_ENTRY));
        }

        @Implementation
        protected static long copyTo(long handle, String path) {
            return result(document(handle).write(path, null));
        }

        @Implementation
        protected static long saveTo(long handle, String path) {
            ErrorCode error = document(handle).write(path, null);
            return result(error == ErrorCode.NoError ? new BooleanResult(true) : new BooleanResult(error));
        }
    }

    @Implements(FutureErrorCode.class)
    public static class ShadowFutureErrorCode {
        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static boolean isDone(long handle) {
            return get(handle) != null;
        }

        @Implementation
        protected static ErrorCode get(long handle) {
            return Engine.get(handle, ErrorCode.class);
        }

        @Implementation
        protected static ErrorCode getWithTimeout(long handle, long timeoutInMillis) {
            return get(handle);
        }
    }

    @Implements(FutureBooleanResult.class)
    public static class ShadowFutureBooleanResult {
        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static boolean isDone(long handle) {
            return get(handle) != null;
        }

        @Implementation
        protected static BooleanResult get(long handle) {
            return Engine.get(handle, BooleanResult.class);
        }

        @Implementation
        protected static BooleanResult getWithTimeout(long handle, long timeoutMillis) {
            return get(handle);
        }
    }

    @Implements(FutureStringResult.class)
    public static class ShadowFutureStringResult {
        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static boolean isDone(long handle) {
            return get(handle) != null;
        }

        @Implementation
        protected static StringResult get(long handle) {
            return Engine.get(handle, StringResult.class);
        }

        @Implementation
        protected static StringResult getWithTimeout(long handle, long timeoutMillis) {
            return get(handle);
        }
    }

    @Implements(FutureDocumentOutlineResult.class)
    public static class ShadowFutureDocumentOutlineResult {
        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static boolean isDone(long handle) {
            return get(handle) != null;
        }

        @Implementation
        protected static DocumentOutlineResult get(long handle) {
            return Engine.get(handle, DocumentOutlineResult.class);
        }

        @Implementation
        protected static DocumentOutlineResult getWithTimeout(long handle, long timeoutMillis) {
            return get(handle);
        }
    }

    @Implements(FuturePageDescriptionResult.class)
    public static class ShadowFuturePageDescriptionResult {
        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static boolean isDone(long handle) {
            return get(handle) != null;
        }

        @Implementation
        protected static PageDescriptionResult get(long handle) {
            return Engine.get(handle, PageDescriptionResult.class);
        }

        @Implementation
        protected static PageDescriptionResult getWithTimeout(long handle, long timeoutMillis) {
            return get(handle);
        }
    }
}
