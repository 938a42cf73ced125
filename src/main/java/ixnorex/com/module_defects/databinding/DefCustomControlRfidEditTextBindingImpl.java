/*
 * Concrete RFID edit-text binding. It maps view ids to slots and casts them into the typed fields.
 * It keeps the `LinearLayout` root in a private field rather than exposing it. With no variables
 * or observed fields, the binding pass does nothing beyond clearing the dirty flag.
 */
package ixnorex.com.module_defects.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ixnorex.com.module_defects.R;

public class DefCustomControlRfidEditTextBindingImpl extends DefCustomControlRfidEditTextBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
    static {
        // The title maps to slot 1 and the status to slot 2, the reverse of the superclass
        // parameter order. Slot 0 is the root layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleTextView, 1);
        sViewsWithIds.put(R.id.scannerStatusTextView, 2);
        sViewsWithIds.put(R.id.valueEditText, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * -1 means pending until the first binding pass resets it.
     */
    private long mDirtyFlags = -1;

  public DefCustomControlRfidEditTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

  private DefCustomControlRfidEditTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed as 2, 1, 3 so each view lands in the field of its own type and role.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            , (EditText) bindings[3]
            );
        // The root `LinearLayout` stays private. Callers reach it only through the binding's root
        // view.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single dirty bit, then asks for a rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero flag means a binding pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observable fields, so nothing ever reports a change.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables. Every id is reported as set and its value is ignored.
        boolean variableSet = true;
      return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flag is the whole binding
            // pass.
            mDirtyFlags = 0;
        }
    }
}
