/*
 * Other threads hand this thread a window, sizes and render objects, and queue events under one
 * lock. run waits for a window, sets up EGL, then loops: it runs one queued event, else rebuilds
 * the surface after a window change, else draws a frame when one was requested or the mode is
 * continuous. Subclasses hook in through onInitialized, onBeforeDraw, onFrameDrawn,
 * applyPresentationTime and onRenderFinished. On exit it marks itself exited so blocked callers
 * return, releases the pool's GL state and tears EGL down.
 */
package app.gl.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.Surface;

import glfx.param.OesTexture;
import glfx.param.OesTexturePool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The GL thread that preview and export draw through. It owns the EGL context and window surface,
 * runs queued events, and on each requested frame prepares media inputs and draws the render
 * object trees: sub objects into their FBOs first, then the object, then its single-FB objects into
 * the same target. The static helpers serve every render object drawing on a GL thread.
 */
public abstract class GLRenderThread extends Thread {

    public static final String TAG = "GLRenderThread";

    /**
     * ON_DEMAND sleeps until an event, a window change or requestRender; CONTINUOUSLY never sleeps
     * and draws in every loop pass that has no event or window change pending.
     */
    public enum RenderMode {
        ON_DEMAND,
        CONTINUOUSLY
    }

    /**
     * Called on this thread: onFirstFrame once after EGL setup, the other two after each swap,
     * never for the redraw that saveFrame does.
     */
    public interface RenderListener {
        void onFirstFrame();

        void onFrameCost(long costMs);

        void onFrameRendered(int width, int height, long presentationTimeUs);
    }

    /**
     * The camera shared by all render objects: eye at z = 3 looking at the z = 0 plane.
     */
    public static final float[] sViewMatrix = new float[16];
    /**
     * Both names refer to the same array as sViewMatrix, so a write through any of them moves the
     * camera of every render object.
     */
    public static final float[] viewMatrix = sViewMatrix;
    public static final float[] mMatrixXYScale = sViewMatrix;

    static {
        // Eye at (0,0,3), looking at the origin, y up. With drawFrame's frustum near plane at 3,
        // the z = 0 plane spans x from -ratio to ratio and y from -1 to 1; at 1920x1080 that is x
        // in about -1.778..1.778.
        Matrix.setLookAtM(sViewMatrix, 0, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    /** The next free texture unit of the drawing thread. */
    private static final ThreadLocal<int[]> ACTIVE_COUNT = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            // A one-element array so get and set change the count in place; each thread starts at
            // 0.
            return new int[1];
        }
    };

    /**
     * Per thread, so a preview thread and an export thread keep separate counts.
     */
    public static int getActiveCount() {
        return ACTIVE_COUNT.get()[0];
    }

    /**
     * drawObject sets it to 0 before each object draws, so every object starts from the first
     * unit.
     */
    public static void setActiveCount(int count) {
        ACTIVE_COUNT.get()[0] = count;
    }

    /**
     * Reads one error flag only. With a format "upload %d", argument 5 and glGetError returning
     * 1281, the message is "upload 5: glError 1281"; Locale.US keeps the digits fixed.
     */
    public static void checkGlError(String format, Object... args) {
        int error = GLES20.glGetError();
        if (error == GLES20.GL_NO_ERROR) {
            return;
        }
        throw new RuntimeException(String.format(Locale.US, format, args) + ": glError " + error);
    }

