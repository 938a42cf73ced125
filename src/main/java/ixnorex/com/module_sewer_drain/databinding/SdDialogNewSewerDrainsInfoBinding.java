package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.R;

/**
 * Binding for sd_dialog_new_sewer_drains_info: an info text, an OK button and a linear layout. It
 * declares no bindable variables.
 */
public abstract class SdDialogNewSewerDrainsInfoBinding extends ViewDataBinding {
  @NonNull
  public final TextView InfoTextView;

  @NonNull
  public final Button OkButton;

  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * The views arrive in a fixed order (info text, OK button, layout), and subclasses must pass
   * them in that order.
   */
  protected SdDialogNewSewerDrainsInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView InfoTextView, Button OkButton, LinearLayout linearLayout2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.InfoTextView = InfoTextView;
    this.OkButton = OkButton;
    this.linearLayout2 = linearLayout2;
  }

  @NonNull
  public static SdDialogNewSewerDrainsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. With attachToRoot set, the inflated view is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdDialogNewSewerDrainsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SdDialogNewSewerDrainsInfoBinding>inflateInternal(inflater, R.layout.sd_dialog_new_sewer_drains_info, root, attachToRoot, component);
  }

  @NonNull
  public static SdDialogNewSewerDrainsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdDialogNewSewerDrainsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view itself.
    return ViewDataBinding.<SdDialogNewSewerDrainsInfoBinding>inflateInternal(inflater, R.layout.sd_dialog_new_sewer_drains_info, null, false, component);
  }

  @NonNull
  public static SdDialogNewSewerDrainsInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdDialogNewSewerDrainsInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from sd_dialog_new_sewer_drains_info, because bind
    // looks the binding up by that layout id.
    return (SdDialogNewSewerDrainsInfoBinding)bind(component, view, R.layout.sd_dialog_new_sewer_drains_info);
  }
}
