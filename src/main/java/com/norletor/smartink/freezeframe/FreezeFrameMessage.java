package com.norletor.smartink.freezeframe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Binds to the video input service on construction. cleanup must be called with a context that can
 * unbind the same connection.
 */
public class FreezeFrameMessage {

    private static final String TAG = "FreezeFrameMessage";

    private final IncomingVideoMessageHandler mHandler = new IncomingVideoMessageHandler();
    private final Messenger mMyMessengerForVideoService = new Messenger(mHandler);
    private Messenger mVideoService = null;
    private final BehaviorSubject<Boolean> mConnectionStatus = BehaviorSubject.create();
    private static final String SERVICE_CLASS = "com.norletor.videoinput.service.VideoService";

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d(TAG, "VideoService is connected.");
            mVideoService = new Messenger(service);
            // The listener is registered on every connection, including reconnects. A restarted
            // service does not know earlier registrations.
            registerListener();
            mConnectionStatus.onNext(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VideoService is disconnected.");
            mVideoService = null;
            mConnectionStatus.onNext(false);
        }
    };
    public FreezeFrameMessage(Context context) {
        context.bindService(new Intent().setComponent(new ComponentName("com.norletor.videoinput", SERVICE_CLASS)), mConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerListener() {
        final Message msg = Message.obtain(null, VideoSource.MSG_REGISTER_VIDEO_EVENT_LISTENER, 0, 0);
        msg.replyTo = mMyMessengerForVideoService;
        try {
            // The service may have disconnected before this runs.
            if (mVideoService != null) {
                mVideoService.send(msg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException is thrown registering video event listener.");
        }
    }

    /**
     * Does nothing until a screenshot has arrived.
     */
    public void getFreezeFrameImage(ProcessBitmap process) {
        Bitmap freezeImage = mHandler.mScreenShot;
        if (freezeImage != null){
            // The caller receives an immutable copy, because the handler recycles the stored
            // bitmap when the next screenshot arrives.
            Bitmap swBitmap = freezeImage.copy(freezeImage.getConfig(), false);
            process.process(swBitmap);
        }
    }

    @FunctionalInterface
    public interface ProcessBitmap {
        void process(Bitmap bitmap);
    }

    public void cleanup(Context context){
        context.unbindService(mConnection);
    }

    private static class IncomingVideoMessageHandler extends Handler {
        Bitmap mScreenShot;

        @Override
        public void handleMessage(final Message theMessage) {
            if (theMessage.what == VideoSource.MSG_REPLY_FREEZE_FRAME_REQUEST) {
                // Only successful replies replace the screenshot; a failed reply keeps the
                // previous one.
                if (theMessage.arg1 == 1) {
                    if(mScreenShot != null){
                        // The old bitmap is freed before it is replaced, so only one screenshot is
                        // held at a time.
                        mScreenShot.recycle();
                    }
                    mScreenShot = (Bitmap) theMessage.obj;
                    Log.d(TAG, "Freeze frame successfully took a screen shot.");
                } else {
                    Log.d(TAG, "Freeze frame failed to take a screen shot.");
                }
            }
        }
    }
}
