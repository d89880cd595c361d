/*
 * Keeps the titles and selected index of one option list and builds one OptionState per title with
 * the injected factory. setOptionTitles rebuilds the options and redraws the adapter only when the
 * titles differ, then applies the selection. setOptionSelection notifies the old and new option so
 * their bindings refresh, then calls the listener. optionListAdapter must be set before titles
 * change, as it is called without a null check.
 */
package com.norletor.lobby.internal;

import com.norletor.lobby.LobbyView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class OptionListState {
    @Inject
    OptionState.Factory optionFactory;

    private List<? extends CharSequence> titles = new ArrayList<>();

    OptionListAdapter optionListAdapter;
    /**
     * -1 means no selection; notifyChangeOnOption skips it because it is out of range.
     */
    int optionSelection = -1;
    LobbyView.OnOptionSelectionChangeListener optionSelectionListener = selection -> {};

    List<OptionState> options = Collections.emptyList();

    @Inject
    public OptionListState() {
    }

    public void setOptionTitles(List<? extends CharSequence> titles, int optionSelection) {
        // Equal titles keep their options; only the selection below is applied.
        if (!Objects.equals(this.titles, titles)) {
            // Copied so later changes to the caller's list cannot shift the titles that options
            // read by index.
            this.titles = new ArrayList<>(titles);
            ArrayList<OptionState> options = new ArrayList<>();
            for (int i = 0; i < titles.size(); i++) {
                options.add(optionFactory.create(this, i));
            }
            this.options = options;

            optionListAdapter.notifyDataSetChanged();
        }
        setOptionSelection(optionSelection);
    }

    public List<CharSequence> getTitles() {
        return Collections.unmodifiableList(titles);
    }

    public void setOptionSelection(int optionSelection) {
        // Example: moving from 1 to 2 notifies options 1 and 2 and passes 2 to the listener;
        // moving from -1 to 0 notifies only option 0.
        if (this.optionSelection != optionSelection) {
            final int prevOption = this.optionSelection;
            this.optionSelection = optionSelection;
            notifyChangeOnOption(prevOption);
            notifyChangeOnOption(optionSelection);
            optionSelectionListener.onOptionSelectionChange(optionSelection);
        }
    }

    private void notifyChangeOnOption(int index) {
        if (index >= 0 && index < options.size()) {
            options.get(index).notifyChange();
        }
    }

    public int getOptionSelection() {
        return optionSelection;
    }

    public void setOnOptionSelectionChangeListener(LobbyView.OnOptionSelectionChangeListener optionSelectionListener) {
        // Null becomes a no-op listener so setOptionSelection can call it without a check.
        if (optionSelectionListener == null) {
            optionSelectionListener = selection -> {};
        }
        this.optionSelectionListener = optionSelectionListener;
    }

    public List<OptionState> getOptions() {
        return options;
    }
}
