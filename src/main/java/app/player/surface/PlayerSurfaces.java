/*
 * Bridges a video decoder and GL. TextureSurface builds an external texture and a Surface over it
 * on the GL thread. onFrameAvailable queues an UpdateTextureTask on the runner, and notifyUpdated
 * counts each frame and wakes waitForFrame. onDrawFrame draws the latest frame through OesDrawer
 * when enabled, and readFrame reads that drawing back into a bitmap. Nothing is drawable until
 * onSurfaceCreated has run create. frameCount and seenCount are shared with waiting threads under
 * the holder's lock.
 */
package app.player.surface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.gl.runner.GlRunner;

import com.torletro.media.video.CLVideoView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A player's output surface on a GlRunner: a decoder renders into the holder's Surface, which is
 * backed by an external (OES) texture; each frame updates the texture on the GL thread, and
 * takeSnapshot draws it onto the runner's EGL surface and reads it back as a bitmap.
 */
public class PlayerSurfaces implements FrameGLView.FrameRenderer {

    public final GlRunner runner;
    public final CLVideoView.RendererType type;
    public final TextureSurface holder;
    /**
     * Off by default: until setEnabled(true), draws do nothing and a snapshot reads whatever the
     * EGL surface already held.
     */
    public boolean enabled = false;
    /**
     * Set by onSurfaceChanged. While width or height is still 0, readFrame returns null.
     */
    public int width;
    public int height;

    public PlayerSurfaces(GlRunner runner, CLVideoView.RendererType type) {
        this.runner = runner;
        this.type = type;
        // The holder exists from the start, but its texture and Surface are only made later by
        // create on the GL thread.
        this.holder = new TextureSurface(runner);
    }

