/*
 * Reads a native annotation property set through its handle; key lookups and copies go to native
 * code on every call, while the id is parsed once and kept.
 */
package com.norletor.bindings.whiteboard;

import java.util.Map;
import java.util.UUID;

public class AnnotationPropertiesBridge implements IAnnotationProperties {

	private long _nativeHandle;
	/**
	 * Parsed id; null until id() first succeeds.
	 */
	private UUID _id = null;

	public AnnotationPropertiesBridge(long nativeHandle) {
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

	@Override
	public UUID id() {
		//The native side returns the id as a string
		if (_id == null) {
			// UUID.fromString throws IllegalArgumentException for a malformed string; _id then
			// stays null and the next call asks native code again.
			_id = UUID.fromString(id(this._nativeHandle)) ;
		}
		return _id;
	}

	@Override
	public boolean keyExists(String key) {
		return keyExists(_nativeHandle, key);
	}

	@Override
	public String getValue(String key) {
		return getValue(_nativeHandle, key);
	}

	@Override
	public Map<String, String> getCopy() {
		return getCopy(_nativeHandle);
	}

	private static native void freeNativeHandle(long nativeHandle);

	private static native String id(long nativeHandle);

	private static native boolean keyExists(long nativeHandle, String key);

	private static native String getValue(long nativeHandle, String key);

	private static native Map<String, String> getCopy(long nativeHandle);

}
