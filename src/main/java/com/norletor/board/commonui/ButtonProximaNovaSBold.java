/*
 * Deprecated ButtonProxima variant that loads the ProximaNova-Semibold asset through FontCache
 * with the application context in changeTypeface, which the superclass calls during construction;
 * CommonDialogsButton extends it to reuse that typeface and the shadow drawing.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

@Deprecated
public class ButtonProximaNovaSBold extends ButtonProxima {

  private static Typeface tf;

  public ButtonProximaNovaSBold(Context context) {
    this(context, null);
  }

  public ButtonProximaNovaSBold(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ButtonProximaNovaSBold(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void changeTypeface() {
    setTypeface(FontCache.getInstance().getTypeface("fonts/ProximaNova-Semibold.ttf", this.getContext()
        .getApplicationContext()));
  }
}
