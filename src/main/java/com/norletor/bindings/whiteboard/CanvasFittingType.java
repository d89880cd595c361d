package com.norletor.bindings.whiteboard;

/**
 * Type of fitting to use when performing a zoom-to-fit.
 */
public enum CanvasFittingType 
{
	/** Fit to either the height or the width */
	FitToHeightOrWidth(0),

	/** Fit to the height */
	FitToHeight(1),

	/** Fit to the width */
	FitToWidth(2),;

	private CanvasFittingType(int v) {
		this.v = v;
	}

	/**
	 * For each constant, v equals its declaration index: 0, 1, 2.
	 */
	int v;
}
