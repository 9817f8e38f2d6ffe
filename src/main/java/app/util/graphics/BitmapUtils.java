package app.util.graphics;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

/**
 * 作用：提供 位图工具方法集合 相关的通用工具方法。
 */
public final class BitmapUtils {

    private static final float EPSILON = 0.001F;

    /**
     * 作用：检查 offset 并在不合法时抛出异常。
     * @param offsetX offsetX 坐标
     * @param offsetY offsetY 坐标
     */
    public static void checkOffset(int offsetX, int offsetY) {
        checkNonNegative(offsetX, offsetY);
    }

    /**
     * 作用：检查 size 并在不合法时抛出异常。
     * @param width 宽度（像素）
     * @param height 高度（像素）
     */
    public static void checkSize(int width, int height) {
        checkPositive(width, height);
    }

    /**
     * 作用：检查 positive 并在不合法时抛出异常。
     * @param width 宽度（像素）
     * @param height 高度（像素）
     */
    public static void checkPositive(int width, int height) {
        // Zero is rejected as well as negative values.
        if (width <= 0) {
            throw new IllegalArgumentException("width must be > 0");
        }
        if (height <= 0) {
            throw new IllegalArgumentException("height must be > 0");
        }
    }

    /**
     * 作用：检查 nonNegative 并在不合法时抛出异常。
     * @param x x
     * @param y y
     */
    public static void checkNonNegative(int x, int y) {
        if (x < 0) {
            throw new IllegalArgumentException("x must be >= 0");
        }
        if (y < 0) {
            throw new IllegalArgumentException("y must be >= 0");
        }
    }

    /**
     * 作用：执行 apply alpha 相关逻辑。
     * @param bitmap bitmap 位图/bitmap 实例
     * @param hasAlpha 位图是否含 alpha 通道
     */
    public static void applyAlpha(Bitmap bitmap, boolean hasAlpha) {
        setBitmapAlpha(bitmap, hasAlpha);
    }

    /**
     * mapVectors ignores translation. The unit vectors (1,0) and (0,1) are mapped, and scale
     * exists if either length differs from 1 by more than EPSILON. A scale of 2 gives length 2, so
     * true; a 90° rotation keeps both lengths at 1, so false.
     */
    public static boolean hasScale(Matrix m) {
        float[] buf = new float[4];
        m.mapVectors(buf, new float[]{1, 0, 0, 1});
        return (Math.abs(PointF.length(buf[0], buf[1]) - 1.0f) > EPSILON)
                || (Math.abs(PointF.length(buf[2], buf[3]) - 1.0f) > EPSILON);
    }

    public static BitmapTransform crop(int width, int height, Matrix transform) {
        return crop(0, 0, width, height, transform);
    }

    /**
     * 作用：执行 crop 裁剪相关逻辑。
     * @param offsetX offsetX 坐标
     * @param offsetY offsetY 坐标
     * @param width 宽度（像素）
     * @param height 高度（像素）
     * @param transform transform 变换矩阵/transform 对象
     * @return 返回 图像裁剪 对象
     */
    public static BitmapTransform crop(int offsetX, int offsetY, int width, int height,
                                       Matrix transform) {
        return new CropTransform(offsetX, offsetY, width, height, transform);
    }

    /**
     * 作用：根据输入返回 paint。
     * @param matrix matrix 矩阵/matrix 实例
     * @return 返回 Paint 对象
     */
    public static Paint paintFor(Matrix matrix) {
        Paint paint = new Paint();
        configurePaint(matrix, paint);
        return paint;
    }

    /**
     * 作用：更新 paint 相关状态。
     * @param matrix matrix 矩阵/matrix 实例
     * @param paint paint Paint 对象
     * @return 无返回值
     */
    public static void configurePaint(Matrix matrix, Paint paint) {
        // A null or identity matrix leaves the paint unchanged. Rotation or skew that turns rects
        // into non-rects gets anti-aliasing and filtering. Axis-aligned scaling gets filtering
        // only, and pure translation or a 90° rotation gets neither.
        if ((matrix == null) || matrix.isIdentity()) {
            // intentionally empty
        } else if (!matrix.rectStaysRect()) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        } else if (hasScale(matrix)) {
            paint.setFilterBitmap(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void setBitmapAlpha(Bitmap bitmap, boolean hasAlpha) {
        // Below API 12 the call is skipped and the bitmap keeps its current alpha flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bitmap.setHasAlpha(hasAlpha);
        }
    }

    public interface BitmapTransform {

        /**
         * 作用：执行 apply 相关逻辑。
         * @param source source 源对象/source 引用
         * @param outConfig outConfig 配置/config 对象
         * @param paint paint Paint 对象
         * @return 返回 应用结果
         */
        Bitmap apply(Bitmap source, Bitmap.Config outConfig, Paint paint);
    }

    private static class CropTransform implements BitmapTransform {

        public final Rect sourceRect;
        public final RectF destRect;
        public final Matrix transform;
        public final int width;
        public final int height;

        public CropTransform(int offsetX, int offsetY, int width, int height,
                             Matrix srcTransform) {
            checkOffset(offsetX, offsetY);
            checkSize(width, height);

            // sourceRect is the area read from the source, and destRect is that size placed at the
            // origin.
            sourceRect = new Rect(offsetX, offsetY, offsetX + width, offsetY + height);
            destRect = new RectF(0, 0, width, height);

            // With a transform, the output size is the bounding box of destRect after mapping, and
            // the translation moves that box to the origin. For example, 100×50 rotated 90° maps
            // to (-50,0)-(0,100); shifting by +50 gives a 50×100 output. Fractional bounds are
            // rounded.
            if ((srcTransform == null) || srcTransform.isIdentity()) {
                transform = null;
                this.width = width;
                this.height = height;
            } else {
                RectF transformedRect = new RectF();
                srcTransform.mapRect(transformedRect, destRect);
                // The matrix is copied, so later changes to the caller's matrix don't affect this
                // crop.
                this.transform = new Matrix(srcTransform);
                this.transform.postTranslate(-transformedRect.left, -transformedRect.top);
                this.width = Math.round(transformedRect.width());
                this.height = Math.round(transformedRect.height());
            }
        }

        @Override
        public Bitmap apply(Bitmap source, Bitmap.Config config, Paint paint) {
            // Offsets are already non-negative, so only the right and bottom edges need checking
            // against the source.
            if (sourceRect.right > source.getWidth()) {
                throw new IllegalArgumentException("The width of source bitmap is too small.");
            }
            if (sourceRect.bottom > source.getHeight()) {
                throw new IllegalArgumentException("The height of source bitmap is too small.");
            }

            // A null config falls back to the source bitmap's config.
            Bitmap output = Bitmap.createBitmap(width, height,
                    config == null ? source.getConfig() : config);
            applyAlpha(output, source.hasAlpha());
            output.setDensity(source.getDensity());

            Canvas canvas = new Canvas(output);
            // A null transform leaves the canvas at identity.
            canvas.setMatrix(transform);
            canvas.drawBitmap(source, sourceRect, destRect, paint);
            return output;
        }
    }
}
