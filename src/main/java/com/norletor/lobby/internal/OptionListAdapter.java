package com.norletor.lobby.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.board.commonui.R;
import com.norletor.board.commonui.databinding.LobbyOptionItemHackBinding;

/**
 * Rows come from optionListState's options. Each row's theme is picked by its position through
 * getItemViewType.
 */
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.ViewHolder> {
    private OptionListState optionListState;
    private boolean useSuboptionStyles;

    public OptionListAdapter(OptionListState optionListState, boolean useSuboptionStyles) {
        this.optionListState = optionListState;
        this.useSuboptionStyles = useSuboptionStyles;
        // Registers itself so the state can call notifyDataSetChanged. An adapter must exist
        // before setOptionTitles changes titles, or that call fails on null.
        optionListState.optionListAdapter = this;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Use data binding to bind the titles to a text view for us.
        // - We need layout params that are used by the recycler view,
        //   but data binding defines layout params for the text view based on only the values
        //   that we give it (no resolution with the parent)
        // - We need data binding to bind a title for us
        // Work around this by creating the binding object with all the parameters we need,
        // then use the binding to set the layout params of the actual views we will use.
        LayoutInflater themeThin = LayoutInflater.from(new ContextThemeWrapper(context, viewType));
        // viewType is a style resource id, so the wrapped context styles each row by its place in
        // the list.
        LobbyOptionItemBinding option = DataBindingUtil.inflate(themeThin, R.layout.lobby_option_item, parent, false);
        LobbyOptionItemHackBinding hack = LobbyOptionItemHackBinding.inflate(themeThin, parent, false);
        // hack exists only to supply these params; its own views are never attached.
        option.title.setLayoutParams(hack.title.getLayoutParams());

        return new ViewHolder(option);
    }

    TypedValue typedValue = new TypedValue();

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int optionIndex) {
        // optionIndex must be below getOptions().size(). notifyDataSetChanged on a title change
        // keeps positions in step.
        OptionState option = optionListState.getOptions().get(optionIndex);
        viewHolder.binding.setVm(option);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder viewHolder) {
        // Detaches the recycled row from its OptionState until it is bound again.
        viewHolder.binding.setVm(null);
    }

    /**
     * Returns a style id rather than a small type code, so rows in the same role share holders.
     * With two items they are First and Last.
     */
    @Override
    public int getItemViewType(int position) {
        int itemCount = getItemCount();
        // Checked first so that a single row gets the Only style, not First.
        if (itemCount == 1) {
            return useSuboptionStyles ? R.style.SmartLobbyApplyOnlySuboption
                    : R.style.SmartLobbyApplyOnlyOption;
        }
        if (position == 0) {
            return useSuboptionStyles ? R.style.SmartLobbyApplyFirstSuboption
                    : R.style.SmartLobbyApplyFirstOption;
        }
        if (position == itemCount - 1) {
            return useSuboptionStyles ? R.style.SmartLobbyApplyLastSuboption
                    : R.style.SmartLobbyApplyLastOption;
        }
        return useSuboptionStyles ? R.style.SmartLobbyApplySuboption
                : R.style.SmartLobbyApplyOption;
    }

    @Override
    public int getItemCount() {
        return optionListState.getOptions().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LobbyOptionItemBinding binding;
        public ViewHolder(@NonNull LobbyOptionItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
