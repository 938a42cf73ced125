/*
 * Concrete camera-view binding. It maps the layout's view ids to slots in a bindings array and
 * casts those slots into the typed fields. The layout has no variables or observed fields. A
 * binding pass therefore only clears the dirty flag, and the flag alone decides whether work is
 * pending.
 */
package ixnorex.com.module_defects.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;

import ixnorex.com.module_defects.R;

public class DefActivityCameraViewBindingImpl extends DefActivityCameraViewBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
    static {
        // The three ids map to slots 1–3. Slot 0 is the container, and 4 is passed to
        // `mapBindings` as the total slot count.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cameraView, 1);
        sViewsWithIds.put(R.id.captureButton, 2);
        sViewsWithIds.put(R.id.flashButton, 3);
    }

    /**
     * Starts at -1, all bits set, so the binding reports pending work until the first
     * `executeBindings`.
     */
    private long mDirtyFlags = -1;

  public DefActivityCameraViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

  private DefActivityCameraViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (CameraView) bindings[1]
            , (FloatingActionButton) bindings[2]
            , (FloatingActionButton) bindings[3]
            );
        // The container's tag is cleared once mapping is done. `setRootTag` then records this
        // binding on the root view.
        this.cameraContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the single dirty bit and schedules a rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observed fields, so no change ever triggers a rebind.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist in this layout. Every call reports the variable as set and discards
        // the value.
        boolean variableSet = true;
      return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to bind, so resetting the flag to 0 ends the pending state.
            mDirtyFlags = 0;
        }
    }
}