    public static PlayerSurfaces create(GlRunner runner, CLVideoView.RendererType type) {
        return new PlayerSurfaces(runner, type);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SurfaceHolder getHolder() {
        return holder;
    }

    /** Renders the held decoder buffer into the surface; its frame then reaches the texture. */
    public void setBuffer(BufferHolder<ByteBuffer> buffer) {
        // A null buffer is ignored.
        if (buffer != null) {
            buffer.render();
        }
    }

    /** The decoder's output format: its frames fill the whole surface, so only its size is kept. */
    public void configure(MediaFormat format) {
        // A format that arrives before create has no texture to size, so it is dropped, not kept
        // for later.
        if (format != null && holder.texture != null) {
            holder.texture.setDefaultBufferSize(format.getInteger(MediaFormat.KEY_WIDTH),
                    format.getInteger(MediaFormat.KEY_HEIGHT));
        }
    }

    /** Waits up to timeoutMs for a frame newer than the last one waited for. */
    public boolean waitForFrame(long timeoutMs) {
        // The time left is recomputed after each wake-up, so a spurious wake-up does not lengthen
        // the wait. For example, with a 100 ms timeout and a wake-up after 30 ms, the loop waits
        // at most 70 ms more.
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (holder.lock) {
            // Several frames arriving before the wait are satisfied by a single wait.
            while (holder.frameCount == holder.seenCount) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    holder.lock.wait(left);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the caller can still see it.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // Marks every frame counted so far as seen, so the next call waits for a newer one.
            holder.seenCount = holder.frameCount;
            return true;
        }
    }

    /** Draws the current frame on the GL thread and returns it as a bitmap of the surface's size. */
    public Bitmap takeSnapshot(final Bitmap.Config config) {
        try {
            // GL calls must run on the runner's thread. get() blocks until they finish, and any
            // failure there, or an interruption while waiting, gives null.
            return runner.submitCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return readFrame(config);
                }
            }).get();
        } catch (Exception e) {
            return null;
        }
    }

    public final Bitmap readFrame(Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Draws the latest frame first (only when enabled), so the read-back holds it rather than
        // an older image.
        onDrawFrame(null);
        // Four bytes per RGBA pixel, so a 1920x1080 surface needs 8294400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.rewind();
        // RGBA bytes from glReadPixels match the byte layout ARGB_8888 copies from.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        // Any other config gets an immutable converted copy.
        return (config == Bitmap.Config.ARGB_8888) ? bitmap : bitmap.copy(config, false);
    }

    /** Releases the surface and its texture on the GL thread. */
    public void release() {
        // The release is queued on the GL thread instead of being done by the caller.
        holder.release(true);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        holder.create();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // The viewport covers the whole new surface, so the quad fills it.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (enabled) {
            holder.helper.draw();
        }
    }

    @Override
    public void releaseResources() {
        // Runs the texture release at once rather than posting it, on the thread that calls
        // releaseResources.
        ReleaseTextureTask task = new ReleaseTextureTask(holder);
        task.run();
    }

    /** A SurfaceHolder over the output Surface; callbacks hear of its creation and release. */
    public static class PlayerSurface implements SurfaceHolder {
        /**
         * Guards TextureSurface's frame counters, and is the monitor that waitForFrame waits on.
         */
        public final Object lock = new Object();
        public final GlRunner runner;
        /**
         * Not synchronized. Notifications walk a copy, so a callback may remove itself while being
         * notified.
         */
        public final List<SurfaceHolder.Callback> callbacks = new ArrayList<>();
        /**
         * Null before create and after release, and getSurface hands out this value.
         */
        public Surface outputSurface;

        public PlayerSurface(GlRunner runner) {
            this.runner = runner;
        }

        /**
         * With post, the release is queued on the GL thread (dropped once the runner has stopped,
         * whose release already ran the renderer's releaseResources); without, it is done now, on
         * the GL thread.
         */
        public void release(boolean post) {
            if (post) {
                runner.post(new ReleaseSurfaceTask(this));
                return;
            }
            Surface surface = outputSurface;
            // An already released or never created holder notifies nobody, so repeated releases do
            // nothing.
            if (surface == null) {
                return;
            }
            // Callbacks hear of the destruction while the Surface is still valid, and only then is
            // it released.
            for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceDestroyed(this);
            }
            surface.release();
            outputSurface = null;
        }

        /** The caller holds target.lock. */
        public static void releaseLocked(PlayerSurface target, boolean post) {
            // Only delegates; it does not take the lock itself.
            target.release(post);
        }

        public final void notifyCreated() {
            for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceCreated(this);
            }
        }

        @Override
        public void addCallback(SurfaceHolder.Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(SurfaceHolder.Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        /**
         * This holder has no size, format or screen control of its own, so these setters do
         * nothing.
         */
        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            // There is no canvas, because frames reach the Surface only through the decoder.
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // An empty rectangle, because the holder knows no size of its own.
            return new Rect();
        }

        @Override
        public Surface getSurface() {
            return outputSurface;
        }
    }

    /** The Surface over a SurfaceTexture; every new frame is latched into the texture. */
    public static class TextureSurface extends PlayerSurface implements SurfaceTexture.OnFrameAvailableListener {
        public SurfaceTexture texture;
        public final OesDrawer helper = new OesDrawer();
        /**
         * Both counters are changed only under lock. notifyUpdated raises frameCount, and
         * waitForFrame catches seenCount up to it.
         */
        public long frameCount = 0;
        public long seenCount = 0;

        public TextureSurface(GlRunner runner) {
            super(runner);
        }

        /** On the GL thread: the texture, its Surface, then the callbacks. */
        public void create() {
            // createTexture issues GL calls, so create must run on the GL thread, and the texture
            // id must exist before the SurfaceTexture is built over it.
            texture = new SurfaceTexture(helper.createTexture());
            texture.setOnFrameAvailableListener(this);
            outputSurface = new Surface(texture);
            // The drawer gets its target before callbacks are notified, so a frame that arrives at
            // once can be drawn.
            helper.setTarget(texture);
            notifyCreated();
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // The listener may be called on another thread, so the texture work is handed to the
            // GL thread.
            runner.post(new UpdateTextureTask(this));
        }

        public void notifyUpdated() {
            synchronized (lock) {
                frameCount++;
                lock.notifyAll();
            }
        }

        @Override
        public void release(boolean post) {
            if (post) {
                runner.post(new ReleaseTextureTask(this));
                return;
            }
            // The Surface goes first, with its callbacks told, and then the drawer's program and
            // texture. This branch must run on the GL thread.
            super.release(false);
            helper.release();
        }

        public static SurfaceTexture getTexture(TextureSurface surface) {
            return surface.texture;
        }

        public static void setTexture(TextureSurface surface, SurfaceTexture texture) {
            surface.texture = texture;
        }

        public static OesDrawer getHelper(TextureSurface surface) {
            return surface.helper;
        }
    }

    /** Draws a SurfaceTexture's external texture over the whole viewport. */
    public static class OesDrawer {
        /**
         * Positions pass through unchanged, and each texture coordinate is multiplied by the
         * SurfaceTexture's transform matrix.
         */
        private static final String VERTEX_SHADER =
                "uniform mat4 uTexMatrix;\n"
                        + "attribute vec4 aPosition;\n"
                        + "attribute vec4 aTexCoord;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = aPosition;\n"
                        + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                        + "}\n";
        /**
         * Sampling an external texture needs the OES extension and a samplerExternalOES uniform.
         */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "varying vec2 vTexCoord;\n"
                        + "uniform samplerExternalOES sTexture;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                        + "}\n";
        // Flipped vertically, so glReadPixels' bottom-up rows come out top-down.
        private static final float[] QUAD = {
                -1f, -1f, 0f, 1f,
                1f, -1f, 1f, 1f,
                -1f, 1f, 0f, 0f,
                1f, 1f, 1f, 0f,
        };

        public SurfaceTexture target;
        /**
         * -1 means no texture, and draw returns early on it.
         */
        public int textureId = -1;
        /**
         * 0 means not yet built. The program and quad buffer are made once, on the first draw.
         */
        public int program = 0;
        /**
         * Reused on every draw, and refilled from the target each time.
         */
        public final float[] matrix = new float[16];
        public FloatBuffer quad;

        public void setTarget(SurfaceTexture target) {
            this.target = target;
        }

        public int createTexture() {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // Linear filtering and edge clamping are set once, when the texture is created.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            return textureId;
        }

        public void draw() {
            // Nothing is drawn before create or after release.
            if (target == null || textureId < 0) {
                return;
            }
            if (program == 0) {
                program = createProgram();
                quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                quad.put(QUAD).position(0);
            }
            // The matrix is fetched on every frame because each latched frame can bring a new one.
            target.getTransformMatrix(matrix);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            quad.position(0);
            // Each vertex is four floats (x, y, s, t), which gives a 16-byte stride. Positions
            // start at float 0 and texture coordinates at float 2.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(position);
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoord);
            // Four vertices in a strip form two triangles that cover the viewport.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // The arrays are disabled after the draw so later drawing on the same context does not
            // inherit them.
            GLES20.glDisableVertexAttribArray(position);
            GLES20.glDisableVertexAttribArray(texCoord);
        }

        public void release() {
            if (program != 0) {
                GLES20.glDeleteProgram(program);
                // Resetting to 0 and -1 makes a second release do nothing, and makes draw return
                // early.
                program = 0;
            }
            if (textureId >= 0) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = -1;
            }
        }

        private static int createProgram() {
            // Links the two shaders above into one program.
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            return program;
        }

        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
