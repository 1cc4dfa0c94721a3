package com.selrimex.utils.recorder.media.pool;

import java.util.LinkedList;

/**
 * A pool of reusable objects (Recorder keeps its audio buffers here). init() fills it with
 * "size" objects made by create(); get() hands one out and recycle() takes it back. When the
 * pool is empty, get() may wait for a recycled object and otherwise makes a new one, so the
 * caller is never left without.
 */
public abstract class SimplePool<T> {

    private final int mSize;
    private final LinkedList<T> mFree = new LinkedList<T>();

    public SimplePool(int size) {
        mSize = size;
    }

    /** Makes one new pooled object. */
    protected abstract T create();

    /** Fills the pool up to its size. */
    public synchronized void init() {
        while (mFree.size() < mSize) {
            mFree.add(create());
        }
    }

    /**
     * A free object. If none is free, waits up to timeoutMillis for one to be recycled (a zero
     * or negative timeout does not wait), then makes a new one.
     */
    public T get(int timeoutMillis) {
        synchronized (this) {
            if (mFree.isEmpty() && timeoutMillis > 0) {
                long end = System.currentTimeMillis() + timeoutMillis;
                long left = timeoutMillis;
                while (mFree.isEmpty() && left > 0) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    left = end - System.currentTimeMillis();
                }
            }
            if (!mFree.isEmpty()) {
                return mFree.removeFirst();
            }
        }
        return create();
    }

    /** Gives an object back; beyond the pool's size it is dropped. */
    public synchronized void recycle(T item) {
        if (item != null && mFree.size() < mSize) {
            mFree.add(item);
            notify();
        }
    }
}
