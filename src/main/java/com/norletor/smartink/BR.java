/*
 * Integer ids for data-binding properties, numbered 0 to 14 in alphabetical order;
 * DataBinderMapperImpl maps each id back to this same name.
 */
package com.norletor.smartink;

public class BR {
  /**
   * In data binding, id 0 signals that every property changed.
   */
  public static final int _all = 0;

  public static final int activated = 1;

  public static final int adapter = 2;

  public static final int clickable = 3;

  public static final int columnListState = 4;

  public static final int columnSeparatorVisibility = 5;

  public static final int firstItem = 6;

  public static final int groupSeparatorVisibility = 7;

  public static final int itemCount = 8;

  public static final int optionListState = 9;

  public static final int rowCount = 10;

  public static final int suboptionListState = 11;

  public static final int title = 12;

  public static final int titleVisibility = 13;

  public static final int vm = 14;
}
