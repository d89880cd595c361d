package com.norletor.lobby.internal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.board.commonui.BR;

/**
 * Keeps a suboption item's text view in step with its OptionState. setVm observes the state as
 * field 0, and property notifications reach onChangeVm, which ORs a bit into mDirtyFlags.
 * executeBindings then takes and clears the bits and re-applies only the affected values to title.
 * Clicks route through _internalCallbackOnClick to select on the current state. Bit 0x1 stands for
 * the whole state, 0x2 for clickable, 0x4 for title, 0x8 for activated and 0x10 for invalidateAll.
 */
public class LobbySuboptionItemBindingImpl extends LobbySuboptionItemBinding implements com.norletor.board.commonui.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    // state
    private long mDirtyFlags = -1L;
    public LobbySuboptionItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 given to super is the number of observed fields, matching index 0 in
     * updateRegistration; bindings[0] is the title view located by mapBindings.
     */
    private LobbySuboptionItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatTextView) bindings[0]
            );
        // Removes the marker tag from the view once it is held in the title field.
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.norletor.board.commonui.generated.callback.OnClickListener(this, 1);
        // Sets the flags to 0x10, which all three masks contain, so the first pass binds every
        // value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, since 0x10 by itself already triggers every update.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means some change has not yet reached the view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The layout declares only vm, so any other variable id yields false.
        if (BR.vm == variableId) {
            setVm((com.norletor.lobby.internal.OptionState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.norletor.lobby.internal.OptionState Vm) {
        // Switches observation from the old state to the new one under field 0; a null state only
        // removes the old observer.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x1 is part of every mask, so a new state refreshes clickable, title and
            // activated.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only field 0 is observed, so any other id returns false and no rebind follows.
                return onChangeVm((com.norletor.lobby.internal.OptionState) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVm(com.norletor.lobby.internal.OptionState Vm, int fieldId) {
        // A notification for all properties marks the whole state dirty; a property id not listed
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.clickable) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.title) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.activated) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The snapshot and the clear happen under the lock, so updates made during binding leave
        // bits for a later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vmClickable = false;
        java.lang.CharSequence vmTitle = null;
        boolean vmActivated = false;
        com.norletor.lobby.internal.OptionState vm = mVm;

        // Mask 0x13 is 0x10, 0x2 and 0x1. For example, an activated-only change gives 0x8, and 0x8
        // & 0x13 is 0, so clickable is not re-read.
        if ((dirtyFlags & 0x13L) != 0) {
                if (vm != null) {
                    // read vm.clickable
                    vmClickable = vm.isClickable();
                }
        }
        // Mask 0x15 is 0x10, 0x4 and 0x1; with a null state the title becomes null, which leaves
        // the text empty.
        if ((dirtyFlags & 0x15L) != 0) {
                if (vm != null) {
                    // read vm.title
                    vmTitle = vm.getTitle();
                }
        }
        // Mask 0x19 is 0x10, 0x8 and 0x1, so the flag value 0x8 refreshes only the activated
        // state.
        if ((dirtyFlags & 0x19L) != 0) {
                if (vm != null) {
                    // read vm.activated
                    vmActivated = vm.isActivated();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x15L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, vmTitle);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // api target 11

            if(getBuildSdkInt() >= 11) {
                // setActivated exists only from API level 11, hence the version check.
                this.title.setActivated(vmActivated);
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // Installs mCallback1 as the listener and makes the view clickable according to
            // vmClickable.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.title, mCallback1, vmClickable);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.norletor.lobby.internal.OptionState vm = mVm;
        // mVm was copied into a local above, so select cannot run on a state nulled by a
        // concurrent setVm; a click with no state is ignored.
        boolean vmJavaLangObjectNull = false;

        vmJavaLangObjectNull = (vm) != (null);
        if (vmJavaLangObjectNull) {

            vm.select();
        }
    }
}
// flag mapping
//   flag 0 (0x1L): vm
//   flag 1 (0x2L): vm.clickable
//   flag 2 (0x4L): vm.title
//   flag 3 (0x8L): vm.activated
//   flag 4 (0x10L): null
// flag mapping end
