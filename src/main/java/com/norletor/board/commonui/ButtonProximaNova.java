/*
 * Deprecated ButtonProxima variant that only sets the ProximaNova-Regular typeface from FontCache,
 * using the application context, when the superclass calls changeTypeface during construction; the
 * shorter constructors chain to the three-argument one.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class ButtonProximaNova extends ButtonProxima {

    public ButtonProximaNova(Context context) {
        this(context, null);
    }

    public ButtonProximaNova(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonProximaNova(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void changeTypeface() {
        setTypeface(FontCache.getInstance().getTypeface("fonts/ProximaNova-Regular.ttf", getContext().getApplicationContext()));
    }
}
