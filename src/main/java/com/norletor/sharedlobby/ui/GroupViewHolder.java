/*
 * Holds the views of one group row: a caption with the group name, a nested RecyclerView with its
 * container, and a divider. The getters expose these so the owning code can set up the nested list
 * and divider itself. update changes only the caption text.
 */
package com.norletor.sharedlobby.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.sharedlobby.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "GroupViewHolder";

    private View divider;
    private RecyclerView rView;
    private LinearLayout rViewContainer;
    private TextView caption;

    public GroupViewHolder(View itemView) {
        super(itemView);
        caption = (TextView) itemView.findViewById(R.id.group_name);
        rView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        rViewContainer = itemView.findViewById(R.id.recycler_container);
        divider = itemView.findViewById(R.id.divider);
    }

    public RecyclerView getRecyclerView() {
        return rView;
    }

    public LinearLayout getContainer() {
        return rViewContainer;
    }

    public View getDivider() {
        return divider;
    }

    public void update(String text) {
        caption.setText(text);
    }
}
