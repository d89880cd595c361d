/*
 * Adapts a list of lobby entries to card view holders for a LobbyView, optionally with a leading
 * add-whiteboard slot. With that slot on, position 0 shows the add button and each later position
 * maps to the list index one lower. Negative positions bind as placeholders. The two flags choose
 * plain or whiteboard card layouts and whether the add slot exists, and they are read on each
 * create, bind or count call.
 */
package com.norletor.sharedlobby.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.R;

import java.util.List;

public class RecyclerViewEntryAdapter extends com.norletor.lobby.LobbyView.Adapter<BaseEntryViewHolder> {
    private static final String TAG = RecyclerViewEntryAdapter.class.getSimpleName();

    protected final EntryDelegate delegate;
    protected final Context context;
    protected final boolean selectable;

    /**
     * Read only in onCreateViewHolder, so changing it affects only holders created afterwards.
     */
    private boolean useWhiteboardViews = false;

    private boolean newWhiteboardButtonEnabled = false;
    private final int padToMultipleOf;
    private final List<LobbyEntry> itemList;

    public RecyclerViewEntryAdapter(Context context,
                                    EntryDelegate delegate,
                                    int padToMultipleOf,
                                    List<LobbyEntry> itemList,
                                    boolean selectable) {
        this.itemList = itemList;
        this.context = context;
        this.delegate = delegate;
        this.padToMultipleOf = padToMultipleOf;
        this.selectable = selectable;
    }

    @Override
    public int getAvailableItemCount() {
        return getItemCount();
    }

    @Override
    public int getFirstAvailableItem(){
        return 0;
    }

    @Override
    public Object getItemGroup(int position) {
        // With the add slot on, position 0 reports the same group as the first entry.
        if (position == 0 && newWhiteboardButtonEnabled) {
            return itemList.get(0).getGroupName();
        } else {
            return itemList.get(updatePosition(position)).getGroupName();
        }

    }

    @Override
    public BaseEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder()");

        View view;
        if (!useWhiteboardViews) {
            view = LayoutInflater.from(context).inflate(R.layout.view_card_entry, parent, false);
            return new EntryViewHolder(view, delegate, selectable);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.whiteboard_view_card_entry, parent, false);
            return new WhiteboardEntryViewHolder(view, delegate, selectable);

        }
    }

    @Override
    public void onBindViewHolder(BaseEntryViewHolder holder, int position) {
        if (position < 0) {
            holder.flagPlaceholder();
        } else if (position == 0 && newWhiteboardButtonEnabled){
            holder.placeAddButton();
        }
        else {
            LobbyEntry entry;
            // Looks up the entry while holding the list's lock, so other code synchronizing on the
            // same list cannot change it mid-lookup.
            synchronized (itemList) {
                entry = itemList.get(updatePosition(position));
            }
            Log.d(TAG, "Updating entry view for position " + position + " to lobby entry " + entry.getID() + " Holder: " + holder);
            holder.update(entry);
        }
    }

    private int updatePosition(int position){
        // Turns an adapter position into a list index; with the add slot on, position 3 reads
        // index 2.
        return newWhiteboardButtonEnabled?position-1:position;
    }

    @Override
    public int getItemCount() {
        // An empty list yields no items at all, not even the add slot; 3 entries with the slot on
        // give 4 items.
        if (itemList.isEmpty()) return 0;
        // One extra slot for the add button of a whiteboard pane.
        return itemList.size() + (newWhiteboardButtonEnabled?1:0);
    }

    public void addNewPageItem(boolean addNewWhiteboardButton) {
        newWhiteboardButtonEnabled = addNewWhiteboardButton;
    }

    public void useWhiteboardViews(boolean useWhiteboardViews) {
        this.useWhiteboardViews = useWhiteboardViews;
    }
}
