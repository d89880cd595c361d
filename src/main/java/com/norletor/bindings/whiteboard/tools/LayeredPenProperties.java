/*
 * Describes a pen drawn as an ordered list of layers, each a solid-colour, pattern or
 * tiled-pattern layer. Layer declares no methods, so code reading getLayers has to cast each entry
 * to its concrete class to reach its data.
 */
package com.norletor.bindings.whiteboard.tools;

import android.graphics.Bitmap;

import com.norletor.bindings.cwbdocument.Pen;
import com.norletor.bindings.cwbdocument.PenPatternData;
import com.norletor.bindings.cwbdocument.TiledPatternData;

import java.util.ArrayList;
import java.util.UUID;

public class LayeredPenProperties extends PenProperties
{
    // Constructor

    public LayeredPenProperties(ArrayList<Layer> layers)
    {
        // The list is stored by reference, not copied. Later changes the caller makes to it show
        // up here, and getLayers hands out that same list.
        _layers = layers;
    }

    // Public Interface

    public ArrayList<Layer> getLayers()
    {
        return _layers;
    }

    // Private Members

    ArrayList<Layer> _layers;

    // Public Inner Classes

    public interface Layer
    {
    }

    /**
     * A pattern layer pairs a pen with pattern data built from a key, a bitmap and a scale.
     */
    static public class PatternLayer implements Layer
    {
        // Constructor

        public PatternLayer(Pen pen, UUID key, Bitmap bitmap, float scale)
        {
            _pen = new Pen(pen);
            // The bitmap goes into PenPatternData as given, and setPenPatternData can later
            // replace the whole object.
            _pattern_data = new PenPatternData(key, bitmap, scale);
        }

        // Public Interface

        public Pen getPen()
        {
            return _pen;
        }

        public PenPatternData getPenPatternData()
        {
            return _pattern_data;
        }

        public void setPenPatternData(PenPatternData pattern_data)
        {
            _pattern_data = pattern_data;
        }

        // Private Members

        Pen _pen;
        PenPatternData _pattern_data;
    }

    static public class SolidColorLayer implements Layer
    {
        // Constructor

        public SolidColorLayer(Pen pen)
        {
            // Builds its own Pen from the argument rather than keeping the caller's reference.
            _pen = new Pen(pen);
        }

        // Public Interface

        public Pen getPen()
        {
            return _pen;
        }

        // Private Members

        Pen _pen;
    }

    /**
     * A tiled layer has no Pen, only a thickness and TiledPatternData built from a key, a bitmap
     * and a tile size.
     */
    static public class TiledPatternLayer implements Layer
    {
        // Constructor

        public TiledPatternLayer(float thickness, UUID key, Bitmap bitmap, int tile_size)
        {
            _thickness = thickness;
            _pattern_data = new TiledPatternData(key, bitmap, tile_size);
        }

        // Public Interface

        public float getThickness()
        {
            return _thickness;
        }

        public TiledPatternData getTiledPatternData()
        {
            return _pattern_data;
        }

        public void setTiledPatternData(TiledPatternData pattern_data)
        {
            _pattern_data = pattern_data;
        }

        // Private Members

        float _thickness;
        TiledPatternData _pattern_data;
    }
}
