/*
 * Owns the top-level native whiteboard handle and lazily creates bridges for the document,
 * settings, workspace, test probes and page preview. Each bridge wraps a child handle that native
 * returns for the parent handle. Bridges are cached in fields, so repeated getters return the same
 * instance, and dispose tears them down before freeing the parent handle. Construction applies
 * eraser defaults, which creates the settings bridge at once. The method runner is handed only to
 * bridges created after it is set; cached bridges keep the runner they were given.
 */
package com.norletor.bindings.whiteboard;

import android.content.Context;

import com.norletor.bindings.whiteboard.document.DocumentBridge;
import com.norletor.bindings.whiteboard.document.IDocument;
import com.norletor.bindings.whiteboard.settings.DebugSettingsConfigurator;
import com.norletor.bindings.whiteboard.settings.EraserSettingsConfigurator;
import com.norletor.bindings.whiteboard.settings.IApplySettings;
import com.norletor.bindings.whiteboard.settings.ISettings;
import com.norletor.bindings.whiteboard.settings.SettingsBridge;
import com.norletor.bindings.whiteboard.settings.iQAdvancedSettingsProvider;

public class WhiteboardBridge implements IWhiteboard {
    private long _nativeHandle = 0;
    private DocumentBridge _document;

    private SettingsBridge _settings;
    private WorkspaceBridge _workspace;
    private TestProbesBridge _testProbes;
    private PagePreviewBridge _pagePreview;
    private ImageAssetRepository _imageAssetRepository;

    /**
     * Null after the one-argument constructor until setGLMethodRunner sets it; getTestProbes
     * refuses to proceed while it is null, while the other getters pass it on as it is.
     */
    private IWhiteboardMethodRunner _documentMethodRunner;

    public WhiteboardBridge(ImageAssetRepository imageAssetRepository) {
        _nativeHandle = createNativeHandle();
        _imageAssetRepository = imageAssetRepository;
        // Calls getSettings internally, so _settings is already non-null when construction
        // finishes.
        configureDefaultSettings();
    }

    public WhiteboardBridge(ImageAssetRepository imageAssetRepository, IWhiteboardMethodRunner runner) {
        _documentMethodRunner = runner;
        _nativeHandle = createNativeHandle();
        _imageAssetRepository = imageAssetRepository;
        configureDefaultSettings();
    }

    void configureDefaultSettings() {
        EraserSettingsConfigurator.configure(getSettings().getApplySettings());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    @Override
    public void dispose() {
        // Disposes page preview, test probes, settings, workspace and then document, and frees the
        // parent handle last. Each field is nulled, so a repeat call, for example from finalize,
        // skips it.
        if (_pagePreview != null) {
            _pagePreview.dispose();
            _pagePreview = null;
        }
        if (_testProbes != null) {
            _testProbes.dispose();
            _testProbes = null;
        }
        if (_settings != null) {
            _settings.dispose();
            _settings = null;
        }
        if (_workspace != null){
            _workspace.dispose();
            _workspace = null;
        }
        if (_document != null) {
            _document.dispose();
            _document = null;
        }
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }



    @Override
    public IDocument getDocument() {
        // Created on first call; later calls return the cached bridge even if the runner has
        // changed since.
        if (_document == null) {
            long docNativeHandle = getDocument(_nativeHandle);
            _document = new DocumentBridge(docNativeHandle, _imageAssetRepository, _documentMethodRunner);
        }

        return _document;
    }

    @Override
    public ISettings getSettings() {
        if (_settings == null) {
            long settingsNativeHandle = getSettings(_nativeHandle);
            _settings = new SettingsBridge(settingsNativeHandle);
        }

        return _settings;
    }

    @Override
    public IWorkspace getWorkspace() {
        if (_workspace == null) {
            long workspaceNativeHandle = getWorkspace(_nativeHandle);
            _workspace = new WorkspaceBridge(workspaceNativeHandle, _documentMethodRunner);
        }

        return _workspace;
    }

    /**
     * Does nothing when no workspace bridge exists. Unlike dispose, it also tells native to
     * release the workspace, so a later getWorkspace wraps a freshly fetched handle.
     */
    void releaseWorkspace() {
        if (_workspace == null) {
            return;
        }

        _workspace.dispose();
        _workspace = null;

        releaseWorkspace(_nativeHandle);
    }

    @Override
    public ITestProbes getTestProbes() {
        // Throws before any native call, so no test-probe handle is requested while no runner is
        // set.
        if (_documentMethodRunner == null) {
            throw new IllegalStateException("Must call WorkspaceView.initialize() before retrieving test probes.");
        }
        if (_testProbes == null) {
            long testProbesNativeHandle = getTestProbes(_nativeHandle);
            _testProbes = new TestProbesBridge(testProbesNativeHandle, _documentMethodRunner);
        }

        return _testProbes;
    }

    @Override
    public IPagePreview getPagePreview() {
        if (_pagePreview == null) {
            long pagePreviewNativeHandle = getPagePreview(_nativeHandle);
            _pagePreview = new PagePreviewBridge(pagePreviewNativeHandle, _documentMethodRunner);
        }

        return _pagePreview;
    }

    /**
     * Reads debug settings through the context's ContentResolver and applies them to the same
     * settings object used for the eraser defaults; it returns this for chaining.
     */
    @Override
    public IWhiteboard configureDefaultSettings(Context context) {
        IApplySettings settings = getSettings().getApplySettings();
        iQAdvancedSettingsProvider provider = new iQAdvancedSettingsProvider(context);
       new DebugSettingsConfigurator(provider).configure(context.getContentResolver(), settings);
       return this;
    }

    /**
     * Affects only bridges created after this call; cached ones keep their earlier runner.
     */
    public void setGLMethodRunner(IWhiteboardMethodRunner methodRunner) {
        _documentMethodRunner = methodRunner;
    }

    private static native long createNativeHandle();

    private static native void freeNativeHandle(long nativeHandle);

    private static native void releaseWorkspace(long nativeHandle);

    private static native long getDocument(long nativeHandle);

    private static native long getSettings(long nativeHandle);

    private static native long getWorkspace(long nativeHandle);

    private static native long getTestProbes(long nativeHandle);

    private static native long getPagePreview(long nativeHandle);


    public ImageAssetRepository getImageAssetRepository() {
        return _imageAssetRepository;
    }
}
