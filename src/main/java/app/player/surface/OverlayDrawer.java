/*
 * Declares an overlay drawer that acts as a FrameSink. It has methods to add and remove
 * OverlayListeners, set its size and CaptionStyle, and draw on a Canvas.
 */
package app.player.surface;

import android.graphics.Canvas;

import app.player.media.FrameSink;

public final class OverlayDrawer implements FrameSink {
    public static interface OverlayListener {
    }

    public void addListener(OverlayListener listener) {
        throw null;
    }

    public void setSize(int width, int height) {
        throw null;
    }

    public void draw(Canvas canvas) {
        throw null;
    }

    public void removeListener(OverlayListener listener) {
        throw null;
    }

    public void setStyle(CaptionStyle style) {
        throw null;
    }
}
