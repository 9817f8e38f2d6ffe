package app.geometry;

/**
 * Where a title glyph bitmap sits: its top-left corner, its size and its baseline anchor.
 * toArray hands the six values to the native title path in this order.
 */
public class AffineMatrix {
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final float anchorX;
    public final float anchorY;

    public AffineMatrix(float x, float y, float width, float height, float anchorX, float anchorY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public float[] toArray() {
        return new float[] {x, y, width, height, anchorX, anchorY};
    }
}
