/*
 * Holds one touch frame as a struct of arrays: three parallel primitive arrays (long, int and
 * float). Each field takes a block of _pointerCount entries, and the getters turn the stored ints
 * into enums. Frames come from a single static pool through obtain and go back to it through
 * recycle or dispose. The pool uses a generation number to drop frames created before its last
 * clear.
 */
package com.norletor.bindings.smartboard;

import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolType;

public class TouchContactFrame {
    // internal configurable parameters.
    static final int DEFAULT_MAX_POINTER_COUNT = 20;

    /**
     * The offsets below are field block numbers within each array, not byte offsets: a value sits
     * at field * pointerCount + pointer index. For example, with 3 pointers, the contact id (field
     * 2) of pointer 1 is at int index 2*3+1 = 7.
     */
    static final int POINTER_STATE_ELEMENT_OFFSET = 0; // State
    static final int POINTER_TYPE_ELEMENT_OFFSET = 1;  // Type

    static final int POINTER_CONTACT_ID_ELEMENT_OFFSET = 2; // tracking id associated with the touch.

    static final int POINTER_EXTENDED_TOOLTYPE_ELEMENT_OFFSET = 3; // extended tool type.

    static final int POINTER_PREFERRED_TOOLCOLOR_ELEMENT_OFFSET = 4; // preferred tool color index.

    /**
     * The timestamp and X both use block 0 because they live in different arrays: the long array
     * and the float array.
     */
    static final int POINTER_TIMESTAMP_ELEMENT_OFFSET = 0;
    static final int POINTER_X_ELEMENT_OFFSET = 0;
    static final int POINTER_Y_ELEMENT_OFFSET = 1;
    static final int POINTER_INTENSITY_ELEMENT_OFFSET = 2;
    static final int POINTER_TOUCH_MAJOR_ELEMENT_OFFSET = 3;
    static final int POINTER_TOUCH_MINOR_ELEMENT_OFFSET = 4;
    static final int POINTER_ORIENTATION_ELEMENT_OFFSET = 5;

    /**
     * Number of fields per pointer in each array; resize multiplies these by the capacity to size
     * the arrays.
     */
    static final int POINTER_LONG_VALUES_MAX_ELEMENTS = 1;
    static final int POINTER_INT_VALUES_MAX_ELEMENTS = 5;
    static final int POINTER_FLOAT_VALUES_MAX_ELEMENTS = 6;

    /**
     * Type
     */
    public enum Type {
        Unknown(0),
        Finger(1),
        Pen(2),
        Mouse(3),
        Eraser(4);

        private int _value;

        Type(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Codes 1 to 4 map to their constants, and any other value, including 0, gives Unknown.
         */
        public static Type parseInt(int value) {
            switch (value) {
                case 1:
                    return Finger;
                case 2:
                    return Pen;
                case 3:
                    return Mouse;
                case 4:
                    return Eraser;
                default:
                    return Unknown;
            }
        }
    }

    /**
     * State
     */
    public enum State {
        Undef(0),
        Down(1),
        Move(2),
        Up(3);

        private int _value;

        State(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any code outside 0 to 3, such as 7, gives Undef.
         */
        public static State parseInt(int value) {
            switch (value) {
                case 0:
                    return Undef;
                case 1:
                    return Down;
                case 2:
                    return Move;
                case 3:
                    return Up;
                default:
                    return Undef;
            }
        }
    }

    /**
     * One pool shared by all frames in the process; LowLatencyInputBridge.dispose clears it.
     */
    static TouchContactFramePool _pool = new TouchContactFramePool(DEFAULT_MAX_POINTER_COUNT); //> object pool

    /**
     * If the pool reuses a free frame, that frame keeps its existing arrays and only its pointer
     * count changes.
     */
    static TouchContactFrame obtain(int pointerCount) {
        return _pool.allocate(pointerCount);
    }

    static TouchContactFramePool getPool() {
        return _pool;
    }

