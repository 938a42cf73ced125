/*
 * Typed view holder for the `def_activity_camera_view` layout, exposing its container, camera
 * view, capture button and flash button as final fields. Every static `inflate` and `bind`
 * overload ends in `ViewDataBinding.inflateInternal` or `bind` with this layout id. Overloads
 * without a component argument pass `DataBindingUtil.getDefaultComponent()`. The concrete instance
 * behind these calls is `DefActivityCameraViewBindingImpl`, which fills the fields.
 */
package ixnorex.com.module_defects.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;

import ixnorex.com.module_defects.R;

public abstract class DefActivityCameraViewBinding extends ViewDataBinding {
  /**
   * Filled from slot 0 of the bindings array, the one slot not mapped from a view id.
   */
  @NonNull
  public final ConstraintLayout cameraContainer;

  @NonNull
  public final CameraView cameraView;

  @NonNull
  public final FloatingActionButton captureButton;

  @NonNull
  public final FloatingActionButton flashButton;

  /**
   * `_localFieldCount` is the number of observable fields to track. The concrete subclass passes
   * 0.
   */
  protected DefActivityCameraViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout cameraContainer, CameraView cameraView,
      FloatingActionButton captureButton, FloatingActionButton flashButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraContainer = cameraContainer;
    this.cameraView = cameraView;
    this.captureButton = captureButton;
    this.flashButton = flashButton;
  }

  /**
   * Same as the four-argument overload, using the default binding component.
   */
  @NonNull
  public static DefActivityCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DefActivityCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // `attachToRoot` works as in `LayoutInflater`. When it is true, the inflated view is added to
    // `root`.
    return ViewDataBinding.<DefActivityCameraViewBinding>inflateInternal(inflater, R.layout.def_activity_camera_view, root, attachToRoot, component);
  }

  @NonNull
  public static DefActivityCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DefActivityCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view to
    // a hierarchy.
    return ViewDataBinding.<DefActivityCameraViewBinding>inflateInternal(inflater, R.layout.def_activity_camera_view, null, false, component);
  }

  /**
   * Wraps a view that is already inflated instead of inflating a new one.
   */
  @NonNull
  public static DefActivityCameraViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static DefActivityCameraViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from this layout.
    return (DefActivityCameraViewBinding)bind(component, view, R.layout.def_activity_camera_view);
  }
}
