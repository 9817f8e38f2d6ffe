/*
 * Runs a GL render thread and player surface view sized to a target, and reads rendered frames
 * back as bitmaps. The constructor wires the view to the runner and registers this object for
 * surface callbacks. Those callbacks store the current Surface under this object's monitor and
 * wake any thread blocked in awaitSurface. scale2 ignores its argument: it waits on the view for a
 * frame and snapshots it in the chosen config.
 */
package app.player.surface;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.gl.runner.EglSurface;
import app.gl.runner.GlRunner;

import com.torletro.media.video.CLVideoView;

import java.nio.ByteBuffer;

/**
 * Renders through an EGL image surface and reads the result back as a bitmap.
 */
public final class GLScaler implements Scaler, SurfaceHolder.Callback {

    public PlayerSurfaces view;
    public GlRunner renderThread;

    public final Bitmap.Config config;
    public Surface surface;

    public GLScaler(int targetWidth, int targetHeight) {
        this(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    }

    public GLScaler(int targetWidth, int targetHeight, Bitmap.Config config) {
        this.config = config;
        renderThread = new GlRunner();
        view = PlayerSurfaces.create(renderThread, CLVideoView.RendererType.EGL_IMAGE_EXTERNAL);
        view.setEnabled(true);
        // The callback is registered before initialize, so it is already in place when the runner
        // starts.
        view.getHolder().addCallback(this);
        EglSurface.Builder builder = EglSurface.newBuilder(targetWidth, targetHeight);
        builder.setLabel("GLScaler");
        renderThread.initialize(builder, view);
    }

    @Override
    public Bitmap scale2(ByteBuffer data) {

        view.waitForFrame(1000L);
        return view.takeSnapshot(config);
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        notifyAll();
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        notifyAll();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void release() {
        // The null checks make a second release a no-op, and the callback is removed before the
        // view is released.
        if (view != null) {
            view.getHolder().removeCallback(this);
            view.release();
            view = null;
        }

        if (renderThread != null) {
            renderThread.stopThread();
            renderThread = null;
        }
    }

    public void resize(int width, int height) {
        renderThread.runBlocking(new SurfaceChangeTask(this, width, height));
    }

    /**
     * Waits up to five seconds for the surface to be created.
     */
    public Surface awaitSurface() {
        Surface result;
        long startTime = System.nanoTime();
        long deadline = startTime + 5 * 1000000000L;
        synchronized (this) {
            while (surface == null && startTime < deadline) {
                try {
                    // wait(0) would block with no timeout, so the remaining time is floored at 1
                    // ms. With 2.5 s left this waits 2500 ms, then loops to recheck.
                    wait(Math.max(1L, (deadline - startTime) / 1000000L));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns whatever surface is set, possibly
                    // null.
                    Thread.currentThread().interrupt();
                    break;
                }
                startTime = System.nanoTime();
            }
            result = surface;
        }
        return result;
    }

    public static PlayerSurfaces getViewOf(GLScaler scaler) {
        return scaler.view;
    }

    public PlayerSurfaces getView() {
        return view;
    }
}
