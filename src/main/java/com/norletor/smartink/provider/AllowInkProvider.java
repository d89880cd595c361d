/*
 * Serves as a content provider and static helper for the per-package inking allow-list, storing
 * each package as an AnnotationStatus through a DatabaseWriter taken from the InkPackageList
 * singleton. The static helpers write straight to that writer, while isInkingAllowedForPackage
 * reads back through the ContentResolver using the package URI, which query() answers. insert(),
 * update() and delete() accept only the base URI, read the package from ContentValues or the
 * selection string, and notify observers of that URI after a successful change. Every
 * AnnotationStatus is built through one createAnnotationStatus chain that fills in defaults and
 * derives the section from the package prefix.
 */
package com.norletor.smartink.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.norletor.smartink.database.AnnotationStatus;
import com.norletor.smartink.database.DatabaseWriter;

import java.util.List;

public final class AllowInkProvider extends ContentProvider {
	private static final String ALLOW_INK_CONCRETE_PKG_URI = "content://com.norletor.smartink.provider.AllowInkProvider/package";

	private static final String BASE_ALLOW_INK_PROVIDER_URI = "content://com.norletor.smartink.provider.AllowInkProvider";
	private static final String TAG = "AllowInkProvider";
	private static final String KEY_PACKAGE = "package";
	private static final String KEY_ALLOWED = "allowed";

	/**
	 * Static so the static helpers can reach it; it is set only in onCreate() when a Context
	 * exists, so those helpers need this provider to have been created first.
	 */
	private static DatabaseWriter databaseWriter;

	private InkPackageList inkPackageList;

	@Override
	public boolean onCreate() {
		// Without a Context neither inkPackageList nor databaseWriter is set.
		Context context = getContext();
		if (context != null) {
			inkPackageList = InkPackageList.getInstance(context);
			databaseWriter = inkPackageList.getDatabaseWriter();
		}

		return false;
	}

	public static void updateAllowInkingPackageList(final Context context, final String packageName, final boolean isAllowed) {
		AnnotationStatus annotationStatus = createAnnotationStatus(packageName, isAllowed);
		databaseWriter.updateAllowInkingPackageList(context, annotationStatus);
	}

	public static void addPackageToPackageList(final Context context, final String packageName) {
		// New packages start disabled if they are in the default-off list or anywhere under
		// com.norletor.; all others start enabled.
		boolean isEnabled = !appDefaultShouldBeOff(packageName);
		AnnotationStatus annotationStatus = createAnnotationStatus(packageName, isEnabled);
		databaseWriter.addToPackageList(context, annotationStatus);
	}

	public static void deletePackageFromPackageList(final Context context, final String packageName) {
		AnnotationStatus annotationStatus = createAnnotationStatus(packageName);
		databaseWriter.removeFromPackageList(context, annotationStatus);
	}

