/*
 * Top-level whiteboard handle that exposes the settings, workspace, page preview, document and
 * test probes. configureDefaultSettings takes an Android Context and returns an IWhiteboard, and
 * dispose releases the handle.
 */
package com.norletor.bindings.whiteboard;

import android.content.Context;

import com.norletor.bindings.whiteboard.document.IDocument;
import com.norletor.bindings.whiteboard.settings.ISettings;

public interface IWhiteboard {
	void dispose();

	public ISettings getSettings();

	//workspace
	public IWorkspace getWorkspace();

	//page
	public IPagePreview getPagePreview();

	public IDocument getDocument();

	public IWhiteboard configureDefaultSettings(Context context);

	//test probe
	public ITestProbes getTestProbes();
}
