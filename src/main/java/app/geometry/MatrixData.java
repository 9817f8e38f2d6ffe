package app.geometry;

/**
 * A glyph's place on a title path, as the native path fills it: x (scaleX), y (skewY), x scale
 * (skewX), y scale (scaleY), rotation (translateX) and alpha (mode), in that order.
 */
public class MatrixData {
    public final float scaleX;
    public final float skewY;
    public final float skewX;
    public final float scaleY;
    public final float translateX;
    public final float mode;

    public MatrixData(float[] info) {
        this.scaleX = info[0];
        this.skewY = info[1];
        this.skewX = info[2];
        this.scaleY = info[3];
        this.translateX = info[4];
        this.mode = info[5];
    }
}
