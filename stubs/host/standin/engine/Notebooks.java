package standin.engine;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.smartgraphictypes.RectD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Part of the engine stand-in (see Engine): notebooks as the notebook readers and writers of the
 * bindings see them. The .notebook format is the engine's work and is not rebuilt: the stand-in
 * keeps its own container, a zip holding notebook.json (title, sections with their page ids,
 * page styles with their annotations), pages/&lt;id&gt;.json (a page record, its bounds and its
 * annotations) and the resources as they were given (images/&lt;id&gt;, sounds/&lt;id&gt;,
 * resources/&lt;name&gt;, preview.png). Records go to JSON as the stand-in holds them. A file it
 * cannot read, such as a notebook another program wrote, opens as an empty notebook.
 */
final class Notebooks {
    static final String NOTEBOOK_ENTRY = "notebook.json";
    static final String PAGES = "pages/";
    static final String PREVIEW_ENTRY = "preview.png";

    /**
     * Records as JSON. Brushes and animations are interfaces, so they are written with their
     * class; the fields Robolectric adds to the bindings' classes are left out.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    Class<?> raw = type.getRawType();
                    return raw == Brush.class || raw == ObjectAnimation.class ? new ClassTaggedAdapter<T>(gson) : null;
                }
            })
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    return field.getName().startsWith("__robo");
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            })
            .serializeSpecialFloatingPointValues()
            .create();

    private Notebooks() {
    }

    private static final class ClassTaggedAdapter<T> extends TypeAdapter<T> {
        private final Gson gson;

        ClassTaggedAdapter(Gson gson) {
            this.gson = gson;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject().name("class").value(value.getClass().getName()).name("value");
            ((TypeAdapter<Object>) gson.getAdapter(value.getClass())).write(out, value);
            out.endObject();
        }

        @Override
        @SuppressWarnings("unchecked")
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginObject();
            in.nextName();
            String className = in.nextString();
            in.nextName();
            try {
                T value = (T) gson.getAdapter(Class.forName(className)).read(in);
                in.endObject();
                return value;
            } catch (ClassNotFoundException e) {
                throw new JsonParseException(e);
            }
        }
    }

    static final class Section {
        String id = UUID.randomUUID().toString();
        String title = "";
        List<UUID> pages = new ArrayList<>();
    }

    static final class PageEntry {
        Records.Page page;
        RectD bounds;
        List<Records.Annotation> annotations = new ArrayList<>();

        /**
         * Bounds that were never set are the page's size from the origin.
         */
        RectD bounds() {
            return bounds != null ? new RectD(bounds) : new RectD(0, 0, page.size.width, page.size.height);
        }
    }

    static final class StyleEntry {
        Records.PageStyle style;
        List<Records.Annotation> annotations = new ArrayList<>();
    }

    static final class Notebook {
        String title = "";
        List<Section> sections = new ArrayList<>();
        List<StyleEntry> styles = new ArrayList<>();
        transient Map<UUID, PageEntry> pages = new LinkedHashMap<>();
        /**
         * Resources and preview by entry name.
         */
        transient Map<String, byte[]> files = new TreeMap<>();

        PageEntry page(UUID id) {
            return pages.get(id);
        }

        Section sectionOf(UUID pageId) {
            for (Section section : sections) {
                if (section.pages.contains(pageId)) {
                    return section;
                }
            }
            return null;
        }

        Section section(String id) {
            for (Section section : sections) {
                if (section.id.equals(id)) {
                    return section;
                }
            }
            return null;
        }

        /**
         * The page at index of the section at sectionIndex, or the error that says which is
         * missing.
         */
        Object pageAt(int sectionIndex, int index) {
            if (sectionIndex < 0 || sectionIndex >= sections.size()) {
                return ErrorCode.PageGroupIndexOutOfRange;
            }
            return pageAt(sections.get(sectionIndex), index);
        }

        Object pageAt(Section section, int index) {
            if (section == null) {
                return ErrorCode.PageGroupNotFound;
            }
            if (index < 0 || index >= section.pages.size()) {
                return ErrorCode.PageIndexOutOfRange;
            }
            return pages.get(section.pages.get(index));
        }

        StyleEntry style(UUID id) {
            for (StyleEntry entry : styles) {
                if (entry.style.id.equals(id)) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * A known page gets the new record and keeps its place and annotations; a new one goes
         * to the end of the last section (the first section is opened for it when there is
         * none).
         */
        PageEntry putPage(Records.Page page) {
            PageEntry entry = pages.get(page.id);
            if (entry == null) {
                entry = new PageEntry();
                pages.put(page.id, entry);
                if (sections.isEmpty()) {
                    sections.add(new Section());
                }
                sections.get(sections.size() - 1).pages.add(page.id);
            }
            entry.page = page;
            return entry;
        }

        /**
         * Whether the page can go to index of the section (null: a new section at the end).
         */
        boolean fits(UUID pageId, Section section, int index) {
            int count = section == null ? 0 : section.pages.size() - (section.pages.contains(pageId) ? 1 : 0);
            return index >= 0 && index <= count;
        }

        /**
         * Moves a page to index of the section (null: a new section at the end), out of the
         * section it was in.
         */
        void place(UUID pageId, Section section, int index) {
            Section old = sectionOf(pageId);
            if (old != null) {
                old.pages.remove(pageId);
            }
            if (section == null) {
                section = new Section();
                sections.add(section);
            }
            section.pages.add(index, pageId);
        }

        void removePage(UUID pageId) {
            pages.remove(pageId);
            Section section = sectionOf(pageId);
            if (section != null) {
                section.pages.remove(pageId);
            }
        }

        /**
         * Entries that are the named file, or lie in the named folder.
         */
        Map<String, byte[]> filesUnder(String name) {
            Map<String, byte[]> found = new TreeMap<>();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                if (file.getKey().equals(name) || file.getKey().startsWith(name + "/")) {
                    found.put(file.getKey(), file.getValue());
                }
            }
            return found;
        }

        /**
         * Writes the named file or folder into dir and returns its path there.
         */
        File extract(String name, File dir) throws IOException {
            for (Map.Entry<String, byte[]> file : filesUnder(name).entrySet()) {
                writeFile(new File(dir, file.getKey()), file.getValue());
            }
            return new File(dir, name);
        }

        /**
         * The whole notebook as entries: notebook.json, a JSON file per page, then the files.
         */
        Map<String, byte[]> entries() {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            entries.put(NOTEBOOK_ENTRY, GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<UUID, PageEntry> page : pages.entrySet()) {
                entries.put(PAGES + page.getKey() + ".json", GSON.toJson(page.getValue()).getBytes(StandardCharsets.UTF_8));
            }
            entries.putAll(files);
            return entries;
        }

        void write(File file) throws IOException {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
                for (Map.Entry<String, byte[]> entry : entries().entrySet()) {
                    out.putNextEntry(new ZipEntry(entry.getKey()));
                    out.write(entry.getValue());
                    out.closeEntry();
                }
            }
        }

        void extractAll(File dir) throws IOException {
            for (Map.Entry<String, byte[]> entry : entries().entrySet()) {
                writeFile(new File(dir, entry.getKey()), entry.getValue());
            }
        }
    }

    /**
     * Reads a notebook the stand-in wrote. A missing file throws; content the stand-in cannot
     * read gives an empty notebook.
     */
    static Notebook read(File file) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), readAll(in));
                }
            }
        } catch (java.util.zip.ZipException e) {
            return new Notebook();
        }
        byte[] json = entries.remove(NOTEBOOK_ENTRY);
        if (json == null) {
            return new Notebook();
        }
        try {
            Notebook notebook = GSON.fromJson(new String(json, StandardCharsets.UTF_8), Notebook.class);
            for (Section section : notebook.sections) {
                for (UUID pageId : new ArrayList<>(section.pages)) {
                    byte[] page = entries.remove(PAGES + pageId + ".json");
                    if (page == null) {
                        section.pages.remove(pageId);
                    } else {
                        notebook.pages.put(pageId, GSON.fromJson(new String(page, StandardCharsets.UTF_8), PageEntry.class));
                    }
                }
            }
            notebook.files.putAll(entries);
            return notebook;
        } catch (JsonParseException | NullPointerException e) {
            return new Notebook();
        }
    }

    /**
     * A JSON file the stand-in wrote, or null when it is missing or does not parse.
     */
    static <T> T readJson(File file, Class<T> type) {
        try {
            return GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static void writeFile(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
