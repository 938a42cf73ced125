/*
 * Turns an inflated sewer-drain layout into its generated binding class. getDataBinder maps an
 * R.layout id to a local number from 1 to 8 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the
 * root view's tag against the one string that layout's binding accepts before constructing the
 * binding. getLayoutId and convertBrIdToString run the reverse lookups from tag strings and BR
 * ids, and collectDependencies adds the base-adapters mapper so its bindings are found too.
 */
package ixnorex.com.module_sewer_drain;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ixnorex.com.module_sewer_drain.databinding.SdActivityMainBindingImpl;
import ixnorex.com.module_sewer_drain.databinding.SdDialogNewSewerDrainsInfoBindingImpl;
import ixnorex.com.module_sewer_drain.databinding.SdDialogSetCountBindingImpl;
import ixnorex.com.module_sewer_drain.databinding.SdFragmentMapBindingImpl;
import ixnorex.com.module_sewer_drain.databinding.SdFragmentMapMenuBindingImpl;
import ixnorex.com.module_sewer_drain.databinding.SdFragmentUiBindingImpl;
import ixnorex.com.module_sewer_drain.databinding.SdScreenTopMenuBindingImpl;
import ixnorex.com.module_sewer_drain.databinding.SdSearchLayoutRowBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get yields 0 for an unknown key, so 0 is
   * reserved to mean the layout is not from this module.
   */
  private static final int LAYOUT_SDACTIVITYMAIN = 1;

  private static final int LAYOUT_SDDIALOGNEWSEWERDRAINSINFO = 2;

  private static final int LAYOUT_SDDIALOGSETCOUNT = 3;

  private static final int LAYOUT_SDFRAGMENTMAP = 4;

  private static final int LAYOUT_SDFRAGMENTMAPMENU = 5;

  private static final int LAYOUT_SDFRAGMENTUI = 6;

  private static final int LAYOUT_SDSCREENTOPMENU = 7;

  private static final int LAYOUT_SDSEARCHLAYOUTROW = 8;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_activity_main, LAYOUT_SDACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_dialog_new_sewer_drains_info, LAYOUT_SDDIALOGNEWSEWERDRAINSINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_dialog_set_count, LAYOUT_SDDIALOGSETCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_fragment_map, LAYOUT_SDFRAGMENTMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_fragment_map_menu, LAYOUT_SDFRAGMENTMAPMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_fragment_ui, LAYOUT_SDFRAGMENTUI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_screen_top_menu, LAYOUT_SDSCREENTOPMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sd_search_layout_row, LAYOUT_SDSEARCHLAYOUTROW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // For example, R.layout.sd_fragment_map gives 4, so the tag must be layout/sd_fragment_map_0
    // and SdFragmentMapBindingImpl is returned. A layout from another module gives 0 and falls
    // through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A matching layout id on a view with no tag throws rather than returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_SDACTIVITYMAIN: {
          // Only this exact tag is accepted; any other tag on a view of this layout throws
          // IllegalArgumentException.
          if ("layout/sd_activity_main_0".equals(tag)) {
            return new SdActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_SDDIALOGNEWSEWERDRAINSINFO: {
          if ("layout/sd_dialog_new_sewer_drains_info_0".equals(tag)) {
            return new SdDialogNewSewerDrainsInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_dialog_new_sewer_drains_info is invalid. Received: " + tag);
        }
        case  LAYOUT_SDDIALOGSETCOUNT: {
          if ("layout/sd_dialog_set_count_0".equals(tag)) {
            return new SdDialogSetCountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_dialog_set_count is invalid. Received: " + tag);
        }
        case  LAYOUT_SDFRAGMENTMAP: {
          if ("layout/sd_fragment_map_0".equals(tag)) {
            return new SdFragmentMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_fragment_map is invalid. Received: " + tag);
        }
        case  LAYOUT_SDFRAGMENTMAPMENU: {
          if ("layout/sd_fragment_map_menu_0".equals(tag)) {
            return new SdFragmentMapMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_fragment_map_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_SDFRAGMENTUI: {
          if ("layout/sd_fragment_ui_0".equals(tag)) {
            return new SdFragmentUiBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_fragment_ui is invalid. Received: " + tag);
        }
        case  LAYOUT_SDSCREENTOPMENU: {
          if ("layout/sd_screen_top_menu_0".equals(tag)) {
            return new SdScreenTopMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_screen_top_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_SDSEARCHLAYOUTROW: {
          if ("layout/sd_search_layout_row_0".equals(tag)) {
            return new SdSearchLayoutRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sd_search_layout_row is invalid. Received: " + tag);
        }
      }
    }
    // null means the layout id is none of the eight registered here.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // This overload takes several root views and reads the tag only from the first one. Its switch
    // has no cases, so every layout id ends at null, though a registered id whose first view has
    // no tag still throws first.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Reverse of the switch above: a tag such as layout/sd_dialog_set_count_0 yields
    // R.layout.sd_dialog_set_count, and unregistered tags yield 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids outside 0 to 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper comes from the data binding library itself and is listed so its
    // layouts resolve alongside these.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Entries must stay in step with the constants in BR, where id 0 is _all and ids 1 and 2 are
     * the two differently cased view model variables.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
      sKeys.put(2, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys must be the same strings that getDataBinder tests, or getLayoutId and getDataBinder
     * disagree about a layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/sd_activity_main_0", R.layout.sd_activity_main);
      sKeys.put("layout/sd_dialog_new_sewer_drains_info_0", R.layout.sd_dialog_new_sewer_drains_info);
      sKeys.put("layout/sd_dialog_set_count_0", R.layout.sd_dialog_set_count);
      sKeys.put("layout/sd_fragment_map_0", R.layout.sd_fragment_map);
      sKeys.put("layout/sd_fragment_map_menu_0", R.layout.sd_fragment_map_menu);
      sKeys.put("layout/sd_fragment_ui_0", R.layout.sd_fragment_ui);
      sKeys.put("layout/sd_screen_top_menu_0", R.layout.sd_screen_top_menu);
      sKeys.put("layout/sd_search_layout_row_0", R.layout.sd_search_layout_row);
    }
  }
}
