/*
 * Holds a dialog's settings and carries them through a Parcel. The settings are the title,
 * message, footer, dialog type, and the flow and cancel flags. For each of three buttons they also
 * record whether it is shown, disabled or enabled on input, and its text. Every setter returns the
 * object typed as T, so a subclass that binds T to itself keeps chained calls in its own type.
 * writeToParcel and the Parcel constructor must handle fields in the same order, and subclasses
 * append their own fields after the base ones and rely on that order.
 */
package com.norletor.board.commonui.commondialogs.parameters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norletor.board.commonui.commondialogs.types.DialogType;

/**
 * T is the self type: declaring a subclass as extending AlertDialogParameters of itself makes the
 * setters return that subclass. When the class is used raw, T erases to AlertDialogParameters.
 */
public class AlertDialogParameters<T extends AlertDialogParameters> implements Parcelable {

    private CharSequence mTitle;
    private CharSequence mMessage;
    /**
     * Defaults: alert type, end of flow on and cancelable on. Every other flag starts false and
     * every text starts null.
     */
    private DialogType mDialogType = DialogType.ALERT_DIALOG;
    private boolean mEndOfFlow = true;
    private boolean mCancelable = true;
    private boolean mWithWarningStrip;
    private boolean mWithButtons;
    private boolean mPositiveButton;
    private boolean mPositiveButtonDisabled;
    private boolean mPositiveButtonEnabledOnInput;
    private boolean mNegativeButton;
    private boolean mNegativeButtonDisabled;
    private boolean mNegativeButtonEnabledOnInput;
    private boolean mNeutralButton;
    private boolean mNeutralButtonDisabled;
    private boolean mNeutralButtonEnabledOnInput;
    private boolean mNeutralButtonAlignLeft;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private CharSequence mNeutralButtonText;
    private CharSequence mFooterMessage;

    /**
     * Leaves every field at the defaults declared above; subclass constructors run it first and
     * then set their own dialog type.
     */
    public AlertDialogParameters() {

    }

    public T withWarningStrip(boolean isWithStrip) {
        mWithWarningStrip = isWithStrip;
        // This is an unchecked cast; the returned reference is always this same object, whatever T
        // is declared as.
        return (T) this;
    }

    public boolean hasWarningStrip() {
        return mWithWarningStrip;
    }

    public T setEndOfFlow(boolean isEndOfFlow) {
        mEndOfFlow = isEndOfFlow;
        return (T) this;
    }

    public boolean isEndOfFlow() {
        return mEndOfFlow;
    }

    /**
     * A flag of its own, stored apart from the three per-button flags below.
     */
    public T withButtons(boolean isWithButtons) {
        mWithButtons = isWithButtons;
        return (T) this;
    }

    public boolean hasButtons() {
        return mWithButtons;
    }

