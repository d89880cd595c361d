/*
 * Exposes a native annotation list through its handle: each query passes the handle to a static
 * native method, and only the properties list is kept on the Java side after its first fetch.
 * dispose frees the handle once and zeroes it; finalize calls dispose when the object is
 * collected.
 */
package com.norletor.bindings.whiteboard;

import java.util.ArrayList;
import java.util.UUID;

public class AnnotationListBridge implements IAnnotationList {

	private long _nativeHandle;
	/**
	 * Stays null until getProperties first gets a non-null result; a null from native code leaves
	 * it null, so the next call fetches again.
	 */
	private ArrayList<IAnnotationProperties> _annotation_properties;


	public AnnotationListBridge(long nativeHandle) {
		_nativeHandle = nativeHandle;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	public void dispose() {
		if (_nativeHandle != 0) {
			freeNativeHandle(_nativeHandle);
			_nativeHandle = 0;
		}
	}

	public long getNativeHandle() {
		return _nativeHandle;
	}

	@Override
	public boolean isOperationAvailable(int annotationTypeFlags) {
		return isOperationAvailable(_nativeHandle, annotationTypeFlags);
	}

	@Override
	public long size() {
		return size(_nativeHandle);
	}

	@Override
	public AnnotationBoundingRect getBoundingRect() {
		return getBoundingRect(_nativeHandle);
	}

	@Override
	public ArrayList<IAnnotationProperties> getProperties() {
		// Fetched from native code once and cached
		if (_annotation_properties == null) {
			_annotation_properties = getAnnotationProperties(this._nativeHandle);
		}
		// Callers receive the same list object each time, so changes one caller makes are seen by
		// the next.
		return _annotation_properties;
	}

	@Override
	public ArrayList<UUID> getAnnotationIds() {
		return getAnnotationIds(_nativeHandle);
	}

	private static native long size(long nativeHandle);

	private static native boolean isOperationAvailable(long nativeHandle, int annotationTypeFlags);

	private static native AnnotationBoundingRect getBoundingRect(long nativeHandle);

	private static native void freeNativeHandle(long nativeHandle);

	private static native ArrayList<IAnnotationProperties> getAnnotationProperties(long nativeHandle);

	private static native ArrayList<UUID> getAnnotationIds(long nativeHandle);
}
