/*
 * Maps layout ids and bindable-property ids for the data binding framework. Both layout tables are
 * empty, so neither getDataBinder overload ever returns a binding and getLayoutId returns 0.
 * Property ids 0 to 14 convert back to the names declared in BR. collectDependencies lists two
 * other mappers for the framework to consult as well.
 */
package com.norletor.sharedlobby;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get() returns its default 0 for every id, and the tag checks below never run.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag missing from the map gives 0, and so does every tag while the map stays empty.
    Integer localizedLayoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return localizedLayoutId == null ? 0 : localizedLayoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for a missing key, so any id outside 0 to 14 returns null.
    String localizedId = InnerBrLookup.sKeys.get(localId);
    return localizedId;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.norletor.board.commonui.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Capacity 15 matches the number of BR constants, and each key below must equal the value of
     * the BR field with the same name.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(15);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activated");
      sKeys.put(2, "adapter");
      sKeys.put(3, "clickable");
      sKeys.put(4, "columnListState");
      sKeys.put(5, "columnSeparatorVisibility");
      sKeys.put(6, "firstItem");
      sKeys.put(7, "groupSeparatorVisibility");
      sKeys.put(8, "itemCount");
      sKeys.put(9, "optionListState");
      sKeys.put(10, "rowCount");
      sKeys.put(11, "suboptionListState");
      sKeys.put(12, "title");
      sKeys.put(13, "titleVisibility");
      sKeys.put(14, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
