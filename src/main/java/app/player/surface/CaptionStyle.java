/*
 * Builds caption rendering styles. A Builder gathers a Paint (text size, stroke width, typeface,
 * anti-aliasing, bevel joins), gravity, padding, colors and shadow, set one at a time, copied from
 * a TextView, or taken from density-scaled defaults. build() copies these into a CaptionStyle with
 * final fields and its own Paint. A class-wide DisplayMetrics, reset to defaults in a static
 * block, supplies the density used for the defaults and for DEFAULT.
 */
package app.player.surface;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

public final class CaptionStyle {

    public static class Builder {
        private float paddingLeft;
        private float paddingTop;
        private float paddingRight;
        private float paddingBottom;
        private float shadowRadius;
        private float shadowDx;
        private float shadowDy;
        private float extraSpacing;
        private Paint paint = new Paint();
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        private int textColor = Color.WHITE;
        private int outlineColor = Color.BLACK;
        private int shadowColor = Color.BLACK;
        private double lineSpacing = 1.0;

        public Builder() {
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.BEVEL);
        }

        public Builder setTextSize(float size) {
            paint.setTextSize(size);
            return this;
        }

        public Builder setGravity(int gravity) {
            // Keeps only the horizontal and vertical gravity bits and drops flags such as the
            // relative-direction bit. Gravity.START (that bit plus LEFT) is stored as LEFT, while
            // the default BOTTOM | CENTER_HORIZONTAL passes through unchanged.
            this.gravity = gravity & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK);
            return this;
        }

        public Builder setStrokeWidth(float width) {
            paint.setStrokeWidth(width);
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            paint.setTypeface(typeface);
            return this;
        }

        public Builder applyDefaults() {
            // Padding and stroke width are in density-independent units and text size in scaled
            // units, converted with the shared metrics: at a density of 2, the padding becomes 28
            // pixels and the stroke 10. The shadow radius of 5 is not scaled, and its color is
            // outlineColor, which no builder method changes from black.
            setPadding(0, 14 * CaptionStyle.getDisplayMetrics().density, 0, 14 * CaptionStyle.getDisplayMetrics().density);
            setTextSize(24 * CaptionStyle.getDisplayMetrics().scaledDensity);
            setStrokeWidth(5 * CaptionStyle.getDisplayMetrics().density);
            setShadow(5, 0, 0, outlineColor);
            return this;
        }

        public Builder setPadding(float left, float top, float right, float bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void applyShadowFrom(TextView textView) {
            // TextView's shadow getters exist only from Jelly Bean, so on older platforms the
            // builder keeps the shadow it already had.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setShadow(textView.getShadowRadius(),
                        textView.getShadowDx(),
                        textView.getShadowDy(),
                        textView.getShadowColor());
            }
        }

        /**
         * Sizes and padding arrive in pixels, and only the default-state color of the view's
         * ColorStateList is used. Gravity goes through setGravity's mask.
         */
        public Builder setFromView(TextView view) {
            applyShadowFrom(view);
            setTextSize(view.getTextSize());
            setTextColor(view.getTextColors().getDefaultColor());
            setTypeface(view.getTypeface());
            setPadding(
                    view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom());
            setGravity(view.getGravity());
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setShadow(float radius, float dx, float dy, int color) {
            shadowRadius = radius;
            shadowDx = dx;
            shadowDy = dy;
            shadowColor = color;
            return this;
        }

        public CaptionStyle build() {
            return new CaptionStyle(this);
        }
    }

    /**
     * Static initializers run in source order, and applyDefaults reads these metrics. If this were
     * declared after the DEFAULT block, getDisplayMetrics would still return null while DEFAULT is
     * built.
     */
    private static final DisplayMetrics displayMetrics = new DisplayMetrics();

    static {
        displayMetrics.setToDefaults();
    }

    public static final CaptionStyle DEFAULT;

    static {
        Builder builder = new Builder();
        builder.applyDefaults();
        DEFAULT = builder.build();
    }

    static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    public final Paint paint;
    public final int gravity;
    public final Layout.Alignment alignment;
    public final float paddingLeft;
    public final float paddingTop;
    public final float paddingRight;
    public final float paddingBottom;
    public final float extraSpacing;
    public final int textColor;
    public final int outlineColor;
    public final float shadowRadius;
    public final float shadowDx;
    public final float shadowDy;
    public final int shadowColor;
    public final double lineSpacing;

    private CaptionStyle(Builder builder) {
        // Paint's copy constructor gives each style its own Paint, so later changes to a reused
        // builder do not reach styles already built.
        this.paint = new Paint(builder.paint);
        this.gravity = builder.gravity;
        this.alignment = builder.alignment;
        this.paddingLeft = builder.paddingLeft;
        this.paddingTop = builder.paddingTop;
        this.paddingRight = builder.paddingRight;
        this.paddingBottom = builder.paddingBottom;
        this.extraSpacing = builder.extraSpacing;
        this.textColor = builder.textColor;
        this.outlineColor = builder.outlineColor;
        this.shadowRadius = builder.shadowRadius;
        this.shadowDx = builder.shadowDx;
        this.shadowDy = builder.shadowDy;
        this.shadowColor = builder.shadowColor;
        this.lineSpacing = builder.lineSpacing;
    }
}
