package standin.smartink;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the board's video-input app (the HDMI input shown full screen), as far as the
 * acetate uses it: its VideoService, bound by component, takes a Messenger's registration
 * (message 10, replyTo the listener), and when the user freezes the input picture it sends each
 * registered listener the frozen frame (message 26, arg1 1, the Bitmap as obj) and broadcasts
 * the freeze frame's start and end (FREEZE_FRAME_ACTION, extra "isFrameFreeze").
 */
public final class VideoInputService {
    public static final ComponentName COMPONENT = new ComponentName("com.norletor.videoinput",
            "com.norletor.videoinput.service.VideoService");
    public static final String FREEZE_FRAME_ACTION = "com.norletor.videoinput.action.FREEZE_FRAME";
    static final int MSG_REGISTER_VIDEO_EVENT_LISTENER = 10;
    static final int MSG_REPLY_FREEZE_FRAME_REQUEST = 26;

    private final Context mContext;
    private final List<Messenger> mListeners = new CopyOnWriteArrayList<>();

    private VideoInputService(Context context) {
        mContext = context;
    }

    public static VideoInputService install(Application application) {
        VideoInputService service = new VideoInputService(application);
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == MSG_REGISTER_VIDEO_EVENT_LISTENER && message.replyTo != null) {
                    service.mListeners.add(message.replyTo);
                }
            }
        });
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, messenger.getBinder());
        return service;
    }

    /**
     * The user freezes the input picture on this frame.
     */
    public void freeze(Bitmap frame) throws RemoteException {
        for (Messenger listener : mListeners) {
            Message reply = Message.obtain(null, MSG_REPLY_FREEZE_FRAME_REQUEST, 1, 0, frame.copy(frame.getConfig(), false));
            listener.send(reply);
        }
        mContext.sendBroadcast(new Intent(FREEZE_FRAME_ACTION).putExtra("isFrameFreeze", true));
    }

    /**
     * The user ends the freeze frame.
     */
    public void unfreeze() {
        mContext.sendBroadcast(new Intent(FREEZE_FRAME_ACTION).putExtra("isFrameFreeze", false));
    }
}
