package com.norletor.iq.featureflags;

import android.net.Uri;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.Field;

public abstract class SMARTUserHandle {

    private static final String TAG = "SMARTUserHandle";

    /**
     * USER_OWNER, USER_DEFAULT and USER_SYSTEM are all 0, so isDefaultUser and isOwnerUser always
     * agree.
     */
    public static final int USER_OWNER = 0;

    public static final int USER_DEFAULT = 0;
    /**
     * A user id to indicate "any user".
     */
    public static final int USER_ALL = -1;
    /**
     * A user id to indicate the current user of the device.
     */
    public static final int USER_CURRENT = -2;
    /**
     * A user id to indicate the current user, or the caller's user when called from a user process.
     */
    public static final int USER_CURRENT_OR_SELF = -3;
    /**
     * A user id to indicate the system user.
     */
    public static final int USER_SYSTEM = 0;

    /**
     * Values of the hidden UserHandle constants, read by reflection; null if unavailable.
     */
    public static final UserHandle ALL = getUserHandleFieldValue("ALL");

    public static final UserHandle OWNER = getUserHandleFieldValue("OWNER");

    public static final UserHandle CURRENT = getUserHandleFieldValue("CURRENT");

    public static final UserHandle CURRENT_OR_SELF = getUserHandleFieldValue("CURRENT_OR_SELF");

    public static final UserHandle SYSTEM = getUserHandleFieldValue("SYSTEM");

    /**
     * Uses the hash code of this process's UserHandle; the checks below compare it with the user
     * id constants.
     */
    public static int getUserHandle() {
        return android.os.Process.myUserHandle().hashCode();
    }

    /**
     * Determine whether the calling process is a default user process.
     * @return true if the user id that the calling process is running as corresponds to a default user.
     */
    public static boolean isDefaultUser() {
        return getUserHandle() == USER_DEFAULT;
    }

    /**
     * Determine whether the calling process is owner user process.
     * @return true if the user id that the calling process is running as corresponds to owner user.
     */
    public static boolean isOwnerUser() {
        return getUserHandle() == USER_OWNER;
    }

    /** Appends the user id to a content-provider URI and returns it */
    public static Uri appendUriUserId(Uri uri, int userId) {
        // Prefixes the authority with the id, e.g. user 10 and authority "settings" give
        // "10@settings".
        return uri.buildUpon().authority(userId + "@" + uri.getAuthority()).build();
    }

    /**
     * Reads a static field by reflection and returns null if it is missing or inaccessible. Other
     * exceptions are not caught and would fail class initialization.
     */
    private static UserHandle getUserHandleFieldValue(String name) {
        UserHandle userHandle = null;
        try {
            Field field = UserHandle.class.getDeclaredField(name);
            if (field != null) {
                field.setAccessible(true);
                userHandle = (UserHandle) field.get(null);
            }
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Field not found: " + name, e);
            return null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable access field: " + name, e);
            return null;
        }

        // The field exists but holds null; this is logged and null is returned.
        if (userHandle == null) {
            Log.e(TAG, "Field not found: " + name);
        }
        return userHandle;
    }
}
