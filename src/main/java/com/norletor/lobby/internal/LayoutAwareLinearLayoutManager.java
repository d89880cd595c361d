/*
 * Lays out RecyclerView items in a line as LinearLayoutManager does. It also reports each finished
 * layout pass to an optional LobbyView.OnLayoutCompletedListener set through
 * setOnLayoutCompletedListener.
 */
package com.norletor.lobby.internal;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.lobby.LobbyView;

public class LayoutAwareLinearLayoutManager extends LinearLayoutManager {

    private LobbyView.OnLayoutCompletedListener onLayoutCompletedListener;

    public LayoutAwareLinearLayoutManager(Context context) {
        super(context);
    }

    public LayoutAwareLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LayoutAwareLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnLayoutCompletedListener(LobbyView.OnLayoutCompletedListener onLayoutCompletedListener) {
        this.onLayoutCompletedListener = onLayoutCompletedListener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // The base implementation runs first, so the listener sees the state after the manager's
        // own post-layout work. With no listener set, or after null is set, nothing extra happens.
        super.onLayoutCompleted(state);
        if (onLayoutCompletedListener != null) {
            onLayoutCompletedListener.onLayoutCompleted(state);
        }
    }
}
