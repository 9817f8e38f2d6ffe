/*
 * Holds a type code and two rectangles marking the start and end regions of interest, with
 * FloatRect converting to and from Android RectF. clone gives the copy its own rectangles, and
 * equality compares both rectangles, null-safe, and then the type.
 */
package app.timeline;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Begin and end regions of interest.
 */
public class RoiSetting implements Cloneable {

    @SerializedName("type")
    public int type = 0;
    @SerializedName("beginROI")
    public FloatRect beginRoi;
    @SerializedName("endROI")
    public FloatRect endRoi;

    public RoiSetting(int type, FloatRect beginRoi, FloatRect endRoi) {
        this.type = type;
        this.beginRoi = beginRoi;
        this.endRoi = endRoi;
    }

    public static int hashAll(Object ...values) {
        return Arrays.hashCode(values);
    }



    /**
     * Forwards an existing array as the varargs array itself, so its elements, not the array
     * object, are hashed.
     */
    public static int hashOf(Object[] values) {
        return hashAll(values);
    }

    public RoiSetting copy() {
        try {
            return (RoiSetting) this.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public FloatRect getBeginRoi() {
        return beginRoi;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone alone would share the rectangle objects, so a change to one copy's bounds
        // would show in the other; each non-null rectangle is copied.
        RoiSetting clone = (RoiSetting) super.clone();
        if (beginRoi != null) {
            clone.beginRoi = beginRoi.copy();
        }

        if (endRoi != null) {
            clone.endRoi = endRoi.copy();
        }
        return clone;
    }

    public FloatRect getEndRoi() {
        return endRoi;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof RoiSetting) {
            RoiSetting other = (RoiSetting) o;
            // Each rectangle must be null in both or equal by FloatRect.equals; the type is
            // checked last.
            if (beginRoi != null) {
                if (!beginRoi.equals(other.beginRoi))
                    return false;
            } else {
                if (other.beginRoi != null)
                    return false;
            }

            if (endRoi != null) {
                if (!endRoi.equals(other.endRoi))
                    return false;
            } else {
                if (other.endRoi != null)
                    return false;
            }
            return (this.type == other.type);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, so equal settings hash alike; a null rectangle
        // hashes as 0.
        return hashAll(beginRoi, endRoi, type);
    }

    /**
     * Rectangle in float coordinates; the field initializers give 0, 0, 1, 1 but both constructors
     * overwrite all four values.
     */
    public static class FloatRect implements Cloneable {
        @SerializedName("left")
        public float left = 0.f;
        @SerializedName("top")
        public float top = 0.f;
        @SerializedName("right")
        public float right = 1.f;
        @SerializedName("bottom")
        public float bottom = 1.f;

        public FloatRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public FloatRect copy() {
            try {
                return (FloatRect)clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        public float getBottom() {
            return bottom;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public float getLeft() {
            return left;
        }

        /**
         * Returns a new RectF on each call, so edits to it leave this rectangle unchanged.
         */
        public RectF toRectF() {
            return new RectF(left, top, right, bottom);
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof FloatRect) {
                FloatRect other = (FloatRect) o;
                // Plain == on floats: NaN coordinates never match, and 0.0 matches -0.0.
                return left == other.left
                        && top == other.top
                        && right == other.right
                        && bottom == other.bottom;

            } else {
                return false;
            }
        }

        public float getRight() {
            return right;
        }

        public float getTop() {
            return top;
        }

        @Override
        public int hashCode() {
            return hashOf(new Object[] { left, top, right, bottom });
        }

        /**
         * Copies the RectF's public fields, so later changes to rect do not affect this object.
         */
        public FloatRect(RectF rect) {
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;
        }
    }
}
