/*
 * Binds the top menu layout to a SharedViewModel: a driver name label, a served-containers
 * progress bar with its text, open and close rows whose visibility follows the menu-open state,
 * and a search toggle. Each of the five LiveData values has its own observer slot. When one emits,
 * onFieldChange sets that slot's dirty bit, and executeBindings rereads only the flagged values
 * and writes only the affected views. Setting the view model or invalidating marks every value for
 * rereading. Clicks on the three rows come back through _internalCallbackOnClick, which reads the
 * current view model at click time.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.BR;
import ixnorex.com.module_sewer_drain.R;

public class SdScreenTopMenuBindingImpl extends SdScreenTopMenuBinding implements ixnorex.com.module_sewer_drain.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The three spinners are found by view id and stored at slots 9 to 11. The other views
        // reach slots 0 to 8 through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.DateSpinner, 9);
        sViewsWithIds.put(R.id.WorkPlanNamesSpinner, 10);
        sViewsWithIds.put(R.id.WorkPlanVehiclesSpinner, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    public SdScreenTopMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots hold the root at 0, the eight bound views at 1 to 8 and the spinners at 9
        // to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private SdScreenTopMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 5 reserves observer slots 0 to 4 for the five LiveData values handled
        // in onFieldChange. Slot order differs from parameter order: for example,
        // CloseCollectionRowLinearLayout is slot 4 while OpenCollectionRowLinearLayout is slot 1.
        super(bindingComponent, root, 5
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.Spinner) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.Spinner) bindings[11]
            );
        // The binding tags read by mapBindings are cleared from the tagged views. The spinners,
        // found by id, are left alone.
        this.CloseCollectionRowLinearLayout.setTag(null);
        this.CollectionRowMenuLinearLayout.setTag(null);
        this.DriverNameTextView.setTag(null);
        this.OpenCollectionRowLinearLayout.setTag(null);
        this.SearchLinearLayout.setTag(null);
        this.ServedContainersProgressBar.setTag(null);
        this.ServedContainersProgressBarLinearLayout.setTag(null);
        this.ServedContainersProgressTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 2);
        mCallback9 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 3);
        mCallback7 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 1);
        // invalidateAll replaces the all-ones initial flags with 0x40 alone. That bit passes every
        // mask in executeBindings, so the first pass reads all values and attaches the click
        // listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags count, since it has no included layouts to ask.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewmodel is handled; any other id returns false and changes nothing.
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
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x20 is in every read mask (0x61, 0x62, 0x64, 0x68, 0x70). A new view model
            // therefore causes all five LiveData values to be reread and re-registered from it.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls in executeBindings: 0 is driver
        // name, 1 progress, 2 max, 3 menu-open flag and 4 progress text.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelSelectedFirstDriverName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewmodelTopMenuViewModelProgressBarProgress((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeViewmodelTopMenuViewModelProgressBarMax((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewmodelTopMenuViewModelIsMenuOpened((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewmodelTopMenuViewModelProgressBarText((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelSelectedFirstDriverName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelSelectedFirstDriverName, int fieldId) {
        // A LiveData emission arrives as BR._all. Any other field id returns false, so no rebind
        // is requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopMenuViewModelProgressBarProgress(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelTopMenuViewModelProgressBarProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopMenuViewModelProgressBarMax(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelTopMenuViewModelProgressBarMax, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopMenuViewModelIsMenuOpened(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelTopMenuViewModelIsMenuOpened, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelTopMenuViewModelProgressBarText(androidx.lifecycle.MutableLiveData<java.lang.String> ViewmodelTopMenuViewModelProgressBarText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing the flags under the lock means an emission during this pass
            // sets a bit for the next pass instead of being lost.
            mDirtyFlags = 0;
        }
        // These defaults reach the views whenever a value can't be read: 0 for the integers, false
        // for the menu flag, null for the strings. For example, a null view model leaves the
        // progress bar at max 0 and progress 0.
        int viewmodelTopMenuViewModelProgressBarMaxGetValueUnboxed = 0;
        int viewmodelTopMenuViewModelProgressBarProgressGetValueUnboxed = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewmodelTopMenuViewModelProgressBarProgress = null;
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewmodelTopMenuViewModelProgressBarMax = null;
        boolean viewmodelTopMenuViewModelIsMenuOpenedGetValueUnboxed = false;
        java.lang.String viewmodelTopMenuViewModelProgressBarTextGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelTopMenuViewModelProgressBarText = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelTopMenuViewModelIsMenuOpened = null;
        java.lang.String viewmodelSelectedFirstDriverNameGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewmodelSelectedFirstDriverName = null;
        ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
        ixnorex.com.module_sewer_drain.ui.TopMenuViewModel viewmodelTopMenuViewModel = null;

        // 0x7f covers all seven bits, so reading is skipped only when no flag is set.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is driver name (0x1), viewmodel (0x20) or invalidate-all (0x40). The driver
            // name comes straight from the view model and does not need topMenuViewModel.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.selectedFirstDriverName
                        viewmodelSelectedFirstDriverName = viewmodel.getSelectedFirstDriverName();
                    }
                    // This is called even with null, so a slot whose LiveData has gone drops its
                    // old observer. A non-null LiveData is observed in this slot instead.
                    updateLiveDataRegistration(0, viewmodelSelectedFirstDriverName);


                    if (viewmodelSelectedFirstDriverName != null) {
                        // read viewmodel.selectedFirstDriverName.getValue()
                        viewmodelSelectedFirstDriverNameGetValue = viewmodelSelectedFirstDriverName.getValue();
                    }
            }
            // 0x7e is every bit except driver name, meaning any change that needs
            // topMenuViewModel. It is fetched once here and shared by the four reads below.
            if ((dirtyFlags & 0x7eL) != 0) {


                    if (viewmodel != null) {
                        // read viewmodel.topMenuViewModel
                        viewmodelTopMenuViewModel = viewmodel.getTopMenuViewModel();
                    }


                // Worked case: when only the progress LiveData emits, dirtyFlags is 0x2. 0x61 &
                // 0x2 is 0, so the driver name is skipped. 0x7e & 0x2 is nonzero, so
                // topMenuViewModel is fetched. 0x62 matches while 0x64, 0x68 and 0x70 do not, so
                // later only setProgress runs.
                if ((dirtyFlags & 0x62L) != 0) {

                        if (viewmodelTopMenuViewModel != null) {
                            // read viewmodel.topMenuViewModel.progressBarProgress
                            viewmodelTopMenuViewModelProgressBarProgress = viewmodelTopMenuViewModel.getProgressBarProgress();
                        }
                        updateLiveDataRegistration(1, viewmodelTopMenuViewModelProgressBarProgress);


                        if (viewmodelTopMenuViewModelProgressBarProgress != null) {
                            // read viewmodel.topMenuViewModel.progressBarProgress.getValue()
                            viewmodelTopMenuViewModelProgressBarProgressGetValueUnboxed = safeUnbox(viewmodelTopMenuViewModelProgressBarProgress.getValue());
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {

                        if (viewmodelTopMenuViewModel != null) {
                            // read viewmodel.topMenuViewModel.progressBarMax
                            viewmodelTopMenuViewModelProgressBarMax = viewmodelTopMenuViewModel.getProgressBarMax();
                        }
                        updateLiveDataRegistration(2, viewmodelTopMenuViewModelProgressBarMax);


                        if (viewmodelTopMenuViewModelProgressBarMax != null) {
                            // read viewmodel.topMenuViewModel.progressBarMax.getValue()
                            viewmodelTopMenuViewModelProgressBarMaxGetValueUnboxed = safeUnbox(viewmodelTopMenuViewModelProgressBarMax.getValue());
                        }
                }
                if ((dirtyFlags & 0x68L) != 0) {

                        if (viewmodelTopMenuViewModel != null) {
                            // read viewmodel.topMenuViewModel.isMenuOpened
                            viewmodelTopMenuViewModelIsMenuOpened = viewmodelTopMenuViewModel.isMenuOpened();
                        }
                        updateLiveDataRegistration(3, viewmodelTopMenuViewModelIsMenuOpened);


                        if (viewmodelTopMenuViewModelIsMenuOpened != null) {
                            // read viewmodel.topMenuViewModel.isMenuOpened.getValue()
                            viewmodelTopMenuViewModelIsMenuOpenedGetValueUnboxed = safeUnbox(viewmodelTopMenuViewModelIsMenuOpened.getValue());
                        }
                }
                if ((dirtyFlags & 0x70L) != 0) {

                        if (viewmodelTopMenuViewModel != null) {
                            // read viewmodel.topMenuViewModel.progressBarText
                            viewmodelTopMenuViewModelProgressBarText = viewmodelTopMenuViewModel.getProgressBarText();
                        }
                        updateLiveDataRegistration(4, viewmodelTopMenuViewModelProgressBarText);


                        if (viewmodelTopMenuViewModelProgressBarText != null) {
                            // read viewmodel.topMenuViewModel.progressBarText.getValue()
                            viewmodelTopMenuViewModelProgressBarTextGetValue = viewmodelTopMenuViewModelProgressBarText.getValue();
                        }
                }
            }
        }
        // The callback objects are final, so listeners are attached only on invalidate-all (0x40),
        // not on each value change.
        if ((dirtyFlags & 0x40L) != 0) {

            this.CloseCollectionRowLinearLayout.setOnClickListener(mCallback8);
            this.OpenCollectionRowLinearLayout.setOnClickListener(mCallback7);
            this.SearchLinearLayout.setOnClickListener(mCallback9);
        }
        // All four visibility calls share one boolean. The close, menu and progress rows pass it
        // to showIfTrue, while the open row passes the same value to hideIfTrue.
        if ((dirtyFlags & 0x68L) != 0) {

            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.CloseCollectionRowLinearLayout, viewmodelTopMenuViewModelIsMenuOpenedGetValueUnboxed);
            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.CollectionRowMenuLinearLayout, viewmodelTopMenuViewModelIsMenuOpenedGetValueUnboxed);
            ixnorex.com.module_sewer_drain.ui.BindingAdapters.hideIfTrue(this.OpenCollectionRowLinearLayout, viewmodelTopMenuViewModelIsMenuOpenedGetValueUnboxed);
            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.ServedContainersProgressBarLinearLayout, viewmodelTopMenuViewModelIsMenuOpenedGetValueUnboxed);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.DriverNameTextView, viewmodelSelectedFirstDriverNameGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // Max is applied before progress because ProgressBar clamps progress to the current
            // max. When both change in one pass, a progress above the old max is therefore not cut
            // down.
            this.ServedContainersProgressBar.setMax(viewmodelTopMenuViewModelProgressBarMaxGetValueUnboxed);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.ServedContainersProgressBar.setProgress(viewmodelTopMenuViewModelProgressBarProgressGetValueUnboxed);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ServedContainersProgressTextView, viewmodelTopMenuViewModelProgressBarTextGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ids 1 (open row) and 2 (close row) both call toggleMenu, so either row flips the same
        // menu state. Id 3 toggles the search row through topSearchRowViewModel. A null view model
        // or sub-model makes the click do nothing.
        switch(sourceId) {
            case 2: {
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel != null
                boolean viewmodelTopMenuViewModelJavaLangObjectNull = false;
                // viewmodel.topMenuViewModel
                ixnorex.com.module_sewer_drain.ui.TopMenuViewModel viewmodelTopMenuViewModel = null;



                // The view model is read from the field at click time, so a setViewmodel call
                // already affects clicks before the next rebind runs.
                viewmodelTopMenuViewModelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelTopMenuViewModelJavaLangObjectNull) {


                    viewmodelTopMenuViewModel = viewmodel.getTopMenuViewModel();


                    if (viewmodelTopMenuViewModel != null) {
                        viewmodelTopMenuViewModel.toggleMenu();
                    }
                }
                break;
            }
            case 3: {
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel != null
                boolean viewmodelTopSearchRowViewModelJavaLangObjectNull = false;
                // viewmodel.topSearchRowViewModel
                ixnorex.com.module_sewer_drain.ui.TopSearchRowViewModel viewmodelTopSearchRowViewModel = null;



                viewmodelTopSearchRowViewModelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelTopSearchRowViewModelJavaLangObjectNull) {


                    viewmodelTopSearchRowViewModel = viewmodel.getTopSearchRowViewModel();


                    if (viewmodelTopSearchRowViewModel != null) {
                        viewmodelTopSearchRowViewModel.toggleSearchRow();
                    }
                }
                break;
            }
            case 1: {
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel != null
                boolean viewmodelTopMenuViewModelJavaLangObjectNull = false;
                // viewmodel.topMenuViewModel
                ixnorex.com.module_sewer_drain.ui.TopMenuViewModel viewmodelTopMenuViewModel = null;



                viewmodelTopMenuViewModelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelTopMenuViewModelJavaLangObjectNull) {


                    viewmodelTopMenuViewModel = viewmodel.getTopMenuViewModel();


                    if (viewmodelTopMenuViewModel != null) {
                        viewmodelTopMenuViewModel.toggleMenu();
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.selectedFirstDriverName
        flag 1 (0x2L): viewmodel.topMenuViewModel.progressBarProgress
        flag 2 (0x4L): viewmodel.topMenuViewModel.progressBarMax
        flag 3 (0x8L): viewmodel.topMenuViewModel.isMenuOpened
        flag 4 (0x10L): viewmodel.topMenuViewModel.progressBarText
        flag 5 (0x20L): viewmodel
        flag 6 (0x40L): null
    flag mapping end*/
}
