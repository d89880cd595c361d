package standin.engine;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norletor.bindings.cwbdocument.NotebookIdGeneratorImpl;
import com.norletor.bindings.cwbdocument.UuidProviderImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Engine stand-in (see Engine): the map between notebook ids (the ids a notebook file gives its
 * objects) and the UUIDs of the engine's records. Its saved state is the map as JSON; a state
 * the stand-in cannot read starts an empty map. A new notebook id is a classic one: the prefix
 * followed by a new UUID.
 */
@Implements(UuidProviderImpl.class)
public class ShadowUuidProviderImpl {
    static final class Ids {
        final Map<String, UUID> uuids = new LinkedHashMap<>();

        UUID getOrCreateUuid(String notebookId) {
            return uuids.computeIfAbsent(notebookId, id -> UUID.randomUUID());
        }

        String getNotebookId(UUID uuid) {
            for (Map.Entry<String, UUID> entry : uuids.entrySet()) {
                if (entry.getValue().equals(uuid)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        String getOrCreateNotebookId(UUID uuid, String prefix) {
            String notebookId = getNotebookId(uuid);
            if (notebookId == null) {
                notebookId = classic(prefix);
                uuids.put(notebookId, uuid);
            }
            return notebookId;
        }
    }

    static String classic(String prefix) {
        return prefix + UUID.randomUUID();
    }

    private static Ids ids(long handle) {
        return Engine.get(handle, Ids.class);
    }

    private static UUID uuid(long msb, long lsb) {
        return new UUID(msb, lsb);
    }

    @Implementation
    protected static long initialize(String savedState) {
        Ids ids = new Ids();
        try {
            Map<String, UUID> saved = Notebooks.GSON.fromJson(savedState, new TypeToken<LinkedHashMap<String, UUID>>() {
            }.getType());
            if (saved != null) {
                ids.uuids.putAll(saved);
            }
        } catch (JsonParseException e) {
            // Not a state the stand-in saved: the map starts empty.
        }
        return Engine.handle(ids);
    }

    @Implementation
    protected static void destroy(long handle) {
        Engine.release(handle);
    }

    @Implementation
    protected static String saveState(long handle) {
        return Notebooks.GSON.toJson(ids(handle).uuids);
    }

    @Implementation
    protected static UUID getUuid(long handle, String notebookId) {
        return ids(handle).uuids.get(notebookId);
    }

    @Implementation
    protected static UUID getOrCreateUuid(long handle, String notebookId) {
        return ids(handle).getOrCreateUuid(notebookId);
    }

    @Implementation
    protected static String getNotebookId(long handle, long uuid_msb, long uuid_lsb) {
        return ids(handle).getNotebookId(uuid(uuid_msb, uuid_lsb));
    }

    @Implementation
    protected static String getOrCreateNotebookId(long handle, long uuid_msb, long uuid_lsb) {
        return ids(handle).getOrCreateNotebookId(uuid(uuid_msb, uuid_lsb), "");
    }

    @Implementation
    protected static String getOrCreateNotebookId(long handle, long uuid_msb, long uuid_lsb, String prefix) {
        return ids(handle).getOrCreateNotebookId(uuid(uuid_msb, uuid_lsb), prefix);
    }

    /**
     * A notebook id names one UUID: registering it again moves it to the new UUID.
     */
    @Implementation
    protected static void registerUuidAndNotebookId(long handle, long uuid_msb, long uuid_lsb, String notebookId) {
        ids(handle).uuids.put(notebookId, uuid(uuid_msb, uuid_lsb));
    }

    @Implementation
    protected static void removeByNotebookId(long handle, String notebookId) {
        ids(handle).uuids.remove(notebookId);
    }

    @Implements(NotebookIdGeneratorImpl.class)
    public static class ShadowNotebookIdGeneratorImpl {
        @Implementation
        protected static String generateNotebookId(String prefix) {
            return classic(prefix);
        }
    }
}
