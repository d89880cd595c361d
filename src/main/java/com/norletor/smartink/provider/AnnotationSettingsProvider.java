/*
 * Publishes annotation settings through the SMART settings framework: a master enable switch kept
 * in the external advanced-settings provider, a reset action that restarts TouchListenerService,
 * and one boolean field per app. App fields are rebuilt whenever the DatabaseWriter listener
 * reports the package list as initialized or changed, filtered by the blacklist unless all apps
 * are shown, sorted by label and greyed out while the master switch is off. Per-app reads and
 * writes go through AllowInkProvider's static helpers, keyed by package name, which is also each
 * app field's ID. An observer on the show-all-apps advanced setting asks InkPackageList to
 * reinitialize its package list.
 */
package com.norletor.smartink.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norletor.commonframework.CommonFrameworkUtils;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.smartink.R;
import com.norletor.smartink.TouchListenerService;
import com.norletor.smartink.database.AnnotationStatus;
import com.norletor.smartink.database.DatabaseWriter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AnnotationSettingsProvider extends BaseSMARTSettingProvider
{
	/* Advanced Settings - related fields */
	public static final String ASP_ENABLE_ANNOTATIONS_FIELD = "Enable Annotations";
	private static final String TAG = "AnnotationSettingsProvider";
	private static final Uri ADVANCED_SETTINGS_URI = Uri.parse("content://smart.settings.advanced.AdvancedSettingsProvider");
	public static final boolean ENABLE_ANNOTATIONS_DEFAULT = true;

	private static final int PROVIDER_PRIORITY_IN_CATEGORY = 1020;

	/**
	 * Field(s) declaration
	 */
	private static final String FIELD_ID_ENABLE_ANNOTATIONS = "enableAnnotations";
	private static final String FIELD_ID_RESET_ACETATE = "resetAcetate";
	private static final String BLACKLIST_FILE_ASSET = "BlackList.json";

	private FieldInfoResource enableAnnotationsField;
	/**
	 * Maps package name to the field created for it, so enableAllApps can toggle the Disabled flag
	 * on every app field at once.
	 */
	private final Map<String, FieldInfoResource> appsField = new HashMap<>();
	/**
	 * Maps application label to status; keyed by label so sortApps can order fields
	 * alphabetically, and cleared together with appsField before each rebuild.
	 */
	private final Map<String, AnnotationStatus> appsMap = new HashMap<>();
	private DatabaseWriter.Listener databaseListener;
	private DatabaseWriter databaseWriter;

	public AnnotationSettingsProvider()
	{
		super(R.string.annotation_settings_section_title);
	}

	@Override
	public boolean onCreate()
	{
		super.onCreate();

		setIconResource(R.drawable.ic_ink_settings_icon);
		setProviderLockdownBehavior(LockdownBehavior.Accessible);
		enableAnnotationsField = addField(FieldInfo.Type.Boolean, FIELD_ID_ENABLE_ANNOTATIONS,
				R.string.annotations_enabled_title, R.string.annotations_category)
				.withSummary(R.string.annotations_enabled_summary)
				.withLockdownBehavior(LockdownBehavior.Invisible)
				;

		addField(FieldInfo.Type.Action, FIELD_ID_RESET_ACETATE,
				R.string.annotations_reset_title, R.string.annotations_category)
				.withSummary(R.string.annotations_reset_summary)
				;

		// Posted rather than run inline, so the Invisible flag is cleared on a later pass of this
		// thread's looper, after onCreate returns.
		updateFieldsAsync();
		attachDatabaseListener();
		initShowAllAppSettingObserver();
		return true;
	}

	private void initShowAllAppSettingObserver() {
		// Watches one advanced-setting key; notifyForDescendants is false below, so only changes
		// to this exact URI fire it.
		Uri showAllAppsUri = ADVANCED_SETTINGS_URI.buildUpon().appendPath(
				"Show all installed apps in apps library").build();
		// Handler() binds onChange callbacks to the looper of the thread running onCreate.
		ContentObserver showAllAppsSettingObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				if (getContext() != null) {
					InkPackageList.getInstance(getContext()).initializePackageListApps(getContext());
				}
			}
		};
		if (getContext() == null || getContext().getContentResolver() == null) return;
		getContext().getContentResolver().registerContentObserver(showAllAppsUri, false, showAllAppsSettingObserver);
	}

	private void attachDatabaseListener() {
		if (getContext() != null) {
			InkPackageList inkPackageList = InkPackageList.getInstance(getContext());
			databaseWriter = inkPackageList.getDatabaseWriter();
			databaseListener = new DatabaseWriter.Listener() {
				@Override
				public void onPackageListAppsInitialized(List<AnnotationStatus> annotationStatusList) {
					// Both callbacks do a full rebuild, removing old fields first so fields of
					// removed or hidden packages do not linger.
					removeAllAppFields();
					getListOfApps(annotationStatusList);
				}
				@Override
				public void onPackageListAppsChanged(List<AnnotationStatus> annotationStatusList) {
					removeAllAppFields();
					getListOfApps(annotationStatusList);
				}
			};
			databaseWriter.addListener(databaseListener);
		}
	}

	private void removeAllAppFields() {
		for (Map.Entry<String, AnnotationStatus> entry : appsMap.entrySet()) {
			// Field IDs are package names, so removal uses the status's package name rather than
			// the map's label key.
			removeField(entry.getValue().packageName);
		}
		appsMap.clear();
		appsField.clear();
	}

	private void getListOfApps(List<AnnotationStatus> annotationStatusList) {
		Set<HiddenApp> blackList;
		// Read before the context null check; when false, blacklisted packages are skipped below.
		boolean showAllAppsSetting = AdvancedSettings.isAllAppsInLibraryShown(getContext(), false);
		if (getContext() == null) {
			return;
		}
		// distinct() relies on AnnotationStatus equality to drop repeated entries.
		List<AnnotationStatus> distinctList = annotationStatusList.stream().distinct().collect(Collectors.toList());
		blackList = BlackListProvider.getInstance(getContext()).getBlackList();
		for (AnnotationStatus status : distinctList) {
			String packageName = status.packageName;
			PackageManager packageManager = getContext().getPackageManager();
			boolean isHiddenApp = blackList.contains(new HiddenApp(packageName));
			if (!showAllAppsSetting && isHiddenApp) {
				continue;
			}
			try {
				// Packages the PackageManager cannot find are skipped after printing the stack
				// trace; two packages sharing a label collapse into one entry, the later one
				// winning.
				ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				String applicationLabel = packageManager.getApplicationLabel(appInfo).toString();
				appsMap.put(applicationLabel, status);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		sortApps();
	}

	private void sortApps() {
		// Natural String order is case-sensitive, so "Zoom" sorts before "apple"; the
		// LinkedHashMap keeps that order for the addField calls below.
		final Map<String, AnnotationStatus> sortedMap  = appsMap.entrySet()
				.stream()
				.sorted(Map.Entry.comparingByKey())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e2, LinkedHashMap::new));
		boolean enableAnnotations = areAnnotationsEnabled();
		for (Map.Entry<String, AnnotationStatus> entry : sortedMap.entrySet()) {
			AnnotationStatus status = entry.getValue();
			// Statuses with isSettingVisible false stay in appsMap but get no field.
			if (status.isSettingVisible) {
				String appLabel = entry.getKey();
				String packageName = status.packageName;
				// Section 0 goes under the SMART apps catalog title, any other section id under
				// the installed apps title.
				int sectionTitleResId = (status.sectionId == 0) ? R.string.smart_iq_apps_catalog : R.string.installed_app_catalog;
				FieldInfoResource field = addField(FieldInfo.Type.Boolean, packageName, R.string.annotation_settings_section_title, sectionTitleResId)
						.withIconResource(packageName, "ic_launcher")
						.withDefault(status.isAnnotationEnabled);
				field.setName(appLabel);
				// Each new field starts disabled while the master switch is off, matching what
				// enableAllApps does for fields that already exist.
				field.setFlag(SettingsContract.FieldFlag.Disabled, !enableAnnotations);
				notifyFieldChanged(field.getID(), VariableFieldAttr.Flags);
				appsField.put(packageName, field);
			}
		}
	}

	private void updateFieldsAsync() {
		new Handler().post(new Runnable() {
			@Override
			public void run()
			{
				updateEnableAnnotationsFieldProperty();
			}
		});
	}

	private void updateEnableAnnotationsFieldProperty() {
			if (enableAnnotationsField != null) {
				enableAnnotationsField.setFlag(SettingsContract.FieldFlag.Invisible, false);
			}
	}

	@Override
	protected boolean isDisabledSection() {
		// The whole section is disabled only when a Context exists and
		// CommonFrameworkUtils.isNoIqEnabled returns true.
		return getContext() != null && CommonFrameworkUtils.isNoIqEnabled(getContext());
	}

	@Override
	public Object getFieldValue(String field)
	{
		// The master switch reads the advanced setting, the reset action has no value, and any
		// other field ID is treated as a package name.
		if (FIELD_ID_ENABLE_ANNOTATIONS.equals(field)) {
			return areAnnotationsEnabled();
		}else if (FIELD_ID_RESET_ACETATE.equals(field)) {
			return null;
		}

		if (getContext() != null) {
			return AllowInkProvider.isInkingAllowedForPackage(getContext(), field);
		}

		return null;
	}

	@Override
	public boolean setFieldValue(String field, Object value)
	{
		if (FIELD_ID_ENABLE_ANNOTATIONS.equals(field)) {
			Boolean isAnnotationsEnable = (Boolean) value;
			// Field flags change before the setting is written, and the returned result reflects
			// only the write.
			enableAllApps(isAnnotationsEnable);
			return setAdvancedSetting(ASP_ENABLE_ANNOTATIONS_FIELD, isAnnotationsEnable);
		} else if (FIELD_ID_RESET_ACETATE.equals(field)) {
			// Reset is handled as an action in executeAction()
			return false;
		}

		if (getContext() != null) {
			// Any unrecognised field ID is passed on as a package name to the allow-list.
			AllowInkProvider.updateAllowInkingPackageList(getContext(), field, (Boolean) value);
			return  true;
		}

		return false;
	}

	private boolean areAnnotationsEnabled() {
		return getBooleanAdvancedSetting(ASP_ENABLE_ANNOTATIONS_FIELD, ENABLE_ANNOTATIONS_DEFAULT);
	}

	private boolean getBooleanAdvancedSetting(String key, boolean defaultValue) {
		boolean result = defaultValue;
		String strVal = getAdvancedSetting(key);
		if(strVal != null) {
			// Boolean.valueOf is true only for "true" in any case, so a stored "1" reads as false;
			// a missing value keeps the default, true for annotations.
			result = Boolean.valueOf(strVal);
		}
		return result;
	}

	private String getAdvancedSetting(String key) {
		Uri fieldUri = ADVANCED_SETTINGS_URI.buildUpon().appendPath(key).build();
		if (getContext() == null || getContext().getContentResolver() == null) return null;
		// try-with-resources closes the cursor; the value comes from the "value" column of the
		// first row, and null is returned when there is no row or no such column.
		try (Cursor c = getContext().getContentResolver().query(fieldUri, null, null, null, null)) {
			if (c != null && c.moveToFirst()) {
				int valColumn = c.getColumnIndex("value");
				if (valColumn >= 0) {
					return c.getString(valColumn);
				}
			}
		}
		return null;
	}

	private boolean setAdvancedSetting(String key, boolean value) {
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		return setAdvancedSetting(cv);
	}

	private void enableAllApps(boolean isEnabled) {
		if (!appsField.isEmpty()) {
			for (Map.Entry<String, FieldInfoResource> entry : appsField.entrySet()) {
				FieldInfoResource field = entry.getValue();
				field.setFlag(SettingsContract.FieldFlag.Disabled, !isEnabled);
				notifyFieldChanged(field.getID(), VariableFieldAttr.Flags);
			}
		}
	}

	private boolean setAdvancedSetting(ContentValues cv) {
		if (getContext() == null || getContext().getContentResolver() == null) return false;

		ContentResolver cr = getContext().getContentResolver();
		// Update first and fall back to insert when no row changed, so the first write of a key
		// creates it; success means either call touched something.
		int retval = cr.update(ADVANCED_SETTINGS_URI, cv, null, null);
		if (retval == 0) {
			Uri uri = cr.insert(ADVANCED_SETTINGS_URI, cv);
			retval = (uri != null) ? 1 : 0;
		}

		Log.d(TAG, "Updating Advanced settings: " + cv + ", retval = " + retval);
		return retval != 0;
	}

	@Override
	protected void executeAction(String action, ContentValues parms)
	{
		if (action.equals(FIELD_ID_RESET_ACETATE)) {
			resetAcetate();
		} else {
			super.executeAction(action, parms);
		}
	}

	private void resetAcetate() {
		Log.d(TAG, "Reset Acetate action");
		Context context = getContext();
		if (context == null) return;
		try {
			// Stopping then starting restarts the service; any exception is logged and swallowed
			// so the action never propagates a failure.
			context.stopService(new Intent(context, TouchListenerService.class));
			context.startService(new Intent(context, TouchListenerService.class));
			// Posted to the main looper so the Toast is shown on the UI thread whichever thread
			// runs the action.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.annotations_reset_toast, Toast.LENGTH_LONG).show());
		} catch (Exception e) {
			Log.e(TAG, "Something went wrong with resetting the Acetate");
		}
	}

	@Override
	protected int getPriorityInCategory() {
		return PROVIDER_PRIORITY_IN_CATEGORY;
	}

}
