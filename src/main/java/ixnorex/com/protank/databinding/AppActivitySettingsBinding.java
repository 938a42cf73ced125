/*
 * Binds the settings screen layout to a SettingsViewModel. It exposes the toolbar view and holds
 * the current view model, while the concrete subclass implements setViewModel and does the actual
 * view updates. The inflate overloads that take a component pass it to inflateInternal with
 * app_activity_settings. The overloads without one use DataBindingUtil's default component. bind
 * works on an existing view tree, which must come from that layout.
 */
package ixnorex.com.protank.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.protank.R;
import ixnorex.com.protank.activities.settings.SettingsViewModel;

public abstract class AppActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar toolbar;

  @Bindable
  protected SettingsViewModel mViewModel;

  protected AppActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    // This is the view found at the toolbar id, and the layout must contain it.
    this.toolbar = toolbar;
  }

  /**
   * An implementation must store the value in mViewModel and schedule a rebind so the views
   * reflect it.
   */
  public abstract void setViewModel(@Nullable SettingsViewModel viewModel);

  @Nullable
  public SettingsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AppActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root is used for layout parameters. The view is added to root only when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AppActivitySettingsBinding>inflateInternal(inflater, R.layout.app_activity_settings, root, attachToRoot, component);
  }

  @NonNull
  public static AppActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false returns a detached view tree, which the caller must
    // place itself, for example with setContentView.
    return ViewDataBinding.<AppActivitySettingsBinding>inflateInternal(inflater, R.layout.app_activity_settings, null, false, component);
  }

  public static AppActivitySettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from app_activity_settings.
    return (AppActivitySettingsBinding)bind(component, view, R.layout.app_activity_settings);
  }
}
