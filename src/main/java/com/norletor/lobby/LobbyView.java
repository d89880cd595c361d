/*
 * A RelativeLayout that shows two horizontal option lists, a horizontal list of item columns, and
 * a holder for a caller-supplied control view. Dagger injects the shared LobbyState and three
 * RecyclerView adapters before the data-binding layout is inflated and bound to that state. Option
 * titles, selections and listeners are forwarded to the option or suboption list state. The
 * caller's item Adapter is stored and handed to the column list state only while the view is
 * attached to a window. Lookups by flat item position go through the column state, which maps a
 * position to a column and a row within it.
 */
package com.norletor.lobby;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.lobby.internal.ColumnAdapter;
import com.norletor.lobby.internal.ColumnListAdapter;
import com.norletor.lobby.internal.DaggerLobbyComponent;
import com.norletor.lobby.internal.LayoutAwareLinearLayoutManager;
import com.norletor.lobby.internal.LobbyComponent;
import com.norletor.lobby.internal.LobbyModule;
import com.norletor.lobby.internal.LobbyState;
import com.norletor.lobby.internal.LobbyViewBinding;
import com.norletor.lobby.internal.OptionListAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

public class LobbyView extends RelativeLayout
{

    /**
     * The binding and all setters read this shared state, so it must be injected before init
     * inflates the layout.
     */
    @Inject
    @Singleton
    LobbyState lobbyState;

    @Inject
    @Named("Options")
    @Singleton
    OptionListAdapter optionListAdapter;

    @Inject
    @Named("Suboptions")
    @Singleton
    OptionListAdapter suboptionListAdapter;

    @Inject
    @Singleton
    ColumnListAdapter columnListAdapter;

    LobbyViewBinding binding;

    public LobbyView(Context context)
    {
        this(context, (AttributeSet) null);
    }

