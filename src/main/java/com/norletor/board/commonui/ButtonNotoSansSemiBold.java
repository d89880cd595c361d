/*
 * Deprecated ButtonProxima variant that differs only in its typeface: changeTypeface, which the
 * superclass runs during construction, asks FontCache for the NotoSans-SemiBold asset using the
 * application context, and the shorter constructors chain to the three-argument one.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class ButtonNotoSansSemiBold extends ButtonProxima {
    public ButtonNotoSansSemiBold(Context context) {
        this(context, null);
    }

    public ButtonNotoSansSemiBold(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public ButtonNotoSansSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
    }

    @Override
    protected void changeTypeface() {
        setTypeface(FontCache.getInstance().getTypeface("fonts/NotoSans-SemiBold.ttf", getContext().getApplicationContext()));
    }
}
