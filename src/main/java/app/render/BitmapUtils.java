package app.render;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import app.media.MediaTitle.ColorStyle;

/**
 * Glyph bitmaps of titles: the face, the face over its border, and the shadow with its offset.
 */
public final class BitmapUtils {
    /** A shadow bitmap and where it sits relative to its glyph. */
    public static class ShadowBitmap {
        public final Bitmap bitmap;
        public final int offsetX;
        public final int offsetY;

        public ShadowBitmap(Bitmap bitmap, int offsetX, int offsetY) {
            this.bitmap = bitmap;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    // dirType 0..7: upper-left, up, upper-right, left, right, lower-left, down, lower-right
    private static final int[][] DIRECTIONS = {
            {-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};

    private BitmapUtils() {}

    public static int[] getShadowOffset(int distance, int dirType) {
        int[] d = DIRECTIONS[Math.max(0, Math.min(DIRECTIONS.length - 1, dirType))];
        return new int[] {d[0] * distance, d[1] * distance};
    }

    public static Bitmap createFaceBitmap(String text, Typeface typeface, int fontSize, int textStyle,
                                          Paint.Align align, Rect bounds, int baseline, ColorStyle color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()),
                Bitmap.Config.ARGB_8888);
        Paint paint = textPaint(typeface, fontSize, textStyle, align, color, bounds);
        paint.setStyle(Paint.Style.FILL);
        new Canvas(bitmap).drawText(text, -bounds.left, baseline - bounds.top, paint);
        return bitmap;
    }

    /**
     * The border is stroked with twice the radius and the face is drawn over it; with radius 0
     * the face alone is returned as a copy, or as is when reuse is allowed.
     */
    public static Bitmap createCombinedBitmap(String text, Typeface typeface, int fontSize, int borderRadius,
                                              int textStyle, Paint.Align align, Rect bounds, int baseline,
                                              ColorStyle faceColor, ColorStyle borderColor, Bitmap face,
                                              boolean reuseFace) {
        if (borderRadius <= 0) {
            return reuseFace ? face : face.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = textPaint(typeface, fontSize, textStyle, align, borderColor, bounds);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(borderRadius * 2f);
        canvas.drawText(text, -bounds.left, baseline - bounds.top, paint);
        canvas.drawBitmap(face, 0, 0, null);
        return bitmap;
    }

    /**
     * The glyph's shape in the shadow colour, blurred by blurRadius and moved by distance in the
     * direction dirType. Without fill, the glyph itself is cut out of its shadow.
     */
    public static ShadowBitmap createShadowBitmap(Bitmap face, Bitmap combined, int color, int distance,
                                                  int dirType, int blurRadius, boolean fill, int alpha) {
        int pad = Math.max(0, blurRadius);
        Bitmap bitmap = Bitmap.createBitmap(combined.getWidth() + 2 * pad, combined.getHeight() + 2 * pad,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (blurRadius > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawBitmap(combined.extractAlpha(), pad, pad, paint);
        int[] offset = getShadowOffset(distance, dirType);
        if (!fill) {
            Paint clear = new Paint();
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(combined, pad - offset[0], pad - offset[1], clear);
        }
        return new ShadowBitmap(bitmap, offset[0] - pad, offset[1] - pad);
    }

    private static Paint textPaint(Typeface typeface, int fontSize, int textStyle, Paint.Align align,
                                   ColorStyle color, Rect bounds) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(typeface, textStyle));
        paint.setTextSize(fontSize);
        paint.setTextAlign(align);
        paint.setColor(color.color1);
        if (color.colorNum == 2) {
            paint.setShader(new LinearGradient(0, 0, 0, bounds.height(), color.color1, color.color2,
                    Shader.TileMode.CLAMP));
        }
        paint.setAlpha(color.alpha);
        return paint;
    }
}
