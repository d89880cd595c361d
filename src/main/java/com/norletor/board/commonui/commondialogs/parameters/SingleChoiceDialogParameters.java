/*
 * Holds the settings for a single-choice dialog: a map from choice keys to display text and the
 * key currently selected, on top of the alert dialog settings of the parent class. writeToParcel
 * appends, after the parent's fields, an entry count, then each key with its text, then the
 * selected key. The Parcel constructor reads them back in that same order, so the two must change
 * together. Setters return this so calls can be chained.
 */
package com.norletor.board.commonui.commondialogs.parameters;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norletor.board.commonui.commondialogs.types.DialogType;

import java.util.HashMap;
import java.util.Map;

public class SingleChoiceDialogParameters extends AlertDialogParameters<SingleChoiceDialogParameters> {

    /**
     * Stays null until setChoiceMap; a null or empty map is written as count 0 and read back as
     * null, so callers of getChoiceMap must handle null.
     */
    private Map<String, CharSequence> mChoiceMap;
    private String mSelectedKey = "";

    /**
     * Instantiates new single choice dialog parameters.
     */
    public SingleChoiceDialogParameters() {
        setDialogType(DialogType.SINGLE_CHOICE_DIALOG);
    }

    protected SingleChoiceDialogParameters(Parcel in) {
        super(in);
        int size = in.readInt();
        if (size > 0) {
            mChoiceMap = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                // TextUtils.CHAR_SEQUENCE_CREATOR reads what TextUtils.writeToParcel wrote, so
                // styled spans in the choice text survive the round trip.
                CharSequence value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
                mChoiceMap.put(key, value);
            }
        }
        mSelectedKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        if (mChoiceMap == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(mChoiceMap.size());
            // Entries are written in the caller's map iteration order but restored into a HashMap,
            // so any ordering of the original map is lost after unparceling.
            for (Map.Entry<String, CharSequence> item : mChoiceMap.entrySet()) {
                parcel.writeString(item.getKey());
                TextUtils.writeToParcel(item.getValue(), parcel, i);
            }
        }
        parcel.writeString(mSelectedKey);
    }

    public SingleChoiceDialogParameters setChoiceMap(Map<String, CharSequence> choiceMap) {
        mChoiceMap = choiceMap;
        return this;
    }

    public Map<String, CharSequence> getChoiceMap() {
        return mChoiceMap;
    }

    public String getSelectedKey() {
        return mSelectedKey;
    }

    public SingleChoiceDialogParameters setSelectedKey(String key) {
        mSelectedKey = key;
        return this;
    }

    public static final Parcelable.Creator<SingleChoiceDialogParameters> CREATOR = new Parcelable.Creator<SingleChoiceDialogParameters>() {
        @Override
        public SingleChoiceDialogParameters createFromParcel(Parcel source) {
            return new SingleChoiceDialogParameters(source);
        }

        @Override
        public SingleChoiceDialogParameters[] newArray(int size) {
            return new SingleChoiceDialogParameters[size];
        }
    };
}
