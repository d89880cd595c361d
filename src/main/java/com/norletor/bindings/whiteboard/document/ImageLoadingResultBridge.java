package com.norletor.bindings.whiteboard.document;

import android.graphics.PointF;

import java.util.Vector;

/** Bridges an image-loading result to its native counterpart. */
public class ImageLoadingResultBridge implements IImageLoadingResult {
	/** Initializes a new instance of the ImageLoadingResult class.
	 * 
	 * @param nativeHandle
	 *            Used to create the connection with umanaged interopabilitiy framework. */
	public ImageLoadingResultBridge(long nativeHandle) {
		// The handle is owned by this object and released by dispose.
		_nativeHandle = nativeHandle;
	}

	/** My internal member variables are used to manage the bridge for the interopability framework. */
	private long _nativeHandle;

	/** Finalizes an instance of the ImageLoadingResult class. */
	@Override
	protected void finalize() throws Throwable {
		// The finalizer frees the native handle if dispose was never called.
		super.finalize();

		this.dispose();
	}

	/** Disposes of the code bridge created for the interopability framework But: the object may still exist. */
	public void dispose() {
		// A zero handle means it is already freed, so calling dispose again, or finalizing
		// afterwards, does nothing.
		if (_nativeHandle != 0) {
			freeNativeHandle(_nativeHandle);
			// Getters and setters called after this pass a zero handle to native code.
			_nativeHandle = 0;
		}
	}

	/** Gets the ID of the image to load its bitmap data. */
	public String getImageResouceId() {
		// The Java getter name and the native method name are spelled differently; both are kept
		// as declared.
		return getImageResourceId(_nativeHandle);
	}

	/** Gets the global size, in pixels, of the image. The pixel size does not scale or factor in DPI. */
	public PointF getImageSize() {
		return getImageSize(_nativeHandle);
	}

	/** Sets the image transparency. Enabling this property also might be skipped for optimization reasons by the Android.
	 * 
	 * @param transparencyEnabled
	 *            <b>true</b> enables the image's transparency; <b>false</b> disables the transparency.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setTransparency(boolean transparencyEnabled) {
		ImageLoadingResultBridge.setTransparency(_nativeHandle, transparencyEnabled);
		// Each setter returns this so calls can be chained, as ImageAssetLoader does.
		return this;
	}

	/** Appends whether the image's pixel format uses premultiplied alpha.
	 * 
	 * @param enabled
	 *            <b>true</b> if the image's pixel format uses premultiplied alpha information.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setPremultipliedAlpha(boolean enabled) {
		ImageLoadingResultBridge.setPremultipliedAlpha(_nativeHandle, enabled);
		return this;
	}

	/** Appends whether the image's pixel data should be flipped in the Y-axis.
	 * 
	 * @param enabled
	 *            <b>true</b> if the pixel data requires flipping.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setFlipYAxis(boolean enabled) {
		ImageLoadingResultBridge.setFlipYAxis(_nativeHandle, enabled);
		return this;
	}

	/** Appends a particular color format for the image pixel data.
	 * 
	 * @param format
	 *            The particular color format for the image pixel data.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setFormat(ImageLoadingFormat format) {
		ImageLoadingResultBridge.setFormat(_nativeHandle, format);
		return this;
	}

	/** Sets the image's pixel data that is rendered by the Whiteboard.
	 * 
	 * @param pixels
	 *            An 8-bits-per-component RBGA pixels for the image. */
	public void setPixels(PixelBuffer pixels) {
		// pixels may be null; ImageAssetLoader passes null when decoding fails.
		ImageLoadingResultBridge.setPixels(_nativeHandle, pixels);
	}

	/** Sets the image's pixel data that is rendered by the Whiteboard.
	 * 
	 * @param imageFrames
	 *            An ordered collection of per-frame pixel data and timing for animated images. */
	public void setFrames(java.util.Vector<ImageFrame> imageFrames) {
		// Frame order in the Vector is the order passed to native code.
		ImageLoadingResultBridge.setFrames(_nativeHandle, imageFrames);
	}

