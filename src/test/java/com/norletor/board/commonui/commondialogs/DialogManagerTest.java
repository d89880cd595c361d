package com.norletor.board.commonui.commondialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norletor.board.commonui.R;
import com.norletor.board.commonui.commondialogs.callbacks.DialogCallback;
import com.norletor.board.commonui.commondialogs.fragments.DialogContainerFragment;
import com.norletor.board.commonui.commondialogs.parameters.ProgressDialogParameters;
import com.norletor.board.commonui.commondialogs.parameters.SingleChoiceDialogParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DialogManager shows a progress dialog, updates it to a single-choice dialog whose answer
 * reaches the callback, and dismisses.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    private final List<String> calls = new ArrayList<>();
    private FragmentManager fragments;
    private DialogManager manager;

    private final DialogCallback callback = new DialogCallback() {
        @Override
        public void onButtonClicked(int buttonNumber, String text, int itemSelected) {
            calls.add(buttonNumber + " " + text + " " + itemSelected);
        }

        @Override
        public void onButtonClicked(int buttonNumber, Bundle results) {
            calls.add(buttonNumber + " " + results);
        }

        @Override
        public void onDialogDismissed() {
            calls.add("dismissed");
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        fragments = activity.getFragmentManager();
        manager = new DialogManager(fragments);
    }

    private View dialogView() {
        fragments.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        DialogContainerFragment shown = (DialogContainerFragment) fragments.findFragmentByTag(DialogContainerFragment.TAG);
        return shown == null ? null : shown.getView();
    }

    @Test
    public void progressThenSingleChoiceThenDismiss() {
        manager.showDialog(new ProgressDialogParameters().setTitle("Exporting").setCancelable(false), callback);
        View dialog = dialogView();
        assertEquals("Exporting", ((TextView) dialog.findViewById(R.id.commondialogs_title)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.commonddialogs_progress_bar));
        assertEquals(View.GONE, dialog.findViewById(R.id.commondialogs_positive_button).getVisibility());

        Map<String, CharSequence> choices = new LinkedHashMap<>();
        choices.put("usb", "USB drive");
        choices.put("cloud", "Cloud");
        manager.showDialog(new SingleChoiceDialogParameters()
                .setChoiceMap(choices)
                .setSelectedKey("cloud")
                .setTitle("Save to")
                .withButtons(true)
                .withPositiveButton(true)
                .setPositiveButtonText("Save")
                .setPositiveButtonEnabledOnInput(true), callback);
        View updated = dialogView();
        assertEquals("Save to", ((TextView) updated.findViewById(R.id.commondialogs_title)).getText().toString());
        assertNull(updated.findViewById(R.id.commonddialogs_progress_bar));
        ListView list = updated.findViewById(R.id.commondialogs_choice_list);
        assertEquals(2, list.getCount());
        assertEquals(1, list.getCheckedItemPosition());
        Button save = updated.findViewById(R.id.commondialogs_positive_button);
        assertTrue(save.isEnabled());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        save.performClick();
        dialogView();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE + " usb 0", "dismissed"), calls);
        assertNull(fragments.findFragmentByTag(DialogContainerFragment.TAG));

        manager.dismissDialog();
        assertEquals(2, calls.size());
    }

    @Test
    public void dismissClosesTheShownDialog() {
        manager.showDialog(new ProgressDialogParameters().setMessage("Please wait"), callback);
        assertFalse(dialogView() == null);
        manager.dismissDialog();
        assertNull(dialogView());
        assertEquals(List.of("dismissed"), calls);
    }
}
