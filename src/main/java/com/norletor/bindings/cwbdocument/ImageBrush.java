/*
 * Describes a fill by an image identifier, its width and height and a fill style, plus a flag for
 * BGRA pixel layout.
 */
package com.norletor.bindings.cwbdocument;

public class ImageBrush implements Brush {
    public ImageBrush(String identifier, float width, float height, ImageFillStyle fillStyle){
        // Defaults the BGRA flag to false.
        this(identifier, width, height, fillStyle, false);
    }

    /**
     * BGRAFormat is a boxed Boolean, so null can be passed here and isBGRAFormat then returns
     * null.
     */
    public ImageBrush(String identifier, float width, float height, ImageFillStyle fillStyle, Boolean BGRAFormat) {
        _identifier = identifier;
        _width = width;
        _height = height;
        _fillStyle = fillStyle;
        _BGRAFormat = BGRAFormat;
    }

    /**
     * Copies all five fields by assignment; the identifier string and fill style are shared with
     * the other brush.
     */
    public ImageBrush(ImageBrush other) {
        _identifier = other._identifier;
        _width = other._width;
        _height = other._height;
        _fillStyle = other._fillStyle;
        _BGRAFormat = other._BGRAFormat;
    }

    public String identifier() { return _identifier; }
    public float width() { return _width; }
    public float height() { return _height; }
    public ImageFillStyle fillStyle() { return _fillStyle; }
    public Boolean isBGRAFormat() { return _BGRAFormat; }

    String _identifier;
    float _width;
    float _height;
    ImageFillStyle _fillStyle;
    Boolean _BGRAFormat;

    @Override
    public Brush makeCopy() {
        return new ImageBrush(this);
    }
}