    /**
     * Textures come back to it through releaseOesHandler on this thread; its GL side is released
     * when the loop ends.
     */
    public final OesTexturePool oesPool;
    /**
     * Used only from queued events, so its init, prepare and destroy run here with the context
     * current.
     */
    public final GLResourceManager resourceManager = new GLResourceManager();
    /**
     * Guards the event queue, window, flags, render mode, render object list and exited; it is
     * also the monitor that the loop and waiting callers sleep on.
     */
    public final Object lock = new Object();
    /**
     * First in, first out; the loop takes one event per pass, ahead of window changes and frames.
     */
    public final LinkedList<Runnable> events = new LinkedList<>();
    /**
     * Set in run's finally so callers waiting in queueEvent stop waiting even when their event
     * never ran.
     */
    private boolean exited = false;
    public RenderListener listener;
    public RenderMode renderMode = RenderMode.CONTINUOUSLY;
    /**
     * Several requests made before the loop takes one become a single frame.
     */
    public boolean renderRequested = false;
    /**
     * drawFrame takes the reference under the lock and iterates it after releasing the lock.
     */
    public List<GLRenderObj> renderObjects = new ArrayList<>();
    /**
     * A Surface or a SurfaceTexture, handed to eglCreateWindowSurface.
     */
    public Object window;
    public boolean windowChanged = false;
    /**
     * The view size is only a fallback for getWidth and getHeight; the render size only sets a
     * SurfaceTexture's buffer size.
     */
    public int viewWidth, viewHeight, renderWidth, renderHeight;
    public boolean flipped = false;
    /**
     * Microseconds; reported with each frame and, when enabled, given to the window in
     * nanoseconds.
     */
    public long presentationTimeUs = 0L;
    public boolean presentationTimeEnabled = false;
    /** Set while saveFrame draws the last frame again: drawFrame then stops before the swap. */
    private boolean redrawing = false;

    /**
     * run's finally cleans up only when eglDisplay is no longer EGL_NO_DISPLAY.
     */
    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    public EGLConfig eglConfig;
    /**
     * Queried after each window surface is made; 0 until the first one exists.
     */
    public int surfaceWidth, surfaceHeight;

    public GLRenderThread(OesTexturePool oesPool, String name) {
        super(name);
        this.oesPool = oesPool;
    }

    public GLResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * Only stores the listener; run reads it after EGL setup and again after every swap.
     */
    public void createRenderObject(RenderListener listener) {
        this.listener = listener;
    }

    /**
     * notifyAll wakes the loop, so switching to CONTINUOUSLY starts drawing at once.
     */
    public void setRenderMode(RenderMode mode) {
        synchronized (lock) {
            renderMode = mode;
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /** A null list draws nothing until the next call. */
    public void setRenderObjects(List<GLRenderObj> objects) {
        synchronized (lock) {
            renderObjects = (objects == null) ? new ArrayList<GLRenderObj>() : objects;
        }
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Microseconds; read in drawFrame, so it belongs to the next frame drawn.
     */
    public void setPresentationTime(long timeUs) {
        presentationTimeUs = timeUs;
    }

    public void enablePresentationTime(boolean enabled) {
        presentationTimeEnabled = enabled;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Read only in createWindowSurface, so it takes effect at the next window change.
     */
    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    public void setSurface(Surface surface) {
        setWindow(surface);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        setWindow(surfaceTexture);
    }

    /**
     * The first window releases waitForWindow; later ones make the loop rebuild the surface.
     */
    public final void setWindow(Object window) {
        synchronized (lock) {
            this.window = window;
            windowChanged = true;
            lock.notifyAll();
        }
    }

    /**
     * Runs the event on this thread before the next frame. With wait, the caller blocks until it
     * has run or this thread has ended; on this thread itself it runs at once.
     */
    public void queueEvent(Runnable event, boolean wait) {
        // Running inline keeps a waiting call made from this thread from blocking on itself.
        if (Thread.currentThread() == this) {
            event.run();
            return;
        }
        // Returns at once; the caller cannot learn when the event ran.
        if (!wait) {
            synchronized (lock) {
                events.add(event);
                lock.notifyAll();
            }
            return;
        }
        // An array so the wrapper, which runs on this thread, can set the flag the caller reads.
        final boolean[] done = new boolean[1];
        final Runnable inner = event;
        synchronized (lock) {
            events.add(new Runnable() {
                @Override
                public void run() {
                    try {
                        inner.run();
                    } finally {
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }
                }
            });
            lock.notifyAll();
            // Stops when the event is done, the thread is not alive or it has exited; before start
            // or after exit the caller returns without the event having run.
            while (!done[0] && isAlive() && !exited) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the caller returns, while the event stays
                    // queued and may run later.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Never waits; the size is read when the event runs, and async is passed on to the resource
     * manager.
     */
    public void initRenderObjects(final List<GLRenderObj> objects, final boolean async) {
        // A copy, as destroyRenderObjects takes: the segment's release clears its list on the loader's thread.
        final List<GLRenderObj> copy = new ArrayList<>(objects);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                resourceManager.initList(copy, getWidth(), getHeight(), async);
            }
        }, false);
    }

    public void prepareRenderObjects(final List<GLRenderObj> objects, final long timeUs, final long durationUs,
                                     final boolean renderToScreen, final boolean renderToParent, boolean wait,
                                     final boolean isProduction) {
        // A copy, as initRenderObjects takes: the segment's release clears its list on the loader's thread.
        final List<GLRenderObj> copy = new ArrayList<>(objects);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                resourceManager.prepareList(copy, timeUs, durationUs, renderToScreen, renderToParent,
                        getWidth(), getHeight(), isProduction);
            }
        }, wait);
    }

