/*
 * Provides four shared string comparators that differ only in how two non-empty strings are
 * ordered: by UTF-16 code unit value, the same ignoring case, by a locale Collator, or by that
 * Collator after lowercasing in the locale. Each compare method first treats null and empty
 * strings as equal and orders them before any non-empty string, so null never reaches compareTo,
 * compareToIgnoreCase or the Collator. The static fields use the no-argument constructors, so the
 * two culture-based comparators capture the default locale when the class is initialized, and
 * later changes to the default do not affect them.
 */
package com.fendevio.core;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Default comparers
 */
public final class StringComparer {

    //region Comparers
    public static final Comparator<String> InvariantCulture = new Comparators.InvariantCultureComparator();
    public static final Comparator<String> InvariantCultureIgnoreCase = new Comparators.InvariantCultureIgnoreCaseComparator();
    public static final Comparator<String> CurrentCulture = new Comparators.CurrentCultureComparator();
    public static final Comparator<String> CurrentCultureIgnoreCase = new Comparators.CurrentCultureIgnoreCaseComparator();
    //endregion

    // Underlying implementations
    public static class Comparators {
        //region Nested Types

        /**
         * Literal Unicode value comparor
         */
        public static class InvariantCultureComparator implements Comparator<String> {
          //region Constructors
          public InvariantCultureComparator() {

          }
          //endregion

          //region Comparison
          @Override
          public int compare(String left, String right) {
            // Null and empty strings count as the same value here, so compare(null, "") returns 0
            // and compare(null, "a") returns -1.
            boolean leftEmpty = Strings.isNullOrEmpty(left);
            boolean rightEmpty = Strings.isNullOrEmpty(right);
            if (leftEmpty) {
              if (rightEmpty) {
                return 0;
              } else {
                return -1;
              }
            } else if (rightEmpty) {
              return 1;
            } else {
              // compareTo orders by UTF-16 code units, so "Z" sorts before "a" and any uppercase
              // ASCII letter sorts before every lowercase one.
              return left.compareTo(right);
            }
          }
          //endregion
        }

        /**
         * Literal Unicode value comparor with case insensitivity
         */
        public static class InvariantCultureIgnoreCaseComparator implements Comparator<String> {
          //region Constructors
          public InvariantCultureIgnoreCaseComparator() {

          }
          //endregion

          //region Comparison
          @Override
          public int compare(String left, String right) {
            boolean leftEmpty = Strings.isNullOrEmpty(left);
            boolean rightEmpty = Strings.isNullOrEmpty(right);
            if (leftEmpty) {
              if (rightEmpty) {
                return 0;
              } else {
                return -1;
              }
            } else if (rightEmpty) {
              return 1;
            } else {
              // compareToIgnoreCase folds each character's case before comparing, so "abc" and
              // "ABC" compare as 0.
              return left.compareToIgnoreCase(right);
            }
          }
          //endregion
        }

        /**
         * Collation-based Unicode comparor
         */
        public static class CurrentCultureComparator implements Comparator<String> {
          //region Private
          private final Collator col;
          //endregion

          //region Constructors
          public CurrentCultureComparator(Collator col) {
            // The collator is used as given, so its strength setting decides whether accents or
            // case change the result.
            this.col = col;
          }

          public CurrentCultureComparator(Locale locale) {
            this(Collator.getInstance(locale));
          }

          public CurrentCultureComparator() {
            // The default locale is read once, when the constructor runs, not on each comparison.
            this(Locale.getDefault());
          }
          //endregion

          //region Comparison
          @Override
          public int compare(String left, String right) {
            boolean leftEmpty = Strings.isNullOrEmpty(left);
            boolean rightEmpty = Strings.isNullOrEmpty(right);
            if (leftEmpty) {
              if (rightEmpty) {
                return 0;
              } else {
                return -1;
              }
            } else if (rightEmpty) {
              return 1;
            } else {
              return col.compare(left, right);
            }
          }
          //endregion
        }

        /**
         * Collation-based Unicode comparor with case insensitivity
         */
        public static class CurrentCultureIgnoreCaseComparator implements Comparator<String> {
          /**
           * The Locale constructor builds this collator and loc from the same locale, so
           * lowercasing and collation follow the same rules.
           */
          private final Collator col;
          private final Locale loc;

          //region Constructors
          public CurrentCultureIgnoreCaseComparator(Collator col, Locale loc) {
            this.col = col;
            this.loc = loc;
          }

          public CurrentCultureIgnoreCaseComparator(Locale locale) {
            this(Collator.getInstance(locale), locale);
          }

          public CurrentCultureIgnoreCaseComparator() {
            this(Locale.getDefault());
          }
          //endregion

          //region Comparison
          @Override
          public int compare(String left, String right) {
            boolean leftEmpty = Strings.isNullOrEmpty(left);
            boolean rightEmpty = Strings.isNullOrEmpty(right);
            if (leftEmpty) {
              if (rightEmpty) {
                return 0;
              } else {
                return -1;
              }
            } else if (rightEmpty) {
              return 1;
            } else {
              // Lowercasing first removes case differences even when the collator is
              // case-sensitive; the result still depends on loc, for example in a Turkish locale
              // "I" lowers to dotless "ı", so "I" and "i" do not compare equal.
              return col.compare(left.toLowerCase(loc), right.toLowerCase(loc));
            }
          }
          //endregion
        }
        //endregion
    }
}
