package com.torletro.cesar.mediamanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.Queue;

/***
* The Class ImageCanvas is used to record drawing activities for image clip.
*/
public class ImageCanvas {

    /**
     * Commands are kept in the order they are recorded and replayed in that order, so a color
     * recorded before a bitmap ends up underneath it.
     */
    private Queue<DrawCmd>  cmdQueue = null;
    /**
     * Width and height are only reported to callers; recorded commands scale against the size of
     * the Canvas passed to draw(), not against these.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Instantiates a new image canvas.
     *
     * @param width the width
     * @param height the height
     */
    public ImageCanvas(int width, int height) {
        mWidth  = width;
        mHeight = height;
        cmdQueue = new LinkedList<DrawCmd>();
    }

    /**
     * Gets the width.
     *
     * @return the width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Gets the height.
     *
     * @return the height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Draws the color.
     *
     * @param color the color
     */
    public void drawColor(int color) {
        cmdQueue.add(new DrawColorCmd(this, color));
    }

    /**
     * Draws the bitmap.
     *
     * @param bitmap the bitmap
     * @param src the src
     * @param dst the dst
     * @param paint the paint
     */
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        cmdQueue.add(new DrawBitmapCmd(this, bitmap, src, dst, paint));
    }

    /**
     * Draws the recorded commands on the canvas.
     *
     * @param canvas the canvas
     */
    public void draw(Canvas canvas) {
        // Replaying does not empty the queue, so every call draws the same commands again until
        // clear() is called.
        for (DrawCmd cmd : cmdQueue) {
            cmd.draw(canvas);
        }
    }

    /**
     * Clear.
     */
    public void clear() {
        cmdQueue.clear();
    }
}
