/*
 * Binds a lobby entry into the plain card layout, with a caption and a last-modified date under
 * the thumbnail. It overrides the base holder's hooks: reloadThumbnail hides the thumbnail and
 * caption, and fetchAdditional gathers the description and formatted date. resolveAdditional fills
 * in the text and shows both areas again. Placeholders keep the caption hidden.
 */
package com.norletor.sharedlobby.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.sharedlobby.LobbyEntry;
import com.norletor.sharedlobby.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EntryViewHolder extends BaseEntryViewHolder {
    private LinearLayout captionLayout;
    private TextView date;
    private TextView caption;

    public EntryViewHolder(View itemView, EntryDelegate delegate, boolean selectable) {
        super(itemView, delegate, selectable);
        captionLayout = itemView.findViewById(R.id.caption_container);
        date = itemView.findViewById(R.id.date);
        caption = itemView.findViewById(R.id.thumbnail_caption);

    }

    int getUncheckedBackgroundColor(Resources resources) {
        return resources.getColor(android.R.color.transparent);
    }

    @Override
    void customizeRootLayoutParams() {
        return;
    }

    @Override
    void customizeUnselectable(View overlay) {
        // Unselectable cards get a fully transparent overlay, so nothing tints the thumbnail.
        overlay.setBackgroundColor(resources.getColor(android.R.color.transparent));

    }

    int getRootBackground(Resources resources) {
        return 0;
    }

    protected void reloadThumbnail() {
        super.reloadThumbnail();
        thumbnailContainer.setVisibility(View.INVISIBLE);
        captionLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void flagPlaceholder() {
        super.flagPlaceholder();
        captionLayout.setVisibility(View.INVISIBLE);
    }

    protected List<Object> fetchAdditional(LobbyEntry entry) {

        String description = entry.getDescription();
        Date lastModified = entry.getLastModified();
        // Uses the pattern MM/dd/yyyy in the default locale; month 3, day 5 gives 03/05 followed
        // by the four-digit year.
        String lastModifiedText = new SimpleDateFormat("MM/dd/yyyy").format(lastModified);
        return Arrays.asList(description, lastModifiedText);
    }

    @Override
    protected void resolveAdditional(List<Object> params) {
        // Each element read here is cast to String, so any other type at index 1 or 2 throws
        // ClassCastException.
        caption.setText((String) params.get(1));
        date.setText((String) params.get(2));

        // Resets the card background and reveals the caption and thumbnail that reloadThumbnail
        // hid.
        rootLayout.setBackgroundResource(R.drawable.nbp_view_entry_background);
        captionLayout.setVisibility(View.VISIBLE);
        thumbnailContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public View getItemView() {
        return itemView;
    }
}
