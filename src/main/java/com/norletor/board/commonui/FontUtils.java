/*
 * Picks a typeface for a TextView from its fontAsset and chineseFontAsset attributes, using the
 * Chinese asset only when the default locale is exactly zh_TW. Each call loads the font file again
 * from the assets rather than through FontCache. Any failure leaves the view's current typeface
 * unchanged.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

/**
 * Internal utility class, to check the devices default locale and load the
 * appropriate font that displays Chinese Characters
 *
 */
@Deprecated
class FontUtils {

    private static final String TAG = FontUtils.class.getSimpleName();

    private final static String CHINSE_LOCALE = "zh_TW";

    public static void updateTypeFace(TextView textView,
                                      Context context,
                                      AttributeSet attrs,
                                      int defStyle) {
        // Skips asset loading while the view is drawn in a layout editor preview.
        if (textView.isInEditMode()) {
            return;
        }

        // R.style.DefaultViewFont supplies the font attributes when neither the XML nor defStyle
        // sets them.
        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.ViewWithFont,
                        defStyle, R.style.DefaultViewFont);

        Typeface tf = null;
        String normalFont = null, chineseFont = null;

        String locale = Locale.getDefault().toString();

        try {
            normalFont = array.getString(R.styleable.ViewWithFont_fontAsset);
            chineseFont =
                    array.getString(R.styleable.ViewWithFont_chineseFontAsset);
        } finally {
            array.recycle();
        }

        try {
            Log.v(TAG, "Locale is: " + locale + ", Normal font: " + normalFont +
                    ", chinese: " + chineseFont);
            // Compares Locale.toString exactly: zh_TW picks the Chinese asset, while en_US or
            // zh_CN fall to the normal one, as does zh_TW when no Chinese asset is set.
            if (chineseFont != null && CHINSE_LOCALE.equals(locale)) {
                tf = Typeface.createFromAsset(context.getAssets(), chineseFont);
            } else if (normalFont != null) {
                tf = Typeface.createFromAsset(context.getAssets(), normalFont);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to load font", e);
        }

        if (tf != null) {
            textView.setTypeface(tf);
        }
    }
}
