/*
 * Talks to a content provider of language settings. One query reads the ink-to-text language list
 * and turns each row into a LanguageInfo. Every other method sends a single update with a "value"
 * column to a URL made of the settings base plus a LanguageField id. The reset and update-request
 * calls send an empty value.
 */
package com.norletor.bindings.magicmarker.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageUtils
{
  private static final String TAG = "LanguageUtils";

  public static final String LOCALE_PROVIDER_AUTHORITY = "com.norletor.localesettingsprovider.language";
  public static final String PROVIDER_SECTION_NAME = "ink_to_text_language";
  private static final String LANGUAGE_SETTINGS_URL = "content://" + LOCALE_PROVIDER_AUTHORITY + "/Settings/";
  public static final String URL_INK_TO_TEXT_LANGUAGE = LANGUAGE_SETTINGS_URL + "InkToTextLanguage";
  private static final String VALUE = "value";

  public static List<LanguageInfo> getAvailableLanguages(ContentResolver resolver)
  {
    Cursor databaseCursor = null;
    List<LanguageInfo> languages = new ArrayList<>();

    try
    {
      // Builds the URL from the settings base, the list id and "/options". All-null arguments ask
      // for every column and row, in the provider's default order.
      databaseCursor = resolver.query(
          Uri.parse(LANGUAGE_SETTINGS_URL + LanguageField.FIELD_ID_INK_TO_TEXT_LANGUAGE_LIST + "/options"),
          null,
          null,
          null,
          null
      );

      // query can return null, for example when no provider answers the authority. In that case
      // the method returns an empty list.
      if (databaseCursor != null)
      {
        while (databaseCursor.moveToNext())
        {

          Map<String, Object> fields = new HashMap<>();
          for (int i = 0; i < databaseCursor.getColumnCount(); i++)
          {
            String name = databaseCursor.getColumnName(i);
            // Every cell is read as text, so all map values are strings. Null names or cells are
            // skipped, which leaves that key absent so LanguageInfo falls back to its defaults.
            String value = databaseCursor.getString(i);
            if (name != null && value != null)
            {
              fields.put(name, value);
            }
          }

          languages.add(new LanguageInfo(fields));
        }
      }
    }
    finally
    {
      // Closing the cursor in finally releases it even when building a LanguageInfo throws.
      if (databaseCursor != null)
      {
        databaseCursor.close();
      }
    }
    Log.d(TAG, "getAvailableLanguages " + languages.size() + "  " + languages);

    return languages;
  }

  public static void install(Context context, String bundleId)
  {
    updateProvider(context, LanguageField.FIELD_ID_INK_TO_TEXT_INSTALL, bundleId);
  }

  public static void setLocale(Context context, String locale)
  {
    updateProvider(context, LanguageField.FIELD_ID_INK_TO_TEXT_SET_LOCALE, locale);
  }

  public static void uninstall(Context context, String bundleId)
  {
    updateProvider(context, LanguageField.FIELD_ID_INK_TO_TEXT_UNINSTALL, bundleId);
  }

  public static void openLanguageTab(Context context)
  {
    updateProvider(context, LanguageField.FIELD_ID_RESET, "");
  }

  public static void updateInkToText(Context context)
  {
    updateProvider(context, LanguageField.FIELD_ID_UPDATE_REQUEST, "");
  }

  private static void updateProvider(Context context, String urlId, String value)
  {
    ContentValues values = new ContentValues();
    values.put(VALUE, value);
    // The row count that update returns is ignored, so callers get no sign of whether the provider
    // acted on the value.
    context.getContentResolver().update(Uri.parse(LANGUAGE_SETTINGS_URL + urlId), values, null, null);
  }
}
