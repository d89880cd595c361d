package com.norletor.bindings.smartboard;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This is a lock-free pool that reuses queued frames and creates new ones only when the free queue
 * is empty.
 */
public class TouchContactFramePool {
    // Free queue
    AtomicReference<ConcurrentLinkedQueue<TouchContactFrame>> _freeQueue = new AtomicReference<ConcurrentLinkedQueue<TouchContactFrame>>();
    // atomic counters
    AtomicInteger _allocationCounter = new AtomicInteger();
    /**
     * The generation is 1 after construction, and each clear() increments it.
     */
    AtomicInteger _poolGeneration = new AtomicInteger();
    // pool attributes
    int _maxPointerCapacity;


    /**
     * ctor
     */
    public TouchContactFramePool(int maxPointerCapacity) {
        // The AtomicReference lets clear() swap in an empty queue while other threads poll or add.
        _freeQueue.set(new ConcurrentLinkedQueue<TouchContactFrame>());
        _maxPointerCapacity = maxPointerCapacity;
        _poolGeneration.incrementAndGet();
    }

    /**
     * allocate TouchContactFrame object.
     * NOTE: This method is responsible for accessing the pool free object queue and sharing free objects with the client.
     *
     * @param pointerCount
     * @return TouchContactFrame
     */
    public TouchContactFrame allocate(int pointerCount) {

        // poll() does not block and returns null when the queue is empty.
        TouchContactFrame tcf = _freeQueue.get().poll();
        if (tcf == null) {
            // free queue is empty.
            _allocationCounter.incrementAndGet();
            // New frames get the current capacity. The counter counts only creations since the
            // last clear.
            int generation = _poolGeneration.get();
            tcf = new TouchContactFrame(pointerCount, _maxPointerCapacity);
            tcf.setPoolGeneration(generation);

        } else {
            // reuse a free frame.
            tcf.setPointerCount(pointerCount);
            // A reused frame keeps its old arrays and generation.
            tcf.setRecycleFlag(false);
        }

        return tcf;
    }

    /**
     * toString
     */
    @Override
    public String toString() {
        return String.format("TouchContactFramePool: allocated=%d,freeq=%d", getAllocationCounter(), getFreeQueueSize());
    }

    /**
     * getAllocationCounter
     *
     * @return int
     */
    int getAllocationCounter() {
        return _allocationCounter.get();
    }

    /**
     * getFreeQueueSize
     */
    int getFreeQueueSize() {
        return _freeQueue.get().size();
    }

    /**
     * recycle TouchContactFrame using the Pool object.
     *
     * @param toBeRecycled
     */
    public void recycle(TouchContactFrame toBeRecycled) {
        toBeRecycled.clear();
        // The flag is set even if the frame is dropped below, so later recycle() calls on it do
        // nothing.
        toBeRecycled.setRecycleFlag(true);

        // For max pointer to change at runtime.
        if (toBeRecycled.getPoolGeneration() == _poolGeneration.get()) {
            _freeQueue.get().add(toBeRecycled);
        }
    }


    /**
     * clear
     */
    public void clear() {
        // Bumping the generation first means frames recycled from now on with the old stamp are
        // dropped.
        _poolGeneration.incrementAndGet();
        // The old queue and its frames are left for garbage collection.
        ConcurrentLinkedQueue<TouchContactFrame> oldQueue = _freeQueue.getAndSet(new ConcurrentLinkedQueue<TouchContactFrame>());
        // oldQueue cleared on next gc cycle.
        _allocationCounter.set(0);
    }

    /**
     * setMaxPointerCapacity
     *
     * @param newCapacity
     */
    public void setMaxPointerCapacity(int newCapacity) {
        // Clearing after the write keeps frames of the old capacity from being reused.
        _maxPointerCapacity = newCapacity;
        clear();
    }


}
