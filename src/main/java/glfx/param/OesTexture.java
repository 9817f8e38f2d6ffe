/*
 * Holds the state shared by the decoder thread and the GL thread. In surface mode the decoder
 * fills the Surface and onFrameAvailable raises frameAvailable under frameLock. prepare() then
 * attaches the texture on its first call, latches the frame, clears the flag and wakes
 * awaitTextureUpdated. In buffer mode setBufferChangedGL records the layout, and each
 * setMediaBufferGL converts a buffer and uploads it through upload2D. getOutputTextureId returns
 * the id of whichever mode is on, and release() deletes both textures.
 */
package glfx.param;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One media input of a render object. A decoder draws into its Surface and prepare() latches the
 * newest frame into an external (OES) texture on the GL thread. In frame-buffer mode the decoder's
 * output buffers are converted to RGBA and uploaded into a 2D texture instead.
 */
public class OesTexture implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Same value as the planar YUV 4:2:0 code of MediaCodecInfo; any other format is read as
     * semi-planar.
     */
    public static final int COLOR_FORMAT_YUV420_PLANAR = 19;

    public String label = "u_texture0";
    /**
     * One-element arrays so glGenTextures can write the id into them; -1 means not created yet.
     */
    public final int[] oesTextureId = {-1};
    public final int[] bufferTextureId = {-1};
    public SurfaceTexture surfaceTexture = null;
    public Surface surface = null;
    public boolean useFrameBufferTexture = false;
    public int textureWidth, textureHeight, displayWidth, displayHeight;
    /**
     * Fractions of the buffer, from 0 to 1.
     */
    public RectF crop = new RectF(0f, 0f, 1f, 1f);
    public final Object frameLock = new Object();
    public boolean frameAvailable = false;
    public boolean waitForFrameAvailable = false;
    public int bufferWidth, bufferHeight, colorFormat;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isUseFrameBufferTexture() {
        return useFrameBufferTexture;
    }

    public void setUseFrameBufferTexture(boolean use) {
        useFrameBufferTexture = use;
    }

    public void setTextureSize(int width, int height, int displayWidth, int displayHeight, RectF crop) {
        this.textureWidth = width;
        this.textureHeight = height;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.crop = crop;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    /** The decoder's output surface, made on first use; the texture attaches on the GL thread. */
    public synchronized Surface getSurface() {
        if (surface == null) {
            // Made detached from any GL context, so this may run on the decoder's thread; prepare
            // attaches it on the GL thread.
            surfaceTexture = new SurfaceTexture(false);
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
        }
        return surface;
    }

    public int getOutputTextureId() {
        return useFrameBufferTexture ? bufferTextureId[0] : oesTextureId[0];
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** When enabled, awaitTextureUpdated waits until a pending frame has been latched. */
    public void enableWaitForFrameAvailable(boolean enable) {
        synchronized (frameLock) {
            waitForFrameAvailable = enable;
            frameLock.notifyAll();
        }
    }

    public void awaitTextureUpdated() {
        synchronized (frameLock) {
            // Waits only while waiting is enabled and a frame is still unlatched. It wakes when
            // prepare latches the frame or the wait is turned off.
            while (waitForFrameAvailable && frameAvailable) {
                try {
                    frameLock.wait();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set and returns without the frame.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** GL thread: latches the newest decoded frame into the OES texture. */
    public void prepare() {
        // Nothing to latch in frame-buffer mode or before getSurface has made the surface.
        if (useFrameBufferTexture || surfaceTexture == null) {
            return;
        }
        if (oesTextureId[0] == -1) {
            GLES20.glGenTextures(1, oesTextureId, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Attached once, on the first prepare, when the id is still -1.
            surfaceTexture.attachToGLContext(oesTextureId[0]);
        }
        synchronized (frameLock) {
            if (frameAvailable) {
                // Several frames arriving before one prepare raise the flag once, so only the
                // newest is latched.
                surfaceTexture.updateTexImage();
                frameAvailable = false;
                frameLock.notifyAll();
            }
        }
    }

    /** GL thread: the decoder's buffers changed to width x height of colorFormat, cropped to crop. */
    public void setBufferChangedGL(int width, int height, int colorFormat, RectF crop) {
        this.bufferWidth = width;
        this.bufferHeight = height;
        this.colorFormat = colorFormat;
        this.crop = crop;
    }

    /**
     * GL thread: converts one decoded YUV 4:2:0 buffer (planar for format 19, semi-planar
     * otherwise) to RGBA and uploads the cropped picture into the 2D texture.
     */
    public void setMediaBufferGL(ByteBuffer buffer) {
        if (buffer == null || bufferWidth <= 0 || bufferHeight <= 0) {
            return;
        }
        // Crop in buffer pixels: width 1920 with crop 0.25 to 0.75 gives left 480 and width 960.
        int left = Math.round(crop.left * bufferWidth);
        int top = Math.round(crop.top * bufferHeight);
        int width = Math.round(crop.right * bufferWidth) - left;
        int height = Math.round(crop.bottom * bufferHeight) - top;
        ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        int base = buffer.position();
        // Chroma data starts right after width x height luma bytes, counted from the buffer's
        // position.
        int chromaBase = base + bufferWidth * bufferHeight;
        boolean planar = colorFormat == COLOR_FORMAT_YUV420_PLANAR;
        // Size of one planar chroma plane; V follows U. For 1920 x 1080: luma 2073600 bytes, each
        // plane 960 x 540 = 518400.
        int quarter = (bufferWidth / 2) * (bufferHeight / 2);
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                int lum = (buffer.get(base + y * bufferWidth + x) & 0xFF) - 16;
                int u, v;
                if (planar) {
                    // Each chroma sample covers a 2 x 2 block of pixels.
                    int c = (y / 2) * (bufferWidth / 2) + x / 2;
                    u = (buffer.get(chromaBase + c) & 0xFF) - 128;
                    v = (buffer.get(chromaBase + quarter + c) & 0xFF) - 128;
                } else {
                    // Semi-planar: U and V pairs interleaved, one row of bufferWidth bytes for
                    // every two luma rows; x & ~1 lands on the pair's first byte.
                    int c = chromaBase + (y / 2) * bufferWidth + (x & ~1);
                    u = (buffer.get(c) & 0xFF) - 128;
                    v = (buffer.get(c + 1) & 0xFF) - 128;
                }
                // Limited-range conversion with luma offset 16 and chroma centred at 128. For Y
                // 235 and U = V = 128: 1.164 x 219 ≈ 254.9, which rounds to white 255.
                float l = 1.164f * lum;
                rgba.put(clamp(l + 1.596f * v));
                rgba.put(clamp(l - 0.813f * v - 0.391f * u));
                rgba.put(clamp(l + 2.018f * u));
                rgba.put((byte) 0xFF);
            }
        }
        // Rewinds so the upload reads from the first pixel.
        rgba.position(0);
        upload2D(rgba, width, height);
    }

    public static byte clamp(float value) {
        // Rounds and limits the value to 0..255 before narrowing; 255 becomes byte -1, which GL
        // reads unsigned as 255.
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    public final void upload2D(ByteBuffer pixels, int width, int height) {
        // The texture is made on the first upload and reused after it; each glTexImage2D sets its
        // storage to the given size.
        if (bufferTextureId[0] == -1) {
            GLES20.glGenTextures(1, bufferTextureId, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bufferTextureId[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    /** GL thread: frees the textures and the decoder surface. */
    public synchronized void release() {
        if (oesTextureId[0] != -1) {
            GLES20.glDeleteTextures(1, oesTextureId, 0);
            // Reset to -1 so a later prepare or upload makes a new texture.
            oesTextureId[0] = -1;
        }
        if (bufferTextureId[0] != -1) {
            GLES20.glDeleteTextures(1, bufferTextureId, 0);
            bufferTextureId[0] = -1;
        }
        if (surface != null) {
            // Both are released and cleared together, so the next getSurface builds a fresh pair.
            surface.release();
            surfaceTexture.release();
            surface = null;
            surfaceTexture = null;
        }
    }
}