	/**
	 * Answers false for an empty name and for the launcher package without querying; otherwise it
	 * answers true only when the returned row names the same package and its allowed column reads
	 * "true" in any case.
	 */
	public static boolean isInkingAllowedForPackage(final Context context, final String packageName) {
		if (TextUtils.isEmpty(packageName) || "com.android.launcher3".equals(packageName)) {
			return false;
		}

		boolean isAllowed = false;
		Cursor cursor = null;
		try {
			// Selection "package" with the name as the single argument is the shape query() below
			// accepts for the package URI; any other shape yields a null cursor and so false.
			cursor = context.getContentResolver().query(Uri.parse(ALLOW_INK_CONCRETE_PKG_URI), null, KEY_PACKAGE,
					new String[]{packageName}, null);
			if (cursor != null && cursor.moveToFirst()) {
				final String foundPackage = cursor.getString(cursor.getColumnIndex(KEY_PACKAGE));
				final String allowedString = cursor.getString(cursor.getColumnIndex(KEY_ALLOWED));
				if ("true".equalsIgnoreCase(allowedString) && packageName.equals(foundPackage)) {
					isAllowed = true;
				}
			}
		} finally {
			// Closed in finally so the cursor is released even if a column lookup throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return isAllowed;
	}

	@Override
	public Cursor query(Uri uri, String[] strings, String selection, String[] selectionArgs, String sortOrder) {
		Cursor result = null;

		String path = uri.toString();
		// The package URI is longer than the base string, so it cannot pass this endsWith test and
		// falls through to the next branch.
		if (BASE_ALLOW_INK_PROVIDER_URI.endsWith(path)) {
			result = getPackagesInPackageList();
		} else if (ALLOW_INK_CONCRETE_PKG_URI.equals(path) && KEY_PACKAGE.equals(selection) &&
				selectionArgs != null && selectionArgs.length > 0) {

			// Only the first selection argument is used; an empty name leaves the result null.
			final String packageName = selectionArgs[0];
			if (!TextUtils.isEmpty(packageName)) {
				result = getPackageInPackageList(packageName);
			}
		}
		// Null for any URI or selection shape not recognised above.
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;

		String path = uri.toString();
		// Needs non-null values; a missing package key throws IllegalArgumentException from
		// getPackageFromContentValues.
		if (BASE_ALLOW_INK_PROVIDER_URI.endsWith(path) && values != null) {

			boolean isOperationSuccessful = handleAddToPackageList(values);
			if (isOperationSuccessful) {
				result = uri;
				// Observers are told about the same base URI that is returned, and only when the
				// database reported a new row.
				notifyObservers(result);
			}
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String packageName, String[] strings) {
		int numRowsAffected = 0;

		String path = uri.toString();
		if (BASE_ALLOW_INK_PROVIDER_URI.endsWith(path) && getContext() != null
				&& removeFromPackageListSync(getContext(), packageName)) {
			numRowsAffected = 1;
		}

		if (numRowsAffected > 0) {
			notifyObservers(uri);
		}

		return numRowsAffected;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int numRowsAffected = 0;

		String path = uri.toString();
		if (BASE_ALLOW_INK_PROVIDER_URI.endsWith(path) && values != null) {

			// Needs both the package and allowed keys; a failed update falls back to an insert
			// inside handleUpdatePackageList.
			boolean isOperationSuccessful = handleUpdatePackageList(values);
			if (isOperationSuccessful) {
				numRowsAffected = 1;
			}
		}

		if (numRowsAffected > 0) {
			notifyObservers(uri);
		}

		return numRowsAffected;
	}

	private String getPackageFromContentValues(final ContentValues values) throws IllegalArgumentException {
		String packageName = values.getAsString(KEY_PACKAGE);

		if (packageName == null) {
			throw new IllegalArgumentException("Error during parsing parameters! <package> arg. is null or not specified");
		}

		return packageName;
	}

	private boolean handleAddToPackageList(final ContentValues values) throws IllegalArgumentException {
		boolean isSuccessfull = false;

		String packageName = getPackageFromContentValues(values);
		if (getContext() != null) {
			isSuccessfull = addToPackageListSync(getContext(), packageName);
		}

		return isSuccessfull;
	}

	private boolean handleUpdatePackageList(final ContentValues values) throws IllegalArgumentException {
		boolean isOperationSuccessful = false;

		String packageName = getPackageFromContentValues(values);
		// getAsBoolean yields null when the key is absent, which is rejected just below.
		Boolean isAllowed = values.getAsBoolean(KEY_ALLOWED);

		if (isAllowed == null) {
			throw new IllegalArgumentException("Error during parsing parameters! <allowed> arg. is null or not specified");

		} else if (getContext() != null) {
			isOperationSuccessful = updatePackageListSync(getContext(), packageName, isAllowed);
			// When no existing row was updated, the package is added as visible with the requested
			// allowed value rather than its default, so update() can also create rows.
			if (!isOperationSuccessful) {
				// This is actually an insert
				isOperationSuccessful = addToPackageListSync(getContext(), packageName, true, isAllowed);
			}

		}

		return isOperationSuccessful;
	}

	private Cursor getPackagesInPackageList() {
		// Builds one row per stored status, each holding only the package name.
		MatrixCursor mc = new MatrixCursor(new String[]{KEY_ALLOWED});
		if (getContext() != null) {
			List<AnnotationStatus> statusList = getAllAnnotationStatusesSync(getContext());

			for (AnnotationStatus annotationStatus : statusList) {
				mc.addRow(new String[]{annotationStatus.packageName});
			}
		}

		return mc;
	}

	private Cursor getPackageInPackageList(String packageName) {
		MatrixCursor mc = new MatrixCursor(new String[]{KEY_PACKAGE, KEY_ALLOWED});
		if (getContext() != null) {
			// A row is always returned, even for an unknown package; its allowed column is
			// whatever the database reports, as "true" or "false".
			final boolean isEnabled = isAnnotationEnabledForPackageSync(getContext(), packageName);
			mc.addRow(new String[]{packageName, String.valueOf(isEnabled)});
		}

		return mc;
	}

	private void notifyObservers(Uri uri) {
		Context context = getContext();

		if (context != null) {
			context.getContentResolver().notifyChange(uri, null);
		}
	}

	private List<AnnotationStatus> getAllAnnotationStatusesSync(final Context context) {
		List<AnnotationStatus> statusList = databaseWriter.getAllAnnotationStatusesSync(context);
		return statusList;
	}

	private boolean isAnnotationEnabledForPackageSync(final Context context, final String packageName) {
		return databaseWriter.isAnnotationEnabledForPackageSync(context, packageName);
	}

	private boolean updatePackageListSync(final Context context, final String packageName, boolean isAllowed) {
		AnnotationStatus annotationStatus = new AnnotationStatus();
		annotationStatus.packageName = packageName;
		annotationStatus.isAnnotationEnabled = isAllowed;

		return databaseWriter.updatePackageListSync(context, annotationStatus);
	}

	private boolean removeFromPackageListSync(final Context context, final String packageName) {
		AnnotationStatus annotationStatus = new AnnotationStatus();
		annotationStatus.packageName = packageName;

		return databaseWriter.removeFromPackageListSync(context, annotationStatus);
	}

	/**
	 * Defaults chain: visibility true, then enabled unless appDefaultShouldBeOff, so adding
	 * "com.example.app" stores a visible, enabled status in section 1.
	 */
	private boolean addToPackageListSync(final Context context, final String packageName) {
		return addToPackageListSync(context, packageName, true);
	}

	private boolean addToPackageListSync(final Context context, final String packageName, boolean isSettingVisible) {
		return addToPackageListSync(context, packageName, isSettingVisible, !appDefaultShouldBeOff(packageName));
	}

	private boolean addToPackageListSync(final Context context, final String packageName, boolean isSettingVisible,
										 boolean isAnnotationEnabled) {
		AnnotationStatus annotationStatus = createAnnotationStatus(packageName, isAnnotationEnabled, isSettingVisible);
		long rowID = databaseWriter.addToPackageListSync(context, annotationStatus);

		// A row id above zero counts as success; zero or a negative id means nothing was added.
		return (rowID > 0);
	}

	/**
	 * Allowed and visible both default to true here; the package name alone determines the
	 * section.
	 */
	private static AnnotationStatus createAnnotationStatus(String packageName) {
		return createAnnotationStatus(packageName, true);
	}

	private static AnnotationStatus createAnnotationStatus(String packageName, boolean isAllowed) {
		return createAnnotationStatus(packageName, isAllowed, true);
	}

	private static AnnotationStatus createAnnotationStatus(String packageName, boolean isAllowed, boolean isSettingVisible) {
		// Section 0 holds SMART apps, section 1 other installed apps
		int sectionId = 0;
		// Packages under com.norletor. go in section 0; all others go in section 1.
		if (!packageName.startsWith("com.norletor.")) {
			sectionId = 1;
		}
		return createAnnotationStatus(packageName, isAllowed, isSettingVisible, sectionId);
	}

	/**
	 * Every other overload ends here, with all four fields set explicitly.
	 */
	private static AnnotationStatus createAnnotationStatus(String packageName, boolean isAllowed, boolean isSettingVisible, int sectionId) {
		AnnotationStatus annotationStatus = new AnnotationStatus();
		annotationStatus.isAnnotationEnabled = isAllowed;
		annotationStatus.packageName = packageName;
		annotationStatus.isSettingVisible = isSettingVisible;
		annotationStatus.sectionId = sectionId;
		return annotationStatus;
	}

	/**
	 * Example: "com.norletor.notes" and the two listed packages return true, so they start
	 * disabled when added; a null name throws at startsWith.
	 */
	private static boolean appDefaultShouldBeOff(String packageName) {
		return "com.steadfastinnovation.android.projectpapyrus".equals(packageName)
				|| "com.smarttechapp.SDC".equals(packageName)
				|| packageName.startsWith("com.norletor.");
	}
}
