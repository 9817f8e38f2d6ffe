/*
 * Serves one image file as a repeating frame: nextSample decodes the file once, subsampled toward
 * a size limit, records it into an ImageCanvas covering the whole frame and passes that canvas to
 * the sink set by addSink. Later calls resend the same canvas until release drops it, after which
 * the next call decodes again.
 */
package com.torletro.cesar.mediamanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;

/***
* The Class MediaSlotImage is used to manage an image slot.
*/
public class MediaSlotImage implements MediaSlot {

    /** The Constant SIZE_FULL_HD: 1920. */
    private static final int SIZE_FULL_HD     = 1920;
    private ImageSink       mSink;
    private ImageCanvas     mCanvas;
    private Bitmap          mDecodedBitmap;

    private String          mPath;
    private int             nMaxSize;

    /**
     * Instantiates a new media slot image.
     *
     * @param path the path
     * @param max_size the max_size
     */
    public MediaSlotImage(String path, int max_size) {
        mPath      = path;
        nMaxSize = max_size;
        if (nMaxSize <= 0)
            nMaxSize = SIZE_FULL_HD;
    }

    /**
     * Adds the sink.
     *
     * @param sink the sink
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void addSink(ImageSink sink) throws IOException {
        mSink = sink;
        // The sink is stored before the existence check, so it stays set even when this throws.
        if (!new File(mPath).exists())
            throw new IOException("File not found");
    }

    @Override
    public void release() {
        if (mDecodedBitmap != null && !mDecodedBitmap.isRecycled())
            mDecodedBitmap.recycle();
        mDecodedBitmap = null;
        mCanvas = null;
        mSink   = null;
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean nextSample() {
        // If decoding fails the bitmap stays null, so every later call retries the decode and
        // sends nothing.
        if (mCanvas == null || mDecodedBitmap == null || mDecodedBitmap.isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mPath, options);
            int imageSize = Math.max(options.outWidth, options.outHeight);
            options = new BitmapFactory.Options();
            // For example, a 5000-pixel longer edge with a 1920 limit gives a factor of about 2.6
            // and a sample size of 4, so about 1250 pixels; a factor of 1.0 or less leaves full
            // resolution.
            double factor = (double) imageSize / nMaxSize;
            if (factor > 4.0)
                options.inSampleSize = 8;
            else if (factor > 2.0)
                options.inSampleSize = 4;
            else if (factor > 1.0)
                options.inSampleSize = 2;

            options.inDither = true;
            mDecodedBitmap = BitmapFactory.decodeFile(mPath, options);

            if (mDecodedBitmap != null) {
                mCanvas = new ImageCanvas(mDecodedBitmap.getWidth(), mDecodedBitmap.getHeight());
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                // The destination is in fractions of the target canvas, which DrawBitmapCmd scales
                // to its size, so the whole bitmap fills the whole target.
                mCanvas.drawBitmap(mDecodedBitmap, null, new RectF(0, 0, 1, 1), paint);
                dispatchToSink();
            }
        } else
            dispatchToSink();
        // Returns true even when nothing was sent; an image never reports end of stream.
        return true;
    }

    /**
     * Dispatch to sink.
     */
    private void dispatchToSink() {
        if (mSink != null && mCanvas != null)
            mSink.onSampleRead(mCanvas);
    }
}
