/*
 * Turns text, numbers and other objects into booleans, with case-insensitive word lists for the
 * exact true and false spellings.
 */
package com.fendevio.core;

public class Booleans
{  
  public static boolean parseExactlyFalse(String text)
  {
    return (StringComparer.InvariantCultureIgnoreCase.compare(text, "no") == 0) ||
           (StringComparer.InvariantCultureIgnoreCase.compare(text, "false") == 0) ||
           (StringComparer.InvariantCultureIgnoreCase.compare(text, "0") == 0);
  }

  public static boolean parseExactlyTrue(String text)
  {
    return (StringComparer.InvariantCultureIgnoreCase.compare(text, "yes") == 0) ||
           (StringComparer.InvariantCultureIgnoreCase.compare(text, "true") == 0) ||
           (StringComparer.InvariantCultureIgnoreCase.compare(text, "1") == 0);
  }

  /**
   * Anything that is not null, blank or one of the false words counts as true, so "maybe" gives
   * true; numbers go through parse(double).
   */
  public static boolean parse(Object value)
  {
    if (value == null)
      return false;

    if (value instanceof Boolean)
      return (Boolean)value;

    if (value instanceof Number)
      return parse(((Number)value).doubleValue());

    String text = value.toString();
    if (Strings.isNullOrWhiteSpace(text))
      return false;

    // The text is trimmed first, so " No " gives false.
    return !parseExactlyFalse(text.trim());
  }

  public static boolean parse(double value)
  {
    // NaN and both zeros give false; any other value, infinities included, gives true.
    if (Double.isNaN(value))
      return false;

    return (value != 0.0);
  }
  
  public static String toString(boolean value) 
  {
    return value ? "true" : "false";
  }
}
