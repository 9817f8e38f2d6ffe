/*
 * onTrimMemory turns a trim level into a target size via MemoryAwareComponent.sizeForTrimLevel,
 * based on maxSize. It logs that size under tag and evicts least-recently-used entries until the
 * total is at most that size.
 */
package app.iap;

import android.util.Log;
import android.util.LruCache;

/**
 * LruCache that trims itself down when the system reports memory pressure.
 */
public class TrimmableLruCache<K, V> extends LruCache<K, V> {
    public final String tag;

    /**
     * Built with this during field initialisation, which runs before the constructor body, so tag
     * is still null at that moment.
     */
    public final MemoryAwareComponent trimPolicy = new MemoryTrimListener(this);

    public TrimmableLruCache(int size, String tag) {
        super(size);
        this.tag = tag;
    }

    public void onTrimMemory(final int level) {
        final int trimToSize = MemoryAwareComponent.sizeForTrimLevel(maxSize(), level);

        Log.v(tag, "onTrimMemory@" + level + " trimToSize:" + trimToSize);

        trimToSize(trimToSize);
    }
}
