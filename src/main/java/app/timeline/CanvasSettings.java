/*
 * Holds a canvas's aspect ratio and background colour as public fields that Gson serializes under
 * the same names; copies come from clone, and equality looks at the colour alone.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

/**
 * Canvas settings: aspect ratio and background color.
 */
public class CanvasSettings implements Cloneable {
    @SerializedName("aspectRatioWidth") public int aspectRatioWidth;
    @SerializedName("aspectRatioHeight") public int aspectRatioHeight;
    @SerializedName("backgroundColor") public int backgroundColor;

    /**
     * Aspect ratio always starts at 16:9, whatever colour is passed; only the background comes
     * from the argument.
     */
    public CanvasSettings(final int argb) {
        this.aspectRatioWidth = 16;
        this.aspectRatioHeight = 9;
        this.backgroundColor = argb;
    }

    public void setAspectRatioHeight(int height) {
        this.aspectRatioHeight = height;
    }

    public void setAspectRatioWidth(int width) {
        this.aspectRatioWidth = width;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public CanvasSettings() { this(0xFF000000); }

    public int getAspectRatioWidth() {
        return aspectRatioWidth;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean equals(Object obj) {
        // Only backgroundColor is compared, so 16:9 and 4:3 settings with the same colour are
        // equal; hashCode returns that field to match.
        if (!(obj instanceof CanvasSettings)) return false;
        CanvasSettings c = (CanvasSettings) obj;
        return this.backgroundColor == c.backgroundColor;
    }

    @Override
    public int hashCode() { return backgroundColor; }

    public static boolean areEqual(CanvasSettings a, CanvasSettings b) {
        // True when both are null, false when just one is, otherwise the result of equals.
        return (a == null && b == null) || (a != null && a.equals(b)) || (b != null && b.equals(a));
    }

    public CanvasSettings copy() {
        // All fields are primitives, so the shallow clone is independent of this object.
        try { return (CanvasSettings) this.clone(); } catch (CloneNotSupportedException e) { return null; }
    }

    public int getAspectRatioHeight() {
        return aspectRatioHeight;
    }

}
