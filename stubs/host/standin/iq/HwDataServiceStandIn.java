package standin.iq;

import android.os.IBinder;

import com.norletor.iq.hwdata.i.IHwData;
import com.norletor.iq.hwdata.i.IHwDataUserService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the board's HW data service app (com.norletor.iq.hwdata.service/.HwDataUserService):
 * serves the descriptor files (hw.json and others) whose bytes it is given.
 */
public class HwDataServiceStandIn extends IHwDataUserService.Stub {
    public static final String COMPONENT = "com.norletor.iq.hwdata.service/.HwDataUserService";

    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();

    private final IHwData.Stub mHwData = new IHwData.Stub() {
        @Override
        public byte[] read(String filename) {
            return mFiles.get(filename);
        }
    };

    public void putFile(String filename, byte[] content) {
        mFiles.put(filename, content);
    }

    @Override
    public IBinder getService() {
        return mHwData;
    }
}
