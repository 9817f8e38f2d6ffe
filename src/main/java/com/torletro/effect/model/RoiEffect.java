package com.torletro.effect.model;

/**
 * A region-of-interest effect as ROIEffectParcelable carries it: its type and its two regions (the
 * first and the second rect, either may be null).
 */
public class RoiEffect {
    public final int type;
    public final RoiRect firstRect;
    public final RoiRect secondRect;

    public RoiEffect(int type, RoiRect firstRect, RoiRect secondRect) {
        this.type = type;
        this.firstRect = firstRect;
        this.secondRect = secondRect;
    }

    /** One region by its edges. */
    public static class RoiRect {
        public final float left;
        public final float top;
        public final float right;
        public final float bottom;

        public RoiRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
