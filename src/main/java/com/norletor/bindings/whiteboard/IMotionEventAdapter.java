/*
 * Abstraction over a touch motion event whose accessors mirror Android's MotionEvent. It exposes
 * current values per pointer, past values by pointer and history position, and hardware tool
 * details per pointer.
 */
package com.norletor.bindings.whiteboard;

public interface IMotionEventAdapter {
    long getEventTime();
    int getActionIndex();
    int getActionMasked();
    int getPointerCount();
    /**
     * Methods that take pointer_index address a pointer by its position in this event;
     * getPointerId turns that position into the pointer's id.
     */
    int getPointerId(int pointer_index);
    int getToolType(int pointer_index);
    float getX(int pointer_index);
    float getY(int pointer_index);

    float getPressure(int pointer_index);
    float getTouchMajor(int pointer_index);
    float getTouchMinor(int pointer_index);

    float getContactDiameter(int pointer_index);
    float getOrientation(int pointer_index);

    int getHistorySize();
    long getHistoricalEventTime(int history_pos);

    /**
     * Historical getters take the pointer index first and the history position second.
     */
    float getHistoricalX(int pointer_index, int history_pos);
    float getHistoricalY(int pointer_index, int history_pos);

    float getHistoricalPressure(int pointer_index, int history_pos);
    float getHistoricalTouchMajor(int pointer_index, int history_pos);
    float getHistoricalTouchMinor(int pointer_index, int history_pos);

    float getHistoricalContactDiameter(int pointer_index, int history_pos);
    float getHistoricalOrientation(int pointer_index, int history_pos);


    //Hardware tool integration.
    int getHardwareToolType(int pointer_index);
    int getHardwareToolSenseToolVendorId(int pointer_index);
    int getHardwareToolSenseToolProductId(int pointer_index);
    byte[] getHardwareToolSenseToolBlob(int pointer_index);
    int getHardwareToolPreferredColorIndex(int pointer_index);
}
