/*
 * Decodes a drawable resource into a downsampled bitmap and hands it to a FrameCallback. The
 * constructor resolves the resource id from the path minus its first eleven characters. Load first
 * reads only the image bounds, picks a power-of-two sample size against maxSize, then decodes and
 * delivers the bitmap. The bitmap is cached between loads, and release cancels any running decode
 * and nulls the options so later loads return false.
 */
package app.slots;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class ResourceSlot implements Slot
{
    public int maxSize;
    public Bitmap bitmap;
    /**
     * Held weakly, so get() may return null once the Resources object is collected.
     */
    public final WeakReference<Resources> resourcesRef;
    public int resourceId;
    public BitmapFactory.Options options = new BitmapFactory.Options();
    public FrameCallback frameCallback;

    public ResourceSlot(Context context, String path, int maxSize)
    {
        this.resourcesRef = new WeakReference<>(context.getResources());
        // Only the text after the first 11 characters is looked up as a drawable name in this
        // app's package. A shorter path throws StringIndexOutOfBoundsException, and an unknown
        // name yields id 0.
        this.resourceId = context.getResources().getIdentifier(path.substring(11), "drawable", context.getPackageName());
        this.maxSize = maxSize;
        if (maxSize <= 0)
            this.maxSize = 1920;
    }

    public void setFrameCallback(FrameCallback callback)
    {
        frameCallback = callback;
    }

    @Override
    public Callable<Boolean> createTask()
    {
        return new ResourceSlotTask(this);
    }

    public final void deliverFrame()
    {
        if (null != frameCallback && null != bitmap)
            frameCallback.onFrame(bitmap, bitmap.getWidth(), bitmap.getHeight());
    }
    /**
     * Stops an in-progress decode.
     */
    public void cancelDecode()
    {
        if (null != options)
            options.mCancel = true;
    }

    @Override
    public void release()
    {
        // Called before taking the lock so that a decode running inside the synchronized load can
        // be told to stop.
        cancelDecode();
        synchronized (this)
        {
            // After this, load returns false without decoding.
            options = null;

            if (null != bitmap)
            {
                if(!bitmap.isRecycled())
                    bitmap.recycle();
                bitmap = null;
            }

            frameCallback = null;
        }
    }

    @Override
    public synchronized boolean load()
    {
        if (null == options)
            return false;

        if (null != bitmap && !bitmap.isRecycled())
        {
            deliverFrame();
            return true;
        }

        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeResource(resourcesRef.get(), resourceId, options);

        // Downsample so the larger side comes close to maxSize
        double nativeResolution = Math.max(options.outWidth, options.outHeight);
        double effectiveResolution = nativeResolution / maxSize;
        // Example: a 4000x3000 image with maxSize 1000 gives a ratio of 4.0, which is not above 4,
        // so inSampleSize is 4 and the result is 1000x750. A ratio of 1 or less leaves whatever
        // sample size options already holds.
        if (effectiveResolution > 4D)
            options.inSampleSize = 8;
        else if (effectiveResolution > 2D)
            options.inSampleSize = 4;
        else if (effectiveResolution > 1D)
            options.inSampleSize = 2;

        options.inJustDecodeBounds = false;
        options.inDither = true;
        // A cancelled or failed decode leaves bitmap null; deliverFrame then skips the callback,
        // but load still returns true.
        bitmap = BitmapFactory.decodeResource(resourcesRef.get(), resourceId, options);
        deliverFrame();

        return true;
    }
}
