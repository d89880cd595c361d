/*
 * Holds the values that describe a modal prompt: screen position, an erase rectangle, header
 * color, resource ids for the icon, texts and button backgrounds, click handlers for the yes, no
 * and neutral buttons, and a cancel callback. It is created only through the nested Builder, whose
 * setters each store one value and return the builder for chaining, and build hands every value to
 * the private constructor. The model has no setters after creation. Unset ints stay 0 and unset
 * handlers and the erase rectangle stay null, so readers must treat 0 and null as not given.
 */
package com.norletor.board.commonui;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

@Deprecated
public class ModalPromptModel {

    private int mX;
    private int mY;
    private int mDialogInfoRes;
    private int mMoreInfoRes;
    /**
     * Kept as an unresolved int; DialogLayout's setHeaderColor takes a color resource id rather
     * than a color value.
     */
    private int mHeaderColor;
    private int mDialogIconRes;
    private int mOkButtonText;
    private int mOkButtonBackground;
    private int mNoButtonText;
    private int mNoButtonBackground;
    private int mNeutralButtonText;
    private int mNeutralButtonBackground;
    /**
     * Plain View click listeners, one per button, unlike DialogLayout.OnClickListener, which
     * bundles all three buttons into one callback.
     */
    private View.OnClickListener mYesHandler;
    private View.OnClickListener mNoHandler;
    private View.OnClickListener mNeutralHandler;
    /**
     * RectF built by the Builder from the integer Rect it was given.
     */
    private RectF mEraseRect;
    private DialogLayout.OnCancelListener mCancelListener;

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getDialogInfoRes() {
        return mDialogInfoRes;
    }

    public int getMoreInfoRes() {
        return mMoreInfoRes;
    }

    public int getDialogHeaderColor() {
        return mHeaderColor;
    }

    public int getOkButtonText() {
        return mOkButtonText;
    }

    public int getOkButtonBackground() {
        return mOkButtonBackground;
    }

    public int getNoButtonText() {
        return mNoButtonText;
    }

    public int getNoButtonBackground() {
        return mNoButtonBackground;
    }

    public int getNeutralButtonText() {
        return mNeutralButtonText;
    }

    public int getNeutralButtonBackground() {
        return mNeutralButtonBackground;
    }

    public View.OnClickListener getYesHandler() {
        return mYesHandler;
    }

    public View.OnClickListener getNoHandler() {
        return mNoHandler;
    }

    public View.OnClickListener getmNeutralHandler() {
        return mNeutralHandler;
    }

    public DialogLayout.OnCancelListener getCancelListener() {
        return mCancelListener;
    }

    /**
     * Private so that Builder is the only way to create a model. Many parameters share the int
     * type, so the argument order in build must match this list exactly; a swap would still
     * compile and silently mix values. eraseRect comes third, right after x and y.
     */
    private ModalPromptModel(int x, int y, RectF eraseRect, int dialogInfoRes, int moreInfoRes,
                             int headerColor, int dialogIconRes, int okButtonText, int okButtonBackground,
                             int noButtonText, int noButtonBackground, int neutralButtonText,
                             int neutralButtonBackground, View.OnClickListener yesOnClickListener,
                             View.OnClickListener noOnClickListener, View.OnClickListener neutralOnClickListener,
                             DialogLayout.OnCancelListener cancelListener) {
        mX = x;
        mY = y;
        mEraseRect = eraseRect;
        mDialogInfoRes = dialogInfoRes;
        mMoreInfoRes = moreInfoRes;
        mHeaderColor = headerColor;
        mDialogIconRes = dialogIconRes;
        mOkButtonText = okButtonText;
        mOkButtonBackground = okButtonBackground;
        mNoButtonText = noButtonText;
        mNoButtonBackground = noButtonBackground;
        mNeutralButtonText = neutralButtonText;
        mNeutralButtonBackground = neutralButtonBackground;
        mYesHandler = yesOnClickListener;
        mNoHandler = noOnClickListener;
        mNeutralHandler = neutralOnClickListener;
        mCancelListener = cancelListener;
    }

