package com.norletor.settingsprovider.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.board.SettingsHost;

@RunWith(RobolectricTestRunner.class)
public class BaseSMARTSettingProviderTest {
    private static final String AUTHORITY = "com.example.settings";

    /**
     * A section as AnnotationSettingsProvider builds one: a master toggle, an action, an app field.
     */
    public static class SectionProvider extends BaseSMARTSettingProvider {
        final Map<String, Object> values = new HashMap<>();
        final List<String> actions = new ArrayList<>();
        boolean disabled;
        FieldInfoResource appField;

        public SectionProvider() {
            super(android.R.string.dialog_alert_title);
        }

        @Override
        public boolean onCreate() {
            super.onCreate();
            setIconResource(android.R.drawable.ic_menu_edit);
            setProviderLockdownBehavior(LockdownBehavior.Accessible);
            addField(FieldInfo.Type.Boolean, "toggle", android.R.string.ok, android.R.string.cancel)
                    .withSummary(android.R.string.yes)
                    .withLockdownBehavior(LockdownBehavior.Invisible);
            addField(FieldInfo.Type.Action, "reset", android.R.string.no, android.R.string.cancel);
            appField = addField(FieldInfo.Type.Boolean, "com.example.app", android.R.string.ok, android.R.string.copy)
                    .withIconResource("com.example.app", "ic_launcher")
                    .withDefault(false);
            appField.setName("Example");
            return true;
        }

        @Override
        public Object getFieldValue(String id) {
            return values.get(id);
        }

        @Override
        public boolean setFieldValue(String id, Object value) {
            if (!"toggle".equals(id)) {
                return false;
            }
            values.put(id, value);
            return true;
        }

        @Override
        protected boolean isDisabledSection() {
            return disabled;
        }

        @Override
        protected void executeAction(String action, ContentValues params) {
            if ("reset".equals(action)) {
                actions.add(action);
            } else {
                super.executeAction(action, params);
            }
        }

        @Override
        protected int getPriorityInCategory() {
            return 1020;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private SectionProvider create() {
        return Robolectric.buildContentProvider(SectionProvider.class).create(AUTHORITY).get();
    }

    @Test
    public void theSettingsAppReadsTheSectionAndItsFieldsInTheOrderAdded() {
        SectionProvider provider = create();
        provider.values.put("com.example.app", true);

        SettingsHost.Section section = SettingsHost.read(app, AUTHORITY);
        assertEquals(app.getString(android.R.string.dialog_alert_title), section.title);
        assertEquals(android.R.drawable.ic_menu_edit, section.icon);
        assertEquals(1020, section.priority);
        assertFalse(section.disabled);
        assertEquals("Accessible", section.lockdown);

        assertEquals(3, section.fields.size());
        SettingsHost.Field toggle = section.fields.get(0);
        assertEquals("toggle", toggle.id);
        assertEquals("Boolean", toggle.type);
        assertEquals(app.getString(android.R.string.ok), toggle.name);
        assertEquals(app.getString(android.R.string.yes), toggle.summary);
        assertEquals(app.getString(android.R.string.cancel), toggle.category);
        assertEquals("Invisible", toggle.lockdown);
        assertNull(toggle.value);
        SettingsHost.Field reset = section.fields.get(1);
        assertEquals("Action", reset.type);
        assertNull(reset.summary);
        SettingsHost.Field appField = section.fields.get(2);
        assertEquals("Example", appField.name);
        assertEquals(app.getString(android.R.string.copy), appField.category);
        assertEquals("true", appField.value);
        assertEquals("false", appField.defaultValue);
        assertEquals("com.example.app", appField.iconPackage);
        assertEquals("ic_launcher", appField.iconName);
        assertEquals(0, appField.flags);

        provider.disabled = true;
        provider.removeField("reset");
        section = SettingsHost.read(app, AUTHORITY);
        assertTrue(section.disabled);
        assertEquals(Arrays.asList("toggle", "com.example.app"),
                Arrays.asList(section.fields.get(0).id, section.fields.get(1).id));
    }

    @Test
    public void valuesFlagsAndActionsGoThroughTheProviderAndAreNotified() {
        SectionProvider provider = create();
        List<Uri> notified = new ArrayList<>();
        app.getContentResolver().registerContentObserver(SettingsContract.buildFieldsUri(AUTHORITY), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        notified.add(uri);
                    }
                });

        assertTrue(SettingsHost.setValue(app, AUTHORITY, "toggle", false));
        assertEquals(Boolean.FALSE, provider.values.get("toggle"));
        assertFalse(SettingsHost.setValue(app, AUTHORITY, "com.example.app", true));
        assertFalse(SettingsHost.setValue(app, AUTHORITY, "reset", true));
        SettingsHost.runAction(app, AUTHORITY, "reset");
        SettingsHost.runAction(app, AUTHORITY, "unknown");
        assertEquals(Arrays.asList("reset"), provider.actions);

        provider.appField.setFlag(SettingsContract.FieldFlag.Disabled, true);
        provider.appField.setFlag(SettingsContract.FieldFlag.Invisible, true);
        provider.appField.setFlag(SettingsContract.FieldFlag.Invisible, false);
        provider.notifyFieldChanged("com.example.app", VariableFieldAttr.Flags);
        SettingsHost.Field appField = SettingsHost.read(app, AUTHORITY).field("com.example.app");
        assertTrue(appField.has(SettingsContract.FieldFlag.Disabled));
        assertFalse(appField.has(SettingsContract.FieldFlag.Invisible));
        assertEquals("false", SettingsHost.read(app, AUTHORITY).field("toggle").value);

        assertEquals(Arrays.asList(SettingsContract.buildFieldUri(AUTHORITY, "toggle"),
                SettingsContract.buildFieldAttrUri(AUTHORITY, "com.example.app", VariableFieldAttr.Flags)), notified);
    }
}
