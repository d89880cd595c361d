/*
 * Binds a lobby entry into the whiteboard card layout, showing its description split into two
 * captions and a marker for autosaved entries. It overrides the base holder's hooks: the thumbnail
 * stays visible while reloading, fetchAdditional supplies only the description, and
 * resolveAdditional splits it across the two captions. Placeholders hide the captions and the
 * marker. update shows the captions again after the base binding.
 */
package com.norletor.sharedlobby.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.R;

import java.util.Arrays;
import java.util.List;

public class WhiteboardEntryViewHolder extends BaseEntryViewHolder {

    private static final String TAG = "WhiteboardEntryViewHolder";

    private final View modifiedIndicator;
    private ViewGroup captionContainer;
    private TextView captionLeft;
    private TextView captionRight;

    public WhiteboardEntryViewHolder(View itemView, EntryDelegate delegate, boolean selectable) {
        super(itemView, delegate, selectable);

        captionContainer = (ViewGroup) itemView.findViewById(R.id.caption_container);
        captionLeft = itemView.findViewById(R.id.thumbnail_caption_left);
        captionRight = itemView.findViewById(R.id.thumbnail_caption_right);
        modifiedIndicator = itemView.findViewById(R.id.modified_indicator);

    }

    @Override
    void customizeRootLayoutParams() {
        return;
    }

    @Override
    void customizeUnselectable(View overlay) {
        // Unselectable cards hide the overlay instead of tinting it.
        overlay.setVisibility(View.INVISIBLE);
    }

    //Background of the root layout (itemView).
    int getRootBackground(Resources resources) {
        return R.drawable.view_item_background;
    }

    //Background colour of the overlay while unchecked.
    int getUncheckedBackgroundColor(Resources resources) {
        return resources.getColor(R.color.item_background_alpha);
    }

    protected void reloadThumbnail() {
        super.reloadThumbnail();
        thumbnailContainer.setVisibility(View.VISIBLE);

        // Set both ways, because a recycled holder could otherwise keep the marker from an earlier
        // entry.
        modifiedIndicator.setVisibility(entry.isAutosave() ? View.VISIBLE : View.INVISIBLE);
    }

    List<Object> fetchAdditional(LobbyEntry entry) {
        return Arrays.asList(entry.getDescription());
    }

    @Override
    void resolveAdditional(List<Object> params) {
        // Expects a String at index 1. Text before the first space goes left and the rest goes
        // right: "Team plan v2" gives "Team" and "plan v2", while "Notes" gives "Notes" and an
        // empty right caption.
        String caption = (String) params.get(1);

        // Split the caption at its first space.
        int space = caption.indexOf(" ");
        String left = space < 0 ? caption : caption.substring(0, space);
        String right = space < 0 ? "" : caption.substring(space + 1);

        captionLeft.setText(left);
        captionRight.setText(right);
    }

    @Override
    public void update(LobbyEntry entry) {
        super.update(entry);

        // Shown after the base update, so a holder last used as a placeholder gets its captions
        // back.
        captionContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void flagPlaceholder() {
        super.flagPlaceholder();
        captionContainer.setVisibility(View.INVISIBLE);
        modifiedIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public View getItemView() {
        return itemView;
    }
}
