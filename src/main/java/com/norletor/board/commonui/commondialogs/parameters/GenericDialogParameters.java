/*
 * Extends the base dialog settings with a Bundle of extra data for a custom dialog. Construction
 * marks the type as custom, and the Bundle is appended after the base fields when the object is
 * parcelled.
 */
package com.norletor.board.commonui.commondialogs.parameters;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.board.commonui.commondialogs.types.DialogType;

public class GenericDialogParameters extends AlertDialogParameters<GenericDialogParameters> {

    private Bundle mBundle;

    public GenericDialogParameters() {
        // Runs after the base constructor, so it replaces the alert default.
        setDialogType(DialogType.CUSTOM_DIALOG);
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public GenericDialogParameters setBundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Bundle is written after every base field, footer included, and read back from that
        // same position. A null Bundle comes back null.
        dest.writeBundle(mBundle);
    }

    protected GenericDialogParameters(Parcel in) {
        super(in);
        mBundle = in.readBundle();
    }

    public static final Parcelable.Creator<GenericDialogParameters> CREATOR =
            new Parcelable.Creator<GenericDialogParameters>() {
                @Override
                public GenericDialogParameters createFromParcel(Parcel in) {
                    return new GenericDialogParameters(in);
                }

                @Override
                public GenericDialogParameters[] newArray(int size) {
                    return new GenericDialogParameters[size];
                }
            };
}
