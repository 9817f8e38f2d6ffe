/*
 * Turns a loaded bitmap into a circular image of diameter 2 × radius, optionally ringed by a
 * border stroke, and hands it to the target view. The bitmap is first center-cropped to a square
 * and scaled. It is then masked by a filled circle, and any border is drawn last, on top.
 */
package app.feedback.post;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CircleBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

        public float borderWidth = 0;
        /**
         * Half the output edge in pixels. At 100 the output is 200×200 unless setRadius runs
         * before display.
         */
        public int radius = 100;
        public int borderColor;

        public CircleBitmapDisplayer(int borderColor, int borderWidth) {
            this.borderColor = borderColor;
            this.borderWidth = borderWidth;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        @Override
        public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
            int diameter = radius * 2;

            // offset centers the crop along the longer side; a 300×400 bitmap gives offset 50, so
            // rows 50 to 349 are kept.
            int w = bitmap.getWidth(),
                    h = bitmap.getHeight(),
                    offset = Math.abs(w - h) / 2;
            // Scale that maps the shorter side onto the diameter; for 300×400 with radius 100 it
            // is 200/300 ≈ 0.667, so the 300×300 crop becomes about 200×200.
            float ratio = w < h ? (float) diameter / w : (float) diameter / h;
            int size = w <= h ? w : h;

            // When the bitmap is already a square of the diameter, it is used without
            // cropping.
            if (size != diameter || w != h) {
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                if(w < h)
                    bitmap = Bitmap.createBitmap(bitmap, 0, offset, size, size, matrix, true);
                else
                    bitmap = Bitmap.createBitmap(bitmap, offset, 0, size, size, matrix, true);
            }

            Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, diameter, diameter);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // Clears the canvas to fully transparent, so the corners outside the circle end with
            // alpha 0.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(radius, radius, radius, paint);

            // SRC_IN keeps bitmap pixels only where the circle was already drawn, so the circle
            // must be drawn before the bitmap.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            if (borderWidth > 0) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidth);
                paint.setStyle(Paint.Style.STROKE);
                // The radius is pulled in by half the stroke, rounded up, so the centered stroke
                // stays inside the bitmap; width 5 gives radius 100 − 3 = 97.
                canvas.drawCircle(radius, radius, (float) (radius - Math.ceil(borderWidth / 2)), paint);
            }
            imageAware.setImageBitmap(output);
        }
    }
