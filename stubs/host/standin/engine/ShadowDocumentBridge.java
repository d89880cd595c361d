package standin.engine;

import com.norletor.bindings.whiteboard.document.DocumentBridge;
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): a whiteboard's document. Its gateways (one per record version)
 * and its command manager lead to the same document.
 */
@Implements(DocumentBridge.class)
public class ShadowDocumentBridge {
    @Implementation
    protected static long getDocumentGateway(long nativehandle, int cwbRecordVersion) {
        return Engine.handle(Engine.get(nativehandle, Board.Document.class));
    }

    @Implementation
    protected static long getCommandManager(long nativehandle) {
        return Engine.handle(Engine.get(nativehandle, Board.Document.class));
    }

    /**
     * One listener per record version; null removes the version's listener.
     */
    @Implementation
    protected static void setDocumentChangedListener(long nativehandle, IDocumentChangedListener listener, int cwbRecordVersion) {
        Board.Document document = Engine.get(nativehandle, Board.Document.class);
        if (listener == null) {
            document.listeners.remove(cwbRecordVersion);
        } else {
            document.listeners.put(cwbRecordVersion, listener);
        }
    }

    @Implementation
    protected static void freeNativeHandle(long nativehandle) {
        Engine.release(nativehandle);
    }
}
