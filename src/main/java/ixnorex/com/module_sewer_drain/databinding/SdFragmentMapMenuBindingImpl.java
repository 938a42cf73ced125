/*
 * Binds the map menu layout to a SharedViewModel. Two LiveData flags from its map view model drive
 * the darken checkbox and the visibility of the overlay and menu panel, and five click listeners
 * forward taps to the map view model. Changes set bits in mDirtyFlags: 0x1 for isMapDarken, 0x2
 * for isMapMenuOpened, 0x4 for a new view model and 0x8 for a full rebind. executeBindings takes
 * and clears these bits under the instance lock and updates only what they select. Clicks land in
 * _internalCallbackOnClick, keyed by the source id each listener was built with.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ixnorex.com.module_sewer_drain.BR;
import ixnorex.com.module_sewer_drain.R;

/**
 * Implements OnClickListener.Listener so each of the five click wrappers can call back into
 * _internalCallbackOnClick with its own id.
 */
public class SdFragmentMapMenuBindingImpl extends SdFragmentMapMenuBinding implements ixnorex.com.module_sewer_drain.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 7 to 10 hold views that have ids but no bound expressions. FabButtonMyPosition, at
        // slot 8, is exposed as a field but gets no listener here.
        sViewsWithIds.put(R.id.FabCheckBoxMyTextView, 7);
        sViewsWithIds.put(R.id.FabButtonMyPosition, 8);
        sViewsWithIds.put(R.id.FabFollowLocationTextView, 9);
        sViewsWithIds.put(R.id.FabCheckBoxDarkenMapTextView, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    /**
     * All five listeners are created once in the constructor and never replaced.
     */
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    // dirty flag
    private long mDirtyFlags = -1L;

    public SdFragmentMapMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Resolves 11 views, slots 0 to 10, before delegating to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private SdFragmentMapMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot to field mapping: 1 overlay, 2 open button, 3 menu panel, 4 customer button, 5
        // follow-location checkbox, 6 darken checkbox. The count 2 matches LiveData slots 0 and 1.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[1]
            , (android.widget.Button) bindings[8]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[3]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[2]
            , (android.widget.Button) bindings[4]
            );
        // Clears the lookup tags of the bound views once mapBindings has resolved them.
        this.BlackOverlay.setTag(null);
        this.FabCheckBoxDarkenMap.setTag(null);
        this.FabCheckBoxFollowLocation.setTag(null);
        this.FabMenuLinearLayout.setTag(null);
        this.FabMenuOpenButton.setTag(null);
        this.chooseCustomerButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 4);
        mCallback2 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 2);
        mCallback5 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 5);
        mCallback3 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 3);
        mCallback1 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 1);
        // Schedules the first rebind, which is the pass that attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x8, which lies inside 0xd, 0xe and 0xf, so one pass
                // still refreshes every view and reattaches the listeners.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts at -1L, so a new instance reports pending bindings until a pass has
            // run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any id other than viewmodel. A value of the wrong type makes the cast
        // throw ClassCastException.
        if (BR.viewmodel == variableId) {
            setViewmodel((ixnorex.com.module_sewer_drain.ui.SharedViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable ixnorex.com.module_sewer_drain.ui.SharedViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x4 forces the next pass to read the map view model and both LiveData instances
            // again.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is isMapDarken and slot 1 is isMapMenuOpened, matching the
        // updateLiveDataRegistration calls.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelMapViewModelIsMapDarken((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewmodelMapViewModelIsMapMenuOpened((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelMapViewModelIsMapDarken(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelMapViewModelIsMapDarken, int fieldId) {
        // Returning true on BR._all makes the base class request a rebind; any other field id is
        // ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelMapViewModelIsMapMenuOpened(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelMapViewModelIsMapMenuOpened, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under one lock means a change that arrives mid-pass sets new
            // bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelMapViewModelIsMapDarken = null;
        boolean viewmodelMapViewModelIsMapMenuOpenedGetValue = false;
        ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
        boolean viewmodelMapViewModelIsMapDarkenGetValue = false;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelMapViewModelIsMapMenuOpened = null;
        ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;

        if ((dirtyFlags & 0xfL) != 0) {



                // Without a view model or map view model, both flags stay false: the checkbox is
                // unchecked and false goes to showIfTrue.
                if (viewmodel != null) {
                    // read viewmodel.mapViewModel
                    viewmodelMapViewModel = viewmodel.getMapViewModel();
                }


                // 0xd is 0x1|0x4|0x8 and selects the darken checkbox work.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewmodelMapViewModel != null) {
                            // read viewmodel.mapViewModel.isMapDarken
                            viewmodelMapViewModelIsMapDarken = viewmodelMapViewModel.isMapDarken();
                        }
                    // Points the slot 0 observer at the instance just read, or at none when that
                    // is null.
                    updateLiveDataRegistration(0, viewmodelMapViewModelIsMapDarken);


                    if (viewmodelMapViewModelIsMapDarken != null) {
                        // read viewmodel.mapViewModel.isMapDarken.getValue()
                        viewmodelMapViewModelIsMapDarkenGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelMapViewModelIsMapDarken.getValue());
                    }
                }
                // 0xe is 0x2|0x4|0x8. For example, when only isMapMenuOpened fires, the flags are
                // 0x2: this block and the showIfTrue calls run, but the checkbox is not touched.
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewmodelMapViewModel != null) {
                            // read viewmodel.mapViewModel.isMapMenuOpened
                            viewmodelMapViewModelIsMapMenuOpened = viewmodelMapViewModel.isMapMenuOpened();
                        }
                    updateLiveDataRegistration(1, viewmodelMapViewModelIsMapMenuOpened);


                    if (viewmodelMapViewModelIsMapMenuOpened != null) {
                        // read viewmodel.mapViewModel.isMapMenuOpened.getValue()
                        viewmodelMapViewModelIsMapMenuOpenedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelMapViewModelIsMapMenuOpened.getValue());
                    }
                }
        }
        // Listeners are attached only on full rebinds. They read mViewmodel at click time, so a
        // new view model needs no re-wiring.
        if ((dirtyFlags & 0x8L) != 0) {

            this.BlackOverlay.setOnClickListener(mCallback1);
            this.FabCheckBoxDarkenMap.setOnClickListener(mCallback5);
            this.FabCheckBoxFollowLocation.setOnClickListener(mCallback4);
            this.FabMenuOpenButton.setOnClickListener(mCallback2);
            this.chooseCustomerButton.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The overlay and the menu panel always receive the same value, so both follow
            // isMapMenuOpened together.
            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.BlackOverlay, viewmodelMapViewModelIsMapMenuOpenedGetValue);
            ixnorex.com.module_sewer_drain.ui.BindingAdapters.showIfTrue(this.FabMenuLinearLayout, viewmodelMapViewModelIsMapMenuOpenedGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The darken checkbox listens for clicks, not check changes, so setting its state here
            // from LiveData does not call toggleDarkenMap.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.FabCheckBoxDarkenMap, viewmodelMapViewModelIsMapDarkenGetValue);
        }
    }
    // Listener Stub Implementations
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case copies mViewmodel and its map view model into locals and skips the call when
        // either is null, so a tap before setViewmodel does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel.mapViewModel
                ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;
                // viewmodel.mapViewModel != null
                boolean viewmodelMapViewModelJavaLangObjectNull = false;



                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodelMapViewModel = viewmodel.getMapViewModel();

                    viewmodelMapViewModelJavaLangObjectNull = (viewmodelMapViewModel) != (null);
                    if (viewmodelMapViewModelJavaLangObjectNull) {




                        // A tap on the overlay (id 1) calls toggleMenu, the same action as the
                        // open button in case 2.
                        viewmodelMapViewModel.toggleMenu();
                    }
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel.mapViewModel
                ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;
                // viewmodel.mapViewModel != null
                boolean viewmodelMapViewModelJavaLangObjectNull = false;



                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodelMapViewModel = viewmodel.getMapViewModel();

                    viewmodelMapViewModelJavaLangObjectNull = (viewmodelMapViewModel) != (null);
                    if (viewmodelMapViewModelJavaLangObjectNull) {




                        viewmodelMapViewModel.toggleMenu();
                    }
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel.mapViewModel
                ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;
                // viewmodel.mapViewModel != null
                boolean viewmodelMapViewModelJavaLangObjectNull = false;



                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodelMapViewModel = viewmodel.getMapViewModel();

                    viewmodelMapViewModelJavaLangObjectNull = (viewmodelMapViewModel) != (null);
                    if (viewmodelMapViewModelJavaLangObjectNull) {




                        // Case 3 is the customer button.
                        viewmodelMapViewModel.openDefectsWithNewSewerDrainsAction();
                    }
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel.mapViewModel
                ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;
                // viewmodel.mapViewModel != null
                boolean viewmodelMapViewModelJavaLangObjectNull = false;



                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodelMapViewModel = viewmodel.getMapViewModel();

                    viewmodelMapViewModelJavaLangObjectNull = (viewmodelMapViewModel) != (null);
                    if (viewmodelMapViewModelJavaLangObjectNull) {




                        // Case 4 is the follow-location checkbox. No LiveData sets its checked
                        // state here, so only the tap reaches the view model.
                        viewmodelMapViewModel.toggleWatchMyPosition();
                    }
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewmodel != null
                boolean viewmodelJavaLangObjectNull = false;
                // viewmodel
                ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
                // viewmodel.mapViewModel
                ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;
                // viewmodel.mapViewModel != null
                boolean viewmodelMapViewModelJavaLangObjectNull = false;



                viewmodelJavaLangObjectNull = (viewmodel) != (null);
                if (viewmodelJavaLangObjectNull) {


                    viewmodelMapViewModel = viewmodel.getMapViewModel();

                    viewmodelMapViewModelJavaLangObjectNull = (viewmodelMapViewModel) != (null);
                    if (viewmodelMapViewModelJavaLangObjectNull) {




                        // Case 5 is the darken checkbox. Its displayed state is set from
                        // isMapDarken whenever slot 0 fires or a full rebind runs.
                        viewmodelMapViewModel.toggleDarkenMap();
                    }
                }
                break;
            }
        }
    }
}
