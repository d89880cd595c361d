/*
 * Holds a pattern bitmap, its id and a tile size next to a native pattern handle that it owns and
 * frees on dispose, on replacement or at finalization.
 */
package com.norletor.bindings.cwbdocument;

import android.graphics.Bitmap;

import java.util.UUID;

public class TiledPatternData {
    UUID _pattern_id;
    Bitmap _pattern;
    long _native_pattern_data;
    int _tiled_size;

    /**
     * Constant tile size of 0; the constructor stores whatever tile size it is given without
     * checking it.
     */
    public static final int NO_TILED_SIZE = 0;

    public TiledPatternData(UUID pattern_id, Bitmap pattern, int tiled_size){
        _pattern_id = pattern_id;
        _pattern = pattern;
        _native_pattern_data = 0L;
        _tiled_size = tiled_size;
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
        // Resetting to zero keeps a later dispose or finalize from freeing the same handle twice.
        _native_pattern_data = 0L;
    }

    public java.util.UUID getPatternId()
    {
        return _pattern_id;
    }

    public String getPatternIdString()
    {
        return _pattern_id.toString();
    }

    public Bitmap getPattern()
    {
        return _pattern;
    }

    public int getTiledSize()
    {
        return _tiled_size;
    }

    /**
     * Frees the handle currently held before storing the new one, so a handle passed in here
     * belongs to this object afterwards.
     */
    public void setNativePatternData(long data)
    {
        if (_native_pattern_data != 0L){
            freeNativePatternData(_native_pattern_data);
        }
        _native_pattern_data = data;
    }

    public long getNativePatternData()
    {
        return _native_pattern_data;
    }

    private static native void freeNativePatternData(long pattern_data);
}
