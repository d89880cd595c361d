/*
 * Binds lobby_layout_hack with a ColumnState variable that is stored but drives no view. setVm
 * only assigns the field: it does not register for changes, notify or request a rebind. No code
 * here calls updateRegistration, so onChangeVm runs only if the state is registered in slot 0 some
 * other way. executeBindings just clears the dirty mask.
 */
package com.norletor.lobby.internal;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norletor.board.commonui.BR;
import com.norletor.board.commonui.R;

public class LobbyLayoutHackBindingImpl extends LobbyLayoutHackBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @NonNull
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // hackView is found by id at index 1, and the root FrameLayout sits at index 0.
        sViewsWithIds.put(R.id.hack_view, 1);
    }

    private final FrameLayout mboundView0;
    private long mDirtyFlags = -1L;

    public LobbyLayoutHackBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private LobbyLayoutHackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot is reserved for the vm, although setVm never registers it.
        super(bindingComponent, root, 1, (View) bindings[1]);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 marks full invalidation and 0x1 is set by BR._all changes. Neither bit
            // alters a view, since executeBindings reads no bits.
            mDirtyFlags = 0x2L;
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
        // Only BR.vm is handled; other ids return false.
        if (BR.vm == variableId) {
            setVm((ColumnState) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable ColumnState Vm) {
        // No rebind is scheduled, so storing a new state leaves hasPendingBindings unchanged.
        this.mVm = Vm;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeVm((ColumnState) object, fieldId);
        }
        return false;
    }

    private boolean onChangeVm(ColumnState Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the mask makes hasPendingBindings false after the first pass.
            mDirtyFlags = 0;
        }
    }
}