    /**
     * Copied for the same reason as the two methods above, then destroyed on this thread.
     */
    public void destroyRenderObjects(final List<GLRenderObj> objects, boolean wait) {
        final List<GLRenderObj> copy = new ArrayList<>(objects);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                resourceManager.destroyList(copy);
            }
        }, wait);
    }

    /** Hands the texture back to the pool for the next cut. */
    public void releaseOesHandler(final OesTexture handler, boolean wait) {
        // Queued so the texture rejoins the pool on the thread that owns its GL state.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                oesPool.add(handler);
            }
        }, wait);
    }

    /**
     * Uploads the bitmap into the texture on this thread, then runs done. From another thread the
     * upload is queued.
     */
    public void uploadTexture2D(final Bitmap bitmap, final int textureId, boolean async, final Runnable done) {
        // async false makes the caller wait for the upload; from this thread it runs inline either
        // way.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // A null or recycled bitmap skips the upload, but done still runs.
                if (bitmap != null && !bitmap.isRecycled()) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    // Clamp-to-edge and no mipmaps let OpenGL ES 2.0 sample textures whose sides
                    // are not powers of two; level 0 takes its size from the bitmap.
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                    // A GL error here throws on this thread before done runs.
                    checkGlError("uploadTexture2D %d", textureId);
                }
                if (done != null) {
                    done.run();
                }
            }
        }, !async);
    }

    /** Reads the last drawn frame back and writes it to path. */
    public void saveFrame(final Bitmap.CompressFormat format, final String path) throws IOException {
        // Carries the write failure from this thread back to the caller.
        final IOException[] failure = new IOException[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The back buffer is undefined after a swap, so the last frame is drawn into it
                // again and read before any swap.
                redrawing = true;
                drawFrame();
                redrawing = false;
                int width = getWidth();
                int height = getHeight();
                // Four bytes per pixel: 1280x720 needs 3,686,400 bytes.
                ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                pixels.rewind();
                // ARGB_8888 keeps its bytes in R, G, B, A order, matching the GL_RGBA read, so no
                // channel swap is needed.
                bitmap.copyPixelsFromBuffer(pixels);
                // GL rows start at the bottom.
                android.graphics.Matrix flip = new android.graphics.Matrix();
                flip.preScale(1f, -1f);
                // The -1 y scale makes an upright copy; the bottom-up original is recycled below.
                Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                    // Quality 100; PNG ignores it.
                    upright.compress(format, 100, out);
                } catch (IOException e) {
                    failure[0] = e;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                    bitmap.recycle();
                    upright.recycle();
                }
            }
        }, true);
        // Thrown on the caller's thread. If the thread had already exited the event never ran,
        // nothing is written and nothing is thrown.
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Width of the window surface, or of the view before the surface exists. */
    public int getWidth() {
        return surfaceWidth > 0 ? surfaceWidth : viewWidth;
    }

    public int getHeight() {
        return surfaceHeight > 0 ? surfaceHeight : viewHeight;
    }

    public static void logDebug(String format, Object... args) {
    }

    /** Called on this thread once EGL is current, before the first frame. */
    public void onInitialized() {
    }

    /** Called before the render objects of a frame are drawn. */
    public void onBeforeDraw() {
    }

    /** Called after the render objects of a frame are drawn, before the buffers are swapped. */
    public void onFrameDrawn() {
    }

    /** Called on this thread after the loop ends, while EGL is still current. */
    public void onRenderFinished() {
    }

    /** Hands the frame time to the window before the swap. */
    public void applyPresentationTime(long timeNs) {
    }

    @Override
    public void run() {
        try {
            // waitForWindow either returns true or is interrupted, which the catch below handles.
            if (!waitForWindow()) {
                return;
            }
            initEgl();
            onInitialized();
            // Ready once EGL is current on its window: every frame drawn after is one requested.
            if (listener != null) {
                listener.onFirstFrame();
            }
            // An interrupt while waiting throws InterruptedException; one during an event or frame
            // ends the loop at this check.
            while (!isInterrupted()) {
                Runnable event = null;
                boolean draw = false;
                synchronized (lock) {
                    // Sleeps only in ON_DEMAND mode with no event, window change or render
                    // request.
                    while (events.isEmpty() && !windowChanged && !renderRequested
                            && renderMode != RenderMode.CONTINUOUSLY) {
                        lock.wait();
                    }
                    // Events come first, then a window change, then a frame: a steady stream of
                    // events holds frames back even in continuous mode.
                    if (!events.isEmpty()) {
                        event = events.removeFirst();
                    } else if (windowChanged) {
                        windowChanged = false;
                        createWindowSurface();
                    } else {
                        draw = true;
                        renderRequested = false;
                    }
                }
                if (event != null) {
                    // Runs outside the lock so the event may itself queue work or take the lock. A
                    // runtime exception from an event or a frame leaves run through the finally
                    // and ends the thread.
                    event.run();
                } else if (draw) {
                    drawFrame();
                }
            }
        } catch (InterruptedException e) {
            // interrupt() ends the thread.
        } finally {
            // Set before EGL is released so waiting callers are freed even if release fails.
            synchronized (lock) {
                exited = true;
                lock.notifyAll();
            }
            // Skipped when the thread was interrupted before EGL setup; if eglInitialize failed
            // after eglGetDisplay, cleanup still runs.
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                onRenderFinished();
                if (oesPool != null) {
                    oesPool.releaseGL();
                }
                releaseEgl();
            }
        }
    }

    public final boolean waitForWindow() throws InterruptedException {
        synchronized (lock) {
            while (window == null) {
                lock.wait();
            }
            // Cleared because initEgl makes the surface for this window itself; otherwise the loop
            // would rebuild it at once.
            windowChanged = false;
        }
        return true;
    }

    public final void initEgl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        // RGBA 8888 for OpenGL ES 2; the recordable flag lets the same config draw into encoder
        // input surfaces.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                0x3142, 1, // EGL_RECORDABLE_ANDROID, for encoder input surfaces
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken.
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("eglChooseConfig failed");
        }
        eglConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // A context of its own, sharing no objects with other contexts.
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed");
        }
        createWindowSurface();
    }

    public final void createWindowSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            // The old surface is unbound before it is destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        Object target = window;
        if (target == null) {
            // With no window, eglSurface stays empty and drawFrame draws nothing until a new
            // window arrives.
            return;
        }
        // Sets the SurfaceTexture's buffer to the render size instead of its default size.
        if (target instanceof SurfaceTexture && renderWidth > 0 && renderHeight > 0) {
            ((SurfaceTexture) target).setDefaultBufferSize(renderWidth, renderHeight);
        }
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, target, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed");
        }
        // Binding the context here also re-binds it after the old surface was unbound above.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        int[] size = new int[1];
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_WIDTH, size, 0);
        surfaceWidth = size[0];
        EGL14.eglQuerySurface(eglDisplay, eglSurface, EGL14.EGL_HEIGHT, size, 0);
        surfaceHeight = size[0];
    }

    public final void releaseEgl() {
        // Unbind first, then destroy the surface and context and end the display; the fields are
        // reset so no stale handle is reused.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
        }
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglTerminate(eglDisplay);
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    public final void drawFrame() {
        // Nothing is drawn and no listener is called while there is no surface.
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        long start = SystemClock.uptimeMillis();
        int width = getWidth();
        int height = getHeight();
        float[] projection = new float[16];
        float ratio = (float) width / (float) height;
        // Near plane 3 equals the eye's distance from z = 0, so the z = 0 plane maps to the full
        // viewport; far 7 keeps depth up to z = -4.
        Matrix.frustumM(projection, 0, -ratio, ratio, -1f, 1f, 3f, 7f);
        if (flipped) {
            // The -1 y scale turns the frame upside down.
            Matrix.scaleM(projection, 0, 1f, -1f, 1f);
        }

        onBeforeDraw();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Every frame starts from opaque black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        List<GLRenderObj> objects;
        synchronized (lock) {
            objects = renderObjects;
        }
        for (GLRenderObj obj : objects) {
            drawObject(obj, width, height, projection);
        }
        onFrameDrawn();
        if (redrawing) {
            // Stops before the swap so saveFrame can read the back buffer, and before the listener
            // calls.
            return;
        }

        if (presentationTimeEnabled) {
            // Microseconds to nanoseconds: 33,333 becomes 33,333,000.
            applyPresentationTime(presentationTimeUs * 1000L);
        }
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);

        // Read once so a listener changed from another thread is not seen half-way.
        RenderListener l = listener;
        if (l != null) {
            l.onFrameRendered(width, height, presentationTimeUs);
            // The cost covers everything from the start of drawFrame to after the swap.
            l.onFrameCost(SystemClock.uptimeMillis() - start);
        }
    }

    /**
     * Sub objects draw into their FBOs first and feed this object under their texture names;
     * single-FB objects then draw into the target this object used.
     */
    public final void drawObject(GLRenderObj obj, int width, int height, float[] projection) {
        // A hidden object or one with no backend is skipped with all its sub objects and single-FB
        // children.
        if (obj == null || !obj.isVisible() || obj.getBackend() == null) {
            return;
        }
        List<String> fboNames = new ArrayList<>();
        List<Integer> fboIds = new ArrayList<>();
        // Depth first: each sub object, with its own subs and single-FB children, is drawn before
        // its parent reads its output.
        for (GLRenderObj sub : obj.getSubObjs()) {
            drawObject(sub, width, height, projection);
            // Only sub objects that actually drew are fed to the parent.
            if (sub.isVisible() && sub.getBackend() != null) {
                fboNames.add(sub.getTexName());
                fboIds.add(sub.getOutFBTexId());
            }
        }
        // Predraw runs before the media textures are read.
        obj.predrawRenderObj(width, height);
        // The textures of the first call are handed over as OES inputs; those of the second join
        // the FBO lists after the sub objects.
        ArrayList<OesTexture> oes = obj.getMediaHandlers(true, false);
        String[] oesNames = new String[oes.size()];
        int[] oesIds = new int[oes.size()];
        for (int i = 0; i < oesNames.length; i++) {
            oesNames[i] = oes.get(i).getLabel();
            oesIds[i] = oes.get(i).getOutputTextureId();
        }
        for (OesTexture texture : obj.getMediaHandlers(false, true)) {
            fboNames.add(texture.getLabel());
            fboIds.add(texture.getOutputTextureId());
        }
        String[] names = fboNames.toArray(new String[0]);
        int[] ids = new int[fboIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = fboIds.get(i);
        }
        // Each object starts from the first texture unit.
        setActiveCount(0);
        // An object drawn into its parent's target is flipped as its parent is.
        GLRenderObj target = obj.getRenderMode() == GLRenderObj.RenderMode.RENDER_TO_PARENT ? obj.getParent() : obj;
        // The flag is false only when the target renders to screen; a RENDER_TO_PARENT child of a
        // RENDER_TO_SCREEN parent therefore gets false.
        obj.drawRenderObj(target.getRenderMode() != GLRenderObj.RenderMode.RENDER_TO_SCREEN,
                oesNames, oesIds, names, ids, projection, sViewMatrix);
        // Drawn after their parent, in list order, each with its own subs and children.
        for (GLRenderObj child : obj.getSingleFbObjs()) {
            drawObject(child, width, height, projection);
        }
    }
}
