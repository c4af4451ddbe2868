package cache;

import java.util.HashMap;

/**
 * Remembers when each key was last seen, so a caller can drop repeats within its own window.
 */
public final class RecentKeyCache {
    /**
     * HashMap is not synchronized. Every access must come from one thread or hold an outside lock.
     */
    public final HashMap<String, Long> timestamps = new HashMap<>();
}
