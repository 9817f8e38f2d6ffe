/*
 * Mutable holder of a color, a stroke width and an offset, read and written through plain getters
 * and setters.
 */
package app.media;

import android.graphics.Color;

public class ColorPattern {
    public int color;
    public int strokeWidth;
    public int offset;

    /**
     * Defaults are opaque black, a stroke width of 0x10 (16) and an offset of 9.
     */
    public ColorPattern() {
        this.color = Color.BLACK;
        this.strokeWidth = 0x10;
        this.offset = 9;
    }

    public int getOffset() {
        return offset;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getColor() {
        return color;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
