package standin.engine;

import android.graphics.RectF;

import com.norletor.bindings.notebookdocument.IPageFactory;
import com.norletor.bindings.notebookdocument.NotebookAdapter;
import com.norletor.bindings.notebookdocument.PageGroupsDescriptor;
import com.norletor.bindings.notebookdocument.PageLayer;
import com.norletor.bindings.notebookdocument.SinglePageAdapter;
import com.norletor.bindings.notebookdocument.common.v1.MetadataPageFactory;
import com.norletor.bindings.notebookdocument.common.v1.WebRecord;
import com.norletor.bindings.notebookdocument.cwb.v1.NotebookPageFactory;
import com.norletor.bindings.smartgraphictypes.RectD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Engine stand-in (see Engine): the synchronous notebook readers (notebookdocument) on the
 * stand-in's notebooks (see Notebooks). Opening extracts the notebook into the working directory
 * (one JSON file per page under pages/, resources under their entry names), and a page loads
 * into a page factory with fresh copies of its records: the page's annotations are the
 * foreground, its page style's annotations the background. The notebook page id of a page is
 * the one the UUID provider keeps for it. The stand-in writes no SVG and supports every
 * resource it holds.
 */
public final class ShadowNotebookReaders {
    private static final String NO_ID = new UUID(0, 0).toString();

    private ShadowNotebookReaders() {
    }

    static final class Reader {
        final ShadowUuidProviderImpl.Ids ids;
        Notebooks.Notebook notebook;
        File workingDirectory;
        String lastError = "";

        Reader(ShadowUuidProviderImpl.Ids ids) {
            this.ids = ids;
        }

        /**
         * Before a notebook opens, or after it failed to, the reader reads as an empty notebook.
         */
        Notebooks.Notebook notebook() {
            return notebook != null ? notebook : new Notebooks.Notebook();
        }
    }

    /**
     * What a page factory holds once a page is loaded into it; the records of each layer can be
     * taken once.
     */
    static final class LoadedPage {
        Notebooks.PageEntry entry;
        Notebooks.StyleEntry style;
        String notebookPageId = "";
        String lastError = "";
        boolean foregroundTaken;
        boolean backgroundTaken;

        boolean load(Notebooks.PageEntry entry, Notebooks.StyleEntry style, PageLayer layer, String notebookPageId) {
            this.entry = entry;
            this.style = style;
            this.notebookPageId = notebookPageId;
            foregroundTaken = layer == PageLayer.Background;
            backgroundTaken = layer == PageLayer.Foreground;
            return true;
        }

        Records.Page page() {
            if (entry == null) {
                throw new IllegalStateException("No page loaded");
            }
            return entry.page;
        }
    }

    private static Reader reader(long handle) {
        return Engine.get(handle, Reader.class);
    }

    private static LoadedPage loaded(long handle) {
        return Engine.get(handle, LoadedPage.class);
    }

