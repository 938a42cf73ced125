/*
 * Keeps two Switch views in two-way sync with two Boolean LiveData values of SettingsViewModel,
 * and forwards each user toggle to a view model method. Pending work is tracked as bits in
 * mDirtyFlags: a LiveData change, a new view model or invalidateAll sets bits and requests a
 * rebind. executeBindings then takes and clears the bits under the object lock and updates only
 * the affected switches. A toggle reaches the view model twice: the inverse listener writes the
 * LiveData, and _internalCallbackOnCheckedChanged calls a save method.
 */
package ixnorex.com.protank.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.protank.R;
import ixnorex.com.protank.generated.callback.OnCheckedChangeListener;

public class AppActivitySettingsBindingImpl extends AppActivitySettingsBinding implements OnCheckedChangeListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The toolbar is the only view found by id, and it goes to slot 3 of the bindings array.
        // Slots 0 to 2 hold the root and the two switches.
        sViewsWithIds.put(R.id.toolbar, 3);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final android.widget.Switch mboundView1;
    @NonNull
    private final android.widget.Switch mboundView2;
    // listeners
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback1;
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback2;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mboundView1androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.defUseProtankCamera
            boolean viewModelDefUseProtankCameraIsChecked = ((android.widget.Switch) mboundView1).isChecked();
            ixnorex.com.protank.activities.settings.SettingsViewModel viewModel = mViewModel;

            if ((viewModel) != (null)) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelDefUseProtankCamera = viewModel.getDefUseProtankCamera();

                if ((viewModelDefUseProtankCamera) != (null)) {
                    viewModelDefUseProtankCamera.setValue(((boolean) (viewModelDefUseProtankCameraIsChecked)));
                }
            }
        }
    };
    /**
     * Does the same for switch 2 and defSavePhotos, whose change sets bit 0x2.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.defSavePhotos
            boolean viewModelDefSavePhotosIsChecked = ((android.widget.Switch) mboundView2).isChecked();
            ixnorex.com.protank.activities.settings.SettingsViewModel viewModel = mViewModel;

            if ((viewModel) != (null)) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelDefSavePhotos = viewModel.getDefSavePhotos();

                if ((viewModelDefSavePhotos) != (null)) {
                    viewModelDefSavePhotos.setValue(((boolean) (viewModelDefSavePhotosIsChecked)));
                }
            }
        }
    };

    /**
     * All bits stay set until the constructor's invalidateAll replaces them with 0x8. The meaning
     * of each bit is listed at the end of the class.
     */
    private long mDirtyFlags = -1L;

    public AppActivitySettingsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AppActivitySettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed fields. It matches the LiveData slots 0 and 1 used in
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 2
              , (androidx.appcompat.widget.Toolbar) bindings[3]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Switch) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Switch) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnCheckedChangeListener(this, 1);
        mCallback2 = new OnCheckedChangeListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x8 is enough because both masks, 0xd and 0xe, include it. So the
                // first pass installs the listeners and also reads and sets both switches.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // 1 is the id of the viewModel variable
        if (1 == variableId) {
            setViewModel((ixnorex.com.protank.activities.settings.SettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            // Any id other than 1 returns false so the caller knows the variable is not part of
            // this layout. A value of the wrong type throws ClassCastException.
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ixnorex.com.protank.activities.settings.SettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is part of both 0xd and 0xe. A new view model therefore rereads and
            // re-registers both LiveData values, but does not reinstall the listeners.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for the camera value and
        // 1 for the photos value.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDefUseProtankCamera((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelDefSavePhotos((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDefUseProtankCamera(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelDefUseProtankCamera, int fieldId) {
        // Only fieldId 0, meaning the LiveData value itself, marks the binding dirty. Any other id
        // returns false, and no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDefSavePhotos(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelDefSavePhotos, int fieldId) {
        if (fieldId == 0) {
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
            // The flags are copied and cleared in one locked step. A change that arrives during
            // this pass sets new bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelDefUseProtankCameraGetValue = false;
        boolean viewModelDefSavePhotosGetValue = false;
        ixnorex.com.protank.activities.settings.SettingsViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0xfL) != 0) {

            if ((dirtyFlags & 0xdL) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelDefUseProtankCamera = null;

                if (viewModel != null) {
                    viewModelDefUseProtankCamera = viewModel.getDefUseProtankCamera();
                }
                // Using the same slot replaces the observer of the previous LiveData, and passing
                // null removes it. After a view model swap, the old view model no longer updates
                // the switch.
                updateLiveDataRegistration(0, viewModelDefUseProtankCamera);

                // safeUnbox turns a null Boolean into false. A missing view model or an unset
                // value therefore shows the switch off.
                viewModelDefUseProtankCameraGetValue = ViewDataBinding.safeUnbox(viewModelDefUseProtankCamera != null ? viewModelDefUseProtankCamera.getValue() : null);
            }

            if ((dirtyFlags & 0xeL) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelDefSavePhotos = null;

                if (viewModel != null) {
                    viewModelDefSavePhotos = viewModel.getDefSavePhotos();
                }
                updateLiveDataRegistration(1, viewModelDefSavePhotos);

                viewModelDefSavePhotosGetValue = ViewDataBinding.safeUnbox(viewModelDefSavePhotos != null ? viewModelDefSavePhotos.getValue() : null);
            }
        }

        // For example, a change to the camera value alone gives flags 0x1. Since 0x1 & 0xd is not
        // 0, switch 1 is set, and since 0x1 & 0xe is 0, switch 2 is left as it is.
        if ((dirtyFlags & 0xdL) != 0) {
                androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView1, viewModelDefUseProtankCameraGetValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {
                    // These listeners are installed only under 0x8, which means after
                    // invalidateAll. They read mViewModel when they fire, so a later setViewModel
                    // needs no reinstall.
                    androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView1, (android.widget.CompoundButton.OnCheckedChangeListener)mCallback1, (androidx.databinding.InverseBindingListener)mboundView1androidCheckedAttrChanged);
                    androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView2, (android.widget.CompoundButton.OnCheckedChangeListener)mCallback2, (androidx.databinding.InverseBindingListener)mboundView2androidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {
                       androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView2, viewModelDefSavePhotosGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        ixnorex.com.protank.activities.settings.SettingsViewModel viewModel = mViewModel;

        boolean viewModelJavaLangObjectNull = false;

        // Case 1 is switch 1 (camera) and case 2 is switch 2 (photos). With no view model, the
        // toggle is ignored here.
        switch(sourceId) {
            case 1: {

                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {



                    viewModel.defSaveProtankCamera(callbackArg_1);
                }
                break;
            }
            case 2: {

                viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {



                    viewModel.defSaveSavingPhotos(callbackArg_1);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.defUseProtankCamera
        flag 1 (0x2L): viewModel.defSavePhotos
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
