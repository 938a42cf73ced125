/*
 * Connects the map fragment layout to a SharedViewModel. It shows the map view model's
 * notServedCount as text and mirrors its fadeServed flag in a checkbox, and checkbox changes go
 * back through onNotServedFilterChanged. setViewmodel, invalidateAll and the two LiveData
 * observers record changes as bits in mDirtyFlags: 0x1 for notServedCount, 0x2 for fadeServed, 0x4
 * for a new view model and 0x8 for a full rebind. A rebind then runs executeBindings, which reads
 * and clears the bits under the instance lock and updates only the views those bits select.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ixnorex.com.module_sewer_drain.BR;
import ixnorex.com.module_sewer_drain.R;

/**
 * Implements OnCheckedChangeListener.Listener so that the single checkbox callback object,
 * mCallback6, can route its events into _internalCallbackOnCheckedChanged below.
 */
public class SdFragmentMapBindingImpl extends SdFragmentMapBinding implements ixnorex.com.module_sewer_drain.generated.callback.OnCheckedChangeListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives mapBindings the slots of the two views that have ids but no bound expression: the
        // map at 3 and the bottom options layout at 4. Slots 0 to 2 hold the tagged root, checkbox
        // and count text.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.map, 3);
        sViewsWithIds.put(R.id.BottomOptionsLayout, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback6;
    // dirty flag
    private long mDirtyFlags = -1L;

    public SdFragmentMapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Resolves the 5 views, slots 0 to 4, in the inflated tree before delegating, so the
        // private constructor receives them already found.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SdFragmentMapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 2 observed local fields matches LiveData slots 0 and 1, which
        // updateLiveDataRegistration and onFieldChange use.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (org.osmdroid.views.MapView) bindings[3]
            );
        // Clears the lookup tags on the bound views once mapBindings has resolved them.
        this.HighlightNotServedCheckBox.setTag(null);
        this.NotServedCountTextView.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new ixnorex.com.module_sewer_drain.generated.callback.OnCheckedChangeListener(this, 1);
        // Schedules the first rebind with every update selected, so the initial values and the
        // checkbox listener get applied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x8 lies inside each of the masks 0xd, 0xe and 0xf, so
                // every view update still runs on the next pass.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass has not yet run, including the -1L the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewmodel variable is known; any other id returns false and changes nothing. A
        // value of another type makes the cast throw ClassCastException.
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
            // Bit 0x4 makes the next pass read the map view model and both LiveData fields again,
            // because a new view model may expose different instances.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is notServedCount and slot 1 is fadeServed, the same slots passed to
        // updateLiveDataRegistration. Any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelMapViewModelNotServedCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewmodelMapViewModelFadeServed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelMapViewModelNotServedCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewmodelMapViewModelNotServedCount, int fieldId) {
        // Only a whole-object change (BR._all) counts. Returning true tells the base class to
        // schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelMapViewModelFadeServed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewmodelMapViewModelFadeServed, int fieldId) {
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
        // Reading and zeroing the flags in one locked step means a change that arrives during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Integer> viewmodelMapViewModelNotServedCount = null;
        boolean viewmodelMapViewModelFadeServedGetValue = false;
        ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
        java.lang.Integer viewmodelMapViewModelNotServedCountGetValue = null;
        java.lang.String notServedCountText = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewmodelMapViewModelFadeServed = null;
        ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;

        // 0xf covers every bit, so the map view model is read whenever anything is dirty. With a
        // null view model, every value keeps its default.
        if ((dirtyFlags & 0xfL) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.mapViewModel
                    viewmodelMapViewModel = viewmodel.getMapViewModel();
                }


                // 0xd is 0x1|0x4|0x8, so this block runs when notServedCount fires, when the view
                // model changes or on a full rebind.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (viewmodelMapViewModel != null) {
                            // read viewmodel.mapViewModel.notServedCount
                            viewmodelMapViewModelNotServedCount = viewmodelMapViewModel.getNotServedCount();
                        }
                    // Points the slot 0 observer at whatever instance was just read, including
                    // null.
                    updateLiveDataRegistration(0, viewmodelMapViewModelNotServedCount);


                    if (viewmodelMapViewModelNotServedCount != null) {
                        // read viewmodel.mapViewModel.notServedCount.getValue()
                        viewmodelMapViewModelNotServedCountGetValue = viewmodelMapViewModelNotServedCount.getValue();
                    }
                    // String.valueOf on a null Integer yields "null", so a missing count or view
                    // model shows the text null. A count of 7 shows "7".
                    notServedCountText = "" + java.lang.String.valueOf(viewmodelMapViewModelNotServedCountGetValue);
                }
                // 0xe is 0x2|0x4|0x8, the fadeServed counterpart of the block above. For example,
                // flags of just 0x2 skip the count text and refresh only the checkbox.
                if ((dirtyFlags & 0xeL) != 0) {

                        if (viewmodelMapViewModel != null) {
                            // read viewmodel.mapViewModel.fadeServed
                            viewmodelMapViewModelFadeServed = viewmodelMapViewModel.getFadeServed();
                        }
                    updateLiveDataRegistration(1, viewmodelMapViewModelFadeServed);


                    if (viewmodelMapViewModelFadeServed != null) {
                        // read viewmodel.mapViewModel.fadeServed.getValue()
                        viewmodelMapViewModelFadeServedGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewmodelMapViewModelFadeServed.getValue());
                    }
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // In the first pass this runs before setListeners below, so the initial state is
            // applied while no listener is attached. On later passes a changed value fires
            // mCallback6, because CompoundButton reports check changes made in code.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.HighlightNotServedCheckBox, viewmodelMapViewModelFadeServedGetValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Attached only on full rebinds (0x8). With a null inverse listener, the checkbox
            // reports changes only through mCallback6.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.HighlightNotServedCheckBox, (android.widget.CompoundButton.OnCheckedChangeListener)mCallback6, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.NotServedCountTextView.setText(notServedCountText);
        }
    }
    // Listener Stub Implementations
    // callback impls
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel
        ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;
        // viewmodel.mapViewModel
        ixnorex.com.module_sewer_drain.ui.MapViewModel viewmodelMapViewModel = null;
        // viewmodel.mapViewModel != null
        boolean viewmodelMapViewModelJavaLangObjectNull = false;



        // sourceId goes unchecked because mCallback6, created with id 1, is the only listener.
        // Each step is null-checked, so a change made before a view model with a map view model is
        // set does nothing.
        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {


            viewmodelMapViewModel = viewmodel.getMapViewModel();

            viewmodelMapViewModelJavaLangObjectNull = (viewmodelMapViewModel) != (null);
            if (viewmodelMapViewModelJavaLangObjectNull) {




                // Forwards the new checked state (callbackArg_1) to the map view model.
                viewmodelMapViewModel.onNotServedFilterChanged(callbackArg_1);
            }
        }
    }
}
