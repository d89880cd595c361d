package standin.board;

import android.app.Application;
import android.os.ISMARTSettingsBSqService;

/**
 * Stand-in for the board's "SMARTSettingsBSqService" system service: it answers whether this
 * board is a BSq board, as set here (not, until set).
 */
public final class BSqServiceHost extends ISMARTSettingsBSqService.Stub {
    public static final String SERVICE_NAME = "SMARTSettingsBSqService";

    private volatile boolean mBSq;

    public static BSqServiceHost install(Application application) {
        BSqServiceHost host = new BSqServiceHost();
        SystemServices.register(SERVICE_NAME, host);
        return host;
    }

    public void setBSq(boolean bSq) {
        mBSq = bSq;
    }

    @Override
    public boolean isBSq() {
        return mBSq;
    }
}
