/*
 * Shows a save-or-discard prompt, or a one-button "got it" toast, in a separate overlay window
 * added through the WindowManager, and fades a caller-supplied background view along with it.
 * createWindow must run first: it inflates the frame, keeps the window manager and background
 * view, and loads the animations the show and dismiss paths use. Each show call first tears down
 * any window still showing, builds fresh content in the frame, then adds the frame as a
 * non-focusable translucent window. Save and Discard notify the SaveFileCallback and fade out with
 * the background animation, Cancel only fades, and the fade-out's end listener removes the window.
 */
package com.norletor.smartink.savefile;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.board.commonui.DialogLayout;
import com.norletor.board.commonui.ModalPromptModel;
import com.norletor.board.commonui.NewModalPromptView;
import com.norletor.smartink.R;

public class SaveNoteWindowContainer {
    public interface GotItCallback {
        void onGotItClicked();
    }

    /**
     * String resource ids for the prompt title and body; set them before showWindow, which reads
     * them when it builds the model.
     */
    private int header = R.string.start_new_note;
    private int description = R.string.start_new_note_desp;
    private WindowManager wm = null;
    private FrameLayout view = null;
    private View backgroundView = null;
    private View containerView = null;
    private NewModalPromptView modalPromptView = null;
    private LinearLayout gotItToast;
    private int toolbarWidth = 0;
    /**
     * isShowing tracks whether the frame is attached to the window manager; isClosing blocks a
     * second Save or Discard click while the fade-out runs.
     */
    private boolean isShowing = false;
    private boolean isClosing = false;

    /**
     * Optional; when null, Save and Discard still dismiss the prompt without notifying anyone.
     */
    public SaveFileCallback saveFileCallback = null;
    private Animation fadeInAnimation = null;
    private Animation fadeOutAnimation = null;
    private Animation backgroundFadeOutAnimation = null;

    public void setHeader(int header) {
        this.header = header;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    /**
     * The background view's background must be a TransitionDrawable, since the fade code casts it
     * and runs its transition.
     */
    public void createWindow(Context context, View backgroundView) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.backgroundView = backgroundView;

        view = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.savefile_popup_container, null);
        // getDimension returns pixels as a float; the cast drops the fraction.
        toolbarWidth = (int) context.getResources().getDimension(R.dimen.toolbar_width);

