package com.norletor.bindings.strokesexporter;

/**
 * Converts kapp stream bytes into references to native strokes.
 *
 * An example of using the class and its methods may look like this:
 *
 * StrokeImporter imp = new StrokeImporter();
 * long[] refsList = imp.getStrokeRefsFromKappStreamBytes(kappStreamBytes);
 * imp.dispose();
 */
public class StrokeImporter {

	/**
	 * Creates the native importer object.
	 */
	public StrokeImporter() {
		_nativeHandle = createNativeHandle();
	}

	/**
	 * Calling this again does nothing, because the handle is zeroed after the free, so finalize
	 * cannot free it a second time.
	 */
	public void dispose() {
		if (_nativeHandle != 0) {
			freeNativeHandle(_nativeHandle);
			_nativeHandle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	/**
	 * After dispose, this passes a zero handle to native code.
	 */
	public long[] getStrokeRefsFromKappStreamBytes(byte[] data) {
		return getStrokeRefs(data, _nativeHandle);
	}

	private native long[] getStrokeRefs(byte[] data, long nativeHandle);

	private static native void freeNativeHandle(long nativeHandle);


	long _nativeHandle = 0;
	private static native long createNativeHandle();
}
