package standin.board;

import android.app.Application;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.ISMARTNoTouchRegionService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the board's "SMARTNoTouchRegionService" system service: it keeps each app's
 * no-touch region under the app's token and tells whether a screen point lies in any of them,
 * where the board keeps touches from the external inputs.
 */
public final class NoTouchRegionHost extends ISMARTNoTouchRegionService.Stub {
    public static final String SERVICE_NAME = "SMARTNoTouchRegionService";

    private final Map<IBinder, Rect[]> mRegions = new HashMap<>();

    public static NoTouchRegionHost install(Application application) {
        NoTouchRegionHost host = new NoTouchRegionHost();
        SystemServices.register(SERVICE_NAME, host);
        return host;
    }

    @Override
    public synchronized void setNoTouchRegion(IBinder token, Rect[] rects) {
        if (rects.length == 0) {
            mRegions.remove(token);
        } else {
            mRegions.put(token, rects.clone());
        }
    }

    public synchronized boolean contains(int x, int y) {
        for (Rect[] rects : mRegions.values()) {
            for (Rect rect : rects) {
                if (rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
