package standin.board;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.ISMARTUpdateService;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the board's "SMARTUpdateService" system service: it keeps the wake locks apps hold,
 * by flag, and while any held lock has FLAG_MUTE_AUDIO it keeps the board's music stream muted.
 */
public final class UpdateServiceHost extends ISMARTUpdateService.Stub {
    public static final String SERVICE_NAME = "SMARTUpdateService";
    public static final int FLAG_MUTE_AUDIO = 512;

    private final AudioManager mAudioManager;
    private final Map<IBinder, Integer> mHeldLocks = new HashMap<>();

    private UpdateServiceHost(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static UpdateServiceHost install(Application application) {
        UpdateServiceHost host = new UpdateServiceHost(application);
        SystemServices.register(SERVICE_NAME, host);
        return host;
    }

    @Override
    public synchronized void acquireWakeLock(IBinder lock, int flags, String tag) {
        mHeldLocks.put(lock, flags);
        applyMute();
    }

    @Override
    public synchronized void releaseWakeLock(IBinder lock) {
        mHeldLocks.remove(lock);
        applyMute();
    }

    /**
     * Whether a held lock has the flag.
     */
    public synchronized boolean isHeld(int flag) {
        for (int flags : mHeldLocks.values()) {
            if ((flags & flag) != 0) {
                return true;
            }
        }
        return false;
    }

    private void applyMute() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                isHeld(FLAG_MUTE_AUDIO) ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }
}