    private static long[] take(List<Records.Annotation> annotations) {
        long[] handles = new long[annotations.size()];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = Engine.handle(annotations.get(i).copy());
        }
        return handles;
    }

    private static RectF rectF(RectD rect) {
        return new RectF((float) rect.left, (float) rect.top, (float) rect.right, (float) rect.bottom);
    }

    @Implements(NotebookAdapter.class)
    public static class ShadowNotebookAdapter {
        @Implementation
        protected static long initialize(long providerHandle) {
            return Engine.handle(new Reader(providerHandle == 0 ? new ShadowUuidProviderImpl.Ids() : Engine.get(providerHandle, ShadowUuidProviderImpl.Ids.class)));
        }

        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static void close(long handle) {
            reader(handle).notebook = null;
        }

        @Implementation
        protected static boolean isOpen(long handle) {
            return reader(handle).notebook != null;
        }

        @Implementation
        protected static boolean open(long handle, String filePath, String workDir) {
            Reader reader = reader(handle);
            File file = new File(filePath);
            if (!file.isFile()) {
                reader.lastError = "No notebook file " + filePath;
                return false;
            }
            try {
                Notebooks.Notebook notebook = Notebooks.read(file);
                reader.workingDirectory = new File(workDir);
                notebook.extractAll(reader.workingDirectory);
                reader.notebook = notebook;
                return true;
            } catch (IOException e) {
                reader.lastError = e.toString();
                return false;
            }
        }

        @Implementation
        protected static String getLastError(long handle) {
            return reader(handle).lastError;
        }

        @Implementation
        protected static String getTitle(long handle) {
            Reader reader = reader(handle);
            return reader.notebook().title;
        }

        @Implementation
        protected static String getTitleStatic(String filePath) {
            try {
                return Notebooks.read(new File(filePath)).title;
            } catch (IOException e) {
                return "";
            }
        }

        @Implementation
        protected static String getPreviewFilePath(long handle) {
            Reader reader = reader(handle);
            return reader.notebook().files.containsKey(Notebooks.PREVIEW_ENTRY) ? new File(reader.workingDirectory, Notebooks.PREVIEW_ENTRY).getPath() : "";
        }

        @Implementation
        protected static PageGroupsDescriptor getPageGroupsDescriptor(long handle) {
            PageGroupsDescriptor descriptor = new PageGroupsDescriptor();
            for (Notebooks.Section section : reader(handle).notebook().sections) {
                descriptor.addDescription(section.pages.size(), section.title, UUID.fromString(section.id));
            }
            return descriptor;
        }

        @Implementation
        protected static long getPageSVGSize(long handle, int groupIndex, int pageIndex) {
            return 0;
        }

        @Implementation
        protected static String getPageId(long handle, int groupIndex, int pageIndex) {
            return reader(handle).notebook().sections.get(groupIndex).pages.get(pageIndex).toString();
        }

        @Implementation
        protected static String getResource(long handle, String srcName) {
            Reader reader = reader(handle);
            String name = "resources/" + srcName;
            return reader.notebook().filesUnder(name).isEmpty() ? "" : new File(reader.workingDirectory, name).getPath();
        }

        @Implementation
        protected static boolean isUnsupportedResource(long nativeHandle, String srcName) {
            return false;
        }

        @Implementation
        protected static boolean loadPage(long handle, int groupIndex, int pageIndex, PageLayer layer, IPageFactory pageFactory) {
            Reader reader = reader(handle);
            Object found = reader.notebook().pageAt(groupIndex, pageIndex);
            if (!(found instanceof Notebooks.PageEntry)) {
                reader.lastError = "No page " + pageIndex + " in group " + groupIndex + ": " + found;
                return false;
            }
            Notebooks.PageEntry entry = (Notebooks.PageEntry) found;
            return loaded(pageFactory.getNativeHandle()).load(entry, reader.notebook().style(entry.page.styleId), layer,
                    reader.ids.getOrCreateNotebookId(entry.page.id, ""));
        }

        @Implementation
        protected static boolean getLoadedResources(long handle, Map<String, String> map) {
            Reader reader = reader(handle);
            for (String name : reader.notebook().files.keySet()) {
                map.put(name, new File(reader.workingDirectory, name).getPath());
            }
            return true;
        }
    }

    /**
     * Reads a page file of an extracted notebook; its page style comes from the notebook.json
     * beside it when there is one.
     */
    @Implements(SinglePageAdapter.class)
    public static class ShadowSinglePageAdapter {
        @Implementation
        protected static long initialize() {
            return Engine.handle(new Reader(null));
        }

        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static boolean loadPage(long handle, String workDir, String documentHash, String pageFileName, PageLayer layer, IPageFactory pageFactory, Map<String, String> globalResources) {
            Notebooks.PageEntry entry = Notebooks.readJson(new File(workDir, pageFileName), Notebooks.PageEntry.class);
            if (entry == null || entry.page == null) {
                reader(handle).lastError = "Cannot read page " + pageFileName + " in " + workDir;
                return false;
            }
            Notebooks.Notebook notebook = Notebooks.readJson(new File(workDir, Notebooks.NOTEBOOK_ENTRY), Notebooks.Notebook.class);
            return loaded(pageFactory.getNativeHandle()).load(entry, notebook == null ? null : notebook.style(entry.page.styleId), layer, entry.page.id.toString());
        }

        @Implementation
        protected static String getLastError(long handle) {
            return reader(handle).lastError;
        }
    }

    @Implements(NotebookPageFactory.class)
    public static class ShadowNotebookPageFactory {
        @Implementation
        protected static long initialize(List<Integer> enableBackReferenceList, List<String> supportedWidgetsList, List<String> ignoredPageElements) {
            return Engine.handle(new LoadedPage());
        }

        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static String getCWBPageId(long handle) {
            LoadedPage page = loaded(handle);
            return page.entry == null ? NO_ID : page.entry.page.id.toString();
        }

        @Implementation
        protected static String getPageTitle(long handle) {
            return loaded(handle).page().title;
        }

        @Implementation
        protected static int getPageWidth(long handle) {
            return (int) Math.round(loaded(handle).page().size.width);
        }

        @Implementation
        protected static int getPageHeight(long handle) {
            return (int) Math.round(loaded(handle).page().size.height);
        }

        @Implementation
        protected static long getPageRecord(long handle) {
            return Engine.handle(loaded(handle).page().copy());
        }

        @Implementation
        protected static long getPageStyleRecord(long handle) {
            LoadedPage page = loaded(handle);
            return page.style == null ? 0 : Engine.handle(page.style.style.copy());
        }

        @Implementation
        protected static String getPageStyleRecordId(long handle) {
            LoadedPage page = loaded(handle);
            return page.style == null ? NO_ID : page.style.style.id.toString();
        }

        @Implementation
        protected static String getLastError(long handle) {
            return loaded(handle).lastError;
        }

        @Implementation
        protected static String getNotebookPageId(long handle) {
            return loaded(handle).notebookPageId;
        }

        @Implementation
        protected static int getUnsupportedAnnotationCount(long handle) {
            return 0;
        }

        @Implementation
        protected static long[] takeOwnershipForegroundRecords(long handle) {
            LoadedPage page = loaded(handle);
            long[] records = page.foregroundTaken || page.entry == null ? new long[0] : take(page.entry.annotations);
            page.foregroundTaken = true;
            return records;
        }

        @Implementation
        protected static long[] takeOwnershipBackgroundRecords(long handle) {
            LoadedPage page = loaded(handle);
            long[] records = page.backgroundTaken || page.style == null ? new long[0] : take(page.style.annotations);
            page.backgroundTaken = true;
            return records;
        }

        @Implementation
        protected static WebRecord[] takeOwnershipWebRecords(long handle) {
            return new WebRecord[0];
        }

        @Implementation
        protected static Map<String, Integer> takeOwnershipUnsupportedFeatures(long handle) {
            return new HashMap<>();
        }

        @Implementation
        protected static RectF getViewport(long handle) {
            return rectF(loaded(handle).entry.bounds());
        }

        /**
         * The page's bounds grown to enclose its annotations.
         */
        @Implementation
        protected static RectF getCanvasBounds(long handle) {
            LoadedPage page = loaded(handle);
            RectD bounds = page.entry.bounds();
            for (Records.Annotation annotation : page.entry.annotations) {
                bounds.union(annotation.bounds());
            }
            return rectF(bounds);
        }
    }

    @Implements(MetadataPageFactory.class)
    public static class ShadowMetadataPageFactory {
        @Implementation
        protected static long initialize() {
            return Engine.handle(new LoadedPage());
        }

        @Implementation
        protected static void destroy(long handle) {
            Engine.release(handle);
        }

        @Implementation
        protected static String getNotebookPageId(long handle) {
            return loaded(handle).notebookPageId;
        }

        @Implementation
        protected static String getPageTitle(long handle) {
            return loaded(handle).page().title;
        }

        @Implementation
        protected static int getPageWidth(long handle) {
            return (int) Math.round(loaded(handle).page().size.width);
        }

        @Implementation
        protected static int getPageHeight(long handle) {
            return (int) Math.round(loaded(handle).page().size.height);
        }

        @Implementation
        protected static String getLastError(long handle) {
            return loaded(handle).lastError;
        }
    }
}
