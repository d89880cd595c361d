/*
 * Creates typefaces either from app assets or, for handwriting, from a system font family chosen
 * by the default locale.
 */
package com.norletor.sharedlobby.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

public class TypefaceProvider {

    private static final String CHINESE_LOCALE = "zh_TW";

    private TypefaceProvider(){}

    public static Typeface fromAsset(Context context, String assetName){
        return Typeface.createFromAsset(context.getAssets(), assetName);
    }

    /**
     * Returns default (non-bold) handwriting typeface depending on user locale.
     */
    public static Typeface handwriting(){
        // Needs an exact zh_TW match of the locale string; any other locale, plain zh included,
        // gets the second family.
        if(CHINESE_LOCALE.equals(Locale.getDefault().toString())){
            return Typeface.create("dfgirlhk-w7", Typeface.NORMAL);
        }else{
            return Typeface.create("verveine_w_rg", Typeface.NORMAL);
        }
    }
}
