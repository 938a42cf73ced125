/*
 * Declares the typed view fields and the view-model holder for the top menu layout, leaving
 * setViewmodel abstract for the implementing binding. Every static inflate and bind overload ends
 * in ViewDataBinding.inflateInternal or bind with R.layout.sd_screen_top_menu. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.ui.SharedViewModel;

public abstract class SdScreenTopMenuBinding extends ViewDataBinding {
  /**
   * Each view reference is final and set once by the constructor. SdScreenTopMenuBindingImpl
   * passes them in from the slots that mapBindings filled.
   */
  @NonNull
  public final LinearLayout CloseCollectionRowLinearLayout;

  @NonNull
  public final LinearLayout CollectionRowMenuLinearLayout;

  @NonNull
  public final Spinner DateSpinner;

  @NonNull
  public final TextView DriverNameTextView;

  @NonNull
  public final LinearLayout OpenCollectionRowLinearLayout;

  @NonNull
  public final LinearLayout SearchLinearLayout;

  @NonNull
  public final ProgressBar ServedContainersProgressBar;

  @NonNull
  public final LinearLayout ServedContainersProgressBarLinearLayout;

  @NonNull
  public final TextView ServedContainersProgressTextView;

  @NonNull
  public final Spinner WorkPlanNamesSpinner;

  @NonNull
  public final Spinner WorkPlanVehiclesSpinner;

  @Bindable
  protected SharedViewModel mViewmodel;

  protected SdScreenTopMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout CloseCollectionRowLinearLayout, LinearLayout CollectionRowMenuLinearLayout,
      Spinner DateSpinner, TextView DriverNameTextView, LinearLayout OpenCollectionRowLinearLayout,
      LinearLayout SearchLinearLayout, ProgressBar ServedContainersProgressBar,
      LinearLayout ServedContainersProgressBarLinearLayout, TextView ServedContainersProgressTextView,
      Spinner WorkPlanNamesSpinner, Spinner WorkPlanVehiclesSpinner) {
    // _localFieldCount sizes the base class's observer slots. SdScreenTopMenuBindingImpl passes 5,
    // one for each LiveData it watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.CloseCollectionRowLinearLayout = CloseCollectionRowLinearLayout;
    this.CollectionRowMenuLinearLayout = CollectionRowMenuLinearLayout;
    this.DateSpinner = DateSpinner;
    this.DriverNameTextView = DriverNameTextView;
    this.OpenCollectionRowLinearLayout = OpenCollectionRowLinearLayout;
    this.SearchLinearLayout = SearchLinearLayout;
    this.ServedContainersProgressBar = ServedContainersProgressBar;
    this.ServedContainersProgressBarLinearLayout = ServedContainersProgressBarLinearLayout;
    this.ServedContainersProgressTextView = ServedContainersProgressTextView;
    this.WorkPlanNamesSpinner = WorkPlanNamesSpinner;
    this.WorkPlanVehiclesSpinner = WorkPlanVehiclesSpinner;
  }

  public abstract void setViewmodel(@Nullable SharedViewModel viewmodel);

  @Nullable
  public SharedViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static SdScreenTopMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the component overload, which inflates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SdScreenTopMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Root supplies layout params to the inflated view, which is added to root only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SdScreenTopMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates sd_screen_top_menu and returns the binding attached to it;
    // component may be null.
    return ViewDataBinding.<SdScreenTopMenuBinding>inflateInternal(inflater, ixnorex.com.module_sewer_drain.R.layout.sd_screen_top_menu, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SdScreenTopMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SdScreenTopMenuBinding>inflateInternal(inflater, ixnorex.com.module_sewer_drain.R.layout.sd_screen_top_menu, null, false, component);
  }

  public static SdScreenTopMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SdScreenTopMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view coming from sd_screen_top_menu, because that layout id decides
    // which binding class bind creates.
    return (SdScreenTopMenuBinding)bind(component, view, ixnorex.com.module_sewer_drain.R.layout.sd_screen_top_menu);
  }
}
