package com.norletor.bindings.whiteboard;

/**
 * The handle is a plain long; this interface offers no other mapping calls.
 */
public interface IWorkspaceCoordinateMapper {
	public long getNativeHandle(); //can be used to pass to other methods in IWorkspace
}
