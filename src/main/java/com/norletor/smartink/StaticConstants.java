package com.norletor.smartink;

class StaticConstants
{
    /**
     * Mutable static, so any writer changes it for every reader.
     */
    static int CHANNEL_PICKER_HEIGHT = 39; // height of channel picker container
}
