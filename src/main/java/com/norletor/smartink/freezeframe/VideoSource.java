package com.norletor.smartink.freezeframe;

/**
 * Message codes used to talk to the video input service.
 */
class VideoSource {
    /**
     * These codes must match the values the video input service uses.
     */
    static final int MSG_REGISTER_VIDEO_EVENT_LISTENER = 10;

    //freeze frame
    static final int MSG_REPLY_FREEZE_FRAME_REQUEST = 26;
}
