/*
 * Writes one thumbnail bitmap to the disk cache through DiskCache.saveBitmap and returns its
 * success. submitStore runs it on the cache pool, and timestampUs holds the whole-second index
 * that names the file.
 */
package app.thumbnail;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

public class CacheStoreTask implements Callable<Boolean>
{
    public final ThumbnailManager.DiskCache.CacheEntry entry;
    public final long timestampUs;
    public final Bitmap bitmap;

    public CacheStoreTask(ThumbnailManager.DiskCache.CacheEntry entry, long timestampUs, Bitmap bitmap)
    {
        this.entry = entry;
        this.timestampUs = timestampUs;
        this.bitmap = bitmap;
    }

    @Override
    public Boolean call()
    {
        return ThumbnailManager.DiskCache.saveBitmap(entry, timestampUs, bitmap);
    }
}
