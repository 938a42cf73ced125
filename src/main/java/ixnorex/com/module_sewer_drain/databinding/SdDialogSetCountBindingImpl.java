/*
 * Concrete binding for the set-count dialog that ties SetActivityCountDialogViewModel to its views
 * in both directions. The minus and plus buttons go through generated click callbacks to
 * substractCount and addCount. The EditText shows the model's count as text and writes edits back
 * through an inverse listener that parses the text. The observable count and header fields are
 * registered in slots 0 and 1, so a change in either sets its own dirty bit, and executeBindings
 * then refreshes only the views that depend on it.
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
import ixnorex.com.module_sewer_drain.dialogs.SetActivityCountDialogViewModel;

public class SdDialogSetCountBindingImpl extends SdDialogSetCountBinding implements ixnorex.com.module_sewer_drain.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the OK button is found by id. The other bound views fill slots 0 to 4: root,
        // header, minus, EditText and plus.
        sViewsWithIds.put(R.id.DialogOkButton, 5);
    }
    @NonNull
    private final android.widget.EditText mboundView3;
    /**
     * Click listener for the minus button, which dispatches source id 1 to
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    /**
     * Click listener for the plus button, which dispatches source id 2.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    /**
     * Two-way binding for the count field. It fires on each text change, reads the EditText, and
     * stores the parsed value back into viewModel.count.
     */
    private androidx.databinding.InverseBindingListener mboundView3androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.count.get()
            //         is viewModel.count.set((java.lang.Integer) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView3);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            ixnorex.com.module_sewer_drain.dialogs.SetActivityCountDialogViewModel viewModel = mViewModel;
            // viewModel.count != null
            boolean viewModelCountJavaLangObjectNull = false;
            // viewModel.count.get()
            java.lang.Integer viewModelCountGet = null;
            // viewModel.count
            androidx.databinding.ObservableField<java.lang.Integer> viewModelCount = null;
            // viewModel.count.set((java.lang.Integer) callbackArg_0)
            java.lang.Integer viewModelCountBoxedSetViewModelCountGetInt = 0;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // With no model, or a model without a count field, the edit is dropped.
            if (viewModelJavaLangObjectNull) {

                viewModelCount = viewModel.getCount();

                // viewModel.count != null
                viewModelCountJavaLangObjectNull = (viewModelCount) != (null);
                if (viewModelCountJavaLangObjectNull) {

                    // viewModel.count.get()
                    viewModelCountGet = viewModelCount.get();
                    // viewModel.count.set((java.lang.Integer) callbackArg_0)
                    viewModelCountBoxedSetViewModelCountGetInt = parse(((java.lang.String) callbackArg_0), viewModelCountGet);

                    // Setting the field notifies its observers, including this binding, whose slot
                    // 0 then sets dirty bit 0x1.
                    viewModelCount.set(((java.lang.Integer) viewModelCountBoxedSetViewModelCountGetInt));
                }
            }
        }
    };
    // dirty flag bits: 0x1 count, 0x2 headerText, 0x4 viewModel, 0x8 invalidateAll
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public SdDialogSetCountBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the five tagged views plus the OK button from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SdDialogSetCountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 2 as the local field count, which reserves registration slots 0 and 1 for the
        // count and the header text.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.ButtonMinus.setTag(null);
        this.ButtonPlus.setTag(null);
        this.HeaderTextView.setTag(null);
        this.mboundView3 = (android.widget.EditText) bindings[3];
        this.mboundView3.setTag(null);
        this.parentView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback10 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 1);
        // Source ids 1 and 2 are the values _internalCallbackOnClick switches on: 1 for minus and
        // 2 for plus.
        mCallback11 = new ixnorex.com.module_sewer_drain.generated.callback.OnClickListener(this, 2);
        // Schedules the first full rebind, which attaches the click listeners and the text watcher
        // created above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 makes every branch of executeBindings run, including the one-time
                // listener setup.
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
        // Any other variable id is rejected with false.
        if (BR.viewModel == variableId) {
            setViewModel((SetActivityCountDialogViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SetActivityCountDialogViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 alone triggers both the count and the header branches, because masks 0xd and
            // 0xe each include it.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the count field and slot 1 the header text, matching the updateRegistration
        // calls in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCount((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelHeaderText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCount(androidx.databinding.ObservableField<java.lang.Integer> ViewModelCount, int fieldId) {
        // Only whole-field notifications (BR._all, which ObservableField.set sends) are tracked.
        // Returning true asks the base class to schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHeaderText(androidx.databinding.ObservableField<java.lang.String> ViewModelHeaderText, int fieldId) {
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
            // The flags are copied and cleared under the lock, so changes that arrive during
            // binding are kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ixnorex.com.module_sewer_drain.dialogs.SetActivityCountDialogViewModel viewModel = mViewModel;
        java.lang.String viewModelHeaderTextGet = null;
        java.lang.Integer viewModelCountGet = null;
        java.lang.String viewModelCountJavaLangStringViewModelCountGet = null;
        androidx.databinding.ObservableField<java.lang.Integer> viewModelCount = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelHeaderText = null;

        // Mask 0xd covers count, model or invalidate-all, and 0xe covers header, model or
        // invalidate-all. Example: a header change sets 0x2, and since 0x2 & 0xd is 0 only the
        // header view updates.
        if ((dirtyFlags & 0xfL) != 0) {

            if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.count
                    viewModelCount = viewModel.getCount();
                }
                // Called even when the field is null, so any previously observed count field is
                // dropped from slot 0 and the new one observed.
                updateRegistration(0, viewModelCount);

                // Reads the current value and turns it into text by concatenation, so a count of 5
                // becomes "5".
                if (viewModelCount != null) {
                    // read viewModel.count.get()
                    viewModelCountGet = viewModelCount.get();
                }
                // read ("") + (viewModel.count.get())
                viewModelCountJavaLangStringViewModelCountGet = ("") + (viewModelCountGet);
            }
            if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.headerText
                    viewModelHeaderText = viewModel.getHeaderText();
                }
                // Same re-registration for the header text, in slot 1.
                updateRegistration(1, viewModelHeaderText);

                if (viewModelHeaderText != null) {
                    // read viewModel.headerText.get()
                    viewModelHeaderTextGet = viewModelHeaderText.get();
                }
            }
        }
        // Listeners and the inverse text watcher are attached only on invalidate-all.
        if ((dirtyFlags & 0x8L) != 0) {
            // api target 1

            this.ButtonMinus.setOnClickListener(mCallback10);
            this.ButtonPlus.setOnClickListener(mCallback11);
            // Only the attribute-changed listener is supplied, so each text edit reaches
            // mboundView3androidTextAttrChanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.HeaderTextView, viewModelHeaderTextGet);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewModelCountJavaLangStringViewModelCountGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ixnorex.com.module_sewer_drain.dialogs.SetActivityCountDialogViewModel viewModel = mViewModel;


        // The model is read once into a local, so a concurrent setViewModel cannot swap it
        // mid-call. A null model ignores the click.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.substractCount();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.addCount();
                }
                break;
            }
        }
    }
}