	/** Appends the image magnification (larger than its original size) interpolation filter to use for updates when the image scales.
	 * 
	 * @param filter
	 *            An image interpolation filter to use for magnification updates when the image scales.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setMagnificationFilter(ImageInterpolationMode filter) {
		ImageLoadingResultBridge.setMagnificationFilter(_nativeHandle, filter);
		return this;
	}

	/** Appends the image minification (smaller than its original size) interpolation filter to use for updates when the image scales.
	 * 
	 * @param filter
	 *            An image interpolation filter to use for minification updates when the image scales.
	 * 
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setMinificationFilter(ImageInterpolationMode filter) {
		ImageLoadingResultBridge.setMinificationFilter(_nativeHandle, filter);
		return this;
	}

	/** Appends the image interpolation filter to use for updates when the image scales in either direction.
	 * 
	 * @param filter
	 *            An image interpolation filter for updates when the image is scaling.
	 * 
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setDefaultFilter(ImageInterpolationMode filter) {
		ImageLoadingResultBridge.setDefaultFilter(_nativeHandle, filter);
		return this;
	}

	/** Appends the pixel-based size information to override the default image size.
	 * 
	 * @param width
	 *            The new width for the image's size.
	 * @param height
	 *            The new height for the image's size.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setOverrideImageSize(int width, int height) {
		ImageLoadingResultBridge.setOverrideImageSize(_nativeHandle, width, height);
		return this;
	}

	/** Appends the pixel-based size information, as well as image view information, to override the default image size.
	 * 
	 * @param width
	 *            The new width for the image's size.
	 * @param height
	 *            The new height for the image's size.
	 * @param unpannedCanvasSize
	 *            The size of the unscrolled viewing area of the Whiteboard. This information is important for the Whiteboard to correctly
	 *            determine how pages are oriented.
	 * @return A reference to the updated {@link ImageLoadingResult}object. */
	public IImageLoadingResult setOverrideImageSize(int width, int height, PointF unpannedCanvasSize) {
		// The three-argument overload goes to a separate native entry point,
		// setOverrideImageSizeV2, that also takes the canvas size.
		ImageLoadingResultBridge.setOverrideImageSizeV2(_nativeHandle, width, height, unpannedCanvasSize);
		return this;
	}

	/** Gets the maximum size that the image can be scaled to, in pixels. */
	public PointF getMaximumImageSize() {
		return getMaximumImageSize(_nativeHandle);
	}

	/**
	 * Must be called at most once per handle; dispose enforces this by zeroing the field.
	 */
	private static native void freeNativeHandle(long nativeHandle);

	private static native String getImageResourceId(long nativeHandle);

	private static native PointF getImageSize(long nativeHandle);

	private static native PointF getMaximumImageSize(long nativeHandle);

	private static native void setDefaultFilter(long nativeHandle, ImageInterpolationMode mode);

	private static native void setFlipYAxis(long nativeHandle, boolean isFlipped);

	private static native void setFormat(long nativeHandle, ImageLoadingFormat format);

	private static native void setFrames(long nativeHandle, Vector<ImageFrame> frames);

	private static native void setMagnificationFilter(long nativeHandle, ImageInterpolationMode mode);

	private static native void setMinificationFilter(long nativeHandle, ImageInterpolationMode mode);

	private static native void setOverrideImageSize(long nativeHandle, int width, int height);

	private static native void setOverrideImageSizeV2(long nativeHandle, int width, int height, PointF unpannedCanvasSize);

	private static native void setPixels(long nativeHandle, PixelBuffer buffer);

	private static native void setPremultipliedAlpha(long nativeHandle, boolean isPremultipliedAlpha);

	private static native void setTransparency(long nativeHandle, boolean transparencyEnabled);
}
