/*
 * Shows a modal prompt view inside a given container and hides it on a connection state change.
 * The constructor subscribes to the connection state manager right away. initialize then creates
 * the prompt view and adds it to the container. setVisibility, showPrompt and isVisible use that
 * view, so they need initialize to have run first.
 */
package com.norletor.board.commonui.prompt.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norletor.board.commonui.ModalPromptModel;
import com.norletor.board.commonui.NewModalPromptView;
import com.norletor.board.commonui.commonlisteners.IConnectionStateChangedListener;
import com.norletor.board.commonui.commonmanagers.IConnectionStateManager;

public class NewPromptPresenter implements INewPromptPresenter {
    private ViewGroup _containerView;
    private Context _context;
    private NewModalPromptView modalPromptView;

    public NewPromptPresenter(ViewGroup containerView, IConnectionStateManager connectionStateManager) {
        _containerView = containerView;
        // Registered in the constructor, before initialize creates the view; the null check inside
        // ignores state changes that arrive before then.
        connectionStateManager.registerConnectionStateChangedListener(new IConnectionStateChangedListener() {
            @Override
            public void onConnectionStateChanged(int newState) {
                // state 1 hides the prompt
                if (newState == 1 && modalPromptView != null)
                    setVisibility(false);
            }
        });
    }

    @Override
    public void initialize(Context context) {
        this._context = context;
        this.modalPromptView = new NewModalPromptView(context);
        // The container takes the prompt view with default layout params; every later call acts on
        // this instance.
        _containerView.addView(this.modalPromptView);
    }

    @Override
    public void setVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the prompt's space in the container's layout while
        // hidden.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        this.modalPromptView.setVisibility(visibility);
    }

    @Override
    public void showPrompt(ModalPromptModel model) {
        modalPromptView.showPrompt(model);
    }

    @Override
    public boolean isVisible() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return this.modalPromptView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}
}
