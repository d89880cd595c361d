package com.fendevio.protocol;

import java.io.IOException;

/**
 * Receives the content of a sync: its SYNC_BEGIN, every content message (strokes, paths, shapes,
 * snapshots, device status) in order, then its SYNC_END. Each step does nothing by default.
 */
public abstract class PresentationLayer {

    protected PresentationLayer() {
    }

    public void presentationLayerDidBeginReceivingSync(SyncBegin syncBegin) throws IOException {
    }

    public void presentationLayerDidEndReceivingSync(SyncEnd syncEnd) throws IOException {
    }

    public void presentationLayerDidReceiveContentMessage(Message message) throws IOException {
    }
}
