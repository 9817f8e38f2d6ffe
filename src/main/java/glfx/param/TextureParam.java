/*
 * A texture parameter whose bitmap is either supplied up front or decoded lazily from an asset
 * path. A supplied bitmap pins the param, so reference counting and recycling are skipped.
 * Otherwise retain and releaseBitmap count users, and the last release recycles the bitmap. All
 * instances share one upload executor. The per-instance lock guards the bitmap between upload
 * tasks and bindings waiting for it.
 */
package glfx.param;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.diagnostics.IoUtils;
import app.diagnostics.StringUtils;
import app.cloud.api.PausableThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TextureParam extends GlfxParam {

    public static final String TAG = "v";

    /**
     * Static and shared: two fixed threads, a 1000 ms keep-alive and a queue of at most 1000
     * pending uploads.
     */
    public static final PausableThreadPool UPLOAD_EXECUTOR = new PausableThreadPool(2, 2, 1000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1000));

    /**
     * Upload tasks store the bitmap and notify under this monitor, and synchronous uploads wait on
     * it.
     */
    public final Object lock = new Object();

    public Resources resources;

    public String resourceName;

    public String assetPath = null;

    public void setAssetPath(String assetPath_) {

        assetPath = assetPath_;
    }

    public Bitmap bitmap = null;

    public boolean pinned = false;

    /**
     * Counts live users of an unpinned bitmap; releaseBitmap recycles when it falls to zero or
     * below.
     */
    public final AtomicInteger refCount = new AtomicInteger(0);

    public TextureParam(Bitmap bitmap_) {

        super(ParamType.TEXTURE.typeCode);

        bitmap = bitmap_;

        // A non-null bitmap is pinned; a null one leaves the param to load from its asset later.
        pinned = (bitmap != null);

        logDebug(describe());
    }

    /**
     * Leaves assetPath null; loadBitmap opens assetPath, not resourceName, so setAssetPath must be
     * called first.
     */
    public TextureParam(Resources resources_, String resourceName_, int index_) {

        super(index_);

        resources = resources_;

        resourceName = resourceName_;

        logDebug(describe());
    }

    public TextureParam(Resources resources_, String resourceName_) {

        this(resources_, resourceName_, ParamType.TEXTURE.typeCode);
    }

    public TextureParam(TextureParam param_) {

        super(param_);

        this.resources = param_.resources;

        this.resourceName = param_.resourceName;

        this.bitmap = param_.bitmap;

        // The copy shares the same Bitmap object and pins it when non-null, so the copy never
        // recycles it.
        pinned = (bitmap != null);

        this.assetPath = param_.assetPath;

        logDebug(describe());
    }

    @Override
    public GlfxParam copy() {

        return new TextureParam(this);
    }

    @Override
    public ParamType getType() {
        return ParamType.TEXTURE;
    }

    @Override
    public UniformTextureBinding createBinding() {

        // Each binding holds one reference, given back through release on the binding.
        retain();

        return new GlTextureBinding(this, this.getLabel());
    }

    public final void retain() {

        if (!pinned) {

            refCount.incrementAndGet();
        }
    }

    public static void releaseTexture(TextureParam param) {

        param.releaseBitmap();
    }

    public final void releaseBitmap() {

        if (!pinned) {

            synchronized (lock) {

                // Example: after two retains, the first release goes 2 to 1 and returns, and the
                // second goes 1 to 0 and recycles.
                if (refCount.decrementAndGet() > 0) {
                    return;
                }

                if (bitmap != null) {

                    bitmap.recycle();

                    bitmap = null;
                }
            }
        }
    }

    public Bitmap loadBitmap() {

        // A cached bitmap is reused unless it was recycled, in which case it is decoded again.
        if (bitmap != null && !bitmap.isRecycled()) {

            return bitmap;
        }

        InputStream stream = null;

        try {

            // Returns null when there are no resources or no asset manager to read from.
            if (resources == null || resources.getAssets() == null) {
                return null;
            }

            stream = resources.getAssets().open(assetPath);

        } catch (IOException e) {

            // An IOException is only logged; stream stays null and the method returns null below.
            Log.e(TAG, e.toString());
        }

        if (stream == null) {
            return null;
        }
        try {
            // The decoded bitmap is also cached in the field, and decodeStream may yield null.
            bitmap = BitmapFactory.decodeStream(stream);

            return bitmap;

        } catch (OutOfMemoryError ex) {

            // Rethrows with memory info and the asset path attached; the original error is not
            // chained.
            throw new OutOfMemoryError(StringUtils.getMemoryInfo() + " Path: " + assetPath);

        } finally {

            // Closes the stream on both success and failure.
            IoUtils.closeQuietly(stream);
        }
    }

    @Override
    public String describe() {

        return String.format(Locale.US, "[GLFXParamTexture(%d) %s, adjustable %b]", index, name, adjustable);
    }

    /**
     * Passes the array on as the varargs of logFormattedError.
     */
    public static void logError(String format, Object[] args) {

        logFormattedError(format, args);
    }

    public static void logFormattedError(String format, Object... args) {

        Log.e(TAG, String.format(Locale.US, format, args));
    }

    // Debug output is a no-op.
    public static void logDebug(String format, Object... args) {
    }

    @Override
    public void applyProgress(float progress) {
    }

    @Override
    public List<String> describeChildren(int depth) {
        return null;
    }

    public static Object getLock(TextureParam param) {

        return param.lock;
    }

    public static PausableThreadPool getUploadExecutor() {

        return UPLOAD_EXECUTOR;
    }

    public static Bitmap setBitmap(TextureParam param, Bitmap loadBitmap) {

        param.bitmap = loadBitmap;

        return loadBitmap;
    }

    public static void retainTexture(TextureParam param) {

        param.retain();
    }

    public static Bitmap getBitmap(TextureParam param) {

        return param.bitmap;
    }

    static {

        // When both threads are busy and the queue is full, the submitting thread runs the task
        // itself instead of getting a rejection.
        UPLOAD_EXECUTOR.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
    }

}
