/*
 * Overlay that dims its container, clears a rounded hole around a target area and places a
 * DialogLayout built from a ModalPromptModel next to it. showPrompt tears down any prompt still
 * showing, builds a new dialog, converts the model's screen coordinates into this view's
 * coordinates and becomes visible; onDraw then paints the shadow and clears the hole. Hiding goes
 * through setVisibility, which fires the pending cancel listener when a dialog is present and then
 * calls onClose to drop the hole and children. onClose resets closeOnButtonClick to true, so the
 * four-argument showPrompt must set it afterwards.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@Deprecated
public class NewModalPromptView extends FrameLayout {

    private Paint transparentPaint;
    private RectF eraseRect;
    /**
     * Cancel callback for the current prompt; every path that fires it also clears it, so it runs
     * at most once per prompt.
     */
    private DialogLayout.OnCancelListener listener;
    private DialogLayout mDialog;
    private float cornerRadius;
    private Drawable shadow;

    public NewModalPromptView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public NewModalPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NewModalPromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    protected void init(Context context, AttributeSet attrs, int defStyle) {

        shadow = getResources().getDrawable(R.drawable.left_shadow);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        setLayoutParams(params);
        setVisibility(INVISIBLE);
        setClickable(true);
        // A tap on the dimmed area outside the dialog cancels the prompt when closeOnClick is set,
        // and also closes it unless closeOnButtonClick was turned off.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeOnClick) {
                    if (listener != null) {
                        listener.onCancel();
                        listener = null;
                    }
                    if (closeOnButtonClick)
                        onClose();
                }
            }
        });

        transparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerRadius = getResources().getDimension(R.dimen.erase_rect_corner_radius);

        // ViewGroups skip onDraw by default; enabling it lets the shadow and the cleared hole be
        // painted.
        setWillNotDraw(false);

        // With a hardware layer, the CLEAR paint erases this view's own layer pixels, so the hole
        // shows what lies behind instead of black.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        enableBlur();
    }

    public void disableBlur(){
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void enableBlur(){
        setBackgroundColor(getResources().getColor(R.color.dialog_background));
    }

    private boolean closeOnButtonClick = true;
    private boolean closeOnClick = true;
    public void showPrompt(final ModalPromptModel model, final boolean closeOnClick, final boolean showShadow, final boolean closeOnButtonClick) {
        showPrompt(model, closeOnClick, showShadow);
        // Set after the replaced prompt's onClose, which would put it back to true.
        this.closeOnButtonClick = closeOnButtonClick;
    }

    public void showPrompt(ModalPromptModel model){
        showPrompt(model, true, true);
    }

    public void showPrompt(final ModalPromptModel model, final boolean closeOnClick, final boolean showShadow) {

        this.closeOnClick = closeOnClick;

        // A prompt still on screen counts as cancelled: its listener fires, then onClose removes
        // it before the new dialog is added.
        if (mDialog != null) {
            if( listener != null ) {
                listener.onCancel();
                listener = null;
            }
            mDialog = null;
            onClose();
        }

        mDialog = new DialogLayout(getContext());

        if(!showShadow){
            mDialog.enableShadowForActionButtons(showShadow);
        }

        // The neutral button is hidden only when both its text and background ids are 0, and the
        // other buttons then get the larger margin.
        if (model.getNeutralButtonText() == 0 && model.getNeutralButtonBackground() == 0) {
            mDialog.setNeutralBtnVisibility(View.GONE);
            mDialog.setButtonsMargin(R.dimen.big_dialog_button_margin);
        } else {
            mDialog.setNeutralBtnVisibility(View.VISIBLE);
            mDialog.setNeutralButtonText(getResources().getString(model.getNeutralButtonText()));
            mDialog.setNeutralButtonBackground(getResources().getDrawable(model.getNeutralButtonBackground()));
            mDialog.setButtonsMargin(R.dimen.small_dialog_button_margin);
        }

        mDialog.setHeaderColor(model.getDialogHeaderColor());
        mDialog.setTitle(getResources().getString(model.getDialogInfoRes()));

        mDialog.setDescription(getResources().getString(model.getMoreInfoRes()));
        mDialog.setOkButtonText(getResources().getString(model.getOkButtonText()));
        mDialog.setOkButtonBackground(getResources().getDrawable(model.getOkButtonBackground()));

        if (model.getNoButtonText() == 0 && model.getNoButtonBackground() == 0) {
            mDialog.setButtonVisibility(mDialog.cancelButton, View.GONE);
        } else {
            mDialog.setButtonVisibility(mDialog.cancelButton, View.VISIBLE);
            mDialog.setCancelButtonText(getResources().getString(model.getNoButtonText()));
            mDialog.setCancelButtonBackground(getResources().getDrawable(model.getNoButtonBackground()));
        }
        
        mDialog.setIcon(model.getDialogIconRes());

        // Each button runs its model handler if there is one, then closes unless
        // closeOnButtonClick is false; the positive button is disabled only when a yes handler
        // exists.
        mDialog.setListener(new DialogLayout.OnClickListener() {
            @Override
            public void onNeutralBtnClick(View v) {
                    if (model.getmNeutralHandler() != null)
                        model.getmNeutralHandler().onClick(v);

                    if (closeOnButtonClick)
                        onClose();
            }

            @Override
            public void onPositiveButtonClick(View v) {
                    if (model.getYesHandler() != null ) {
                        model.getYesHandler().onClick(v);
                        v.setEnabled(false);
                    }

                    if (closeOnButtonClick)
                        onClose();
            }

            @Override
            public void onNegativeButtonClick(View v) {
                    if (model.getNoHandler() != null )
                        model.getNoHandler().onClick(v);

                    if (closeOnButtonClick)
                        onClose();
            }
        });

        eraseRect = new RectF(model.getEraseRect());

        removeAllViews();
        addView(mDialog);

        // The global visible rect gives this view's on-screen origin, and subtracting it turns
        // screen positions into local ones. Example: with this view at left 100, top 50, an erase
        // rect starting at (300, 200) moves to (200, 150), and a model x of 400 places the dialog
        // at 300 plus the shadow width.
        Rect offset = new Rect();
        getGlobalVisibleRect(offset);

        // adjust the coordinates
        if (eraseRect != null) {
            eraseRect.offset(-offset.left, -offset.top);
        }

        // compute the pixels that the shadow should be offset
        shadow.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.left_shadow),
                model.getY() + offset.bottom);

        mDialog.setDialogPosition(model.getX() - offset.left + getResources().getDimensionPixelSize(R.dimen.dialog_shadow), model.getY() - offset.top);

        // Assigned after the teardown above because onClose clears the listener.
        listener = model.getCancelListener();

        setVisibility(VISIBLE);
    }

    /**
     * Teardown runs only while the view is visible, but the flag reset always runs. A close is no
     * cancel, so the pending cancel listener is dropped first.
     */
    protected void onClose(){
        listener = null;
        // Setting INVISIBLE re-enters onClose through setVisibility; the nested call finds the
        // view no longer visible and only resets the flag, so removal runs once and no cancel
        // fires.
        if(getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
            eraseRect = null;
            removeAllViews();
        }
        //If false has been set, makes sure we reset it to true.
        closeOnButtonClick = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any hide, including the one in onClose, drops the dialog and calls onClose. The
        // INVISIBLE call in init arrives before any dialog exists, so it only resets the flag.
        if ((visibility == INVISIBLE || visibility == GONE)) {
            if (mDialog != null) {
                if (listener != null) {
                    listener.onCancel();
                    listener = null;
                }
                mDialog = null;
            }
            onClose();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Children draw after onDraw, so the dialog sits above the dim, the shadow and the hole.
        if (eraseRect != null) {
            shadow.draw(canvas);

            canvas.drawRoundRect(eraseRect, cornerRadius, cornerRadius, transparentPaint);
        }
    }
}
