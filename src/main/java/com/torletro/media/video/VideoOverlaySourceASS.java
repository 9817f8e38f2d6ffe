/*
 * Supplies time-based overlay images whose content and placement come from native code, and draws
 * them onto a canvas. The static initializer loads the native library and runs the native init
 * once per class load, before any instance exists. obtainFrame has the native getImage fill an
 * Element for a millisecond time. That Element's draw later sizes a bitmap to the native image
 * rectangle, has the static native renderImage fill it when dirty, and paints it inside the
 * context bounds. Render size and style go to the native side through setImageSize and setStyle,
 * and native state is freed by release, also reached from finalize.
 */
package com.torletro.media.video;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.torletro.media.NativeLibraryLoader;

import java.util.EnumSet;
import java.util.Set;

import support.annotation.UsedByNative;

final class VideoOverlaySourceASS implements VideoOverlay.Source {
    @UsedByNative
    private long mNativeContext;

    private static native void init();

    private static native void renderImage(Element element, Bitmap bitmap, boolean renderFlag);

    private native void setImageSize(int width, int height);

    private native void setStyle(int textSize, int borderWidth, double borderScale);

    public final native void release();

    private native void getImage(Element element, long timeMs);

    static {
        // The library has to be loaded first, or the native init that follows cannot be resolved.
        NativeLibraryLoader.load();
        init();
    }

    VideoOverlaySourceASS() {
    }

    @Override
    public final Set<VideoOverlay.Mode> getSupportedModes() {
        return EnumSet.of(VideoOverlay.Mode.BY_TIME);
    }

    @Override
    public final OverlayElement obtainFrame(long time, VideoOverlay.Mode mode, OverlayElement elm) {
        // Any mode other than BY_TIME, null included, falls through to the
        // IllegalArgumentException.
        if (EnumSet.of(VideoOverlay.Mode.BY_TIME).contains(mode)) {
            Element e;
            if (elm != null) {
                // A reused element must be an Element made here; any other OverlayElement fails
                // this cast with ClassCastException.
                e = (Element) elm;
            } else {
                e = new Element();
            }
            // The native call receives time divided by 1000, so 2,500,000 becomes 2500.
            getImage(e, time / 1000);
            // A freshly made element is forced dirty again after the native fill, so its first
            // draw renders.
            if (elm == null) {
                e.mChanged = 3;
            }
            return e;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public final void onSizeChanged(Rect renderSize) {
        Log.d("VideoOverlaySourceASS", "onSizeChanged " + renderSize.width() + "x" + renderSize.height());
        setImageSize(renderSize.width(), renderSize.height());
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    @Override
    public final void applyStyle(OverlayStyle style) {
        // Text size and border width are truncated to int, so a text size of 18.7 is sent as 18.
        setStyle((int) style.textPaint.getTextSize(), (int) style.borderWidth, style.borderScale);
    }

    @UsedByNative
    private static class Element implements OverlayElement {
        @UsedByNative
        private int mChanged = 3;
        @UsedByNative
        private long mNativeImage;
        @UsedByNative
        private final Rect mImageRect = new Rect();
        private final Rect drawRect = new Rect();
        private Bitmap bitmap;

        private Element() {
        }

        @Override
        public final boolean isDirty() {
            // Any nonzero mChanged counts as dirty; draw sets it back to 0 after rendering.
            return this.mChanged != 0;
        }

        @Override
        public final void draw(OverlayElement.DrawContext ctx, Rect clipRect) {
            // A zero native image, or an empty rectangle below, means nothing is drawn and bounds
            // and clip stay untouched.
            if (this.mNativeImage != 0) {
                int sw = this.mImageRect.width();
                int sh = this.mImageRect.height();
                if (sw > 0 && sh > 0) {
                    // The bitmap is reallocated only on a size change; the old one is recycled,
                    // and the new blank bitmap is forced dirty so it gets rendered.
                    if (this.bitmap == null || this.bitmap.getWidth() != sw || this.bitmap.getHeight() != sh) {
                        if (this.bitmap != null) {
                            this.bitmap.recycle();
                        }
                        this.bitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
                        assert this.bitmap.hasAlpha();
                        this.mChanged = 3;
                    }
                    if (isDirty()) {
                        VideoOverlaySourceASS.renderImage(this, this.bitmap, ctx.renderFlag);
                        this.mChanged = 0;
                    }
                    this.drawRect.set(this.mImageRect);
                    // mImageRect is relative to the bounds: image (10,400,210,450) with bounds at
                    // left 0, top 100 is drawn at (10,500,210,550).
                    this.drawRect.offset(ctx.bounds.left, ctx.bounds.top);
                    ctx.canvas.drawBitmap(this.bitmap, null, this.drawRect, null);
                    // Bounds shrink so the next element avoids this one: with bounds top 100,
                    // bottom 700 (centre 400), an image centred at 525 moves bottom up to its top,
                    // 500; one centred above 400 moves top down to its bottom.
                    if (this.drawRect.centerY() > ctx.bounds.centerY()) {
                        ctx.bounds.bottom = this.drawRect.top;
                    } else {
                        ctx.bounds.top = this.drawRect.bottom;
                    }
                    // clipRect grows to cover every image drawn in this pass.
                    clipRect.union(this.drawRect);
                }
            }
        }
    }
}
