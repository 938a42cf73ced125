/*
 * Typed binding for the sd_fragment_map layout. It exposes an osmdroid MapView, a bottom options
 * layout, a checkbox and a text view as final fields, and holds a SharedViewModel layout variable.
 * Each static inflate or bind overload routes to ViewDataBinding with this layout id, and uses
 * DataBindingUtil's default component unless one is given. The concrete subclass implements
 * setViewmodel and locates the views.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.osmdroid.views.MapView;

import ixnorex.com.module_sewer_drain.R;
import ixnorex.com.module_sewer_drain.ui.SharedViewModel;

public abstract class SdFragmentMapBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout BottomOptionsLayout;

  @NonNull
  public final CheckBox HighlightNotServedCheckBox;

  @NonNull
  public final TextView NotServedCountTextView;

  @NonNull
  public final MapView map;

  /**
   * Same SharedViewModel type as the main activity binding. It stays null until setViewmodel
   * assigns it.
   */
  @Bindable
  protected SharedViewModel mViewmodel;

  /**
   * Receives views already found by the concrete binding. The local field count sizes the
   * observable registrations the base class keeps.
   */
  protected SdFragmentMapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout BottomOptionsLayout, CheckBox HighlightNotServedCheckBox,
      TextView NotServedCountTextView, MapView map) {
    super(_bindingComponent, _root, _localFieldCount);
    this.BottomOptionsLayout = BottomOptionsLayout;
    this.HighlightNotServedCheckBox = HighlightNotServedCheckBox;
    this.NotServedCountTextView = NotServedCountTextView;
    this.map = map;
  }

  public abstract void setViewmodel(@Nullable SharedViewModel viewmodel);

  @Nullable
  public SharedViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * attachToRoot decides whether the inflated view is added to root or root only supplies layout
   * parameters.
   */
  @NonNull
  public static SdFragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdFragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SdFragmentMapBinding>inflateInternal(inflater, R.layout.sd_fragment_map, root, attachToRoot, component);
  }

  @NonNull
  public static SdFragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdFragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SdFragmentMapBinding>inflateInternal(inflater, R.layout.sd_fragment_map, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of creating a new one.
   */
  @NonNull
  public static SdFragmentMapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdFragmentMapBinding bind(@NonNull View view, @Nullable Object component) {
    return (SdFragmentMapBinding)bind(component, view, R.layout.sd_fragment_map);
  }
}
