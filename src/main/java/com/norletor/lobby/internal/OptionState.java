/*
 * Bindable state for one option: it keeps only its list and index and reads the title and
 * selection from the list on each call, so it caches nothing. select writes the index back as the
 * list's selection.
 */
package com.norletor.lobby.internal;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import javax.inject.Inject;

public class OptionState extends BaseObservable {
    private final OptionListState listState;
    private final int index;

    public OptionState(OptionListState listState, int index) {
        this.listState = listState;
        this.index = index;
    }

    public void select() {
        listState.setOptionSelection(index);
    }

    @Bindable
    public CharSequence getTitle() {
        return listState.getTitles().get(index);
    }

    @Bindable
    public boolean isActivated() {
        return index == listState.getOptionSelection();
    }

    @Bindable
    public boolean isClickable() {
        // Exactly one of activated and clickable is true at any time.
        return !isActivated();
    }

    public static class Factory {
        @Inject Factory(){}

        public OptionState create(OptionListState listState, Integer index) {
            return new OptionState(listState, index);
        }
    }
}
