package com.norletor.bindings.whiteboard.document;

/** An event listener that is asked by the Whiteboard to supply an image's pixel data. */
public interface IImageLoadingListener {
	/**
	 * A delegate function for an event that is called by the Whiteboard to query for an image's pixel data.
	 * 
	 * @param result
	 *            An image-loading result container that is used by the event-handling code to supply the image's pixel data. Generally,
	 *            the image only has pixel data after its initial document model is parsed, so one must be assigned to the returned
	 *            container. */
	void onImagePixelDataRequested(IImageLoadingResult result);
}
