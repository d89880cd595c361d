/*
 * Binds one lobby entry to a grid cell showing a thumbnail, a selection checkbox, a tint overlay
 * and a download progress bar. `update` decides whether the thumbnail must be reloaded, applies
 * selection and progress state, and starts a `LoadTask` on the delegate's executor. The task
 * fetches the thumbnail plus subclass data in the background and applies them only if the holder
 * still shows the same entry. `flagPlaceholder` and `placeAddButton` reuse the holder for empty or
 * "add new" cells by clearing the entry. Subclasses supply colours, backgrounds, layout tweaks and
 * extra data through the abstract hooks.
 */
package com.norletor.sharedlobby.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norletor.lobby.LobbyView;
import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.R;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseEntryViewHolder extends LobbyView.ViewHolder implements View.OnClickListener, IEntryViewHolder {
    private final static String TAG = "EntryViewHolder";
    /**
     * Size requested for thumbnails and used for the shared blank bitmap; static, so it applies to
     * every holder.
     */
    private static int width = 320;
    private static int height = 180;

    protected final Resources resources;
    protected LobbyEntry entry;
    protected final RelativeLayout rootLayout;
    private final ProgressBar contentProgress;
    private final ViewGroup alphaLayout;
    private final View addNewLayout; //It's layout which allows us to add new whiteboards.

    /**
     * Receives open, selection and new-whiteboard events, and also serves as the executor that
     * `LoadTask` runs on.
     */
    private final EntryDelegate delegate;

    private final CheckBox checkbox;
    private final ImageView thumbnail;
    protected final View thumbnailContainer;

    /**
     * Fixed at construction, because the checkbox listener is attached only in the constructor.
     */
    private boolean selectable;

    /**
     * A single white placeholder bitmap shared by all holders, created on first use.
     */
    private static Bitmap s_blank_bitmap;


    BaseEntryViewHolder(View itemView, final EntryDelegate delegate, boolean selectable) {
        super(itemView);

        resources = itemView.getResources();

        this.delegate = delegate;
        this.selectable = selectable;

        rootLayout = itemView.findViewById(R.id.relativelayout);

        thumbnail = itemView.findViewById(R.id.thumbnail);
        thumbnailContainer = itemView.findViewById(R.id.thumbnail_container);
        contentProgress = itemView.findViewById(R.id.content_progress);
        alphaLayout = itemView.findViewById(R.id.alpha_layout);

        alphaLayout.setBackgroundColor(getUncheckedBackgroundColor(resources));

        addNewLayout = itemView.findViewById(R.id.new_whiteboard);
        addNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick new wb");
                delegate.onNewWhiteboardEntryClicked();
            }
        });

        thumbnailContainer.setOnClickListener(this);

        checkbox = itemView.findViewById(R.id.checkbox);
        if (selectable) {
            // Runs after the checkbox has toggled, so `isChecked` is the new state; it forwards
            // that state to the delegate and switches the overlay tint to match.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.setSelected(entry, checkbox.isChecked());
                    if (checkbox.isChecked()) {
                        alphaLayout.setBackgroundColor(resources.getColor(R.color.selected_item_background_alpha));
                    } else {
                        alphaLayout.setBackgroundColor(getUncheckedBackgroundColor(resources));
                    }
                }
            });
        }
        else {
            checkbox.setVisibility(View.INVISIBLE);
            // Subclass hook that adjusts the overlay for holders that cannot be selected.
            customizeUnselectable(alphaLayout);
        }

        // Progress values from the entry are percentages, applied directly in `update`.
        contentProgress.setMax(100);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick()");

        // The entry is null before the first `update` and after `flagPlaceholder`.
        if (entry == null) {
            Log.d(TAG, "Tapped on a non-existent or placeholder entry.");
            return;
        }

        int contentProgress = entry.getContentProgress();
        // Only values 0 to 99 block opening. For example, 42 returns here, while -1 (unknown), -2
        // (failed) and 100 all fall through to `open`.
        if (contentProgress >= 0 && contentProgress < 100) {
            Log.d(TAG, "Entry progress at " + contentProgress + ", can't open it yet.");
            return; // Entry isn't ready
        }
        delegate.open(entry, view);
    }


    /**
     * Draws the shared 320x180 bitmap white once; later calls return the same instance.
     */
    private Bitmap getBlankBitmap() {
        synchronized (this) {
            if (null == s_blank_bitmap) {
                s_blank_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(s_blank_bitmap);
                canvas.drawColor(0xffffffff);
            }
        }
        return s_blank_bitmap;
    }

    /**
     * Shows the blank bitmap right away so the previous entry's image does not stay visible while
     * `LoadTask` runs. The checkbox stays hidden until the task finishes.
     */
    protected void reloadThumbnail() {
        Bitmap blankBitmap = getBlankBitmap();
        thumbnail.setImageBitmap(blankBitmap);
        thumbnail.setAdjustViewBounds(true);
        if(selectable)
            checkbox.setVisibility(View.INVISIBLE);
    }

    @Override
    public void update(LobbyEntry newEntry) {

        long currentId = 0;
        if (entry != null)
            currentId = entry.getID();

        Log.d(TAG, "Updating view holder for entry: " + newEntry.getID() + " old ID: " + currentId);
        boolean isReloading = true; // Reload unless the thumbnail of the same entry is unchanged

        // Reloading is skipped only when the same entry id is rebound with an equal non-zero
        // timestamp. For example, 5 and 5 skips, while 0 and 0 reloads, because 0 is treated as
        // unknown.
        if (entry != null && entry.getID() == newEntry.getID()) {
            long oldThumbnailTimestamp = entry.getThumbnailTimestamp();
            long newThumbnailTimestamp = newEntry.getThumbnailTimestamp();

            if (0 != oldThumbnailTimestamp &&
                    oldThumbnailTimestamp == newThumbnailTimestamp) {
                Log.d(TAG, "Not reloading thumbnail because timestamp matches previous one.");
                isReloading = false;
            } else {
                Log.d(TAG, "Thumbnail timestamps differ: " + oldThumbnailTimestamp + " != " + newThumbnailTimestamp);
            }
        }

        this.entry = newEntry;
        // A result of 0 from the subclass means no root background resource.
        if(getRootBackground(resources) == 0){
            rootLayout.setBackground(null);
        }else{
            rootLayout.setBackgroundResource(getRootBackground(resources));
        }

        customizeRootLayoutParams();

        if (isReloading) {
            reloadThumbnail();
        }

        if(selectable) {
            // Selection is re-read from the delegate on each bind, since this holder may
            // previously have shown a different entry.
            checkbox.setChecked(delegate.isSelected(entry));
            if (checkbox.isChecked()) {
                    alphaLayout.setBackgroundColor(resources.getColor(R.color.selected_item_background_alpha));
            } else {
                alphaLayout.setBackgroundColor(getUncheckedBackgroundColor(resources));
            }
        }
        else {
            alphaLayout.setBackgroundColor(getUncheckedBackgroundColor(resources));
        }

        // Cleared while content is loading, which hides the checkbox and the overlay below.
        boolean visible = true;

        int progress = entry.getContentProgress();

        Log.d(TAG, "Content progress: " + progress);

        // Progress encoding: -1 is unknown (spinner), 100 is complete, -2 is failed (bar hidden,
        // full opacity), and anything else is a percentage shown on a determinate bar.
        if (progress == -1) {
            // Unknown progress
            contentProgress.setVisibility(View.VISIBLE);
            contentProgress.setIndeterminate(true);
            visible = false;
            thumbnail.setAlpha(.5f);
        } else if (progress == 100 || progress == -2) {
            // 100% loaded or loading failed
            contentProgress.setVisibility(View.INVISIBLE);
            thumbnail.setAlpha(1f);
        } else {
            // Less than 100% and not in error
            contentProgress.setIndeterminate(false);
            contentProgress.setProgress(progress);
            contentProgress.setVisibility(View.VISIBLE);
            visible = false;
            thumbnail.setAlpha(.5f);
        }


        checkbox.setVisibility(visible && selectable ? View.VISIBLE : View.INVISIBLE);
        alphaLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // A holder bound to a real entry never shows the add-new control.
        addNewLayout.setVisibility(View.INVISIBLE);

        if (isReloading) {
            // `delegate` is passed as the executor, so the task runs wherever the delegate
            // schedules it. Its result is checked against the entry current at that time.
            new LoadTask(newEntry)
                    .executeOnExecutor(delegate, new Void[0]); // Executes on the delegate's executor
        }
    }

    @Override
    public void flagPlaceholder() {
        entry = null;
        alphaLayout.setVisibility(View.INVISIBLE);
        checkbox.setVisibility(View.INVISIBLE);
        thumbnailContainer.setVisibility(View.INVISIBLE);
        contentProgress.setVisibility(View.INVISIBLE);
        addNewLayout.setVisibility(View.INVISIBLE);
        rootLayout.setBackgroundResource(R.drawable.whiteboard_placeholder_background);
    }

    @Override
    public void placeAddButton() {
        // Starts from the placeholder state, then swaps in the item background and reveals the
        // add-new control.
        flagPlaceholder();
        rootLayout.setBackgroundResource(R.drawable.view_item_background);
        addNewLayout.setVisibility(View.VISIBLE);
    }

    abstract void customizeUnselectable(View alphaLayout);

    abstract int getUncheckedBackgroundColor(Resources resources);
    abstract int getRootBackground(Resources resources);
    abstract void customizeRootLayoutParams();

    /**
     * Called on the task's background thread; the list it returns is appended after the thumbnail.
     */
    abstract List<Object> fetchAdditional(LobbyEntry lobbyEntry);
    /**
     * Called on the main thread with the whole result list, whose index 0 is the thumbnail or
     * null.
     */
    abstract void resolveAdditional(List<Object> additionals);

    /**
     * Loads the thumbnail and subclass data for the entry captured when the task was created, not
     * for whatever entry is bound later.
     */
    class LoadTask extends AsyncTask<Void, Void, List<Object>> {
        private final LobbyEntry lobbyEntry;

        LoadTask(LobbyEntry lobbyEntry) {
            this.lobbyEntry = lobbyEntry;
        }

        @Override
        protected List<Object> doInBackground(Void... voids) {
            List<Object> list = new ArrayList<>();

            // First element is the thumbnail (or null), followed by the subclass's additional data
            try {
                list.add(lobbyEntry.getThumbnail(width, height));
            } catch (Exception e) {
                Log.d(TAG, "Unable to load thumbnail for entry", e);
                // A failed load adds null, so index 0 is always the thumbnail slot and subclass
                // data always starts at index 1.
                list.add(null);
            }
            list.addAll(fetchAdditional(lobbyEntry));
            return list;
        }

        @Override
        protected void onPostExecute(List<Object> result) {
            super.onPostExecute(result);
            // While the task ran, the holder may have become a placeholder or been rebound to
            // another entry id; in either case the result is discarded.
            if (entry != null) {
                if (null != lobbyEntry) {
                    if (entry.getID() != lobbyEntry.getID()) {
                        Log.d(TAG, "Applying bitmap: Differing ID returned for entry: " + lobbyEntry.getID() + ", expecting: " + entry.getID());
                        return;
                    }
                }
                Log.d(TAG, "Applying bitmap: entry: " + entry.getID());

                // A null thumbnail leaves the blank bitmap in place.
                if (result.get(0) != null) {
                    thumbnail.setImageBitmap((Bitmap) result.get(0));
                }

                thumbnail.setAdjustViewBounds(true);

                // Once loaded, selectable holders show the checkbox and overlay regardless of the
                // progress state set in `update`.
                if (selectable) {
                    checkbox.setVisibility(View.VISIBLE);
                    alphaLayout.setVisibility(View.VISIBLE);
                }

                resolveAdditional(result);
            } else {
                Log.d(TAG, "Entry null.  Not applying bitmap.");
            }
        }

    }
}
