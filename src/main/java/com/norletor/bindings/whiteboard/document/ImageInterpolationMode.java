package com.norletor.bindings.whiteboard.document;

/** Defines the methods in which images are resized by the Whiteboard. */
public enum ImageInterpolationMode {
	/** The default filter mode. */
	Default,

	/** Compatible cubic resampling filter that produces smoother results than LINEAR filtering. This values do not guarantee that a
	 * particular algorithm is used. */
	BiCubic
}
