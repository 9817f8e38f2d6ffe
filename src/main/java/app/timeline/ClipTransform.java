/*
 * Holds a clip's optional placement: position, size, rotation and opacity are boxed so null means
 * unset, while padding is always a number. Setters return this for chaining, the has* checks tell
 * callers which values are usable, and equals and hashCode let two transforms be compared by
 * value.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ClipTransform implements Cloneable {

    @SerializedName("x")
    public Float positionX = null;
    @SerializedName("y")
    public Float positionY = null;
    @SerializedName("w")
    public Float width = null;
    @SerializedName("h")
    public Float height = null;
    @SerializedName("r")
    public Integer rotation = null;
    @SerializedName("o")
    public Float opacity = null;
    @SerializedName("p")
    public float padding = 0f;

    public ClipTransform(float padding) {
        this.padding = padding;
    }

    public ClipTransform setPosition(Float x, Float y) {
        positionX = x;
        positionY = y;
        return this;
    }

    public ClipTransform setSize(Float width, Float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Float getPadding() {
        return padding;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Float getOpacity() {
        return opacity;
    }

    public Float getPositionX() {
        return positionX;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof ClipTransform))
            return false;
        else {
            ClipTransform other = (ClipTransform) o;
            // Padding is compared with ==, so a NaN padding never matches; the boxed fields go
            // through numbersEqual, where two NaN Floats count as equal because Float.equals
            // compares bit patterns.
            return this.padding == other.padding &&
                    numbersEqual(positionX, other.positionX) &&
                    numbersEqual(positionY, other.positionY) &&
                    numbersEqual(width, other.width) &&
                    numbersEqual(height, other.height) &&
                    numbersEqual(rotation, other.rotation) &&
                    numbersEqual(opacity, other.opacity);
        }
    }

    /**
     * Null-tolerant equality: both null is true, one null is false. The boxed types must match
     * too, so a Float 1 and an Integer 1 are not equal.
     */
    public static boolean numbersEqual(Number n1, Number n2) {
        return n1 == null && n2 == null ||
                n1 != null && n1.equals(n2) ||
                n2 != null && n2.equals(n1);
    }

    @Override
    public int hashCode() {
        // Padding is boxed into the array, and Arrays.hashCode hashes nulls as 0, so unset fields
        // still give a stable value.
        return hashAll(padding, positionX, positionY, width, height, rotation, opacity);
    }

    public static int hashAll(Object ...values) {
        return Arrays.hashCode(values);
    }

    public Float getPositionY() {
        return positionY;
    }

    public Integer getRotation() {
        return rotation;
    }

    public Float getHeight() {
        return height;
    }

    public Float getWidth() {
        return width;
    }

    public boolean hasOpacity() {
        return opacity != null && !opacity.isNaN() && !opacity.isInfinite();
    }

    public boolean hasPosition() {
        // A position counts only when both coordinates are set and finite; x = 3 with y = NaN
        // gives false.
        return positionX != null && !positionX.isNaN() && !positionX.isInfinite() &&
                positionY != null && !positionY.isNaN() && !positionY.isInfinite();
    }

    public boolean hasRotation() {
        return rotation != null;
    }

    public boolean hasSize() {
        return width != null && !width.isNaN() && !width.isInfinite() &&
                height != null && !height.isNaN() && !height.isInfinite();
    }

    public ClipTransform setRotation(Integer rotation) {
        this.rotation = rotation;
        return this;
    }

    public ClipTransform copy() {
        try {
            // A shallow copy is enough because every field is a primitive or an immutable boxed
            // number; null comes back only if clone throws.
            return (ClipTransform)clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public ClipTransform setOpacity(Float opacity) {
        this.opacity = opacity;
        return this;
    }
}
