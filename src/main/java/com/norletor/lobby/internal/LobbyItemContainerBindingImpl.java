/*
 * Binds the lobby_item_container layout, which observes nothing, so its binding work only clears a
 * single dirty bit. The constructor locates the views, marks them dirty and requests one rebind.
 * executeBindings then resets the flags without touching any view. setVariable accepts every id
 * without storing anything.
 */
package com.norletor.lobby.internal;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norletor.board.commonui.R;

public class LobbyItemContainerBindingImpl extends LobbyItemContainerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @NonNull
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The separator and container are found by resource id and stored at indexes 1 and 2, with
        // the root LinearLayout at index 0.
        sViewsWithIds.put(R.id.item_separator, 1);
        sViewsWithIds.put(R.id.item_container, 2);
    }

    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1L;

    public LobbyItemContainerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root plus the two views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private LobbyItemContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, because no observable variable is ever registered.
        super(bindingComponent, root, 0, (FrameLayout) bindings[2], (View) bindings[1]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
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
        // Returns true for any id even though nothing is stored, so setting a variable here never
        // reports failure.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
