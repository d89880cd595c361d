package com.norletor.boardtoolid;

import android.view.MotionEvent;

/**
 * Reads a stamp's identification from a pointer's properties (layout in PointerProperties). The
 * model id is the preferred colour index byte. The packed tool type has no room for vendor and
 * product ids or a serial number: they read as -1.
 */
public class DarwinStampPointerProperties extends PointerProperties {
    public DarwinStampPointerProperties(MotionEvent.PointerProperties properties) {
        super(properties);
    }

    public int getToolVendorId() {
        return -1;
    }

    public int getToolProductId() {
        return -1;
    }

    public int getModelId() {
        return getPreferredToolColorIndexValue();
    }

    public long getToolSerialNumber() {
        return -1L;
    }
}
