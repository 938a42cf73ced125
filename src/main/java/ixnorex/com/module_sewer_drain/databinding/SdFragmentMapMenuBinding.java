/*
 * Declares the view fields and factory methods for the sd_fragment_map_menu layout. The
 * implementing class receives the ten views from the layout scan and passes them to the
 * constructor, which stores them in public final fields. The implementing class also provides
 * setViewmodel, which fills mViewmodel. Callers get an instance through inflate or bind, which
 * resolve the layout by its resource id and hand the work to the data binding library.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ixnorex.com.module_sewer_drain.R;

/**
 * Holds only the view references and the view model; the rebind logic lives in
 * SdFragmentMapMenuBindingImpl.
 */
public abstract class SdFragmentMapMenuBinding extends ViewDataBinding {
    @NonNull
    public final View BlackOverlay;
    @NonNull
    public final Button FabButtonMyPosition;
    @NonNull
    public final CheckBox FabCheckBoxDarkenMap;
    @NonNull
    public final TextView FabCheckBoxDarkenMapTextView;
    @NonNull
    public final CheckBox FabCheckBoxFollowLocation;
    @NonNull
    public final TextView FabCheckBoxMyTextView;
    @NonNull
    public final TextView FabFollowLocationTextView;
    @NonNull
    public final LinearLayout FabMenuLinearLayout;
    @NonNull
    public final FloatingActionButton FabMenuOpenButton;
    @NonNull
    public final Button chooseCustomerButton;
  @Bindable
  protected ixnorex.com.module_sewer_drain.ui.SharedViewModel mViewmodel;

  /**
   * _localFieldCount is the number of observable fields the implementing class watches. The views
   * arrive in the order declared here.
   */
  protected SdFragmentMapMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View BlackOverlay, Button FabButtonMyPosition, CheckBox FabCheckBoxDarkenMap,
      TextView FabCheckBoxDarkenMapTextView, CheckBox FabCheckBoxFollowLocation,
      TextView FabCheckBoxMyTextView, TextView FabFollowLocationTextView,
      LinearLayout FabMenuLinearLayout, FloatingActionButton FabMenuOpenButton,
      Button chooseCustomerButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.BlackOverlay = BlackOverlay;
    this.FabButtonMyPosition = FabButtonMyPosition;
    this.FabCheckBoxDarkenMap = FabCheckBoxDarkenMap;
    this.FabCheckBoxDarkenMapTextView = FabCheckBoxDarkenMapTextView;
    this.FabCheckBoxFollowLocation = FabCheckBoxFollowLocation;
    this.FabCheckBoxMyTextView = FabCheckBoxMyTextView;
    this.FabFollowLocationTextView = FabFollowLocationTextView;
    this.FabMenuLinearLayout = FabMenuLinearLayout;
    this.FabMenuOpenButton = FabMenuOpenButton;
    this.chooseCustomerButton = chooseCustomerButton;
  }

  /**
   * Implementations store the value and request a rebind; a null value is accepted.
   */
  public abstract void setViewmodel(@Nullable ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel);

  @Nullable
  public ixnorex.com.module_sewer_drain.ui.SharedViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static SdFragmentMapMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SdFragmentMapMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters, and the caller must add the
    // returned binding's root view itself.
    return ViewDataBinding.<SdFragmentMapMenuBinding>inflateInternal(inflater, R.layout.sd_fragment_map_menu, root, attachToRoot, component);
  }

  @NonNull
  public static SdFragmentMapMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SdFragmentMapMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container.
    return ViewDataBinding.<SdFragmentMapMenuBinding>inflateInternal(inflater, R.layout.sd_fragment_map_menu, null, false, component);
  }

  public static SdFragmentMapMenuBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SdFragmentMapMenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an sd_fragment_map_menu layout.
    return (SdFragmentMapMenuBinding)bind(component, view, R.layout.sd_fragment_map_menu);
  }
}
