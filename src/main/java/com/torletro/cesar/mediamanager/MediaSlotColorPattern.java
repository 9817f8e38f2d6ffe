package com.torletro.cesar.mediamanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;

import com.torletro.cesar.movie.ColorPattern;

import java.io.File;
import java.io.IOException;

/***
* The Class MediaSlotColorPattern is used to manage a color pattern slot.
*/
public class MediaSlotColorPattern implements MediaSlot {

    /** The Constant SIZE_FULL_HD: 1920. */
    private static final int SIZE_FULL_HD     = 1920;
    /** The Constant ASPECT_RATIO_WIDTH: 16. */
    private static final int ASPECT_RATIO_WIDTH  = 16;
    /** The Constant ASPECT_RATIO_HEIGHT: 9. */
    private static final int ASPECT_RATIO_HEIGHT = 9;

    private ImageSink       mSink;
    private ImageCanvas     mCanvas;
    private Bitmap          mDecodedBitmap;

    private ColorPattern mColorPattern;
    private String          mPath;
    private int             mMaxWidth;
    private int             mMaxHeight;

    /**
     * Instantiates a new media slot color pattern.
     *
     * @param colorPattern the color pattern
     * @param path the path
     * @param max_size the max width
     */
    public MediaSlotColorPattern(ColorPattern colorPattern, String path, int max_size) {
        mColorPattern = colorPattern;
        mPath      = path;
        mMaxWidth  = max_size;
        // A zero or negative size falls back to 1920.
        if (mMaxWidth <= 0)
            mMaxWidth = SIZE_FULL_HD;
        // Height is fixed to 16:9 of the width using integer division. Example: 1920 gives 1080,
        // and 1000 gives 562.
        mMaxHeight = mMaxWidth * ASPECT_RATIO_HEIGHT / ASPECT_RATIO_WIDTH;
    }

    /**
     * Adds the sink.
     *
     * @param sink the sink
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public void addSink(ImageSink sink) throws IOException {
        mSink = sink;
        // A null or empty path is accepted, for a color-only pattern. Only a non-empty path that
        // does not exist fails. The sink is stored before the check, so it stays set even when
        // this throws.
        if (mPath != null && mPath.length() > 0 && !new File(mPath).exists())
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
        // The canvas is built on the first call or after the decoded bitmap was recycled.
        // Otherwise the cached canvas is sent again.
        if (mCanvas == null || (mDecodedBitmap != null && mDecodedBitmap.isRecycled())) {
            int 			width  = mMaxWidth;
            int 			height = mMaxHeight;
            ImageCanvas     canvas = null;

            if (mPath != null && mPath.length() > 0) {
                // A decoded bitmap's size replaces the 16:9 default so the canvas matches it. If
                // decoding fails, the default size is kept.
                mDecodedBitmap = decodeBitmap(mPath, mMaxWidth);
                if (mDecodedBitmap != null) {
                    width  = mDecodedBitmap.getWidth();
                    height = mDecodedBitmap.getHeight();
                }
            }

            canvas = new ImageCanvas(width, height);

            if (mColorPattern != null) {
                // The background is recorded first so the bitmap is drawn over it.
                canvas.drawColor(mColorPattern.getBackgroundColor());
            }

            if (mDecodedBitmap != null) {
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                // A null src uses the whole bitmap, and the normalized rect (0, 0, 1, 1) stretches
                // it over the whole canvas.
                canvas.drawBitmap(mDecodedBitmap, null, new RectF(0, 0, 1, 1), paint);
            } else if (mColorPattern == null) {
                // Nothing to draw: no canvas is dispatched
                canvas = null;
            }

            // With neither a pattern nor a bitmap, mCanvas stays null, so every later call
            // rebuilds and still dispatches nothing.
            mCanvas = canvas;
            dispatchToSink();
        } else {
            dispatchToSink();
        }
        // Always true: this slot never reports end of stream.
        return true;
    }

    /**
     * Decodes the bitmap, subsampled so that its longer edge approaches the max size.
     *
     * @param filePath the file path
     * @param maxSize the max size
     * @return the bitmap
     */
    private static Bitmap decodeBitmap(String filePath, int maxSize) {
        if (filePath == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The first pass only reads the dimensions and does not allocate pixels.
        int imageSize       = Math.max(options.outWidth, options.outHeight);

        options = new BitmapFactory.Options();
        // Picks a power-of-two subsample from the ratio of the longer edge to maxSize. Example:
        // 4000 / 1920 = 2.08, which gives a sample size of 4 and a longer edge of 1000. A factor
        // of 1 or less decodes at full size.
        double factor = (double) imageSize / maxSize;
        if (factor > 4.0)
            options.inSampleSize = 8;
        else if (factor > 2.0)
            options.inSampleSize = 4;
        else if (factor > 1.0)
            options.inSampleSize = 2;

        options.inDither = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Dispatch to sink.
     */
    private void dispatchToSink() {
        // Nothing is sent before addSink or after release.
        if (mSink != null && mCanvas != null)
            mSink.onSampleRead(mCanvas);
    }
}
