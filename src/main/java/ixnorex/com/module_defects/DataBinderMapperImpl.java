/*
 * Resolves data-binding objects for two layouts of this module. getDataBinder maps the layout
 * resource id to a local constant, checks the root view's tag and constructs the matching binding
 * class. getLayoutId does the reverse, from tag string to layout resource id, and
 * convertBrIdToString maps variable ids to names. collectDependencies adds the base-adapters
 * mapper to the mappers consulted.
 */
package ixnorex.com.module_defects;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ixnorex.com.module_defects.databinding.DefActivityCameraViewBindingImpl;
import ixnorex.com.module_defects.databinding.DefCustomControlRfidEditTextBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these two.
   */
  private static final int LAYOUT_DEFACTIVITYCAMERAVIEW = 1;

  private static final int LAYOUT_DEFCUSTOMCONTROLRFIDEDITTEXT = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.def_activity_camera_view, LAYOUT_DEFACTIVITYCAMERAVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.def_custom_control_rfid_edit_text, LAYOUT_DEFCUSTOMCONTROLRFIDEDITTEXT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId maps to 0, skips the branch and ends in a null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DEFACTIVITYCAMERAVIEW: {
          // The tag must match this exact string, "_0" suffix included; any other tag throws
          // IllegalArgumentException.
          if("layout/def_activity_camera_view_0".equals(tag)) {
            return new DefActivityCameraViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for def_activity_camera_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DEFCUSTOMCONTROLRFIDEDITTEXT: {
          if("layout/def_custom_control_rfid_edit_text_0".equals(tag)) {
            return new DefCustomControlRfidEditTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for def_custom_control_rfid_edit_text is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No case builds a binding from several root views: a known layout whose first view lacks a
    // tag throws, and every other input returns null.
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
    // For example "layout/def_activity_camera_view_0" yields R.layout.def_activity_camera_view;
    // null or unknown tags yield 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, so ids such as BR.viewModel (1) return null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static holder classes whose tables are filled by their static initializers on first access.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/def_activity_camera_view_0", R.layout.def_activity_camera_view);
      sKeys.put("layout/def_custom_control_rfid_edit_text_0", R.layout.def_custom_control_rfid_edit_text);
    }
  }
}
