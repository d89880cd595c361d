/*
 * EditText that always sets its typeface to the Proxima Nova regular asset, loaded once per
 * process through the shared FontCache. The two shorter constructors chain to the three-argument
 * one with the platform editTextStyle, so the view keeps normal EditText styling.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that uses the Proxima Nova font.
 */
@Deprecated
public class EditTextProximaNova extends EditText {

    public EditTextProximaNova(Context context) {
        this(context, null);
    }

    public EditTextProximaNova(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextProximaNova(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Uses the application context for asset access; if loading fails, FontCache returns null and
     * that null is passed to setTypeface.
     */
    private void init(AttributeSet attrs, int defStyle) {
        setTypeface(
                FontCache.getInstance().getTypeface("fonts/ProximaNova-Regular.ttf",
                        getContext().getApplicationContext()));
    }
}
