/*
 * Holds a set of lock flags as bits of one int: each lock method ORs in its bit and returns this
 * for chaining, each is...Locked method tests its bit, and unlock clears them all. Flags only
 * accumulate, since no method clears a single bit; the only way back is unlock, which drops every
 * flag at once.
 */
package com.norletor.bindings.cwbdocument;

public class LockState {
    public static final int LOCK_MOVE = 1;
    public static final int LOCK_RESIZE = 2;
    public static final int LOCK_ROTATE = 4;
    public static final int LOCK_DELETE = 8;
    public static final int LOCK_MARQUEE_SELECT = 16;
    /**
     * 0x1F is the OR of the five flags above (1|2|4|8|16 = 31), so lockBasic sets move, resize,
     * rotate, delete and marquee select in one call.
     */
    public static final int LOCK_BASIC = 0x1F;
    public static final int LOCK_MODIFY = 32;
    public static final int LOCK_PERMANENT = 64;
    public static final int LOCK_VERTICAL_MOVE = 128;
    public static final int LOCK_HORIZONTAL_MOVE = 256;
    public static final int LOCK_NONE = 0;

    public LockState(){
        _state = LockState.LOCK_NONE;
    }

    /**
     * Takes a raw bit mask as is; bits outside the named flags are kept and still make isLocked
     * return true.
     */
    public LockState(int state){
        _state = state;
    }

    public int state() { return _state; }

    public LockState unlock() {
        _state = LockState.LOCK_NONE;
        return this;
    }

    public LockState lockMove() {
        setLock(LockState.LOCK_MOVE);
        return this;
    }

    public LockState lockResize() {
        setLock(LockState.LOCK_RESIZE);
        return this;
    }

    public LockState lockRotate() {
        setLock(LockState.LOCK_ROTATE);
        return this;
    }

    public LockState lockDelete() {
        setLock(LockState.LOCK_DELETE);
        return this;
    }

    public LockState lockMarqueeSelect() {
        setLock(LockState.LOCK_MARQUEE_SELECT);
        return this;
    }

    public LockState lockBasic() {
        setLock(LockState.LOCK_BASIC);
        return this;
    }

    public LockState lockModify() {
        setLock(LockState.LOCK_MODIFY);
        return this;
    }

    public LockState lockPermanent() {
        setLock(LockState.LOCK_PERMANENT);
        return this;
    }

    public LockState lockVerticalMove() {
        setLock(LockState.LOCK_VERTICAL_MOVE);
        return this;
    }

    public LockState lockHorizontalMove()
    {
        setLock(LockState.LOCK_HORIZONTAL_MOVE);
        return this; 
    }

    /**
     * True when any bit at all is set, including bits with no named flag.
     */
    public boolean isLocked(){
        return _state != LockState.LOCK_NONE;
    }

    public boolean isNotLocked() {
        return !isLocked();
    }

    public boolean isMoveLocked() {
        return isLockSet(LockState.LOCK_MOVE);
    }

    public boolean isResizeLocked() {
        return isLockSet(LockState.LOCK_RESIZE);
    }

    public boolean isRotateLocked() {
        return isLockSet(LockState.LOCK_ROTATE);
    }

    public boolean isDeleteLocked() {
        return isLockSet(LockState.LOCK_DELETE);
    }

    public boolean isMarqueeSelectLocked() {
        return isLockSet(LockState.LOCK_MARQUEE_SELECT);
    }

    public boolean isModifyLocked() {
        return isLockSet(LockState.LOCK_MODIFY);
    }

    public boolean isPermanentLocked() {
        return isLockSet(LockState.LOCK_PERMANENT);
    }

    public boolean isVerticalMoveLocked() {
        return isLockSet(LockState.LOCK_VERTICAL_MOVE);
    }

    public boolean isHorizontalMoveLocked() {
        return isLockSet(LockState.LOCK_HORIZONTAL_MOVE);
    }
    
    /**
     * Bitwise OR leaves the other flags untouched, and setting a flag that is already set changes
     * nothing.
     */
    private void setLock(int lockBit){
        this._state = _state | lockBit;
    }
    
    /**
     * Requires every bit of lockBit to be set, not just one; for example, state 3 passes for
     * LOCK_MOVE and LOCK_RESIZE but fails for LOCK_ROTATE, and LOCK_BASIC passes only when all
     * five of its bits are set.
     */
    private boolean isLockSet(int lockBit){
        return (_state & lockBit) == lockBit;
    }

    private int _state;
}
