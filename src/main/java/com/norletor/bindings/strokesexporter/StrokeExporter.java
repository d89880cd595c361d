/*
 * Converts an annotation record list to stroke bytes by passing the list's native handle to a
 * native converter.
 */
package com.norletor.bindings.strokesexporter;

import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle;

/**
 * class representing stroke exporter
 */
public class StrokeExporter {

	public byte[] convertAnnotListToStrokes(AnnotationRecordListHandle annotList){
		// A null list throws NullPointerException before the native call.
		return convertStrokes(annotList.getHandle());
	}

	private native long[] convertToAnnot(byte[] strokes);
	private native byte[] convertStrokes(long annotList);
}
