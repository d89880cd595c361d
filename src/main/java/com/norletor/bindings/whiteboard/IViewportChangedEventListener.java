/*
 * Pan and zoom start and end callbacks, each given the viewport rectangle, an elapsed time and a
 * do-not-echo flag.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.RectF;

public interface IViewportChangedEventListener
{
	public interface Args
	{
		public RectF getViewportRect(); // in canvas coordinate
		public long getElapseTime();
		public boolean getDoNotEcho();
	}

	void onViewportPanZoomStart(Args arg);
	void onViewportPanZoomEnd(Args arg);
}
