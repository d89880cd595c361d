package com.norletor.bindings.whiteboard.document;

import android.graphics.PointF;

import java.util.Vector;

/** A container used to supply an image's pixel data and loading options to the Whiteboard. */
public interface IImageLoadingResult {
	/** Gets the ID of the image to load its bitmap data. */
	String getImageResouceId();

	/** Gets the global size, in pixels, of the image. The pixel size does not scale or factor in DPI. */
	PointF getImageSize();

	/** Gets the maximum size, in pixels, that the image can be scaled to. */
	PointF getMaximumImageSize();

	/**
	 * Appends the default image interpolation filter to use for updates when the image scales (in either direction).
	 * 
	 * @param filter
	 *            An image interpolation filter for updates when the image is scaling.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setDefaultFilter(ImageInterpolationMode filter);

	/**
	 * Appends whether the image's pixel data should be flipped in the Y-axis.
	 * 
	 * @param enabled
	 *            <b>true</b> if the pixel data requires flipping.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setFlipYAxis(boolean enabled);

	/**
	 * Appends a particular color format for the image pixel data.
	 * 
	 * @param format
	 *            The particular color format for the image pixel data.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setFormat(ImageLoadingFormat format);

	/** Sets the image's pixel data that is rendered by the Whiteboard.
	 * 
	 * @param imageFrames
	 *            An ordered collection of per-frame pixel data and timing for animated images. */
	void setFrames(java.util.Vector<ImageFrame> imageFrames);

	/**
	 * Appends the image magnification (larger than its original size) interpolation filter to use for updates when the image scales.
	 * 
	 * @param filter
	 *            An image interpolation filter to use for magnification updates when the image scales.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setMagnificationFilter(ImageInterpolationMode filter);

	/**
	 * Appends the image minification (smaller than its original size) interpolation filter to use for updates when the image scales.
	 * 
	 * @param filter
	 *            An image interpolation filter to use for minification updates when the image scales.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setMinificationFilter(ImageInterpolationMode filter);

	/**
	 * Appends the pixel-based size information to override the default image size.
	 * 
	 * @param width
	 *            The new width for the image's size.
	 * @param height
	 *            The new height for the image's size.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setOverrideImageSize(int width, int height);

	/**
	 * Appends the pixel-based size information, as well as image view information, to override the default image size.
	 * 
	 * @param width
	 *            The new width for the image's size.
	 * @param height
	 *            The new height for the image's size.
	 * @param unpannedCanvasSize
	 *            The size of the unscrolled viewing area of the Whiteboard. This information is important for the Whiteboard to correctly
	 *            determine how pages are oriented.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setOverrideImageSize(int width, int height, PointF unpannedCanvasSize);

	/**
	 * Appends whether the image's pixel format uses premultiplied alpha.
	 * 
	 * @param enabled
	 *            <b>true</b> if the image's pixel format uses premultiplied alpha information.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setPremultipliedAlpha(boolean enabled);

	/**
	 * Sets the image transparency. Enabling this property also might be skipped for optimization reasons by the Android.
	 * 
	 * @param transparencyEnabled
	 *            <b>true</b> enables the image's transparency; <b>false</b> disables the transparency.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	IImageLoadingResult setTransparency(boolean transparencyEnabled);

	/**
	 * Sets the image's pixel data that is rendered by the Whiteboard.
	 * 
	 * @param pixels
	 *            An 8-bits-per-component RBGA pixels for the image. */
	void setPixels(PixelBuffer pixels);
}
