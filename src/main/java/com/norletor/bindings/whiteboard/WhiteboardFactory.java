package com.norletor.bindings.whiteboard;

import android.content.res.AssetManager;

public class WhiteboardFactory {

    /**
     * A single repository shared by every whiteboard this factory creates.
     */
    static ImageAssetRepository _imageAssetRepository = new ImageAssetRepository();

    /**
     * The whiteboard has no method runner until setGLMethodRunner is called on it.
     */
    public static IWhiteboard createWhiteboard() {
        return new WhiteboardBridge(_imageAssetRepository);
    }

    public static IWhiteboard createWhiteboardWithCustomMethodRunner(IWhiteboardMethodRunner runner) {
        return new WhiteboardBridge(_imageAssetRepository, runner);
    }


    public static IImageAssetRepository getImageAssetRepository() {
        return _imageAssetRepository;
    }

    /**
     * Updates both the shared Java repository and the native side with the same asset manager.
     */
    public static void setAssetManager(AssetManager assetManager) {
        _imageAssetRepository.setAssetManager(assetManager);

        nativeSetAssetManager(assetManager);
    }

    private static native void nativeSetAssetManager(AssetManager assetManager);

    /**
     * Set font substitutions using an XML string.
     *
     * @param config XML string with the font substitutions.
     */
    public static native void setFontSubstitutionsXML(String config);

    /**
     * Load font substitutions from an XML file in the assets.
     *
     * @param config_filepath path to XML font configuration file in AssetManager assets.
     */
    public static native void setFontSubstitutionsXMLFromAsset(String config_filepath);

    /**
     * Load font substitutions from assets folder.
     */
    public static void setFontSubstitutionsXMLFromAsset() {
        // Passes a null path. The native call decides what a null path selects.
        setFontSubstitutionsXMLFromAsset(null);
    }

    public static native String getVersion();
    public static native String getCommitHash();
    public static native String getCommitDate();
}
