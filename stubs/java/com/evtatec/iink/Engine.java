package com.evtatec.iink;

/**
 * Stand-in for the ink-recognition SDK's engine (the SDK and its native recognizer are served by
 * no registry; only the members MyScriptWrapper calls). The SDK's licence check stays in force:
 * an engine is made only for a certificate the licence check accepts. An empty certificate is
 * refused at once; any other would have to be confirmed by the maker's licence server, which
 * this stand-in, like every licence-server stand-in here, refuses. So create always throws, as
 * the SDK does for a certificate it does not accept, and no editor, renderer or package is ever
 * built from an engine.
 */
public final class Engine {
    private final Configuration mConfiguration = new Configuration();

    private Engine() {
    }

    public static Engine create(byte[] certificate) {
        if (certificate == null || certificate.length == 0) {
            throw new IllegalArgumentException("invalid certificate");
        }
        throw new IllegalArgumentException("certificate refused by the licence server");
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    public ParameterSet createParameterSet() {
        return new ParameterSet();
    }

    public Renderer createRenderer(float dpiX, float dpiY, IRenderTarget target) {
        return new Renderer(dpiX);
    }

    public Editor createEditor(Renderer renderer) {
        return new Editor(this);
    }

    public ContentPackage createPackage(String fileName) {
        return new ContentPackage();
    }
}
