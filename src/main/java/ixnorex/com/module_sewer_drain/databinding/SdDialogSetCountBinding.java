/*
 * Typed binding for the sd_dialog_set_count layout. It exposes minus, plus and OK buttons, a
 * header text and the parent linear layout, and carries a SetActivityCountDialogViewModel layout
 * variable. The concrete subclass implements setViewModel to store the model and trigger a rebind.
 * Every static inflate and bind overload routes to ViewDataBinding with this layout id.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.R;
import ixnorex.com.module_sewer_drain.dialogs.SetActivityCountDialogViewModel;

public abstract class SdDialogSetCountBinding extends ViewDataBinding {
  @NonNull
  public final Button ButtonMinus;

  @NonNull
  public final Button ButtonPlus;

  @NonNull
  public final Button DialogOkButton;

  @NonNull
  public final TextView HeaderTextView;

  @NonNull
  public final LinearLayout parentView;


  /**
   * The concrete binding reads this for the header text, the count field and the button actions.
   * While it is null the buttons do nothing.
   */
  @Bindable
  protected SetActivityCountDialogViewModel mViewModel;

  /**
   * The subclass passes a local field count of 2, one registration slot each for the observable
   * count and the header text.
   */
  protected SdDialogSetCountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button ButtonMinus, Button ButtonPlus, Button DialogOkButton, TextView HeaderTextView,
      LinearLayout parentView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ButtonMinus = ButtonMinus;
    this.ButtonPlus = ButtonPlus;
    this.DialogOkButton = DialogOkButton;
    this.HeaderTextView = HeaderTextView;
    this.parentView = parentView;
  }

  /**
   * The concrete binding stores the model, sets its dirty bit and requests a rebind.
   */
  public abstract void setViewModel(@Nullable SetActivityCountDialogViewModel viewModel);

  @Nullable
  public SetActivityCountDialogViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static SdDialogSetCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SdDialogSetCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SdDialogSetCountBinding>inflateInternal(inflater, R.layout.sd_dialog_set_count, root, attachToRoot, component);
  }

  @NonNull
  public static SdDialogSetCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the root has no layout parameters until it is added to one.
   */
  @Deprecated
  @NonNull
  public static SdDialogSetCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SdDialogSetCountBinding>inflateInternal(inflater, R.layout.sd_dialog_set_count, null, false, component);
  }

  @NonNull
  public static SdDialogSetCountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload taking an explicit component. The cast assumes the view came from
   * sd_dialog_set_count.
   */
  @Deprecated
  @NonNull
  public static SdDialogSetCountBinding bind(@NonNull View view, @Nullable Object component) {
    return (SdDialogSetCountBinding)bind(component, view, R.layout.sd_dialog_set_count);
  }
}
