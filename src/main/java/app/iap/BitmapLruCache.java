package app.iap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * LruCache that quantifies its elements based on actual byte size of allocated bitmap memory.
 */
public class BitmapLruCache<K> extends TrimmableLruCache<K, Bitmap> {

    public BitmapLruCache(final int maxSize) {
        super(maxSize, "BitmapCache");
    }


    /**
     * Sizes are counted in kilobytes, so maxSize must be given in KB too. A bitmap under 1024
     * bytes counts as 0.
     */
    @Override
    @TargetApi(19)
    public int sizeOf(final K key, final Bitmap value) {
        int bytes;
        // From KitKat on, the allocation can be larger than the pixel data when a bigger buffer
        // was reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bytes = value.getAllocationByteCount();
        } else {
            bytes = value.getByteCount();
        }
        return bytes / 1024;
    }

    /**
     * Synchronized on the cache so the recycled check and the removal happen together.
     */
    public synchronized Bitmap getValidBitmap(K key) {
        final Bitmap bitmap = get(key);
        if (null != bitmap && bitmap.isRecycled()) { // recycled bitmaps are dropped from the cache
            remove(key);
            return null;
        }
        return bitmap;
    }
    
}