        containerView = view.findViewById(R.id.savefile_popup_container);

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.close_dialog_fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.close_dialog_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Every fade-out ends here, so both dismiss paths remove the window without a
                // further call.
                destroyWindow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        backgroundFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.close_dialog_background_fade_out);
    }

    /**
     * Clears any earlier prompt or toast from the reused frame so at most one of each is attached.
     */
    private void createPromptView(Context context) {
        if (modalPromptView != null) {
            view.removeView(modalPromptView);
        }

        if (gotItToast != null) {
            view.removeView(gotItToast);
        }

        modalPromptView = new NewModalPromptView(context);
        view.addView(modalPromptView);

        // The frame supplies default params on addView; the prompt is shifted right from the left
        // edge by the toolbar width.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) modalPromptView
                .getLayoutParams();
        params.setMargins(toolbarWidth, 0, 0, 0);
        modalPromptView.setLayoutParams(params);

        modalPromptView.disableBlur();
    }

    private void createGotItToast(Context context, int bottomMargin, int messageId,
                                  GotItCallback gotItCallback) {
        gotItToast = (LinearLayout) LayoutInflater.from(context)
                                                  .inflate(R.layout.gotit_toast, null);

        final RippleButton gotItButton = (RippleButton) gotItToast.findViewById(R.id.got_it_button);
        TextView message = (TextView) gotItToast.findViewById(
                R.id.popup_dialog_toast_message);
        message.setText(messageId);

        // The callback runs before the window is torn down and must be non-null by the time the
        // button is clicked.
        gotItButton.setOnClickListener(v -> {
                gotItCallback.onGotItClicked();
                destroyWindow();
        });
        view.addView(gotItToast);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gotItToast
                .getLayoutParams();
        params.width = context.getResources().getDimensionPixelSize(R.dimen.popup_dialog_toast_minimum_width);
        params.height = context.getResources().getDimensionPixelSize(R.dimen.popup_dialog_toast_height);
        // Placed at the bottom centre of the frame and raised by the caller's bottom margin, in
        // pixels.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = bottomMargin;
        gotItToast.setLayoutParams(params);
    }

    public void showGotItToast(Context context, int bottomMargin, int messageId,
                               GotItCallback gotItCallback) {
        // Unlike showWindow there is no fade-in and isClosing is left as it was; the toast appears
        // at once and stays until its button or another destroyWindow call removes it.
        destroyWindow();
        createGotItToast(context, bottomMargin, messageId, gotItCallback);

        // 2102 is a system window type
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                2102,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;

        wm.addView(view, params);
        isShowing = true;
    }



    /**
     * dialogX and dialogY are handed to the model to place the prompt; showCancel and showSave
     * pick one of four button layouts.
     */
    public void showWindow(Context context, int dialogX, int dialogY, boolean showCancel, boolean showSave, boolean enableButtonShadow) {
        destroyWindow();
        // Reset so the new prompt's Save or Discard can run once again.
        isClosing = false;
        createPromptView(context);
        ModalPromptModel modalPromptModel = null;
        View.OnClickListener saveClickListener = v -> {
            // Only the first Save or Discard click runs the callback; later taps are ignored until
            // the next showWindow.
            if (isClosing) {
                return;
            }
            isClosing = true;
            if (saveFileCallback != null) {
                saveFileCallback.onSave();
            }
            dismissWindowWithFade();
        };

        View.OnClickListener discardClickListener = v -> {
            if (isClosing) {
                return;
            }
            isClosing = true;
            if (saveFileCallback != null) {
                saveFileCallback.onDiscard();
            }
            dismissWindowWithFade();
        };

        // A cancel from the dialog layout acts like the Cancel button: no callback, and a fade
        // that reverses the background transition.
        DialogLayout.OnCancelListener onCancelListener = this::dismissWindow;

        View.OnClickListener cancelClickListener = v -> {
            dismissWindow();
        };

        ModalPromptModel.Builder builder = new ModalPromptModel.Builder();

        // With showCancel true and showSave false, for example, Discard takes the ok slot with its
        // handler and Cancel takes the no slot; with both false, the no text and background are 0
        // and no no-handler is set.
        if (showCancel) {
            // Prompt 2
            if (showSave) {//Shows Discard, Cancel & Save buttons
                modalPromptModel = builder
                        .setX(dialogX)
                        .setY(dialogY)
                        .setDialogInfoRes(header)
                        .setMoreInfoRes(description)
                        .setHeaderColor(R.color.kapp_green)
                        .setDialogIconRes(R.drawable.ic_add_page_green)
                        .setOkButtonText(R.string.save)
                        .setOkButtonBackground(R.drawable.ok_dialog_btn_background)
                        .setYesHandler(saveClickListener)
                        .setNoButtonText(R.string.cancel)
                        .setNoButtonBackground(R.drawable.cancel_dialog_btn_background)
                        .setNoHandler(cancelClickListener)
                        .setNeutralButtonText(R.string.discard)
                        .setNeutralButtonBackground(R.drawable.cancel_dialog_btn_background)
                        .setNeutralHandler(discardClickListener)
                        .setCancelListener(onCancelListener).build();
            } else {//Shows Discard & Cancel buttons
                modalPromptModel = builder
                        .setX(dialogX)
                        .setY(dialogY)
                        .setDialogInfoRes(header)
                        .setMoreInfoRes(description)
                        .setHeaderColor(R.color.kapp_green)
                        .setDialogIconRes(R.drawable.ic_add_page_green)
                        .setOkButtonText(R.string.discard)
                        .setOkButtonBackground(R.drawable.ok_dialog_btn_background)
                        .setYesHandler(discardClickListener)
                        .setNoButtonText(R.string.cancel)
                        .setNoButtonBackground(R.drawable.cancel_dialog_btn_background)
                        .setNoHandler(cancelClickListener)
                        .setCancelListener(onCancelListener).build();
            }
        } else {
            // Prompt 1
            if (showSave) {//Shows Discard & Save buttons
                modalPromptModel = builder
                        .setX(dialogX)
                        .setY(dialogY)
                        .setDialogInfoRes(header)
                        .setMoreInfoRes(description)
                        .setHeaderColor(R.color.kapp_green)
                        .setDialogIconRes(R.drawable.ic_add_page_green)
                        .setOkButtonText(R.string.save)
                        .setOkButtonBackground(R.drawable.ok_dialog_btn_background)
                        .setYesHandler(saveClickListener)
                        .setNoButtonText(0)
                        .setNoButtonBackground(0)
                        .setNoHandler(cancelClickListener)
                        .setNeutralButtonText(R.string.discard)
                        .setNeutralButtonBackground(R.drawable.cancel_dialog_btn_background)
                        .setNeutralHandler(discardClickListener)
                        .setCancelListener(onCancelListener).build();
            } else {//Shows Discard button
                modalPromptModel = builder
                        .setX(dialogX)
                        .setY(dialogY)
                        .setDialogInfoRes(header)
                        .setMoreInfoRes(description)
                        .setHeaderColor(R.color.kapp_green)
                        .setDialogIconRes(R.drawable.ic_add_page_green)
                        .setOkButtonText(R.string.discard)
                        .setOkButtonBackground(R.drawable.ok_dialog_btn_background)
                        .setYesHandler(discardClickListener)
                        .setNoButtonText(0)
                        .setNoButtonBackground(0)
                        .setCancelListener(onCancelListener).build();
            }
        }

        // 2102 is a system window type
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                2102,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;

        wm.addView(view, params);
        // showCancel and enableButtonShadow are passed through to the prompt along with the model
        // built above.
        modalPromptView.showPrompt(modalPromptModel, showCancel, enableButtonShadow, false);

        // Fades the prompt in and starts the background's 300 ms transition.
        performAnimation();
        isShowing = true;
    }

    private void performAnimation() {
        fadeInDialog();
    }

    /**
     * Returns early until createWindow has set up the frame. Reverse resets and starts the
     * fade-out, then either animates the background view out or reverses its transition over 300
     * ms; forward fades in and starts the transition.
     */
    private void fadeInDialog(boolean reverse, boolean dismiss) {
        if (containerView == null || view == null) {
            return;
        }

        backgroundView.setVisibility(View.VISIBLE);
        TransitionDrawable background = (TransitionDrawable) backgroundView.getBackground();
        if (reverse) {
            fadeOutAnimation.reset();
            modalPromptView.startAnimation(fadeOutAnimation);
            if (dismiss) {
                backgroundView.startAnimation(backgroundFadeOutAnimation);
            } else {
                background.reverseTransition(300);
            }
        } else {
            modalPromptView.startAnimation(fadeInAnimation);
            background.startTransition(300);
        }
    }

    private void fadeInDialog() {
        fadeInDialog(false, false);
    }

    private void fadeOutDialog(boolean dismiss) {
        fadeInDialog(true, dismiss);
    }

    /**
     * Cancel path: nothing happens unless showing; otherwise the background transition is reversed
     * rather than animated out.
     */
    private void dismissWindow() {
        if (!isShowing) {
            return;
        }

        fadeOutDialog(false);
    }

    /**
     * Save and Discard path: the same fade-out, but the background view runs its own fade-out
     * animation.
     */
    private void dismissWindowWithFade() {
        if (!isShowing) {
            return;
        }

        fadeOutDialog(true);
    }

    /**
     * Touches no views when nothing is showing, so repeated calls, and the calls at the start of
     * each show method, only clear isShowing.
     */
    public void destroyWindow() {

        if (isShowing) {
            backgroundView.setVisibility(View.INVISIBLE);

            if (wm != null && view != null) {
                // Remove the modal prompt view before view when removing.
                if (modalPromptView != null) {
                    view.removeView(modalPromptView);
                    modalPromptView = null;
                }
                // Children are detached and their fields nulled so the next show call starts from
                // an empty frame.
                if (gotItToast != null) {
                    view.removeView(gotItToast);
                    gotItToast = null;
                }
                wm.removeView(view);
            }
        }
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }
}
