package com.norletor.commonframework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.board.UpdateServiceHost;

@RunWith(RobolectricTestRunner.class)
public class SMARTUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAudioStaysMutedWhileAnyMuteLockIsHeld() {
        UpdateServiceHost host = UpdateServiceHost.install(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Two clients, as CanvasWindow and SpotlightView each make one.
        SMARTUpdateService.WakeLock canvas = SMARTUpdateService.create(app).newWakeLock(UpdateServiceHost.FLAG_MUTE_AUDIO, "CanvasWindow");
        SMARTUpdateService.WakeLock spotlight = SMARTUpdateService.create(app).newWakeLock(UpdateServiceHost.FLAG_MUTE_AUDIO, "SpotlightView");
        assertFalse(canvas.isHeld());

        canvas.setHeldState(true);
        canvas.setHeldState(true);
        spotlight.setHeldState(true);
        assertTrue(canvas.isHeld());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        canvas.setHeldState(false);
        assertFalse(canvas.isHeld());
        assertTrue(host.isHeld(UpdateServiceHost.FLAG_MUTE_AUDIO));
        spotlight.setHeldState(false);
        assertFalse(host.isHeld(UpdateServiceHost.FLAG_MUTE_AUDIO));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }
}
