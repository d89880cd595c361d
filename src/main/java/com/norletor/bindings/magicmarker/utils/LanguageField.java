/*
 * Holds the column keys of a language row and the setting ids that get appended to the provider's
 * settings URL. The two ids marked as actions are sent with an empty value.
 */
package com.norletor.bindings.magicmarker.utils;

public class LanguageField
{
  public static final String KEY_LOCALE = "locale_id";
  public static final String KEY_VERSION = "version";
  public static final String KEY_SIZE = "size";
  public static final String KEY_STATUS = "status";
  public static final String KEY_IS_CURENT = "isCurrent";


  public static final String FIELD_ID_UPDATE_REQUEST = "LanguageInkToTextUpdateRequest"; // action - empty

  public static final String FIELD_ID_RESET = "LanguageReset"; // action - empty

  public static final String FIELD_ID_INK_TO_TEXT_LANGUAGE_LIST = "InkToTextLanguageList";
  public static final String FIELD_ID_INK_TO_TEXT_SET_LOCALE = "InkToTextSetLocale";

  public static final String FIELD_ID_INK_TO_TEXT_INSTALL = "InkToTextInstall";
  public static final String FIELD_ID_INK_TO_TEXT_UNINSTALL = "InkToTextUninstall";
}
