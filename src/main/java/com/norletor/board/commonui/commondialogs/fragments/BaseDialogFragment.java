/*
 * Base fragment for dialogs that hides the soft keyboard when paused. It also provides helpers to
 * locate a result callback and to store dialog parameters as arguments. Subclasses can override
 * beforeButtonClick and report results through the nested Callback interface.
 */
package com.norletor.board.commonui.commondialogs.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norletor.board.commonui.commondialogs.parameters.AlertDialogParameters;

public class BaseDialogFragment extends Fragment {

    public static final String TAG = BaseDialogFragment.class.getSimpleName();

    public static final String PARAMETERS_KEY = "parameters";

    /**
     * Search order is the target fragment, then parents from the nearest outward, then the
     * activity. For example, a dialog inside fragment B inside A, both implementing cl, gets B. If
     * the activity is not an instance, cl.cast throws ClassCastException, and a null activity
     * gives null.
     */
    public static <T> T getCallback(Fragment fragment, Class<T> cl) {
        Fragment target = fragment.getTargetFragment();

        if (cl.isInstance(target)) {
            return cl.cast(target);
        }

        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (cl.isInstance(parent)) {
                return cl.cast(parent);
            }
        }

        Activity activity = fragment.getActivity();
        return cl.cast(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View dialog = getView();
            if (dialog != null && dialog instanceof ViewGroup) {
                ViewGroup dGroup = (ViewGroup) dialog;
                // Only direct children of the root view are checked, so an EditText nested deeper
                // is not visited.
                for (int i = 0; i < dGroup.getChildCount(); i++) {
                    View v = dGroup.getChildAt(i);
                    if (v != null && v instanceof EditText) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
    }

    protected void beforeButtonClick(int buttonNumber) {}

    public static void saveDialogParametersToArguments(AlertDialogParameters dialogParameters, BaseDialogFragment baseDialogFragment) {
        // A new Bundle replaces any existing arguments and holds only the parameters, under
        // PARAMETERS_KEY.
        Bundle args = new Bundle();
        args.putParcelable(BaseDialogFragment.PARAMETERS_KEY, dialogParameters);
        baseDialogFragment.setArguments(args);
    }

    public interface Callback {
        void setDialogResult(int actionCode, String data);
        void setDialogResults(Bundle results);
        void setButtonsEnabled(boolean enabled);
    }

}
