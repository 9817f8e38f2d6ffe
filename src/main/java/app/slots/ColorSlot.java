/*
 * Fills a bitmap with one solid colour taken from a ColorPattern and hands it to a FrameCallback.
 * The constructor derives width and height from the pattern's stroke width and offset, used as an
 * aspect ratio. Load runs either directly or through ColorSlotTask; it creates the bitmap once and
 * redelivers it on later calls. Release recycles the bitmap, so the next load rebuilds it.
 */
package app.slots;

import android.graphics.Bitmap;

import app.media.ColorPattern;

import java.util.concurrent.Callable;

public class ColorSlot implements Slot
{
    public Bitmap bitmap;
    public ColorPattern source;
    public FrameCallback frameCallback;
    public int width, height, maxWidth;
    public int aspectX = 16;
    public int aspectY = 9;

    public ColorSlot(ColorPattern source, int maxSize)
    {
        this.source = source;
        this.maxWidth = maxSize;
        if (maxWidth <= 0)
            maxWidth = 1920;
        // The pattern's stroke width and offset overwrite the 16:9 defaults, so those initial
        // values are replaced before computeSize runs.
        aspectX = source.getStrokeWidth();
        aspectY = source.getOffset();
        computeSize();
    }
    public void setFrameCallback(FrameCallback callback)
    {
        frameCallback = callback;
    }

    @Override
    public Callable<Boolean> createTask()
    {
        return new ColorSlotTask(this);
    }

    public final void deliverFrame()
    {
        if (null != frameCallback)
            frameCallback.onFrame(bitmap, width, height);
    }
    // Four pixels per aspect unit, scaled down to maxWidth while keeping the aspect ratio
    public final void computeSize()
    {
        this.width = aspectX * 4;
        this.height = aspectY * 4;
        if (width > maxWidth)
        {
            width = maxWidth;
            // Height follows the aspect ratio. For example, aspect 1000:500 with maxWidth 1920
            // gives 4000, which is cut to 1920, and then 1920*500/1000 = 960. An aspectX of zero
            // never reaches this division, because width would be 0.
            height = width * aspectY / aspectX;
        }
    }

    @Override
    public synchronized void release()
    {
        if (null != bitmap)
        {
            if(!bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
        }
        frameCallback = null;
    }

    @Override
    public synchronized boolean load()
    {
        // A live bitmap from an earlier load is delivered again instead of being redrawn.
        if (null != bitmap && !bitmap.isRecycled())
        {
            deliverFrame();
            return true;
        }

        // Load and release are both synchronized, so a recycle cannot interleave with creating and
        // filling this bitmap.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(source.getColor());
        deliverFrame();

        return true;
    }
}
