// Stand-in for the vendor media SDK's OverlayElement: one overlay image that draws itself into a
// DrawContext (canvas, free bounds, render flag).
package com.torletro.media.video;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface OverlayElement {
    final class DrawContext {
        public Canvas canvas;
        public final Rect bounds = new Rect();
        public boolean renderFlag;
    }

    boolean isDirty();

    void draw(DrawContext ctx, Rect clipRect);
}
