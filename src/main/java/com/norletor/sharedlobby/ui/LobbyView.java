package com.norletor.sharedlobby.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.LobbyEntryListener;
import com.norletor.sharedlobby.LobbySource;
import com.norletor.sharedlobby.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The lobby screen's view. It shows the entries of its source as cards in the columns of the lobby
 * widget, grouped as the source groups them, opens an entry on a tap, keeps the checked entries
 * and offers close, export and delete to its delegate. It follows the source's changes.
 */
public class LobbyView extends com.norletor.lobby.LobbyView implements EntryDelegate, LobbyEntryListener {
    private static final String TAG = "SharedLobbyView";
    private static final int ROW_COUNT = 4;

    private final List<LobbyEntry> entries = new ArrayList<>();
    private final Set<Long> selectedItems = new LinkedHashSet<>();
    private final RecyclerViewEntryAdapter entryAdapter;
    private LobbySource source;
    private LobbyViewDelegate delegate;

    public LobbyView(Context context) {
        this(context, null);
    }

    public LobbyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        entryAdapter = new RecyclerViewEntryAdapter(context, this, ROW_COUNT, entries, true);
        setAdapter(entryAdapter);

        View controls = inflate(context, R.layout.lobby_controls, null);
        controls.findViewById(R.id.lobby_close).setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onCloseLobby();
            }
        });
        controls.findViewById(R.id.lobby_export).setOnClickListener(v -> {
            if (delegate != null && delegate.onExportToUSBClicked(v, new ArrayList<>(selectedItems))) {
                clearSelection();
            }
        });
        controls.findViewById(R.id.lobby_delete).setOnClickListener(v -> {
            if (delegate != null && delegate.onDeleteClicked(v, new ArrayList<>(selectedItems))) {
                for (Long id : selectedItems) {
                    source.deleteEntry(id);
                }
                // Reloaded here: the provider holds back its notices after an insert.
                selectedItems.clear();
                reload();
            }
        });
        setControlView(controls);
    }

    public void setSource(LobbySource source) {
        if (this.source != null) {
            this.source.unregisterChangeListener(this);
        }
        this.source = source;
        source.registerChangeListener(this);
        reload();
    }

    public void setDelegate(LobbyViewDelegate delegate) {
        this.delegate = delegate;
    }

    private void reload() {
        synchronized (entries) {
            entries.clear();
            Iterator<LobbyEntry> items = source.queryItemList(null);
            while (items != null && items.hasNext()) {
                entries.add(items.next());
            }
        }
        entryAdapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        selectedItems.clear();
        entryAdapter.notifyDataSetChanged();
    }

    @Override
    public void entriesUpdated() {
        reload();
    }

    @Override
    public void entryDeleted(long entryId) {
        selectedItems.remove(entryId);
        reload();
    }

    @Override
    public void entryUpdated(LobbyEntry entry, UpdatedField updatedField) {
        Log.d(TAG, "Entry " + entry.getID() + " updated: " + updatedField);
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getID() == entry.getID()) {
                    entries.set(i, entry);
                    entryAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        reload();
    }

    @Override
    public boolean updateDescription(LobbyEntry entry, String newText) {
        entry.setDescription(newText);
        return true;
    }

    @Override
    public boolean isSelected(LobbyEntry entry) {
        return selectedItems.contains(entry.getID());
    }

    @Override
    public void setSelected(LobbyEntry entry, boolean isSelected) {
        if (isSelected) {
            selectedItems.add(entry.getID());
        } else {
            selectedItems.remove(entry.getID());
        }
    }

    @Override
    public void open(LobbyEntry entry, View view) {
        source.openEntry(entry, null);
    }

    @Override
    public void onNewWhiteboardEntryClicked() {
        // The add card is off in this view.
        Log.d(TAG, "New whiteboard card clicked.");
    }

    /**
     * Thumbnails are loaded on AsyncTask's thread pool.
     */
    @Override
    public void execute(Runnable command) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(command);
    }
}
