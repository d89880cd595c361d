package standin.board;

import android.app.Application;
import android.content.ComponentName;
import android.os.RemoteException;

import com.norletor.lockscreen.ILockScreenStatus;
import com.norletor.lockscreen.ILockScreenStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the lock-screen status service of the board's sign-in app (its component below,
 * which a client binds): it tells the status the board's screen has, as set here (unlocked at
 * first), and tells each registered listener every change.
 */
public final class LockScreenStatusService extends ILockScreenStatus.Stub {
    public static final ComponentName COMPONENT = new ComponentName("com.norletor.smartsignin",
            "com.norletor.smartsignin.lockscreen.service.StatusService");

    private final List<ILockScreenStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile int mStatus = STATUS_UNLOCKED;

    public static LockScreenStatusService install(Application application) {
        LockScreenStatusService service = new LockScreenStatusService();
        shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT, service);
        return service;
    }

    /**
     * The board's screen locks or unlocks.
     */
    public void setLocked(boolean locked) throws RemoteException {
        mStatus = locked ? STATUS_LOCKED : STATUS_UNLOCKED;
        for (ILockScreenStatusListener listener : mListeners) {
            listener.onStatusChanged(mStatus);
        }
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public void registerListener(ILockScreenStatusListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(ILockScreenStatusListener listener) {
        mListeners.removeIf(registered -> registered.asBinder() == listener.asBinder());
    }
}
