/*
 * Extends the base dialog settings with what a text-input dialog needs: a character limit, whether
 * empty input is allowed, prefilled text, a hint and an Android input type. Construction marks the
 * type as input-text. The extra fields are parcelled after the base ones in a fixed order.
 */
package com.norletor.board.commonui.commondialogs.parameters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;

import com.norletor.board.commonui.commondialogs.types.DialogType;

public class InputTextDialogParameters extends AlertDialogParameters<InputTextDialogParameters> {

    /**
     * The sentinel that is the default limit; setMaxCharNumber stores any value as given, with no
     * range check.
     */
    public static final int WITHOUT_MAX_CHAR_NUMBER = -1;

    private int mMaxCharNumber = WITHOUT_MAX_CHAR_NUMBER;
    private boolean mEmptyAllowed;
    private CharSequence mPredefinedText;
    private CharSequence mInputTextHint;
    /**
     * Holds InputType flags and defaults to the plain text class. The value is stored and
     * parcelled unchanged.
     */
    private int mInputType = InputType.TYPE_CLASS_TEXT;

    public InputTextDialogParameters() {
        setDialogType(DialogType.INPUT_TEXT_DIALOG);
    }

    public InputTextDialogParameters setMaxCharNumber(int num) {
        mMaxCharNumber = num;
        return this;
    }

    public int getMaxCharNumber() {
        return mMaxCharNumber;
    }

    public InputTextDialogParameters setEmptyAllowed(boolean isEmptyAllowed) {
        mEmptyAllowed = isEmptyAllowed;
        return this;
    }

    public boolean isEmptyAllowed() {
        return mEmptyAllowed;
    }

    public InputTextDialogParameters setPredefinedText(CharSequence value) {
        mPredefinedText = value;
        return this;
    }

    public InputTextDialogParameters setPredefinedText(Context context, int resId) {
        mPredefinedText = context.getText(resId);
        return this;
    }

    public CharSequence getPredefinedText() {
        return mPredefinedText;
    }

    public InputTextDialogParameters setInputTextHint(CharSequence value) {
        mInputTextHint = value;
        return this;
    }

    public InputTextDialogParameters setInputTextHint(Context context, int resId) {
        mInputTextHint = context.getText(resId);
        return this;
    }

    public CharSequence getInputTextHint() {
        return mInputTextHint;
    }

    public InputTextDialogParameters setInputType(int inputType) {
        mInputType = inputType;
        return this;
    }

    public int getInputType() {
        return mInputType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mMaxCharNumber);
        // This boolean is written as an int, unlike the byte flags of the base class; reading it
        // treats any positive value as true.
        dest.writeInt(mEmptyAllowed ? 1 : 0);
        TextUtils.writeToParcel(mPredefinedText, dest, flags);
        TextUtils.writeToParcel(mInputTextHint, dest, flags);
        dest.writeInt(mInputType);
    }

    /**
     * super(in) must come first: it consumes the base fields, footer included, and leaves the
     * Parcel at the limit written just after them.
     */
    protected InputTextDialogParameters(Parcel in) {
        super(in);
        mMaxCharNumber = in.readInt();
        mEmptyAllowed = in.readInt() > 0;
        mPredefinedText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mInputTextHint = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // The order here must mirror writeToParcel field by field: limit, empty flag, prefilled
        // text, hint, input type.
        mInputType = in.readInt();
    }

    public static final Parcelable.Creator<InputTextDialogParameters> CREATOR =
            new Parcelable.Creator<InputTextDialogParameters>() {
                @Override
                public InputTextDialogParameters createFromParcel(Parcel in) {
                    return new InputTextDialogParameters(in);
                }

                @Override
                public InputTextDialogParameters[] newArray(int size) {
                    return new InputTextDialogParameters[size];
                }
            };
}