    public int getDialogIconRes() {
        return mDialogIconRes;
    }

    /**
     * Collects values one at a time, and each setter overwrites any earlier value. build can be
     * called more than once, producing separate models that share the same listener objects and
     * the same RectF.
     */
    public static class Builder {
        private int mX;
        private int mY;
        private int mDialogInfoRes;
        private int mMoreInfoRes;
        private int mHeaderColor;
        private int mDialogIconRes;
        private int mOkButtonText;
        private int mOkButtonBackground;
        private int mNoButtonText;
        private int mNoButtonBackground;
        private int mNeutralButtonText;
        private int mNeutralButtonBackground;
        private View.OnClickListener mYesHandler;
        private View.OnClickListener mNoHandler;
        private View.OnClickListener mNeutralHandler;
        private RectF mEraseRect;
        private DialogLayout.OnCancelListener mCancelListener;

        public Builder setX(int x) {
            mX = x;
            return this;
        }

        public Builder setY(int y) {
            mY = y;
            return this;
        }

        public Builder setDialogInfoRes(int dialogInfoRes) {
            mDialogInfoRes = dialogInfoRes;
            return this;
        }

        public Builder setMoreInfoRes(int moreInfoRes) {
            mMoreInfoRes = moreInfoRes;
            return this;
        }

        public Builder setHeaderColor(int headerColor) {
            mHeaderColor = headerColor;
            return this;
        }

        public Builder setDialogIconRes(int dialogIconRes) {
            mDialogIconRes = dialogIconRes;
            return this;
        }

        public Builder setOkButtonText(int okButtonText) {
            mOkButtonText = okButtonText;
            return this;
        }

        public Builder setOkButtonBackground(int okButtonBackground) {
            mOkButtonBackground = okButtonBackground;
            return this;
        }

        public Builder setNoButtonText(int noButtonText) {
            mNoButtonText = noButtonText;
            return this;
        }

        public Builder setNoButtonBackground(int noButtonBackground) {
            mNoButtonBackground = noButtonBackground;
            return this;
        }

        public Builder setNeutralButtonText(int neutralButtonText) {
            mNeutralButtonText = neutralButtonText;
            return this;
        }

        public Builder setNeutralButtonBackground(int neutralButtonBackground) {
            mNeutralButtonBackground = neutralButtonBackground;
            return this;
        }

        public Builder setYesHandler(View.OnClickListener yesHandler) {
            mYesHandler = yesHandler;
            return this;
        }

        public Builder setNoHandler(View.OnClickListener noHandler) {
            mNoHandler = noHandler;
            return this;
        }

        public Builder setNeutralHandler(View.OnClickListener neutralHandler) {
            mNeutralHandler = neutralHandler;
            return this;
        }

        public Builder setCancelListener(DialogLayout.OnCancelListener cancelListener) {
            mCancelListener = cancelListener;
            return this;
        }

        /**
         * Copies the integer Rect into a new RectF, so later changes to the caller's Rect do not
         * reach the model. Example: Rect(10, 20, 110, 220) becomes RectF(10.0, 20.0, 110.0,
         * 220.0).
         */
        public Builder setEraseRect(Rect rect) {
            mEraseRect = new RectF(rect);
            return this;
        }

        /**
         * Every field is passed even if it was never set, so a prompt built with only setX(40) has
         * y 0, all resource ids 0 and every handler null.
         */
        public ModalPromptModel build() {
            return new ModalPromptModel(mX, mY, mEraseRect, mDialogInfoRes, mMoreInfoRes, mHeaderColor,
                    mDialogIconRes, mOkButtonText, mOkButtonBackground, mNoButtonText, mNoButtonBackground,
                    mNeutralButtonText, mNeutralButtonBackground, mYesHandler, mNoHandler, mNeutralHandler,
                    mCancelListener);
        }
    }

    /**
     * Returns the stored RectF itself, not a copy, so changes made through it affect this model
     * and any other model built from the same Builder without a new setEraseRect in between.
     */
    public RectF getEraseRect() {
        return mEraseRect;
    }
}
