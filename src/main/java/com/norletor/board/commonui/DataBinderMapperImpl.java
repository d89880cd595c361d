/*
 * Maps the lobby layouts of this module to their data-binding classes for the androidx data
 * binding library. Each layout resource id is first turned into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, and then the root view's tag is checked before the matching binding
 * is built. InnerLayoutIdLookup answers the reverse question, tag to layout id, and InnerBrLookup
 * turns property ids into the names declared in BR. collectDependencies adds the base adapters
 * mapper so that the library consults it too.
 */
package com.norletor.board.commonui;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norletor.board.commonui.databinding.LobbyOptionItemHackBindingImpl;
import com.norletor.lobby.internal.LobbyColumnBindingImpl;
import com.norletor.lobby.internal.LobbyItemContainerBindingImpl;
import com.norletor.lobby.internal.LobbyLayoutHackBindingImpl;
import com.norletor.lobby.internal.LobbyOptionItemBindingImpl;
import com.norletor.lobby.internal.LobbySuboptionItemBindingImpl;
import com.norletor.lobby.internal.LobbyViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_LOBBYCOLUMN = 1;

  private static final int LAYOUT_LOBBYITEMCONTAINER = 2;

  private static final int LAYOUT_LOBBYLAYOUTHACK = 3;

  private static final int LAYOUT_LOBBYOPTIONITEM = 4;

  private static final int LAYOUT_LOBBYOPTIONITEMHACK = 5;

  private static final int LAYOUT_LOBBYSUBOPTIONITEM = 6;

  private static final int LAYOUT_LOBBYVIEW = 7;

  /**
   * Keys are layout resource ids and values are the local constants 1 to 7; a missing key reads as
   * 0, which both getDataBinder methods treat as a layout outside this module.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lobby_column, LAYOUT_LOBBYCOLUMN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lobby_item_container, LAYOUT_LOBBYITEMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lobby_layout_hack, LAYOUT_LOBBYLAYOUTHACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lobby_option_item, LAYOUT_LOBBYOPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lobby_option_item_hack, LAYOUT_LOBBYOPTIONITEMHACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lobby_suboption_item, LAYOUT_LOBBYSUBOPTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.lobby_view, LAYOUT_LOBBYVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Zero means the layout is not one of these seven, so the method falls through and returns
    // null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every handled layout needs a tag on its root view; a missing tag is an error rather than a
      // null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag of its layout: lobby_option_item maps to 4 and needs
      // "layout/lobby_option_item_0", while any other tag, such as one ending in _1, throws
      // IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_LOBBYCOLUMN: {
          if ("layout/lobby_column_0".equals(tag)) {
            return new LobbyColumnBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lobby_column is invalid. Received: " + tag);
        }
        case  LAYOUT_LOBBYITEMCONTAINER: {
          if ("layout/lobby_item_container_0".equals(tag)) {
            return new LobbyItemContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lobby_item_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LOBBYLAYOUTHACK: {
          if ("layout/lobby_layout_hack_0".equals(tag)) {
            return new LobbyLayoutHackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lobby_layout_hack is invalid. Received: " + tag);
        }
        case  LAYOUT_LOBBYOPTIONITEM: {
          if ("layout/lobby_option_item_0".equals(tag)) {
            return new LobbyOptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lobby_option_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOBBYOPTIONITEMHACK: {
          if ("layout/lobby_option_item_hack_0".equals(tag)) {
            return new LobbyOptionItemHackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lobby_option_item_hack is invalid. Received: " + tag);
        }
        case  LAYOUT_LOBBYSUBOPTIONITEM: {
          if ("layout/lobby_suboption_item_0".equals(tag)) {
            return new LobbySuboptionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for lobby_suboption_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LOBBYVIEW: {
          if ("layout/lobby_view_0".equals(tag)) {
            // LobbyViewBindingImpl takes an array of root views, so the single view is wrapped in
            // a one-element array.
            return new LobbyViewBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for lobby_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[]
      views, int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // lobby_view is the only layout handled here; the other six known layouts fall out of the
        // switch and return null.
        case  LAYOUT_LOBBYVIEW: {
          if ("layout/lobby_view_0".equals(tag)) {
            return new LobbyViewBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for lobby_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null tags and tags missing from InnerLayoutIdLookup both return 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray returns null for ids with no entry, so unknown ids yield null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Fully qualified because this class has the same simple name, DataBinderMapperImpl.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes: each table is built only when its class is first used by a lookup
   * method.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(15);

    static {
      // Entries must match the ids in BR; for example, 14 is vm in both.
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
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      // Inverse of the layout lookup, keyed by tag; each tag here is also the only one
      // getDataBinder accepts for that layout.
      sKeys.put("layout/lobby_column_0", R.layout.lobby_column);
      sKeys.put("layout/lobby_item_container_0", R.layout.lobby_item_container);
      sKeys.put("layout/lobby_layout_hack_0", R.layout.lobby_layout_hack);
      sKeys.put("layout/lobby_option_item_0", R.layout.lobby_option_item);
      sKeys.put("layout/lobby_option_item_hack_0", R.layout.lobby_option_item_hack);
      sKeys.put("layout/lobby_suboption_item_0", R.layout.lobby_suboption_item);
      sKeys.put("layout/lobby_view_0", R.layout.lobby_view);
    }
  }
}
