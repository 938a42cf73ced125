/*
 * Concrete binding for the main activity layout. The constructor maps the inflated tree into four
 * slots: 0 for the root and 1 to 3 from the id table. It passes them to the base class in field
 * order. No expressions are bound, so setting the view model only stores it, and executeBindings
 * just clears the dirty flag.
 */
package ixnorex.com.module_sewer_drain.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_sewer_drain.BR;
import ixnorex.com.module_sewer_drain.R;
import ixnorex.com.module_sewer_drain.ui.SharedViewModel;

public class SdActivityMainBindingImpl extends SdActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to its slot in the bindings array. Slot 3 is the map menu frame and slot 2
        // the UI frame, and the constructor passes them in that matching order.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.MapFrameLayout, 1);
        sViewsWithIds.put(R.id.UiFrameLayout, 2);
        sViewsWithIds.put(R.id.MapMenuFrameLayout, 3);
    }

    public SdActivityMainBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SdActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            );
        this.CoordinatorLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the invalidate-all flag here, and any non-zero value reports pending
                // bindings.
                mDirtyFlags = 0x2L;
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
        // Returns false for any variable id other than viewmodel, so callers can tell the value
        // was not applied.
        if (BR.viewmodel == variableId) {
            setViewmodel((SharedViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable SharedViewModel Viewmodel) {
        // This sets no dirty bit and requests no rebind, because no view reads the model.
        this.mViewmodel = Viewmodel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
