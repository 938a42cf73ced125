/*
 * Holds the view model and two included bindings, the search row and the top menu, for the
 * sd_fragment_ui layout. It creates instances through inflate or bind using that layout's resource
 * id. The constructor registers each included binding as contained in this one, and setViewmodel
 * is left to the implementing class.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.R;

public abstract class SdFragmentUiBinding extends ViewDataBinding {
  @Bindable
  protected ixnorex.com.module_sewer_drain.ui.SharedViewModel mViewmodel;
    // views
    @NonNull
    public final ixnorex.com.module_sewer_drain.databinding.SdSearchLayoutRowBinding screenSearchRowLayout;
    @NonNull
    public final ixnorex.com.module_sewer_drain.databinding.SdScreenTopMenuBinding topMenu;

  protected SdFragmentUiBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ixnorex.com.module_sewer_drain.databinding.SdSearchLayoutRowBinding screenSearchRowLayout
        , ixnorex.com.module_sewer_drain.databinding.SdScreenTopMenuBinding topMenu
        ) {
    super(_bindingComponent, _root, _localFieldCount);
      this.screenSearchRowLayout = screenSearchRowLayout;
      // Makes this binding the container of the included one, so rebind requests from the included
      // binding are forwarded here.
      setContainedBinding(this.screenSearchRowLayout);
      this.topMenu = topMenu;
      setContainedBinding(this.topMenu);
    }
  public abstract void setViewmodel(@Nullable ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel);
    @Nullable
  public ixnorex.com.module_sewer_drain.ui.SharedViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static SdFragmentUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static SdFragmentUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated root is added to root; with false, root only
    // supplies layout parameters.
    return ViewDataBinding.<SdFragmentUiBinding>inflateInternal(inflater, R.layout.sd_fragment_ui, root, attachToRoot, component);
  }
  @NonNull
  public static SdFragmentUiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static SdFragmentUiBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout parameters from a container.
    return ViewDataBinding.<SdFragmentUiBinding>inflateInternal(inflater, R.layout.sd_fragment_ui, null, false, component);
  }
  public static SdFragmentUiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static SdFragmentUiBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an sd_fragment_ui layout.
    return (SdFragmentUiBinding)bind(component, view, R.layout.sd_fragment_ui);
  }

}