    /**
     * dump pool statistics to string.
     *
     * @return pool statistics
     */
    public static String dumpPoolStatistics() {
        // Reports how many frames were newly built since the last clear and how many are currently
        // waiting in the free queue.
        return _pool.toString();
    }

    /**
     * clear pool.
     */
    public static void clearPool() {
        // Clearing raises the pool generation, so frames handed out earlier are not queued again
        // when they are recycled.
        _pool.clear();
    }

    /**
     * return this frame to the pool unless already recycled.
     */
    public void recycle() {
        // The pool sets _recycled to true when a frame is recycled and back to false when it is
        // reused, so a second recycle call on the same frame does not queue it twice.
        if (!_recycled) {
            _pool.recycle(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // A frame that is collected without being recycled is handed to the pool instead.
        dispose();
    }

    /**
     * dispose
     */
    public void dispose() {
        recycle();
    }

    /**
     * ctor
     *
     * @param pointerCount
     * @param maxPointerCapacity
     */
    TouchContactFrame(int pointerCount, int maxPointerCapacity) {
        _pointerCount = pointerCount;
        _recycled = false;

        // With null arrays, resize always allocates them at the given capacity.
        resize(maxPointerCapacity);
    }


    /**
     * toString
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("TouchContactFrame:[");
        // Lists only the active pointers. Each bracketed group gives the contact id, state, type,
        // tool type, colour index, x, y, intensity, major, minor, orientation and timestamp.
        for (int i = 0; i < _pointerCount; i++) {
            sb.append(String.format("[%d,%s,%s,%s,%s,%4.4f,%4.4f,%1.6f,%4.4f,%4.4f,%4.2f,%d];",
                    getContactId(i), getState(i).toString(), getType(i).toString(), getExtendedToolType(i).toString(), getPreferredToolColorIndex(i).toString(), getX(i), getY(i), getIntensity(i), getTouchMajor(i), getTouchMinor(i), getOrientation(i), getTimestamp(i)));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * clear
     */
    public void clear() {
        // Only the count is reset; the arrays keep their old values.
        _pointerCount = 0;
    }

    /**
     * resize
     */
    public void resize(int maxPointers) {
        // grow as needed.
        if (_pointerLongValueTuples == null ||
                maxPointers > _pointerLongValueTuples.length) {
            // The arrays only grow, never shrink. Growing replaces all three arrays, so earlier
            // values are lost. The size check uses the long array because its length equals the
            // capacity, since it holds one element per pointer.
            _pointerLongValueTuples = new long[POINTER_LONG_VALUES_MAX_ELEMENTS * maxPointers];
            _pointerIntValueTuples = new int[POINTER_INT_VALUES_MAX_ELEMENTS * maxPointers];
            _pointerFloatValueTuples = new float[POINTER_FLOAT_VALUES_MAX_ELEMENTS * maxPointers];
        }
    }

    /**
     * setPointerCount
     */
    public void setPointerCount(int pointerCount) {
        // The count is also the block stride, so changing it changes where each value is read. For
        // example, the X of pointer 1 in a 3-pointer layout is float index 1, but after setting
        // the count to 2 the Y of pointer 0 is read from float index 2.
        _pointerCount = pointerCount;
    }

    /**
     * getPointerCount
     */
    public int getPointerCount() {
        return _pointerCount;
    }

    /**
     * getState
     *
     * @param index
     */
    public State getState(int index) {
        return State.parseInt(getPointerIntValue(POINTER_STATE_ELEMENT_OFFSET, index));
    }

    /**
     * getType
     *
     * @param index
     */
    public Type getType(int index) {
        return Type.parseInt(getPointerIntValue(POINTER_TYPE_ELEMENT_OFFSET, index));
    }

    /**
     * getContactId
     */
    public int getContactId(int index) {
        return getPointerIntValue(POINTER_CONTACT_ID_ELEMENT_OFFSET, index);
    }

    /**
     * getExtendedToolType
     * @param index
     */
    public ToolType getExtendedToolType(int index) {
        return ToolType.parseInt(getPointerIntValue(POINTER_EXTENDED_TOOLTYPE_ELEMENT_OFFSET, index));
    }

    /**
     * getPreferredToolColorIndex
     * @param index
     */
    public PreferredToolColorIndex getPreferredToolColorIndex(int index) {
        return PreferredToolColorIndex.parseInt(getPointerIntValue(POINTER_PREFERRED_TOOLCOLOR_ELEMENT_OFFSET, index));
    }

    /**
     * getTimestamp
     *
     * @param index
     */
    public long getTimestamp(int index) {
        // Timestamps are the single block in the long array, so their index is simply the pointer
        // index.
        return getPointerLongValue(POINTER_TIMESTAMP_ELEMENT_OFFSET, index);
    }

    /**
     * getX
     *
     * @param index
     */
    public float getX(int index) {
        return getPointerFloatValue(POINTER_X_ELEMENT_OFFSET, index);
    }

    /**
     * getY
     *
     * @param index
     */
    public float getY(int index) {
        return getPointerFloatValue(POINTER_Y_ELEMENT_OFFSET, index);
    }

    /**
     * getIntensity
     *
     * @param index
     */
    public float getIntensity(int index) {
        return getPointerFloatValue(POINTER_INTENSITY_ELEMENT_OFFSET, index);
    }

    /**
     * getTouchMajor
     *
     * @param index
     */
    public float getTouchMajor(int index) {
        return getPointerFloatValue(POINTER_TOUCH_MAJOR_ELEMENT_OFFSET, index);
    }

    /**
     * getTouchMinor
     *
     * @param index
     */
    public float getTouchMinor(int index) {
        return getPointerFloatValue(POINTER_TOUCH_MINOR_ELEMENT_OFFSET, index);
    }

    /**
     * getOrientation
     *
     * @param index
     */
    public float getOrientation(int index) {
        return getPointerFloatValue(POINTER_ORIENTATION_ELEMENT_OFFSET, index);
    }

    /**
     * setRecycleFlag
     *
     * @param f
     */
    void setRecycleFlag(boolean f) {
        _recycled = f;
    }

    /**
     * setPoolGeneration
     *
     * @param g
     */
    void setPoolGeneration(int g) {
        // The pool sets this when it builds a frame; recycle compares it with the current pool
        // generation.
        _poolGeneration = g;
    }

    /**
     * getPoolGeneration
     */
    int getPoolGeneration() {
        return _poolGeneration;
    }

    /**
     * getPointerIntValue
     *
     * @param field
     * @param index
     */
    int getPointerIntValue(int field, int index) {
        // The stride is _pointerCount, not the capacity. For example, with a capacity of 20 the
        // int array has 100 entries, and the preferred colour index (field 4) of pointer 19 lands
        // at index 99. If the count exceeds the capacity, the index runs past the array and throws
        // ArrayIndexOutOfBoundsException.
        return _pointerIntValueTuples[(field * _pointerCount) + index];
    }

    /**
     * getPointerFloatValue
     *
     * @param field
     * @param index
     */
    float getPointerFloatValue(int field, int index) {
        return _pointerFloatValueTuples[(field * _pointerCount) + index];
    }

    /**
     * getPointerLongValue
     *
     * @param field
     * @param index
     */
    long getPointerLongValue(int field, int index) {
        return _pointerLongValueTuples[(field * _pointerCount) + index];
    }

    // tuples of various datatypes
    float[] _pointerFloatValueTuples;
    int[] _pointerIntValueTuples;
    long[] _pointerLongValueTuples;

    // used by pool
    boolean _recycled;
    /**
     * The number of active pointers; it also sets the block stride used by every getter.
     */
    int _pointerCount;  //> active pointer count can vary
    int _poolGeneration;
}
