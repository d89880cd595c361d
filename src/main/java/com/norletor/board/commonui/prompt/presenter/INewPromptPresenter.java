/*
 * Contract for a presenter that shows a modal prompt from a model and controls its visibility,
 * with lifecycle hooks for resume and pause.
 */
package com.norletor.board.commonui.prompt.presenter;

import android.content.Context;

import com.norletor.board.commonui.ModalPromptModel;

public interface INewPromptPresenter {
    void initialize(Context context);
    void setVisibility(boolean visible);
    void showPrompt(ModalPromptModel model);
    boolean isVisible();
    void onResume();
    void onPause();
}