    public LobbyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Each view built this way gets its own component from a fresh LobbyModule.
        init(DaggerLobbyComponent.builder()
                .lobbyModule(new LobbyModule())
                .build());
    }

    /**
     * Lets a caller supply an existing component instead of building a new one.
     */
    LobbyView(Context context, LobbyComponent component)
    {
        super(context, null);
        init(component);
    }

    private void init(LobbyComponent component)
    {
        // Must come before inflation, because setVm and the setAdapter calls below read the
        // injected fields.
        component.inject(this);

        binding = LobbyViewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.setVm(lobbyState);

        binding.optionListView.setAdapter(optionListAdapter);
        binding.optionListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.suboptionListView.setAdapter(suboptionListAdapter);
        binding.suboptionListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.itemListView.setAdapter(columnListAdapter);
        // setLayoutCompletedListener casts to this class, so it depends on this manager staying
        // installed.
        binding.itemListView.setLayoutManager(new LayoutAwareLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setOptionTitles(List<? extends CharSequence> titles, int selectedOption)
    {
        lobbyState.getOptionListState().setOptionTitles(titles, selectedOption);
    }

    public void setOptionSelection(int selectedOption)
    {
        lobbyState.getOptionListState().setOptionSelection(selectedOption);
    }

    public void setOnOptionSelectionChangeListener(OnOptionSelectionChangeListener listener)
    {
        lobbyState.getOptionListState().setOnOptionSelectionChangeListener(listener);
    }

    public void setSuboptions(List<? extends CharSequence> titles, int selectedOption)
    {
        lobbyState.getSuboptionListState().setOptionTitles(titles, selectedOption);
    }

    public void setSuboptionSelection(int selectedOption)
    {
        lobbyState.getSuboptionListState().setOptionSelection(selectedOption);
    }

    public void setOnSuboptionSelectionChangeListener(OnOptionSelectionChangeListener listener)
    {
        lobbyState.getSuboptionListState().setOnOptionSelectionChangeListener(listener);
    }

    /**
     * Kept even while detached so onAttachedToWindow can pass it to the column state.
     */
    Adapter itemAdapter;

    /**
     * When detached, the adapter is only stored and takes effect at the next attach.
     */
    public void setAdapter(Adapter adapter)
    {
        itemAdapter = adapter;
        if (isAttachedToWindow())
        {
            lobbyState.getColumnListState().setAdapter(adapter);
        }
    }

    /**
     * Needs init to have run first, since it reads the layout manager installed there.
     */
    public void setLayoutCompletedListener(OnLayoutCompletedListener listener)
    {
        ((LayoutAwareLinearLayoutManager) binding.itemListView.getLayoutManager()).setOnLayoutCompletedListener(listener);
    }

    /**
     * Any previous control view is removed first, so at most one is held; passing null just clears
     * the holder.
     */
    public void setControlView(View controlView)
    {
        binding.controlHolder.removeAllViews();
        if (controlView != null)
        {
            binding.controlHolder.addView(controlView);
        }
    }


    public static final int NO_SELECTION = -1;

    /**
     * The item adapter a caller supplies. Observers are kept in a plain list, so registering the
     * same observer twice makes it get two onChanged calls, and unregistering removes one copy.
     */
    public static abstract class Adapter<VH extends ViewHolder>
    {
        private List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        public int getItemViewType(int position)
        {
            return 0;
        }

        public abstract int getItemCount();

        public abstract int getAvailableItemCount();

        public abstract int getFirstAvailableItem();

        public abstract Object getItemGroup(int position);

        public void onViewRecycled(@NonNull VH holder)
        {
        }

        public void onViewAttachedToWindow(@NonNull VH holder)
        {
        }

        public void onViewDetachedFromWindow(@NonNull VH holder)
        {
        }

        public void onAttachedToLobbyView(LobbyView lobbyView)
        {
        }

        public void onDetachedFromLobbyView(LobbyView lobbyView)
        {
        }

        public void registerAdapterDataObserver(LobbyView.AdapterDataObserver observer)
        {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(LobbyView.AdapterDataObserver observer)
        {
            observers.remove(observer);
        }

        public boolean hasObservers()
        {
            return !observers.isEmpty();
        }

        /**
         * Calls onChanged on each registered observer in registration order.
         */
        public void notifyDataSetChanged()
        {
            for (AdapterDataObserver observer : observers)
            {
                observer.onChanged();
            }
        }
    }

    public static class ViewHolder
    {
        public final View itemView;

        protected ViewHolder(View itemView)
        {
            this.itemView = itemView;
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        // The adapter is set before super runs, which brings it back after any earlier detach.
        lobbyState.getColumnListState().setAdapter(itemAdapter);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cleared after super so the column state holds no adapter while the view is off-window.
        lobbyState.getColumnListState().setAdapter(null);
    }

    /**
     * Resolves a flat item position in two steps. The column state returns a Point with x as the
     * column's position in the outer list and y as the row inside that column's own list. The
     * method returns null if the position has no location or if either holder is not currently
     * laid out.
     */
    public @Nullable
    <VH extends ViewHolder> VH findViewHolderForAdapterPosition(int albumPosition)
    {
        Point point = lobbyState.getColumnListState().getLocation(albumPosition);
        if (point == null)
        {
            return null;
        }

        ColumnListAdapter.ViewHolder columnViewHolder = (ColumnListAdapter.ViewHolder) binding.itemListView.findViewHolderForAdapterPosition(point.x);
        if (columnViewHolder == null)
        {
            return null;
        }

        ColumnAdapter.ViewHolder itemViewHolder = (ColumnAdapter.ViewHolder) columnViewHolder.binding.itemListView.findViewHolderForAdapterPosition(point.y);
        if (itemViewHolder == null)
        {
            return null;
        }

        // An unchecked cast: the caller picks VH and must match the holder type its Adapter
        // creates.
        return ((VH) itemViewHolder.itemViewHolder);
    }

    /**
     * This is the count from the injected column-list adapter on the outer list, not from the
     * caller's LobbyView.Adapter.
     */
    public int getItemCount()
    {
        return binding.itemListView.getAdapter().getItemCount();
    }

    /**
     * Gives the horizontal distance in pixels from the list's left edge to the right edge of the
     * target column. For example, a list left edge at 100 and a target right edge at 460 gives
     * 360. If the target lies past the last fully visible column, the full list width is returned.
     * If it has no laid-out holder, 0 is returned.
     */
    public int getWidthToPosition(int targetPosition)
    {
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.itemListView.getLayoutManager();
        // RecyclerView reports -1 when nothing is fully visible, so any non-negative target then
        // takes the full-width branch.
        int position = layoutManager.findLastCompletelyVisibleItemPosition();
        if (position < targetPosition)
        {
            return binding.itemListView.getWidth();
        }

        Rect parentRect = new Rect();
        binding.itemListView.getGlobalVisibleRect(parentRect);

        RecyclerView.ViewHolder viewHolder = binding.itemListView.findViewHolderForAdapterPosition(targetPosition);
        if (viewHolder == null)
        {
            return 0;
        }

        Rect rect = new Rect();
        viewHolder.itemView.getGlobalVisibleRect(rect);
        return rect.right - parentRect.left;
    }

    public interface AdapterDataObserver
    {
        public void onChanged();
    }

    public interface OnOptionSelectionChangeListener
    {
        void onOptionSelectionChange(int option);
    }

    public interface OnLayoutCompletedListener
    {
        void onLayoutCompleted(RecyclerView.State state);
    }
}
