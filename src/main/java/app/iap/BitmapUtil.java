/*
 * Static helpers that decode image files and data URIs, scale, stretch, crop, rotate and mirror
 * bitmaps, and convert between rotation degrees and EXIF orientation codes. File decoding runs
 * through decodeScaledFile. It calls decodeSampledFile, which does a bounds-only pass, picks a
 * sample size with calculateInSampleSize, then does the real decode. The result goes to
 * scaleBitmap, which builds a scale-and-rotate Matrix for applyMatrix. Drawable methods unwrap the
 * bitmap, call the bitmap methods and wrap the result again with the app's resources. Several
 * methods return their input instance when nothing needs to change, and only rotateBitmap recycles
 * its input. The only shared state is the cached maxTextureSize.
 */
package app.iap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.util.Base64;
import android.util.Log;

import com.torletro.powerdirector.App;

import app.diagnostics.Size;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class BitmapUtil {
    /**
     * Log tag for the error logged in rotateBitmap.
     */
    public static final String TAG = "w";
    
    /**
     * Eight rows of eight codes: each row and each column holds 1 through 8 exactly once, and the
     * first row and first column list them in order.
     */
    public static int[][] SYMMETRY_TABLE = new int[][] {
            new int[] {1, 2, 3, 4, 5, 6, 7, 8},
            new int[] {2, 1, 4, 3, 6, 5, 8, 7},
            new int[] {3, 4, 1, 2, 7, 8, 5, 6},
            new int[] {4, 3, 2, 1, 8, 7, 6, 5},
            new int[] {5, 8, 7, 6, 1, 4, 3, 2},
            new int[] {6, 7, 8, 5, 2, 3, 4, 1},
            new int[] {7, 6, 5, 8, 3, 2, 1, 4},
            new int[] {8, 5, 6, 7, 4, 1, 2, 3}
    };

    /**
     * Returns null for a null drawable and also when resizeBitmap yields null, which happens for a
     * recycled bitmap. Otherwise it returns a new BitmapDrawable, which may wrap the very same
     * bitmap when no stretch was needed.
     */
    public static BitmapDrawable resizeDrawable(BitmapDrawable drawable, Size requestedDisplaySize,
                                                int rotation) {
        if (drawable == null)
            return null;
        Bitmap bmp = resizeBitmap(drawable.getBitmap(), requestedDisplaySize, rotation);
        if (bmp == null)
            return null;
        return new BitmapDrawable(App.getAppResources(), bmp);
    }

    /**
     * Reads only the resource header: with inJustDecodeBounds set, decodeResource fills outWidth
     * and outHeight without allocating pixels.
     */
    public static Size getResourceSize(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(App.getAppResources(), resId, options);
        return new Size(options.outWidth, options.outHeight);
    }
    
    /**
     * Returns a matrix for transforming a bitmap into defined orientation.
     * 
     * @param orientation The target EXIF orientation, range is 1-8 (inclusive).
     * @return The matrix.
     */
    public static Matrix getOrientationMatrix(int orientation) {
        // Builds the matrix without any translation, because Bitmap.createBitmap in rotateBitmap
        // moves the transformed bounds back to the origin itself. Codes outside 1-8 fall through
        // to the default branch.
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A -90 degree turn is the same turn as 270.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            // In the compound cases postScale mirrors the x axis after the rotation has been set,
            // so the rotation happens first.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            // NORMAL and unknown codes both leave the identity matrix, which rotateBitmap takes as
            // its signal to return the input untouched.
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
        }
        return matrix;
    }

    /**
     * Returns the drawable's bitmap rotated by the given degrees and optionally mirrored.
     * 
     * @param drawable Original drawable.
     * @param rotation Number of degrees the result is rotated.
     * @param mirrored Specifies whether to mirror the result.
     * @return Processed bitmap.
     */
    public static Bitmap transformDrawable(BitmapDrawable drawable, int rotation, boolean mirrored) {


        // The result is the same bitmap instance when rotation is 0 and mirrored is false, and
        // null when the bitmap was recycled.
        if (drawable == null) {
            return null;
        }

        Bitmap rotatedBitmap = rotateFlipBitmap(drawable.getBitmap(), rotation, mirrored);

        return rotatedBitmap;
    }

    /**
     * Creates new BitmapDrawable instance from a BitmapDrawable by rotating and mirroring its base
     * bitmap.
     * 
     * @param original Original drawable.
     * @param rotation Number of degrees the result is rotated.
     * @param mirrored Specifies whether to mirror the result.
     */
    public static BitmapDrawable rotateFlipDrawable(BitmapDrawable original, int rotation, boolean mirrored) {
        // Returns the same instance for null input or a no-op transform, so a new drawable is
        // built only when something actually changes.
        return original==null || (rotation==0 && !mirrored) ? original : new BitmapDrawable(App.getAppResources(), transformDrawable(original, rotation, mirrored));
    }

    /**
     * Creates new Bitmap instance from a Bitmap by rotating and mirroring it.
     *
     * @param original Original bitmap.
     * @param degrees Number of degrees the result is rotated.
     * @param mirrored Specifies whether to mirror the result.
     */
    public static Bitmap rotateFlipBitmap(Bitmap original, int degrees, boolean mirrored) {
        // A recycled input gives null, and a no-op request returns the input itself rather than a
        // copy.
        if(original == null || original.isRecycled())
            return null;
        if (degrees == 0 && !mirrored)
            return original;
        
        final Matrix m = new Matrix();
        // Each post call appends to the transform, so the mirror comes before the rotation. For a
        // 100 px wide bitmap, x=0 maps to -0 and then to 100, and x=100 maps to -100 and then to
        // 0, so the mirrored image stays within 0..100 before it turns.
        if (mirrored) {
            /* Mirror horizontally, then shift back into the positive x range. */
            m.postScale(-1, 1);
            m.postTranslate(original.getWidth(), 0);
        }
        if (degrees != 0) {
            // Only the angle is appended; any negative coordinates after the turn are moved back
            // to the origin by Bitmap.createBitmap in applyMatrix.
            m.postRotate(degrees);
        }
        return applyMatrix(original, m);
    }

    /**
     * Scales the image down to fit within the target size, keeping its aspect ratio.
     * Images smaller than the target in both dimensions are returned unchanged.
     */
    public static Bitmap fitBitmap(Bitmap originRes, int targetWidth, int targetHeight) {
        // The comparison is strict, so a bitmap equal to the target in either dimension still
        // takes the matrix path.
        if(originRes.getWidth() < targetWidth && originRes.getHeight() < targetHeight)
            return originRes;

        Matrix matrix = new Matrix();
        float oWidth = originRes.getWidth();
        float oHeight = originRes.getHeight();

        // ScaleToFit.CENTER uses the smaller of the two axis ratios, so the result never grows. A
        // 2000x1000 bitmap into 1000x1000 gives min(0.5, 1.0) = 0.5, which is 1000x500. A width
        // equal to the target with a smaller height gives a scale of 1.
        matrix.setRectToRect(new RectF(0, 0, oWidth, oHeight), new RectF(0, 0, targetWidth, targetHeight), Matrix.ScaleToFit.CENTER);
        // Filtering is on, so the downscaled pixels are interpolated rather than sampled.
        Bitmap dstBitmap = Bitmap.createBitmap(originRes, 0, 0, originRes.getWidth(), originRes.getHeight(), matrix, true);
        return dstBitmap;
    }

    /**
     * Returns the input unchanged for a null size, a NaN requested ratio, or ratios within 0.1 of
     * each other. Only otherwise does it build a new bitmap stretched horizontally.
     */
    public static Bitmap resizeBitmap(Bitmap original, Size requestedDisplaySize, int rotation) {
        if (original == null || original.isRecycled())
            return null;
        if (requestedDisplaySize == null)
            return original;

        final Size mediaSize = new Size(original.getWidth(), original.getHeight());
        
        if (Double.isNaN(requestedDisplaySize.getAspectRatio())) {
            // requested same size as bitmap
            return original;
        }
        // For a 90 or 270 turn the requested width and height swap, so the comparison is made in
        // the bitmap's frame before rotation.
        if (isSidewaysRotation(rotation)) {
            requestedDisplaySize = new Size(requestedDisplaySize.height, requestedDisplaySize.width);
        }
        if (Math.abs(requestedDisplaySize.getAspectRatio() - mediaSize.getAspectRatio()) > 0.1f) {
            // stretch horizontally only when the aspect ratios differ noticeably
            final double aspectRatio = requestedDisplaySize.getAspectRatio();
            // Height is kept and width comes from the requested ratio. With a ratio of 1.7778 and
            // a 960x720 bitmap, stretchedWidth = (int)(720 * 1.7778) = 1280, and scaleX = 1280 /
            // 960 ≈ 1.333.
            int stretchedWidth = (int)(mediaSize.height * aspectRatio);
            final float scaleX = stretchedWidth * 1.0F / mediaSize.width;

            Matrix stretcher = new Matrix();
            stretcher.setScale(scaleX, 1.f);

            return applyMatrix(original, stretcher);
        }
        return original;
    }
    
    /**
     * Transforms the whole bitmap with filtering on and does not recycle the source, so the caller
     * still owns both bitmaps.
     */
    public static Bitmap applyMatrix(Bitmap original, Matrix m) {
        if (original == null || original.isRecycled()) {
            return null;
        }
        final Bitmap result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
        return result;
    }

    public static BitmapDrawable toDrawable(Bitmap bitmap) {
        return bitmap==null ? null : new BitmapDrawable(App.getAppResources(), bitmap);
    }

    /**
     * RGB_565 uses half the memory per pixel of ARGB_8888 but has no alpha. A failed decode gives
     * null, which scaleBitmap returns as is.
     */
    public static Bitmap decodeScaledFile(String localFile, int rotation, int size) {
        /* First decode a downsampled bitmap bounded by the size */
        Bitmap squared = decodeSampledFile(localFile, size, size, Bitmap.Config.RGB_565);
        /* Then scale and rotate it */
        return scaleBitmap(squared, rotation, size);
    }

    /**
     * Only exact values match: -90, 450 and other equal angles count as upright.
     */
    public static boolean isSidewaysRotation(int rotationDegrees) {
        return rotationDegrees == 90 || rotationDegrees == 270;
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, so that its height after the rotation equals
     * the given size, and rotates it.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int rotation, int size) {
        // A null bitmap gives null.
        if (origin == null)
            return null;

        int targetWidth = size;
        int targetHeight;
        // A sideways turn fixes the width at size, so after rotating it becomes the height. For
        // 400x300 with size 150, rotation 90 gives 150 x (300*150/400 = 112, truncated), shown as
        // 112x150 after the turn. Rotation 0 gives (400*150/300 = 200) x 150.
        if (isSidewaysRotation(rotation)) {
            targetHeight = origin.getHeight() * size / origin.getWidth();
        } else {
            targetWidth = origin.getWidth() * size / origin.getHeight();
            targetHeight = size;
        }
        // The scale factors come from integer targets, so the truncation in those divisions
        // carries into the size of the result.
        final float scaleX = targetWidth * 1.0F / origin.getWidth();
        final float scaleY = targetHeight * 1.0F / origin.getHeight();

        final Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY);
        // The rotation is appended after the scale, so it turns the already scaled frame.
        if (rotation != 0) {
            scaleMatrix.postRotate(rotation);
        }
        return applyMatrix(origin, scaleMatrix);
    }

    /**
     * Same bounds-only read as getResourceSize, but for a file path.
     */
    public static Size getImageSize(String url) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Returns bitmap that is decoded from given local file path and is rescaled to fit in the requested dimensions.
     */
    public static Bitmap decodeSampledFile(String localFile, int desiredWidth, int desiredHeight, Bitmap.Config bitmapConfig) {
        // Reads the file twice. The first pass cheaply fills outWidth and outHeight, and the
        // second decodes pixels at the chosen power-of-two subsampling.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // no actual decoding - the 'out' fields get resolved
        BitmapFactory.decodeFile(localFile, options);

        options.inSampleSize = calculateInSampleSize(options, desiredWidth, desiredHeight);
        // Must be cleared before the second decode; while it is set, decodeFile returns no bitmap.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = bitmapConfig;
        options.inDither = true;
        return BitmapFactory.decodeFile(localFile, options);
    }

    /**
     * Doubles the sample size while both half-dimensions divided by it stay above the targets.
     * Example: 4000x3000 into 500x500 has halves 2000x1500. At 1, 2000 and 1500 exceed 500, so it
     * moves to 2. At 2, 1000 and 750 exceed 500, so it moves to 4. At 4, 500 and 375 do not, so it
     * returns 4 and the decode is 1000x750.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, int desired_width, int desired_height) {
        final int h = (int)options.outHeight;
        final int w = (int)options.outWidth;
        int result = 1;
        // An image already within both targets keeps a sample size of 1.
        if (h > desired_height || w > desired_width) {
            int half_h = h / 2;
            int half_w = w / 2;
            while ((half_h / result) > desired_height && (half_w / result) > desired_width) {
                result <<= 1;
            }
        }
        return result;
    }

    /**
     * Decodes a base64 image data URI.
     */
    public static Bitmap decodeDataUri(final String uriString, BitmapFactory.Options options) {
        // Accepts only strings that start with "data:image/" and contain ";base64,". Everything
        // after the first such marker is Base64-decoded, and Base64.decode throws
        // IllegalArgumentException on bad input. The bytes then go to BitmapFactory with the
        // caller's options, and a valid payload that is not an image gives null. Any other string
        // throws IllegalArgumentException.
        final String prefix = "data:image/";
        if (uriString.startsWith(prefix)) {
            String encoding = ";base64,";
            final int encodingStart = uriString.indexOf(encoding);
            if (encodingStart >= 0) {
                final byte[] data = Base64.decode(
                        uriString.substring(encodingStart + encoding.length()), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        }
        throw new IllegalArgumentException("Invalid data URI: " + uriString);
    }

    /**
     * Creates an ARGB_8888 bitmap the size of pieceRect, then draws the cropRect region of the
     * source into pieceRect on it. The region is scaled when the two rects differ in size, with
     * antialias and dither smoothing the scaling. The source is not recycled.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect cropRect, Rect pieceRect){
        final Bitmap croppedBitmap = Bitmap.createBitmap(pieceRect.width(), pieceRect.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(croppedBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, cropRect, pieceRect, paint);
        return croppedBitmap;
    }

    /**
     * Converts degrees whose last digit flags mirroring to an EXIF orientation code.
     */
    public static int roundedDegreesToExif(int degrees) {
        // The last decimal digit serves as the mirror flag: 91 gives 90 mirrored (TRANSPOSE), and
        // 180 gives ROTATE_180. A negative input such as -91 has remainder -1, so it is never
        // mirrored, and -90 falls to degreesToExif's default, which is NORMAL.
        int reminder = degrees % 10;
        return degreesToExif(degrees - reminder, reminder > 0);
    }

    /**
     * Unlike the other transforms, this one recycles its input after a successful copy, so callers
     * must switch to the returned bitmap. An identity matrix returns the input untouched and does
     * not recycle it.
     */
    public static Bitmap rotateBitmap(Bitmap original, int exifRotation) {
        if (original == null) {
            return null;
        }

        final Matrix m = getOrientationMatrix(exifRotation);
        if (m.isIdentity()) {
            return original;
        }

        Bitmap result = null;
        // On OutOfMemoryError the error is logged and null is returned. The original stays
        // unrecycled because recycle runs only after createBitmap succeeds.
        try {
            result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
            original.recycle();
        }
        /* Catch the error but do not terminate the program. */
        catch (OutOfMemoryError e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * Cached query result, where -1 means not yet queried. volatile makes a stored value visible
     * to other threads.
     */
    public static volatile int maxTextureSize = -1;
    /**
     * Sets up a throwaway EGL display, a 64x64 pbuffer surface and a GLES 1 context, because
     * glGetIntegerv needs a current context to read from.
     */
    public static int getMaxTextureSize() {
        if (maxTextureSize > 0)
            return maxTextureSize;

        final EGL10 egl10 = (EGL10) EGLContext.getEGL();
        final EGLDisplay display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl10.eglInitialize(display, new int[2]);

        int[] configAttr = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        // Only the first matching config is requested and used.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl10.eglChooseConfig(display, configAttr, configs, 1, numConfig);
        int configCount = numConfig[0];
        EGLConfig config = configs[0];

        int surfaceAttr[] = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };

        EGLSurface surface = egl10.eglCreatePbufferSurface(display, config, surfaceAttr);

        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int contextAttr[] = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        EGLContext context = egl10.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttr);
        // Making the context current is what lets the GLES10 query below run against it.
        egl10.eglMakeCurrent(display, surface, surface, context);

        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        int result = maxTextureSize[0];

        // Teardown runs in reverse order: unbind, destroy the surface and the context, then
        // terminate the display.
        egl10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl10.eglDestroySurface(display, surface);
        egl10.eglDestroyContext(display, context);
        egl10.eglTerminate(display);

        /* halve values above 2048, then use at least 2048 */
        while (result > 2048) {
            result /= 2;
        }

        result = Math.max(result, 2048);
        // Writes the static field explicitly, because the local array shadows its name. Later
        // calls then return at the first check.
        BitmapUtil.maxTextureSize = result;

        return BitmapUtil.maxTextureSize;
    }

    /**
     * default shares the 0 branch, so any angle other than 90, 180 and 270 (for example 45, -90 or
     * 360) maps the same way as 0.
     */
    public static int degreesToExif(int degrees, boolean mirrored) {
        int result;
        switch (degrees) {
            default:
            case 0: result = mirrored ? ExifInterface.ORIENTATION_FLIP_HORIZONTAL : ExifInterface.ORIENTATION_NORMAL; break;
            case 90: result = mirrored ? ExifInterface.ORIENTATION_TRANSPOSE : ExifInterface.ORIENTATION_ROTATE_90; break;
            case 180: result = mirrored ? ExifInterface.ORIENTATION_FLIP_VERTICAL : ExifInterface.ORIENTATION_ROTATE_180; break;
            case 270: result = mirrored ? ExifInterface.ORIENTATION_TRANSVERSE : ExifInterface.ORIENTATION_ROTATE_270; break;
        }
        return result;
    }

    /**
     * Only the three pure rotations map back. Mirrored codes, including TRANSPOSE and TRANSVERSE,
     * give 0, so this does not invert degreesToExif for mirrored input.
     */
    public static int exifToDegrees(int exif) {
        int degrees;
        switch (exif) {
            case ExifInterface.ORIENTATION_ROTATE_90:  degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            default: degrees = 0; break;
        }
        return degrees;
    }
}
