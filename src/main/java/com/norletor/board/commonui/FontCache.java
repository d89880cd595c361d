/*
 * Keeps one Typeface per asset path for the whole process, so views using the same font share it
 * instead of loading the file each time. getInstance lazily creates the single accessor object,
 * while the map itself is static.
 */
package com.norletor.board.commonui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Class FontCache, presents a manager for font loading. To get
 * instance of FontCache please use:
 * FontCache.getInstance().getTypeface("src/fonts/solomon.ttf", getContext());
 */
public final class FontCache {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();
    private static FontCache instance;

    private FontCache(){}

    public static FontCache getInstance(){
        if(instance == null)
            instance = new FontCache();

        return instance;
    }

    /**
     * A failed load returns null and stores nothing, so the next call with the same path tries the
     * asset again.
     */
    public Typeface getTypeface(String fontPath, Context context) {
        Typeface typeface = fontCache.get(fontPath);
        if(typeface == null){
            try{
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            }catch (Exception e){
                return null;
            }

            fontCache.put(fontPath, typeface);
        }

        return typeface;
    }
}
