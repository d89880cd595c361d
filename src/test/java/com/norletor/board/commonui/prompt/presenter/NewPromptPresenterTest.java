package com.norletor.board.commonui.prompt.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norletor.board.commonui.DialogLayout;
import com.norletor.board.commonui.ModalPromptModel;
import com.norletor.board.commonui.NewModalPromptView;
import com.norletor.board.commonui.R;
import com.norletor.board.commonui.commonlisteners.IConnectionStateChangedListener;
import com.norletor.board.commonui.commonmanagers.IConnectionStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter shows a prompt built from a model; its buttons call back and close it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPromptPresenterTest {
    private final List<String> calls = new ArrayList<>();
    private final List<IConnectionStateChangedListener> connectionListeners = new ArrayList<>();
    private FrameLayout container;
    private NewPromptPresenter presenter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        presenter = new NewPromptPresenter(container, new IConnectionStateManager() {
            @Override
            public int getCurrentConnectionState() {
                return 0;
            }

            @Override
            public void registerConnectionStateChangedListener(IConnectionStateChangedListener listener) {
                connectionListeners.add(listener);
            }

            @Override
            public void forceDisconnect() {
            }

            @Override
            public void onConnectionStateChanged(int newConnectionState) {
                for (IConnectionStateChangedListener listener : connectionListeners) {
                    listener.onConnectionStateChanged(newConnectionState);
                }
            }
        });
        presenter.initialize(activity);
    }

    private ModalPromptModel.Builder model() {
        return new ModalPromptModel.Builder()
                .setX(100).setY(50)
                .setDialogInfoRes(android.R.string.dialog_alert_title)
                .setMoreInfoRes(android.R.string.copy)
                .setHeaderColor(R.color.kapp_green)
                .setOkButtonText(android.R.string.ok)
                .setOkButtonBackground(android.R.drawable.btn_default)
                .setYesHandler(v -> calls.add("yes"))
                .setCancelListener(() -> calls.add("cancel"));
    }

    @Test
    public void promptShowsTheModelAndItsButtonsCallBackAndClose() {
        NewModalPromptView prompt = (NewModalPromptView) container.getChildAt(0);
        assertFalse(presenter.isVisible());

        presenter.showPrompt(model()
                .setNoButtonText(android.R.string.cancel)
                .setNoButtonBackground(android.R.drawable.btn_default)
                .setNoHandler(v -> calls.add("no")).build());
        assertTrue(presenter.isVisible());
        DialogLayout dialog = (DialogLayout) prompt.getChildAt(0);
        assertEquals("Copy", ((TextView) dialog.findViewById(R.id.moreInfo)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.neutralButton).getVisibility());
        Button ok = dialog.findViewById(R.id.okButton);
        assertEquals("OK", ok.getText().toString());
        assertEquals(100 + prompt.getResources().getDimensionPixelSize(R.dimen.dialog_shadow),
                ((FrameLayout.LayoutParams) dialog.getLayoutParams()).leftMargin);

        // A chosen button is no cancel.
        ok.performClick();
        assertEquals(List.of("yes"), calls);
        assertFalse(presenter.isVisible());

        // A tap on the dimmed area cancels once and closes.
        calls.clear();
        presenter.showPrompt(model().build());
        assertEquals(View.GONE, prompt.getChildAt(0).findViewById(R.id.cancelButton).getVisibility());
        prompt.performClick();
        prompt.performClick();
        assertEquals(List.of("cancel"), calls);
        assertFalse(presenter.isVisible());
    }

    @Test
    public void aPromptThatStaysOpenOnButtonsStaysOpenWhenItReplacesAnother() {
        NewModalPromptView prompt = (NewModalPromptView) container.getChildAt(0);
        prompt.showPrompt(model().build(), true, true, false);
        prompt.showPrompt(model().build(), true, true, false);
        prompt.getChildAt(0).findViewById(R.id.okButton).performClick();
        assertTrue(presenter.isVisible());
    }

    @Test
    public void promptHidesWhenTheConnectionStateTurnsOne() {
        presenter.showPrompt(model().build());
        connectionListeners.get(0).onConnectionStateChanged(2);
        assertTrue(presenter.isVisible());
        connectionListeners.get(0).onConnectionStateChanged(1);
        assertFalse(presenter.isVisible());
        assertEquals(List.of("cancel"), calls);
    }
}
