/*
 * Immutable width-and-height pair compared by value; getEmpty returns the shared 0x0 EMPTY
 * instance.
 */
package app.diagnostics;

public final class Size {
    public static final Size EMPTY = new Size(0, 0);
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size getEmpty() {
        return EMPTY;
    }

    public double getAspectRatio() {
        // A zero side yields NaN rather than 0 or infinity; 1920x1080 gives about 1.7778, divided
        // in float precision and then widened.
        if (this.width == 0 || this.height == 0) {
            return Double.NaN;
        }
        return (float) this.width / this.height;
    }

    public int getMinSide() {
        return Math.min(this.width, this.height);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof Size)) {
            return false;
        }
        Size other = (Size) that;
        if (this.width == other.width && this.height == other.height) {
            return true;
        }
        return false;
    }

    /**
     * Swapping sides usually changes the hash: 1x2 gives 65536 ^ 2 = 65538, while 2x1 gives 131072
     * ^ 1 = 131073.
     */
    @Override
    public int hashCode() {
        // Rotates the width by 16 bits before mixing in the height.
        return this.height ^ ((this.width >>> 16) | (this.width << 16));
    }

    @Override
    public String toString() {
        return "[" + this.width + "x" + this.height + "]";
    }
}
