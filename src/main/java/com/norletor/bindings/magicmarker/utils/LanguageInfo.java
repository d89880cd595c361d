/*
 * Wraps one row of the language list as an option with id "ink_to_text". The constructor reads
 * locale, version, current flag, status and size from the row's fields once. The status string
 * drives the is-state checks, and the locale is turned into a label made of language and country
 * names. A Preference can be attached as a tag. Equality and hashing use locale, status, version
 * and the current flag, but not size or tag.
 */
package com.norletor.bindings.magicmarker.utils;

import android.preference.Preference;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class LanguageInfo extends SettingsExtendedOption
{
  private static final String TAG = "LanguageOption";

  public static final String NOTIFICATION_RECEIVER = "com.norletor.intent.action.NotificationReceiver";
  public static final String SYSTEM_LANGUAGE_ENABLED = "com.norletor.intent.action.SystemLanguageEnabled";

  public static final String KEY_LOCALE = "locale_id";
  public static final String KEY_VERSION = "version";
  public static final String KEY_SIZE = "size";
  public static final String KEY_STATUS = "status";
  public static final String KEY_IS_CURENT = "isCurrent";

  private static final String INSTALLED = "INSTALLED";
  private static final String UNINSTALLED = "UNINSTALLED";
  private static final String INSTALLING = "INSTALLING";
  private static final String QUEUED = "QUEUED";

  public static final String FIELD_ID_UPDATE_REQUEST = "LanguageInkToTextUpdateRequest"; // action - empty

  public static final String FIELD_ID_RESET = "LanguageReset"; // action - empty

  public static final String FIELD_ID_INK_TO_TEXT_LANGUAGE_LIST = "InkToTextLanguageList";
  public static final String FIELD_ID_INK_TO_TEXT_SET_LOCALE = "InkToTextSetLocale";

  public static final String FIELD_ID_INK_TO_TEXT_INSTALL = "InkToTextInstall";
  public static final String FIELD_ID_INK_TO_TEXT_UNINSTALL = "InkToTextUninstall";

  private Preference pref;

  private String locale;
  private String status;
  private long size;
  private String version;

  private Boolean isCurrent;

  public LanguageInfo(final Map<String, Object> fields)
  {
    // The superclass constructor puts an "id" entry into the map it is given, so the caller's map
    // is changed.
    super("ink_to_text", fields);
    status = "";
    locale = getString(KEY_LOCALE);
    version = getString(KEY_VERSION);
    // Row values arrive as strings and are parsed with Boolean.valueOf, so anything other than
    // "true" (in any letter case) reads as false.
    isCurrent = getBoolean(KEY_IS_CURENT, false);
    // Replaces the empty default. If the row has no status key, the status becomes null and every
    // is-state check returns false.
    status = getString(KEY_STATUS);
    // A string size is parsed with Long.parseLong, so a non-numeric size throws
    // NumberFormatException out of the constructor.
    size = getLong(KEY_SIZE, 0);
  }

  /**
   * @return the locale
   */
  public String getLocale()
  {
    return locale;
  }

  public String getId()
  {
    return locale;
  }

  public String getDisplayedValue()
  {
    return localeToLabel(getLocale());
  }

  /**
   * @return the status
   */
  public String getStatus()
  {
    return status;
  }

  public String getVersion()
  {
    return version;
  }

  public Boolean isSelected()
  {
    return isCurrent;
  }

  public long getSize()
  {
    return size;
  }

  public void setTag(Preference pref)
  {
    this.pref = pref;
  }

  public Preference getTag()
  {
    return pref;
  }

  public boolean isInstalled()
  {
    return INSTALLED.equals(getStatus());
  }

  public boolean isUninstalled()
  {
    return UNINSTALLED.equals(getStatus());
  }

  public boolean isInstalling()
  {
    return INSTALLING.equals(getStatus());
  }

  public boolean isQueued()
  {
    return QUEUED.equals(getStatus());
  }

  public boolean isInstalledOrInstalling()
  {
    // True for INSTALLED, INSTALLING or QUEUED. False for UNINSTALLED, null or any other status.
    return isInstalling() || isInstalled() || isQueued();
  }

  private static String localeToLabel(String localeStr)
  {
    if (localeStr == null) {
      return "";
    }
    // Characters 0–1 are taken as the language and 3–4 as the country, whatever the separator. For
    // example, "en_US" becomes Locale("en", "US"). A string shorter than five characters throws
    // StringIndexOutOfBoundsException.
    Locale languageLocale = new Locale(localeStr.substring(0, 2), localeStr.substring(3, 5));
    String label = languageLocale.getDisplayLanguage() + " (" + languageLocale.getDisplayCountry() + ")";
    // Display names follow the default locale and can start in lowercase, so the first character
    // is capitalized. For example, "français (France)" becomes "Français (France)".
    return label.substring(0, 1).toUpperCase() + label.substring(1);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LanguageInfo that = (LanguageInfo) o;
    // Size is left out, so two rows that differ only in size are equal and hash alike.
    return Objects.equals(locale, that.locale) &&
        Objects.equals(status, that.status) &&
        Objects.equals(version, that.version) &&
        Objects.equals(isCurrent, that.isCurrent);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(locale, status, version, isCurrent);
  }
}
