/*
 * One frame of an animated image for setFrames, which pairs a bitmap with its delay.
 */
package com.norletor.bindings.whiteboard.document;

import android.graphics.Bitmap;

public class ImageFrame {
	public Bitmap image;
	public int delay;

	public ImageFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}

	public Bitmap getBitmap() {
		return image;
	}

	public int getDelay() {
		return delay;
	}
}
