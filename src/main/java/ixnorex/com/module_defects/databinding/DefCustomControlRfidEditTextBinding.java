/*
 * Typed view holder for the `def_custom_control_rfid_edit_text` layout, exposing a scanner-status
 * text, a title text and an editable value field. The static `inflate` overloads inflate that
 * layout through `ViewDataBinding.inflateInternal`. The `bind` overloads wrap an existing view.
 * The concrete `DefCustomControlRfidEditTextBindingImpl` supplies the field values.
 */
package ixnorex.com.module_defects.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_defects.R;

public abstract class DefCustomControlRfidEditTextBinding extends ViewDataBinding {
  @NonNull
  public final TextView scannerStatusTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final EditText valueEditText;

  /**
   * The parameter order is status, title, value. The concrete subclass passes its slots 2, 1, 3 to
   * match this order, not the id order.
   */
  protected DefCustomControlRfidEditTextBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView scannerStatusTextView, TextView titleTextView,
      EditText valueEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scannerStatusTextView = scannerStatusTextView;
    this.titleTextView = titleTextView;
    this.valueEditText = valueEditText;
  }

  /**
   * Delegates with the default binding component.
   */
  @NonNull
  public static DefCustomControlRfidEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DefCustomControlRfidEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the RFID layout and, if `attachToRoot` is true, adds it to `root`.
    return ViewDataBinding.<DefCustomControlRfidEditTextBinding>inflateInternal(inflater, R.layout.def_custom_control_rfid_edit_text, root, attachToRoot, component);
  }

  @NonNull
  public static DefCustomControlRfidEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DefCustomControlRfidEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The result is not attached to any parent. The caller places the view.
    return ViewDataBinding.<DefCustomControlRfidEditTextBinding>inflateInternal(inflater, R.layout.def_custom_control_rfid_edit_text, null, false, component);
  }

  /**
   * Wraps an already inflated view using the default component.
   */
  @NonNull
  public static DefCustomControlRfidEditTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DefCustomControlRfidEditTextBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view came from the RFID layout.
    return (DefCustomControlRfidEditTextBinding)bind(component, view, R.layout.def_custom_control_rfid_edit_text);
  }
}
