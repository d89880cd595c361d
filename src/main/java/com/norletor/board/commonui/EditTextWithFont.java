/*
 * EditText whose typeface comes from its fontAsset or chineseFontAsset attributes, chosen and
 * loaded by FontUtils.updateTypeFace after the superclass constructor has applied the XML
 * attributes.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText implementation with a custom font asset specified by the developer
 */
@Deprecated
public class EditTextWithFont extends EditText {

    @SuppressWarnings("unused")
    private static final String TAG = EditTextWithFont.class.getSimpleName();

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes 0 as defStyle, so FontUtils reads only the XML attributes and its DefaultViewFont
        // style.
        init(context, attrs, 0);
    }

    public EditTextWithFont(Context context) {
        super(context);
        // With null attrs, the font comes only from the DefaultViewFont style.
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        FontUtils.updateTypeFace(this, context, attrs, defStyle);
    }
}
