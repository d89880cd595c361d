/*
 * Shows at most one dialog at a time through a single container fragment, found by its tag in the
 * given FragmentManager. The constructor drops any leftover container. showDialog either creates
 * and shows a new container or pushes new parameters, a callback and an optional custom fragment
 * into the existing one. dismissDialog closes the container this manager last looked up.
 */
package com.norletor.board.commonui.commondialogs;

import android.app.FragmentManager;
import android.util.Log;

import com.norletor.board.commonui.commondialogs.callbacks.DialogCallback;
import com.norletor.board.commonui.commondialogs.fragments.BaseDialogFragment;
import com.norletor.board.commonui.commondialogs.fragments.DialogContainerFragment;
import com.norletor.board.commonui.commondialogs.parameters.AlertDialogParameters;

public class DialogManager {

    public static final String TAG = DialogManager.class.getSimpleName();

    private FragmentManager mFragmentManager;
    private DialogContainerFragment mDialogContainerFragment;

    public DialogManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        // Removes a container left from an earlier instance, such as one restored with the
        // FragmentManager state. The removal is executed right away so a later lookup does not find it.
        DialogContainerFragment staleFragment = (DialogContainerFragment) mFragmentManager.findFragmentByTag(DialogContainerFragment.TAG);
        if (staleFragment != null) {
            mFragmentManager.beginTransaction().remove(staleFragment).commit();
            mFragmentManager.executePendingTransactions();
        }
    }

    public void showDialog(AlertDialogParameters parameters, DialogCallback callback) {
        showDialog(parameters, callback, null);
    }

    public void showDialog(AlertDialogParameters parameters, DialogCallback callback, BaseDialogFragment customDialogFragment) {

        // Looked up by tag on each call, so a second call while a dialog is showing updates it in
        // place instead of stacking another.
        mDialogContainerFragment = (DialogContainerFragment) mFragmentManager.findFragmentByTag(DialogContainerFragment.TAG);
        if (mDialogContainerFragment == null) {
            Log.d(TAG, "Creating new DialogContainerFragment. Showing the dialog");
            mDialogContainerFragment = DialogContainerFragment.newInstance(parameters);
            mDialogContainerFragment.showDialog(mFragmentManager, callback, customDialogFragment);
        } else {
            Log.d(TAG, "Updating DialogContainerFragment");
            mDialogContainerFragment.updateDialog(parameters, callback, customDialogFragment);
        }
    }

    public void dismissDialog() {
        Log.d(TAG, "Dismissing DialogContainerFragment");
        // Only the reference from the last showDialog is used, and clearing it makes a second
        // dismiss do nothing.
        if (mDialogContainerFragment != null) {
            mDialogContainerFragment.dismissDialog();
            mDialogContainerFragment = null;
        }
    }
}
