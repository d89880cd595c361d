/*
 * Pairs a pattern bitmap, its id and its density with a handle to native pattern data that this
 * object frees: on dispose, when a new handle replaces it, or at finalization.
 */
package com.norletor.bindings.cwbdocument;

import android.graphics.Bitmap;

import java.util.UUID;

public class PenPatternData {

    UUID _pattern_id;
    Bitmap _pattern;
    float _pattern_density;
    long _native_pattern_data;

    public PenPatternData(UUID pattern_id, Bitmap pattern, float pattern_density){
        _pattern_id = pattern_id;
        _pattern = pattern;
        _pattern_density = pattern_density;
        // Zero marks that no native data is held; dispose and setNativePatternData free only a
        // non-zero handle.
        _native_pattern_data = 0L;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    public void dispose()
    {
        if (_native_pattern_data != 0L)
        {
            freeNativePatternData(_native_pattern_data);
        }
        // Zeroing after the free lets dispose be called again, and finalize run after it, without
        // freeing the same handle twice.
        _native_pattern_data = 0L;
    }

    public java.util.UUID getPatternId()
    {
        return _pattern_id;
    }

    public String getPatternIdString()
    {
        // Throws NullPointerException if the id passed to the constructor was null.
        return _pattern_id.toString();
    }

    public Bitmap getPattern()
    {
        return _pattern;
    }

    public float getPatternDensity()
    {
        return _pattern_density;
    }

    /**
     * The object takes ownership of data; any handle held before is freed first.
     */
    public void setNativePatternData(long data)
    {
        if (_native_pattern_data != 0L){
            PenPatternData.freeNativePatternData(_native_pattern_data);
        }
        _native_pattern_data = data;
    }

    public long getNativePatternData()
    {
        return _native_pattern_data;
    }

    /** 
     * Frees the native pattern data.
     */
    private static native void freeNativePatternData(long pattern_data);
}
