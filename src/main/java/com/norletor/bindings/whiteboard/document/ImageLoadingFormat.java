package com.norletor.bindings.whiteboard.document;

/** Defines the pixel format for the image's data in the Whiteboard. */
public enum ImageLoadingFormat {
	/** The image's pixel data is populated in the BGRA 32-bit format. The B, G, R, and A channel values of the pixel data are stored in
	 * the first (least significant byte of a 32-bit int), second, third, and fourth (most significant byte) of a unit 32-bit,
	 * unsigned-integer block, respectively, when format is viewed as a 32-bit int. Bits can be read from the most significant byte
	 * (B) to least significant byte (A), but the packed pixel data should be fetched as 32-bit unsigned integers. */
	BGRA32,

	/** The image's pixel data is populated in the RGBA 32-bit format. The R, G, B, and A channel values of the pixel data are stored in
	 * the first (least significant byte of a 32-bit int), second, third, and fourth (most significant byte) of a unit 32-bit,
	 * unsigned-integer block, respectively, when format is viewed as a 32-bit int. Bits can be read from the most significant byte (R)
	 * to least significant byte (A), but the packed pixel data should be fetched as 32-bit unsigned integers. */
	RGBA32,
}
