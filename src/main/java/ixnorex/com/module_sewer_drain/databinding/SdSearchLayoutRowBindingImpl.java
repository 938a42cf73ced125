/*
 * Binds a search-row layout to the TopSearchRowViewModel reached through a SharedViewModel. Six
 * MutableLiveData values drive the visibility of the row, the clear button, the "nothing found"
 * layout, the progress layout and the result list, and also the search field's text. Each source
 * owns one bit of a dirty mask: 0x1 to 0x20 for the LiveData values, 0x40 for the view model
 * variable and 0x80 for a full rebind. setViewmodel, invalidateAll and LiveData notifications
 * arriving through onFieldChange only set bits and request a rebind; executeBindings later takes
 * and clears the mask, rereads only the affected values and pushes them to the views. Two click
 * callbacks and a text watcher carry user input back to the view model.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ixnorex.com.module_sewer_drain.BR;
import ixnorex.com.module_sewer_drain.R;

/**
 * Implements the generated click Listener so the two OnClickListener instances built in the
 * constructor can call back into _internalCallbackOnClick with their numeric ids.
 */
public class SdSearchLayoutRowBindingImpl extends SdSearchLayoutRowBinding implements ixnorex.com.module_sewer_drain.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression; the numbers are their slots in the
        // array filled by mapBindings, after the root at 0 and the six bound views at 1 to 6.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.CollectionRowMenuLinearLayout, 7);
        sViewsWithIds.put(R.id.TopSearchLayout, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mRootLayout;
    /**
     * Click listener with id 1, attached to the back-button layout on a full rebind; it ends in
     * toggleSearchRow.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Click listener with id 2, attached to the clear button on a full rebind; it ends in
     * clearSearch.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // listeners
    @Nullable
    private OnTextChangedImpl mOnSearchTextChangedListener;

    /**
     * Collects the layout's views into a nine-slot array (root, six bound views, two id-only
     * views) and hands it to the private constructor.
     */
    public SdSearchLayoutRowBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private SdSearchLayoutRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observed local fields, matching the six cases of onFieldChange
        // and the ids passed to updateLiveDataRegistration; the casts depend on the slot order,
        // with bindings[7] and bindings[8] being the id-only views.
        super(bindingComponent, root, 6
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.EditText) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (ixnorex.com.core.controls.LinearLayoutMaxHeight) bindings[8]
            );
        // mapBindings found these views through their layout tags; clearing the tags leaves them
        // free for other use.
        this.BackButtonLinearLayot.setTag(null);
        this.ClearButton.setTag(null);
        this.NothingFoundLayout.setTag(null);
        this.SearchEditText.setTag(null);
        this.SearchProgressBarLayout.setTag(null);
        this.SearchRecyclerView.setTag(null);
        // Slot 0 is the root LinearLayout, kept here because the row's overall searchRowVisible
        // flag is applied to it.
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // Associates this binding with the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback2 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 2);
        // The ids 1 and 2 are the sourceId values that _internalCallbackOnClick switches on;
        // swapping them would swap the toggle and clear actions.
        mCallback1 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 1);
        // Comes last, after the views and callbacks exist, because it schedules the first
        // executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask with 0x80 instead of OR-ing it in. Every apply mask in
                // executeBindings includes 0x80, so this one bit reruns every block, including the
                // click listener setup that only 0x80 triggers. During construction it overwrites
                // the all-ones initial value of mDirtyFlags.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one from a LiveData change whose pass has not yet run, means
            // the views are out of date; the read happens under the same lock the writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewmodel is accepted; any other id returns false and leaves the binding
        // unchanged, telling the caller the variable is not part of this layout.
        if (BR.viewmodel == variableId) {
            setViewmodel((ixnorex.com.module_sewer_drain.ui.SharedViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable ixnorex.com.module_sewer_drain.ui.SharedViewModel Viewmodel) {
        // Assigned before bit 0x40 is set so the next executeBindings snapshot sees the new
        // object.
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x40 appears in every LiveData mask, so all six values and the text watcher are
            // reread; the click listeners are not reattached because they read mViewmodel when
            // clicked.
            mDirtyFlags |= 0x40L;
        }
        // Notifies observers of the binding's own viewmodel property, then schedules the rebind.
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateLiveDataRegistration in executeBindings: 0 clear
        // button, 1 row, 2 nothing found, 3 result list, 4 search text, 5 progress bar; each
        // handler sets bit 1 << id, for example id 4 sets 0x10.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelTopSearchRowViewModelClearSearchCrossButtonVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewmodelTopSearchRowViewModelSearchRowVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewmodelTopSearchRowViewModelNothingFoundVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewmodelTopSearchRowViewModelRecycleViewVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewmodelTopSearchRowViewModelSearchText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewmodelTopSearchRowViewModelProgressBarVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        // Unknown ids report no change, so no rebind is requested.
        return false;
    }
    private boolean onChangeViewmodelTopSearchRowViewModelClearSearchCrossButtonVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelTopSearchRowViewModelClearSearchCrossButtonVisible, int fieldId) {
        // Only BR._all marks the value dirty; any other field id is ignored and returns false,
        // while true tells the caller a rebind is needed. The five handlers below follow the same
        // pattern with their own bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopSearchRowViewModelSearchRowVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelTopSearchRowViewModelSearchRowVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopSearchRowViewModelNothingFoundVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelTopSearchRowViewModelNothingFoundVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopSearchRowViewModelRecycleViewVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelTopSearchRowViewModelRecycleViewVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopSearchRowViewModelSearchText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTopSearchRowViewModelSearchText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopSearchRowViewModelProgressBarVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelTopSearchRowViewModelProgressBarVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Trace: if only searchText changes, onFieldChange sets 0x10, so dirtyFlags is 0x10 here. 0x10
     * & 0xd0 is nonzero, so the text is reread and set. 0x10 & 0xc1, 0xc2, 0xc4, 0xc8, 0xe0 and
     * 0xc0 are all zero, so the other views, their registrations and the watcher are left
     * untouched.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is swapped for zero under the lock, so bits set by changes that arrive during
        // this pass stay for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelTopSearchRowViewModelSearchTextGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelTopSearchRowViewModelClearSearchCrossButtonVisible = null;
        // Local snapshot so the whole pass uses one view model even if setViewmodel runs
        // meanwhile; that call sets 0x40 again and brings another pass.
        ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
        // The boolean results default to false, so a null view model, null child model or null
        // LiveData ends with false being applied.
        boolean viewmodelTopSearchRowViewModelClearSearchCrossButtonVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelClearSearchCrossButtonVisibleGetValueViewGONE = false;
        ixnorex.com.module_sewer_drain.ui.TopSearchRowViewModel viewmodelTopSearchRowViewModel = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelTopSearchRowViewModelSearchRowVisible = null;
        boolean viewmodelTopSearchRowViewModelSearchRowVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelSearchRowVisibleGetValueViewGONE = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelTopSearchRowViewModelNothingFoundVisible = null;
        boolean viewmodelTopSearchRowViewModelNothingFoundVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelNothingFoundVisibleGetValueViewGONE = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelTopSearchRowViewModelRecycleViewVisible = null;
        boolean viewmodelTopSearchRowViewModelRecycleViewVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelRecycleViewVisibleGetValueViewGONE = false;
        OnTextChangedImpl viewmodelTopSearchRowViewModelOnSearchTextChangedAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged = null;
        ixnorex.com.module_sewer_drain.ui.TopSearchRowViewModel viewmodelTopSearchRowViewModelOnSearchTextChanged = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTopSearchRowViewModelSearchText = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelTopSearchRowViewModelProgressBarVisible = null;
        boolean viewmodelTopSearchRowViewModelProgressBarVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelProgressBarVisibleGetValueViewGONE = false;

        // 0xff covers all eight bits; when none is set there is nothing to read, and none of the
        // apply steps below match either.
        if ((dirtyFlags & 0xffL) != 0) {


            // The child model is read once and shared by all six blocks; when it is null, every
            // LiveData local below stays null.
            if (viewmodel != null) {
                // read viewmodel.topSearchRowViewModel
                viewmodelTopSearchRowViewModel = viewmodel.getTopSearchRowViewModel();
            }


            // Each block runs when its own bit, the view model bit 0x40 or the full bit 0x80 is
            // set; here 0xc1 = 0x80 | 0x40 | 0x1.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewmodelTopSearchRowViewModel != null) {
                        // read viewmodel.topSearchRowViewModel.clearSearchCrossButtonVisible
                        viewmodelTopSearchRowViewModelClearSearchCrossButtonVisible = viewmodelTopSearchRowViewModel.getClearSearchCrossButtonVisible();
                    }
                    // Moves the observation of local field 0 onto the LiveData just read, so a new
                    // object supplied by the view model is watched and the old one no longer
                    // triggers rebinds; a null argument drops the registration.
                    updateLiveDataRegistration(0, viewmodelTopSearchRowViewModelClearSearchCrossButtonVisible);


                    // safeUnbox turns a null Boolean into false, so a LiveData with no value yet
                    // counts as false.
                    if (viewmodelTopSearchRowViewModelClearSearchCrossButtonVisible != null) {
                        // read viewmodel.topSearchRowViewModel.clearSearchCrossButtonVisible.getValue()
                        viewmodelTopSearchRowViewModelClearSearchCrossButtonVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelClearSearchCrossButtonVisibleGetValueViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTopSearchRowViewModelClearSearchCrossButtonVisible.getValue());
                    }
            }

            // Same scheme for row visibility: bit 0x2, registered as field 1.
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewmodelTopSearchRowViewModel != null) {
                        // read viewmodel.topSearchRowViewModel.searchRowVisible
                        viewmodelTopSearchRowViewModelSearchRowVisible = viewmodelTopSearchRowViewModel.getSearchRowVisible();
                    }
                    updateLiveDataRegistration(1, viewmodelTopSearchRowViewModelSearchRowVisible);


                    if (viewmodelTopSearchRowViewModelSearchRowVisible != null) {
                        // read viewmodel.topSearchRowViewModel.searchRowVisible.getValue()
                        viewmodelTopSearchRowViewModelSearchRowVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelSearchRowVisibleGetValueViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTopSearchRowViewModelSearchRowVisible.getValue());
                    }
            }

            // Same scheme for the "nothing found" flag: bit 0x4, field 2.
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewmodelTopSearchRowViewModel != null) {
                        // read viewmodel.topSearchRowViewModel.nothingFoundVisible
                        viewmodelTopSearchRowViewModelNothingFoundVisible = viewmodelTopSearchRowViewModel.getNothingFoundVisible();
                    }
                    updateLiveDataRegistration(2, viewmodelTopSearchRowViewModelNothingFoundVisible);


                    if (viewmodelTopSearchRowViewModelNothingFoundVisible != null) {
                        // read viewmodel.topSearchRowViewModel.nothingFoundVisible.getValue()
                        viewmodelTopSearchRowViewModelNothingFoundVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelNothingFoundVisibleGetValueViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTopSearchRowViewModelNothingFoundVisible.getValue());
                    }
            }

            // Same scheme for the result list flag: bit 0x8, field 3.
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewmodelTopSearchRowViewModel != null) {
                        // read viewmodel.topSearchRowViewModel.recycleViewVisible
                        viewmodelTopSearchRowViewModelRecycleViewVisible = viewmodelTopSearchRowViewModel.getRecycleViewVisible();
                    }
                    updateLiveDataRegistration(3, viewmodelTopSearchRowViewModelRecycleViewVisible);


                    if (viewmodelTopSearchRowViewModelRecycleViewVisible != null) {
                        // read viewmodel.topSearchRowViewModel.recycleViewVisible.getValue()
                        viewmodelTopSearchRowViewModelRecycleViewVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelRecycleViewVisibleGetValueViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTopSearchRowViewModelRecycleViewVisible.getValue());
                    }
            }

            // 0xd0 = 0x80 | 0x40 | 0x10; the search text is registered as field 4.
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewmodelTopSearchRowViewModel != null) {
                        // read viewmodel.topSearchRowViewModel.searchText
                        viewmodelTopSearchRowViewModelSearchText = viewmodelTopSearchRowViewModel.getSearchText();
                    }
                    updateLiveDataRegistration(4, viewmodelTopSearchRowViewModelSearchText);


                    // Unlike the flags, the text is not unboxed, so a null value is passed on as
                    // null text.
                    if (viewmodelTopSearchRowViewModelSearchText != null) {
                        // read viewmodel.topSearchRowViewModel.searchText.getValue()
                        viewmodelTopSearchRowViewModelSearchTextGetValue = viewmodelTopSearchRowViewModelSearchText.getValue();
                    }
            }

            // 0xe0 = 0x80 | 0x40 | 0x20; the progress flag is registered as field 5.
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (viewmodelTopSearchRowViewModel != null) {
                        // read viewmodel.topSearchRowViewModel.progressBarVisible
                        viewmodelTopSearchRowViewModelProgressBarVisible = viewmodelTopSearchRowViewModel.getProgressBarVisible();
                    }
                    updateLiveDataRegistration(5, viewmodelTopSearchRowViewModelProgressBarVisible);


                    if (viewmodelTopSearchRowViewModelProgressBarVisible != null) {
                        // read viewmodel.topSearchRowViewModel.progressBarVisible.getValue()
                        viewmodelTopSearchRowViewModelProgressBarVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelProgressBarVisibleGetValueViewGONE = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelTopSearchRowViewModelProgressBarVisible.getValue());
                    }
            }

            // The watcher depends only on which TopSearchRowViewModel is current, not on any
            // LiveData value, so it is rebuilt only on 0x40 or 0x80.
            if ((dirtyFlags & 0xc0L) != 0) {



                        if (viewmodelTopSearchRowViewModel != null) {
                            // read viewmodel.topSearchRowViewModel::onSearchTextChanged
                            viewmodelTopSearchRowViewModelOnSearchTextChanged = (viewmodelTopSearchRowViewModel);
                        }
                        if (viewmodelTopSearchRowViewModelOnSearchTextChanged != null) {
                            // One OnTextChangedImpl is created lazily and then reused, with only
                            // its target swapped on later rebinds.
                            if (mOnSearchTextChangedListener == null) {
                                mOnSearchTextChangedListener = new OnTextChangedImpl();
                            }
                            // setValue returns the listener for a non-null target; otherwise this
                            // local stays null and setTextWatcher receives no on-change callback.
                            viewmodelTopSearchRowViewModelOnSearchTextChangedAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged = mOnSearchTextChangedListener.setValue(viewmodelTopSearchRowViewModelOnSearchTextChanged);
                        }
            }
        }
        // Only a full rebind attaches the click listeners; they need no update when the view model
        // changes because the callback looks it up at click time.
        if ((dirtyFlags & 0x80L) != 0) {

            this.BackButtonLinearLayot.setOnClickListener(mCallback1);
            this.ClearButton.setOnClickListener(mCallback2);
        }
        // showIfTrue gets the unboxed flag for each view: ClearButton from bit 0x1,
        // NothingFoundLayout 0x4, SearchProgressBarLayout 0x20, SearchRecyclerView 0x8 and the
        // root 0x2.
        if ((dirtyFlags & 0xc1L) != 0) {

            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.ClearButton, viewmodelTopSearchRowViewModelClearSearchCrossButtonVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelClearSearchCrossButtonVisibleGetValueViewGONE);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.NothingFoundLayout, viewmodelTopSearchRowViewModelNothingFoundVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelNothingFoundVisibleGetValueViewGONE);
        }
        // The text is applied before the watcher step below, so on the first pass the initial text
        // is written before this binding installs its watcher.
        if ((dirtyFlags & 0xd0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.SearchEditText, viewmodelTopSearchRowViewModelSearchTextGetValue);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            // Only the on-change callback is supplied; the before and after callbacks and the
            // inverse listener are null, so this binding writes no edits back into searchText and
            // informs the view model only through onSearchTextChanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.SearchEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, viewmodelTopSearchRowViewModelOnSearchTextChangedAndroidxDatabindingAdaptersTextViewBindingAdapterOnTextChanged, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.SearchProgressBarLayout, viewmodelTopSearchRowViewModelProgressBarVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelProgressBarVisibleGetValueViewGONE);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.SearchRecyclerView, viewmodelTopSearchRowViewModelRecycleViewVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelRecycleViewVisibleGetValueViewGONE);
        }
        // The root carries searchRowVisible, so hiding it hides the whole row along with the views
        // inside it.
        if ((dirtyFlags & 0xc2L) != 0) {

            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.mRootLayout, viewmodelTopSearchRowViewModelSearchRowVisibleGetValueViewVISIBLEViewmodelTopSearchRowViewModelSearchRowVisibleGetValueViewGONE);
        }
    }
    /**
     * sourceId is the id given to each OnClickListener in the constructor: 1 for the back button,
     * 2 for the clear button; the clicked view argument is not used.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // viewmodel.topSearchRowViewModel.toggleSearchRow()
                boolean viewmodelJavaLangObjectNull = false;
                ixnorex.com.module_sewer_drain.ui.TopSearchRowViewModel viewmodelTopSearchRowViewModel = null;



                // mViewmodel is read at click time, so a click with no view model, or with no
                // child model, does nothing.
                viewmodelJavaLangObjectNull = (mViewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodelTopSearchRowViewModel = mViewmodel.getTopSearchRowViewModel();

                    boolean viewmodelTopSearchRowViewModelJavaLangObjectNull = false;



                    viewmodelTopSearchRowViewModelJavaLangObjectNull = (viewmodelTopSearchRowViewModel) != (null);
                    if (viewmodelTopSearchRowViewModelJavaLangObjectNull) {




                        viewmodelTopSearchRowViewModel.toggleSearchRow();
                    }
                }
                break;
            }
            // Same null checks as case 1, then clearSearch on the current child model.
            case 2: {
                // viewmodel.topSearchRowViewModel.clearSearch()
                boolean viewmodelJavaLangObjectNull = false;
                ixnorex.com.module_sewer_drain.ui.TopSearchRowViewModel viewmodelTopSearchRowViewModel = null;



                viewmodelJavaLangObjectNull = (mViewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodelTopSearchRowViewModel = mViewmodel.getTopSearchRowViewModel();

                    boolean viewmodelTopSearchRowViewModelJavaLangObjectNull = false;



                    viewmodelTopSearchRowViewModelJavaLangObjectNull = (viewmodelTopSearchRowViewModel) != (null);
                    if (viewmodelTopSearchRowViewModelJavaLangObjectNull) {




                        viewmodelTopSearchRowViewModel.clearSearch();
                    }
                }
                break;
            }
        }
    }
    /**
     * Adapts TextViewBindingAdapter.OnTextChanged to the view model's onSearchTextChanged, holding
     * the target that executeBindings last set.
     */
    public static class OnTextChangedImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private ixnorex.com.module_sewer_drain.ui.TopSearchRowViewModel value;
        public OnTextChangedImpl setValue(ixnorex.com.module_sewer_drain.ui.TopSearchRowViewModel value) {
            this.value = value;
            // Returning null for a null target lets executeBindings pass no on-change callback
            // instead of one whose target is missing.
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence p0, int p1, int p2, int p3){
            // Forwards text, start, before and count unchanged; it relies on value being non-null,
            // which holds because executeBindings passes this instance on only when setValue got a
            // non-null target.
            value.onSearchTextChanged(p0, p1, p2, p3);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
