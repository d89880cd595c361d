package com.norletor.lobby.internal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.board.commonui.BR;

/**
 * Keeps the option item's text view in step with its OptionState: setVm registers the state as
 * observed field 0, property changes arrive through onFieldChange, and each change ORs a bit into
 * mDirtyFlags. executeBindings later takes and clears those bits, re-reads only the values whose
 * bits are set and applies them to title. Clicks come back through _internalCallbackOnClick and
 * call select on the current state. Bit 0x1 stands for the state itself, 0x2 for clickable, 0x4
 * for title, 0x8 for activated and 0x10 for invalidateAll.
 */
public class LobbyOptionItemBindingImpl extends LobbyOptionItemBinding implements com.norletor.board.commonui.generated.callback.OnClickListener.Listener {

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
    private final android.view.View.OnClickListener mCallback2;

    // state
    private long mDirtyFlags = -1L;
    public LobbyOptionItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 given to super is the count of observed fields and matches index 0 used in
     * updateRegistration; bindings[0] is the title view found by mapBindings.
     */
    private LobbyOptionItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatTextView) bindings[0]
            );
        // Clears the tag the layout used to mark the view, once the view is held in the title
        // field.
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.norletor.board.commonui.generated.callback.OnClickListener(this, 1);
        // Replaces the initial all-ones flags with 0x10, which every mask in executeBindings
        // includes, so the first pass binds clickable, title and activated.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not ORed, because 0x10 alone already covers every value.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to apply.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the vm variable exists in this layout; any other id returns false so the caller
        // knows nothing was set.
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
        // Stops observing the previous state and observes the new one under field 0, so its
        // property notifications reach onFieldChange; a null state just stops observing.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Bit 0x1 is in all three masks, so replacing the state refreshes every bound value.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the only observed field; notifications for unknown field ids return
                // false and schedule nothing.
                return onChangeVm((com.norletor.lobby.internal.OptionState) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVm(com.norletor.lobby.internal.OptionState Vm, int fieldId) {
        // A notification for all properties marks the whole state dirty; a property id not handled
        // below returns false.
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
        // Flags are copied and cleared under the lock, so a change made while binding sets fresh
        // bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean vmClickable = false;
        java.lang.CharSequence vmTitle = null;
        boolean vmActivated = false;
        com.norletor.lobby.internal.OptionState vm = mVm;

        // Mask 0x13 is 0x10, 0x2 and 0x1. For example, a title-only change leaves the flags at
        // 0x4, and 0x4 & 0x13 is 0, so clickable is not read again.
        if ((dirtyFlags & 0x13L) != 0) {
                if (vm != null) {
                    // read vm.clickable
                    vmClickable = vm.isClickable();
                }
        }
        // Mask 0x15 is 0x10, 0x4 and 0x1. The flag value 0x4 passes this test, so only the title
        // is re-read and set.
        if ((dirtyFlags & 0x15L) != 0) {
                if (vm != null) {
                    // read vm.title
                    vmTitle = vm.getTitle();
                }
        }
        // Mask 0x19 is 0x10, 0x8 and 0x1. With a null state, the defaults apply: empty text, not
        // activated, not clickable.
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
                // setActivated is available only from API level 11, hence the guard.
                this.title.setActivated(vmActivated);
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // Sets mCallback2 as the click listener and makes the view clickable as vmClickable
            // says.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.title, mCallback2, vmClickable);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.norletor.lobby.internal.OptionState vm = mVm;
        // Copies mVm into a local first, so a concurrent setVm cannot null it between the check
        // and select; a click with no state does nothing.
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
