package com.norletor.bindings.whiteboard.document;

/** Provides detailed information about the metadata change of the page. */
public class PageMetadataChangeHintBridge implements IPageMetadataChangeHint {
	/** Initializes a new instance of the PageMetadataChangeHint class.
	 * 
	 * @param nativeHandle
	 *            Used to create the connection with umanaged interopabilitiy framework. */
	public PageMetadataChangeHintBridge(long nativeHandle) {
		// The handle is owned by this object and released by dispose.
		_nativeHandle = nativeHandle;
	}

	/** My internal member variables are used to manage the bridge for the interopability framework. */
	private long _nativeHandle;

	/** Finalizes an instance of the PageMetadataChangeHint class. */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		this.dispose();
	}

	/** Disposes of the code bridge created for the interopability framework But: the object may still exist. */
	public void dispose() {
		// The zero check makes repeated dispose and the later finalizer harmless.
		if (_nativeHandle != 0) {
			freeNativeHandle(_nativeHandle);
			_nativeHandle = 0;
		}
	}

	/** Gets whether the title of the page has changed. */
	public boolean isTitleChange() {
		// After dispose these queries pass a zero handle to native code.
		return PageMetadataChangeHintBridge.isTitleChange(_nativeHandle);
	}

	/** Gets whether the page size has changed. */
	public boolean isSizeChange() {
		return PageMetadataChangeHintBridge.isSizeChange(_nativeHandle);
	}

	/** Gets whether the screen shade has changed. */
	public boolean isScreenShadeChange() {
		return PageMetadataChangeHintBridge.isScreenShadeChange(_nativeHandle);
	}

	private static native void freeNativeHandle(long nativeHandle);

	private static native boolean isScreenShadeChange(long nativeHandle);

	private static native boolean isSizeChange(long nativeHandle);

	private static native boolean isTitleChange(long nativeHandle);
}
