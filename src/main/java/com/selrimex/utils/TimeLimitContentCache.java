package com.selrimex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, per cache key, when its content was last fetched, and keeps that content for a
 * limited time. DataCenter asks get(key) whether cached data for the key has outlived the limit
 * and must be fetched again; put(key, content) starts a new period for the key.
 */
public class TimeLimitContentCache {

    private final long mTimeLimit;
    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

    private static class Entry {
        final Object content;
        final long time;

        Entry(Object content, long time) {
            this.content = content;
            this.time = time;
        }
    }

    /**
     * @param timeLimit how long, in milliseconds, a key stays fresh after put
     */
    public TimeLimitContentCache(long timeLimit) {
        mTimeLimit = timeLimit;
    }

    /**
     * Stores the content (may be null) under the key and starts its time limit now.
     */
    public synchronized void put(String key, Object content) {
        mEntries.put(key, new Entry(content, System.currentTimeMillis()));
    }

    /**
     * True when the key needs a new fetch: nothing was put under it, or its time limit has passed
     * (the expired entry is then dropped). False while the key is within its limit.
     */
    public synchronized boolean get(String key) {
        Entry entry = mEntries.get(key);
        if (entry == null) {
            return true;
        }
        long age = System.currentTimeMillis() - entry.time;
        if (age < 0 || age >= mTimeLimit) {
            mEntries.remove(key);
            return true;
        }
        return false;
    }
}
