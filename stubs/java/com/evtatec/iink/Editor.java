package com.evtatec.iink;

import com.evtatec.iink.text.IFontMetricsProvider;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ink-recognition SDK's editor (see Engine). Only an engine makes one, and the
 * stand-in's engine is never licensed, so no editor exists in a run; recognition itself is the
 * SDK's native recognizer, which is not rebuilt: asked for a result, the editor says so.
 */
public final class Editor {
    private final Engine mEngine;
    private final List<IEditorListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mClosed;

    Editor(Engine engine) {
        mEngine = engine;
    }

    public Engine getEngine() {
        return mEngine;
    }

    public void addListener(IEditorListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(IEditorListener listener) {
        mListeners.remove(listener);
    }

    public void setFontMetricsProvider(IFontMetricsProvider provider) {
    }

    public void setViewSize(int width, int height) {
    }

    public void setPart(ContentPart part) {
    }

    public void clear() {
    }

    public void pointerEvents(PointerEvent[] events, boolean processGestures) {
        throw new UnsupportedOperationException("no recognizer in the ink-recognition SDK stand-in");
    }

    public void waitForIdle() {
    }

    public ContentBlock getRootBlock() {
        throw new UnsupportedOperationException("no recognizer in the ink-recognition SDK stand-in");
    }

    public String export_(ContentBlock block, MimeType mimeType, ParameterSet overrideConfiguration) throws IOException {
        throw new IOException("no recognizer in the ink-recognition SDK stand-in");
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        mClosed = true;
    }
}
