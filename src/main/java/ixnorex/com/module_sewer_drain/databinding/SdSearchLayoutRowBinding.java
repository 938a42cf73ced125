/*
 * Holds typed references to the search row layout's views, among them a RecyclerView, an EditText
 * and a LinearLayoutMaxHeight container, plus the shared view model. The inflate and bind
 * overloads all resolve to R.layout.sd_search_layout_row. Those without a component argument fall
 * back to DataBindingUtil.getDefaultComponent().
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ixnorex.com.core.controls.LinearLayoutMaxHeight;
import ixnorex.com.module_sewer_drain.ui.SharedViewModel;

public abstract class SdSearchLayoutRowBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout BackButtonLinearLayot;

  @NonNull
  public final ImageView ClearButton;

  @NonNull
  public final LinearLayout CollectionRowMenuLinearLayout;

  @NonNull
  public final LinearLayout NothingFoundLayout;

  @NonNull
  public final EditText SearchEditText;

  @NonNull
  public final LinearLayout SearchProgressBarLayout;

  @NonNull
  public final RecyclerView SearchRecyclerView;

  @NonNull
  public final LinearLayoutMaxHeight TopSearchLayout;

  /**
   * Exposed through getViewmodel. The fragment binding sets it via setViewmodel during its own
   * executeBindings.
   */
  @Bindable
  protected SharedViewModel mViewmodel;

  /**
   * Views arrive in field order, and _localFieldCount tells the base class how many observable
   * slots the implementing binding uses.
   */
  protected SdSearchLayoutRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout BackButtonLinearLayot, ImageView ClearButton,
      LinearLayout CollectionRowMenuLinearLayout, LinearLayout NothingFoundLayout,
      EditText SearchEditText, LinearLayout SearchProgressBarLayout,
      RecyclerView SearchRecyclerView, LinearLayoutMaxHeight TopSearchLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.BackButtonLinearLayot = BackButtonLinearLayot;
    this.ClearButton = ClearButton;
    this.CollectionRowMenuLinearLayout = CollectionRowMenuLinearLayout;
    this.NothingFoundLayout = NothingFoundLayout;
    this.SearchEditText = SearchEditText;
    this.SearchProgressBarLayout = SearchProgressBarLayout;
    this.SearchRecyclerView = SearchRecyclerView;
    this.TopSearchLayout = TopSearchLayout;
  }

  /**
   * Left abstract; SdFragmentUiBindingImpl calls it to hand down the SharedViewModel it holds.
   */
  public abstract void setViewmodel(@Nullable SharedViewModel viewmodel);

  @Nullable
  public SharedViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static SdSearchLayoutRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SdSearchLayoutRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Root supplies layout params, and the view is attached to it only when attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SdSearchLayoutRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SdSearchLayoutRowBinding>inflateInternal(inflater, ixnorex.com.module_sewer_drain.R.layout.sd_search_layout_row, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SdSearchLayoutRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root view gets no layout params from a container.
    return ViewDataBinding.<SdSearchLayoutRowBinding>inflateInternal(inflater, ixnorex.com.module_sewer_drain.R.layout.sd_search_layout_row, null, false, component);
  }

  public static SdSearchLayoutRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SdSearchLayoutRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from sd_search_layout_row, because the layout id chooses the
    // binding class that bind creates.
    return (SdSearchLayoutRowBinding)bind(component, view, ixnorex.com.module_sewer_drain.R.layout.sd_search_layout_row);
  }
}
