/*
 * Shows an indeterminate progress dialog. newInstance hands the given parameters to the base class
 * helper, onCreateView inflates a layout that holds a progress bar, and onViewCreated tints that
 * bar's spinner.
 */
package com.norletor.board.commonui.commondialogs.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norletor.board.commonui.R;
import com.norletor.board.commonui.commondialogs.parameters.AlertDialogParameters;

public class ProgressDialogFragment extends BaseDialogFragment {

    public static final String TAG = "ProgressDialogFragment";

    public static ProgressDialogFragment newInstance(AlertDialogParameters params) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        BaseDialogFragment.saveDialogParametersToArguments(params, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.commondialogs_progress_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.commonddialogs_progress_bar);
        // mutate() gives this bar its own drawable state, so the color filter does not reach other
        // progress bars that share the same drawable. SRC_IN paints the color over the spinner's
        // opaque pixels and keeps its shape.
        progressBar.getIndeterminateDrawable().mutate()
                .setColorFilter(getResources().getColor(R.color.commondialogs_water_blue_color), PorterDuff.Mode.SRC_IN);
    }
}
