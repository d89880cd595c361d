package standin.engine;

import com.norletor.bindings.cwbdocument.CwbAnnotationRecordListHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (see Engine): frees an annotation record list.
 */
@Implements(CwbAnnotationRecordListHandle.class)
public class ShadowCwbAnnotationRecordListHandle {
    @Implementation
    protected void destroy(long handle, int version) {
        Engine.release(handle);
    }
}