    public T setCancelable(boolean isCancelable) {
        mCancelable = isCancelable;
        return (T) this;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    public T setTitle(CharSequence value) {
        mTitle = value;
        return (T) this;
    }

    public T setTitle(Context context, int resId) {
        // The resource overloads resolve text at once with Context.getText, which keeps any
        // styling in the string resource. Only the text is stored, not the context.
        mTitle = context.getText(resId);
        return (T) this;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public T setMessage(CharSequence value) {
        mMessage = value;
        return (T) this;
    }

    public T setMessage(Context context, int resId) {
        mMessage = context.getText(resId);
        return (T) this;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public T setDialogType(DialogType type) {
        mDialogType = type;
        return (T) this;
    }

    public DialogType getDialogType() {
        return mDialogType;
    }

    public T withPositiveButton(boolean isWithPositiveButton) {
        mPositiveButton = isWithPositiveButton;
        return (T) this;
    }

    // Footer
    public T setFooterMessage(CharSequence value) {
        mFooterMessage = value;
        return (T) this;
    }

    public T setFooterMessage(Context context, int resId) {
        mFooterMessage = context.getText(resId);
        return (T) this;
    }

    public CharSequence getFooterMessage() {
        return mFooterMessage;
    }


    public boolean hasPositiveButton() {
        return mPositiveButton;
    }

    /**
     * The disabled and enabled-on-input flags are stored as given. Nothing here checks them
     * against each other or against whether the button is shown.
     */
    public T setPositiveButtonDisabled(boolean isDisabled) {
        mPositiveButtonDisabled = isDisabled;
        return (T) this;
    }

    public boolean isPositiveButtonDisabled() {
        return mPositiveButtonDisabled;
    }

    public T setPositiveButtonEnabledOnInput(boolean isEnabledOnInput) {
        mPositiveButtonEnabledOnInput = isEnabledOnInput;
        return (T) this;
    }

    public boolean isPositiveButtonEnabledOnInput() {
        return mPositiveButtonEnabledOnInput;
    }

    public T withNegativeButton(boolean isWithNegativeButton) {
        mNegativeButton = isWithNegativeButton;
        return (T) this;
    }

    public boolean hasNegativeButton() {
        return mNegativeButton;
    }

    public T setNegativeButtonDisabled(boolean isDisabled) {
        mNegativeButtonDisabled = isDisabled;
        return (T) this;
    }

    public boolean isNegativeButtonDisabled() {
        return mNegativeButtonDisabled;
    }

    public T setNegativeButtonEnabledOnInput(boolean isEnabledOnInput) {
        mNegativeButtonEnabledOnInput = isEnabledOnInput;
        return (T) this;
    }

    public boolean isNegativeButtonEnabledOnInput() {
        return mNegativeButtonEnabledOnInput;
    }

    public T withNeutralButton(boolean isWithNeutralButton) {
        mNeutralButton = isWithNeutralButton;
        return (T) this;
    }

    public boolean hasNeutralButton() {
        return mNeutralButton;
    }

    public T setNeutralButtonDisabled(boolean isDisabled) {
        mNeutralButtonDisabled = isDisabled;
        return (T) this;
    }

    public boolean isNeutralButtonDisabled() {
        return mNeutralButtonDisabled;
    }

    public T setNeutralButtonEnabledOnInput(boolean isEnabledOnInput) {
        mNeutralButtonEnabledOnInput = isEnabledOnInput;
        return (T) this;
    }

    public boolean isNeutralButtonAlignLeft() {
        return mNeutralButtonAlignLeft;
    }

    public T setNeutralButtonAlignLeft(boolean value) {
        mNeutralButtonAlignLeft = value;
        return (T) this;
    }

    public boolean isNeutralButtonEnabledOnInput() {
        return mNeutralButtonEnabledOnInput;
    }

    public T setPositiveButtonText(CharSequence value) {
        mPositiveButtonText = value;
        return (T) this;
    }

    public T setPositiveButtonText(Context context, int resId) {
        mPositiveButtonText = context.getText(resId);
        return (T) this;
    }

    public CharSequence getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public T setNegativeButtonText(CharSequence value) {
        mNegativeButtonText = value;
        return (T) this;
    }

    public T setNegativeButtonText(Context context, int resId) {
        mNegativeButtonText = context.getText(resId);
        return (T) this;
    }

    public CharSequence getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public T setNeutralButtonText(CharSequence value) {
        mNeutralButtonText = value;
        return (T) this;
    }

    public T setNeutralButtonText(Context context, int resId) {
        mNeutralButtonText = context.getText(resId);
        return (T) this;
    }

    public CharSequence getNeutralButtonText() {
        return mNeutralButtonText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 or 0. The constructor reads the bytes in this same
        // order and treats any nonzero byte as true.
        dest.writeByte((byte) (mWithWarningStrip ? 1 : 0));
        dest.writeByte((byte) (mEndOfFlow ? 1 : 0));
        dest.writeByte((byte) (mWithButtons ? 1 : 0));
        dest.writeByte((byte) (mCancelable ? 1 : 0));
        dest.writeByte((byte) (mPositiveButton ? 1 : 0));
        dest.writeByte((byte) (mPositiveButtonDisabled ? 1 : 0));
        dest.writeByte((byte) (mPositiveButtonEnabledOnInput ? 1 : 0));
        dest.writeByte((byte) (mNegativeButton ? 1 : 0));
        dest.writeByte((byte) (mNegativeButtonDisabled ? 1 : 0));
        dest.writeByte((byte) (mNegativeButtonEnabledOnInput ? 1 : 0));
        dest.writeByte((byte) (mNeutralButton ? 1 : 0));
        dest.writeByte((byte) (mNeutralButtonDisabled ? 1 : 0));
        dest.writeByte((byte) (mNeutralButtonEnabledOnInput ? 1 : 0));
        dest.writeByte((byte) (mNeutralButtonAlignLeft ? 1 : 0));
        // TextUtils.writeToParcel also records null texts, so unset texts come back as null.
        TextUtils.writeToParcel(mPositiveButtonText, dest, flags);
        TextUtils.writeToParcel(mNegativeButtonText, dest, flags);
        TextUtils.writeToParcel(mNeutralButtonText, dest, flags);

        TextUtils.writeToParcel(mTitle, dest, flags);
        TextUtils.writeToParcel(mMessage, dest, flags);
        dest.writeParcelable(mDialogType, flags);
        // The footer is written last among the base fields. The constructor reads it only when
        // data remains, so a Parcel that ends after the dialog type still unpacks and leaves the
        // footer null.
        TextUtils.writeToParcel(mFooterMessage, dest, flags);
    }

    /**
     * Protected so that subclasses call it first and then read their own fields from where it
     * stops.
     */
    protected AlertDialogParameters(Parcel in) {
        mWithWarningStrip = in.readByte() != 0;
        mEndOfFlow = in.readByte() != 0;
        mWithButtons = in.readByte() != 0;
        mCancelable = in.readByte() != 0;
        mPositiveButton = in.readByte() != 0;
        mPositiveButtonDisabled = in.readByte() != 0;
        mPositiveButtonEnabledOnInput = in.readByte() != 0;
        mNegativeButton = in.readByte() != 0;
        mNegativeButtonDisabled = in.readByte() != 0;
        mNegativeButtonEnabledOnInput = in.readByte() != 0;
        mNeutralButton = in.readByte() != 0;
        mNeutralButtonDisabled = in.readByte() != 0;
        mNeutralButtonEnabledOnInput = in.readByte() != 0;
        mNeutralButtonAlignLeft = in.readByte() != 0;
        mPositiveButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mNegativeButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mNeutralButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

        mTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        mMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // Read with DialogType's class loader so that its class can be resolved when the Parcel is
        // unpacked.
        mDialogType = in.readParcelable(DialogType.class.getClassLoader());

        // For a subclass, data always remains at this point. writeToParcel always writes the
        // footer before the subclass fields, so the footer is read in its proper place.
        if (in.dataAvail() > 0) {
            mFooterMessage = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        }
    }

    /**
     * Builds only the base class. Each subclass declares its own CREATOR, which Android looks up
     * on the concrete class.
     */
    public static final Parcelable.Creator<AlertDialogParameters> CREATOR =
            new Parcelable.Creator<AlertDialogParameters>() {
                @Override
                public AlertDialogParameters createFromParcel(Parcel in) {
                    return new AlertDialogParameters(in);
                }

                @Override
                public AlertDialogParameters[] newArray(int size) {
                    return new AlertDialogParameters[size];
                }
            };
}
