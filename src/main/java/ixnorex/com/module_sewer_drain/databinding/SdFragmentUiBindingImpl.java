/*
 * Binds the fragment's root RelativeLayout and its two included layouts, a top menu and a search
 * row, to one shared SharedViewModel. Setting the view model marks a dirty bit and schedules a
 * rebind. executeBindings then hands that view model to both included bindings and runs their
 * pending bindings in the same pass. Invalidation, pending-binding checks and the lifecycle owner
 * are all forwarded to both includes, so their LiveData observers follow the same lifecycle.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.BR;
import ixnorex.com.module_sewer_drain.R;

public class SdFragmentUiBindingImpl extends SdFragmentUiBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are three binding slots: the root at 0 and the includes at 1 and 2. setIncludes(0,
        // ...) places both includes inside the view at slot 0, with sd_screen_top_menu filling
        // slot 1 and sd_search_layout_row filling slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"sd_screen_top_menu", "sd_search_layout_row"},
            new int[] {1, 2},
            new int[] {R.layout.sd_screen_top_menu,
                R.layout.sd_search_layout_row});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public SdFragmentUiBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SdFragmentUiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 reserves observer slots 0 and 1, which onFieldChange maps to the
        // search row and the top menu. Slot 2 is passed as the search row and slot 1 as the top
        // menu, matching the setIncludes order.
        super(bindingComponent, root, 2
            , (ixnorex.com.module_sewer_drain.databinding.SdSearchLayoutRowBinding) bindings[2]
            , (ixnorex.com.module_sewer_drain.databinding.SdScreenTopMenuBinding) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the all-ones initial flags with 0x8. The first executeBindings
        // therefore passes mViewmodel down to both includes, even while it is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        // The includes keep their own dirty flags, so they must be invalidated separately.
        topMenu.invalidateAll();
        screenSearchRowLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (topMenu.hasPendingBindings()) {
            return true;
        }
        if (screenSearchRowLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.viewmodel is accepted. Any other id returns false and changes nothing.
        boolean variableSet = true;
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
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        topMenu.setLifecycleOwner(lifecycleOwner);
        screenSearchRowLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the search row and slot 1 is the top menu. Only a change reported as BR._all
        // sets the bit, and returning true lets the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeScreenSearchRowLayout((ixnorex.com.module_sewer_drain.databinding.SdSearchLayoutRowBinding) object, fieldId);
            case 1 :
                return onChangeTopMenu((ixnorex.com.module_sewer_drain.databinding.SdScreenTopMenuBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeScreenSearchRowLayout(ixnorex.com.module_sewer_drain.databinding.SdSearchLayoutRowBinding ScreenSearchRowLayout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTopMenu(ixnorex.com.module_sewer_drain.databinding.SdScreenTopMenuBinding TopMenu, int fieldId) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ixnorex.com.module_sewer_drain.ui.SharedViewModel viewmodel = mViewmodel;

        // 0xc means viewmodel (0x4) or invalidate-all (0x8); the include bits alone never re-push
        // the view model. Example: after setViewmodel, dirtyFlags is 0x4, 0x4 & 0xc is nonzero, so
        // both includes receive it.
        if ((dirtyFlags & 0xcL) != 0) {

            this.screenSearchRowLayout.setViewmodel(viewmodel);
            this.topMenu.setViewmodel(viewmodel);
        }
        // These calls run on every pass, whatever the flags, so each include's pending bindings
        // are applied right away.
        executeBindingsOn(topMenu);
        executeBindingsOn(screenSearchRowLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): screenSearchRowLayout
        flag 1 (0x2L): topMenu
        flag 2 (0x4L): viewmodel
        flag 3 (0x8L): null
    flag mapping end*/
}
