package com.torletro.cesar.mediamanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/***
 * The Class DrawBitmapCmd is used by {@link ImageCanvas} to draw bitmap.
 */
class DrawBitmapCmd implements DrawCmd {
    /**
     * Not read by draw(), whose parameter of the same name shadows it.
     */
    final ImageCanvas canvas;

    private Bitmap  bitmap;
    private Rect    src;
    private RectF   dst;
    private Paint   paint;

    /**
     * Instantiates a new draw bitmap command.
     *
     * @param canvas the canvas
     * @param bitmap the bitmap
     * @param src the src
     * @param dst the dst
     * @param paint the paint
     */
    public DrawBitmapCmd(ImageCanvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        this.canvas = canvas;
        this.bitmap = bitmap;
        this.src    = src;
        this.dst    = dst;
        this.paint  = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        // dst is normalized: each edge is a fraction of the target canvas size. Example: dst (0,
        // 0, 1, 1) on a 1280x720 canvas gives 0, 0, 1280, 720, and right = 0.5 gives 640.
        RectF target = new RectF(dst.left * canvas.getWidth(),
                                 dst.top * canvas.getHeight(),
                                 dst.right * canvas.getWidth(),
                                 dst.bottom * canvas.getHeight());
        Rect roundTarget = new Rect();
        // Rounds each edge to the nearest whole pixel.
        target.round(roundTarget);
        canvas.drawBitmap(bitmap, src, roundTarget, paint);
    }

}
