/*
 * Plays two short clips through a one-stream sound pool with sonification attributes: a camera
 * click and 100 ms of silence. One instance is kept per process, built from the application
 * context, and both clips are loaded in the constructor. Playback requires the loaded flag, a
 * context and a board check. The click also requires an audio manager, so its volume can follow
 * the system stream.
 */
package com.norletor.smartink.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SMARTBuild;
import android.util.Log;

import com.norletor.smartink.R;

public class AudioControl {
    private static final String TAG = "AudioControl";
    private static AudioControl instance;

    private Context ctxt;
    private SoundPool soundPool;
    private int soundID_camera, soundID_silence;
    private boolean isSoundLoaded = false;
    private AudioManager am;
    private boolean isBoardRoute56;

    public static AudioControl getInstance(Context context) {
        if (null == instance) {
            // Using the application context keeps the cached singleton from holding on to an
            // activity or service.
            instance = new AudioControl(context.getApplicationContext());
        }
        return instance;
    }

    AudioControl(Context context) {
        ctxt = context;

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();

        soundID_camera = soundPool.load(ctxt, R.raw.camera_click, 1);
        soundID_silence = soundPool.load(ctxt, R.raw.silence_100ms, 1);

        // The flag becomes true as soon as any one load reports status 0, meaning success; until
        // then both play methods do nothing.
        soundPool.setOnLoadCompleteListener((soundPool, sid, status) -> {
            if (status == 0) {
                isSoundLoaded = true;
            }
        });

        am = (AudioManager) ctxt.getSystemService(Context.AUDIO_SERVICE);
        if (am == null)
            Log.e(TAG, "Initialization error, audio service is null.");

        // sound play is turned off on Route56 boards
        isBoardRoute56 = SMARTBuild.isRoute56();
    }

    private boolean canPlay() {
        return ((ctxt != null) && isSoundLoaded && (!isBoardRoute56));
    }

    private boolean canControl() {
        if (ctxt == null)
            Log.e(TAG, "Context is null.");
        else if (am == null)
            Log.e(TAG, "Audio service is null.");
        else
            return true;
        return false;
    }
    /**
     * This plays a 100ms sound of silence
     */
    public void playSilence() {
        if (canPlay()) {
            // Plays with volume 0 on both channels, priority 1, no loop and normal rate.
            soundPool.play(soundID_silence, 0, 0, 1, 0, 1);
        }
    }

    /**
     * This plays sound that sounds like the sound of a camera capturing the screen contents
     */
    public void playCameraSound() {
        if (canControl() && canPlay()) {
            // Scales the click by the system stream's level; for example, level 5 of a maximum of
            // 15 gives about 0.33 on each channel, and the float cast keeps the division from
            // truncating to 0.
            float streamVolume = (float) am.getStreamVolume(AudioManager.STREAM_SYSTEM) / am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            soundPool.play(soundID_camera, streamVolume, streamVolume, 1, 0, 1);
        }
    }
}
