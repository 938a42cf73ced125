/*
 * Typed binding for the sd_activity_main layout. It exposes the root coordinator and three frame
 * containers as final fields, and holds a SharedViewModel layout variable. Every static inflate or
 * bind overload routes to ViewDataBinding.inflateInternal or bind with this layout id, and uses
 * DataBindingUtil's default component unless one is passed. The concrete subclass implements
 * setViewmodel and finds the views.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.R;
import ixnorex.com.module_sewer_drain.ui.SharedViewModel;

public abstract class SdActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout CoordinatorLayout;

  @NonNull
  public final FrameLayout MapFrameLayout;

  @NonNull
  public final FrameLayout MapMenuFrameLayout;


  /**
   * Assigned only through the subclass's setViewmodel, and null until a model is given.
   */
  @Bindable
  protected SharedViewModel mViewmodel;

  @NonNull
  public final FrameLayout UiFrameLayout;

  /**
   * Receives views the subclass has already located in the inflated tree. The local field count
   * tells the base class how many observable fields it may track.
   */
  protected SdActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout CoordinatorLayout, FrameLayout MapFrameLayout,
      FrameLayout MapMenuFrameLayout, FrameLayout UiFrameLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.CoordinatorLayout = CoordinatorLayout;
    this.MapFrameLayout = MapFrameLayout;
    this.MapMenuFrameLayout = MapMenuFrameLayout;
    this.UiFrameLayout = UiFrameLayout;
  }

  public abstract void setViewmodel(@Nullable SharedViewModel viewmodel);

  @Nullable
  public SharedViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * With attachToRoot true the inflated view is added to root. Otherwise root only supplies layout
   * parameters.
   */
  @NonNull
  public static SdActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SdActivityMainBinding>inflateInternal(inflater, R.layout.sd_activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static SdActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SdActivityMainBinding>inflateInternal(inflater, R.layout.sd_activity_main, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of creating a new one.
   */
  @NonNull
  public static SdActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    return (SdActivityMainBinding)bind(component, view, R.layout.sd_activity_main);
  }
}
