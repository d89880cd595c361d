package standin.iq;

import android.view.MotionEvent;

import com.norletor.boardtoolid.DarwinStampPointerProperties;
import com.norletor.iq.touch.iQToolIDData;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the board's "iq-touch" platform library, which supplies the real
 * com.norletor.iq.touch.PlatformSpecificMotionEventHelper. The tool type and preferred colour of
 * a pointer come from its properties (layout in com.norletor.boardtoolid.PointerProperties); the
 * tool's vendor and product ids, serial number and blob are what the board's touch controller
 * reports for that pointer id, set with {@link #setToolIdentity}.
 */
@Implements(className = "com.norletor.iq.touch.PlatformSpecificMotionEventHelper")
public class ShadowPlatformSpecificMotionEventHelper {
    private static final Map<Integer, iQToolIDData> sIdentities = new HashMap<>();

    /**
     * The identity the touch controller reports for a pointer id until reset.
     */
    public static synchronized void setToolIdentity(int pointerId, int vendorId, int productId, long serialNumber, byte[] blob) {
        iQToolIDData identity = new iQToolIDData();
        identity.miVID = vendorId;
        identity.miPID = productId;
        identity.mlSerialNum = serialNumber;
        identity.muiBlobArray = blob;
        sIdentities.put(pointerId, identity);
    }

    @Resetter
    public static synchronized void reset() {
        sIdentities.clear();
    }

    @Implementation
    protected iQToolIDData getToolIDData(MotionEvent event, int pointerIndex) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        event.getPointerProperties(pointerIndex, properties);
        DarwinStampPointerProperties toolProperties = new DarwinStampPointerProperties(properties);

        iQToolIDData data = new iQToolIDData();
        data.miPointerID = properties.id;
        data.miToolTypeExtended = toolProperties.getExtendedToolType().getValue();
        data.miPreferredColor = toolProperties.getModelId();
        synchronized (ShadowPlatformSpecificMotionEventHelper.class) {
            iQToolIDData identity = sIdentities.get(properties.id);
            if (identity != null) {
                data.miVID = identity.miVID;
                data.miPID = identity.miPID;
                data.mlSerialNum = identity.mlSerialNum;
                data.muiBlobArray = identity.muiBlobArray;
            }
        }
        return data;
    }
}
