/*
 * Keeps the lobby_column views in step with a ColumnState by recording in a bit mask, mDirtyFlags,
 * which of its properties changed. setVm and property change callbacks set bits, and
 * executeBindings later takes and clears the mask under the lock and updates only the views whose
 * bits are set. Bit 0x1 marks a new or fully changed vm. Bits 0x2, 0x4, 0x8 and 0x10 mark the
 * group separator visibility, title, title visibility and column separator visibility. Bit 0x20
 * marks a full invalidation, which also removes the list's item animator.
 */
package com.norletor.lobby.internal;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.board.commonui.BR;

public class LobbyColumnBindingImpl extends LobbyColumnBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    private final LinearLayout mboundView0;
    private final View mboundView1;
    private final View mboundView3;
    /**
     * Starts with all bits set, so hasPendingBindings is true until the constructor's
     * invalidateAll replaces the value with 0x20.
     */
    private long mDirtyFlags = -1L;

    public LobbyColumnBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Collects five views from the inflated tree into an array indexed 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LobbyColumnBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 4 is the item list and index 2 the title. One local field slot is reserved for
        // observing the vm.
        super(bindingComponent, root, 1, (RecyclerView) bindings[4], (AppCompatTextView) bindings[2]);
        this.itemListView.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (View) bindings[3];
        this.mboundView3.setTag(null);
        this.title.setTag(null);
        setRootTag(root);

        // Marks everything dirty and schedules the first rebind, so every view is set once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing, because 0x20 alone is enough: every mask tested in
            // executeBindings includes it.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.vm is accepted. Any other id returns false and changes nothing.
        if (BR.vm == variableId) {
            setVm((ColumnState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable ColumnState Vm) {
        // Registers the new state in local field 0, so its property changes reach onFieldChange.
        // Passing null leaves nothing registered.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized (this) {
            // Bit 0x1 is in every property mask, so a new vm refreshes the title, its visibility
            // and both separators.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only one registered, so any other id returns false.
                return onChangeVm((ColumnState) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVm(ColumnState Vm, int fieldId) {
        // A BR._all change sets 0x1, the same bit as a new vm, so every bound view is refreshed.
        // Each named property sets only its own bit, and unknown ids return false so they cause no
        // rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.groupSeparatorVisibility) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == BR.title) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == BR.titleVisibility) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == BR.columnSeparatorVisibility) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags in one locked step, so bits set while the views update
            // are kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ColumnState Vm = mVm;
        // These defaults apply when vm is null: a null title and visibility 0, which is
        // View.VISIBLE, so the views stay shown with empty text.
        CharSequence vmTitle = null;
        int vmGroupSeparatorVisibility = 0;
        int vmColumnSeparatorVisibility = 0;
        int vmTitleVisibility = 0;

        if ((dirtyFlags & 0x3fL) != 0) {


            // Example: a title change sets only 0x4. Since 0x4 & 0x25 is nonzero the title is
            // read, while 0x4 & 0x29, 0x31 and 0x23 are all zero, so those reads and setters are
            // skipped.
            if (((dirtyFlags & 0x25L) != 0)) {

                if (Vm != null) {
                    // read vm.title
                    vmTitle = Vm.getTitle();
                }
            }
            if (((dirtyFlags & 0x29L) != 0)) {

                if (Vm != null) {
                    // read vm.titleVisibility
                    vmTitleVisibility = Vm.getTitleVisibility();
                }
            }
            if (((dirtyFlags & 0x31L) != 0)) {

                if (Vm != null) {
                    // read vm.columnSeparatorVisibility
                    vmColumnSeparatorVisibility = Vm.getColumnSeparatorVisibility();
                }
            }
            if (((dirtyFlags & 0x23L) != 0)) {

                if (Vm != null) {
                    // read vm.groupSeparatorVisibility
                    vmGroupSeparatorVisibility = Vm.getGroupSeparatorVisibility();
                }
            }
        }
        // Runs only when invalidateAll has set 0x20, as the constructor does.
        if ((dirtyFlags & 0x20L) != 0) {
            this.itemListView.setItemAnimator(null);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            // mboundView1 takes the group separator visibility and mboundView3 the column
            // separator visibility.
            this.mboundView1.setVisibility(vmGroupSeparatorVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.mboundView3.setVisibility(vmColumnSeparatorVisibility);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            TextViewBindingAdapter.setText(this.title, vmTitle);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            this.title.setVisibility(vmTitleVisibility);
        }
    }
}
