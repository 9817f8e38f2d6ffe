/*
 * Turns one decoded YUV frame per render call into a full-surface draw. The Y plane and the U and
 * V planes, or the single interleaved UV plane, are cut out of the frame buffer with plane and
 * sent by upload to their own texture units, and the fragment shader combines them to RGB. The
 * constructor builds the program and three textures, so it, render and release all need a current
 * GLES 2 context.
 */
package media.transcode;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws decoded YUV 4:2:0 frames (planar I420 or semi-planar NV12, the color formats 19 and 21 of
 * MediaCodecInfo.CodecCapabilities) over the whole current EGL surface, converting to RGB in a
 * shader. Other decoder color formats throw UnsupportedOperationException.
 */
public class Endpoint {
    public static final int COLOR_FORMAT_YUV420_PLANAR = 19;
    public static final int COLOR_FORMAT_YUV420_SEMI_PLANAR = 21;

    /**
     * Scaling s by uScale samples only the first width of the stride columns, so the padding at
     * the end of each row stays off screen.
     */
    public static final String VERTEX_SHADER =
            "attribute vec2 aPos;\nattribute vec2 aTex;\nuniform vec2 uScale;\nvarying vec2 vTex;\n"
            + "void main() {\n  gl_Position = vec4(aPos, 0.0, 1.0);\n  vTex = aTex * uScale;\n}\n";
    /**
     * The constants are the BT.601 limited-range conversion: luma is offset by 16/256 and scaled
     * by 1.164, and chroma is centered at 0.5. In the semi-planar case each interleaved pair
     * arrives as one LUMINANCE_ALPHA texel, so U is read from r and V from a.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\nvarying vec2 vTex;\nuniform sampler2D uY;\nuniform sampler2D uU;\n"
            + "uniform sampler2D uV;\nuniform int uSemiPlanar;\n"
            + "void main() {\n  float y = texture2D(uY, vTex).r - 0.0625;\n  float u;\n  float v;\n"
            + "  if (uSemiPlanar == 1) {\n    vec4 uv = texture2D(uU, vTex);\n    u = uv.r - 0.5;\n    v = uv.a - 0.5;\n"
            + "  } else {\n    u = texture2D(uU, vTex).r - 0.5;\n    v = texture2D(uV, vTex).r - 0.5;\n  }\n"
            + "  gl_FragColor = vec4(1.164 * y + 1.596 * v, 1.164 * y - 0.392 * u - 0.813 * v, 1.164 * y + 2.017 * u, 1.0);\n}\n";
    // Triangle strip over the surface; texture rows run top down, GL's y runs bottom up.
    public static final float[] QUAD = { -1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f };

    public final int colorFormat;
    public final int width;
    public final int height;
    public final int stride;
    /**
     * Never less than height; the chroma data starts stride * sliceHeight bytes into the frame.
     */
    public final int sliceHeight;
    public final boolean semiPlanar;
    public int program;
    /**
     * One texture per plane, indexed by texture unit; the semi-planar case leaves the third
     * unused.
     */
    public final int[] textures = new int[3];
    /**
     * Direct and in native byte order, as glVertexAttribPointer needs for a client-side array.
     */
    public final FloatBuffer quad;

    public Endpoint(int colorFormat, int width, int height, int stride, int sliceHeight) {
        if (colorFormat != COLOR_FORMAT_YUV420_PLANAR && colorFormat != COLOR_FORMAT_YUV420_SEMI_PLANAR) {
            throw new UnsupportedOperationException("Unsupported decoder color format " + colorFormat);
        }
        this.colorFormat = colorFormat;
        this.width = width;
        this.height = height;
        this.stride = Math.max(stride, width);
        this.sliceHeight = Math.max(sliceHeight, height);
        this.semiPlanar = colorFormat == COLOR_FORMAT_YUV420_SEMI_PLANAR;
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        // Deleting the shaders right after linking only flags them; GL frees them together with
        // the program.
        program = GLES20.glCreateProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            program = 0;
            throw new RuntimeException("Cannot link YUV program: " + log);
        }
        // Linear filtering with CLAMP_TO_EDGE and no mipmaps keeps these textures complete in GLES
        // 2 even when a plane's size is not a power of two.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    public static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Cannot compile shader: " + log);
        }
        return shader;
    }

    /** Draws one frame; data holds the frame from position 0 as the decoder wrote it. */
    public void render(ByteBuffer data) {
        // The U plane, or the UV plane, starts after the whole padded luma plane. Example: stride
        // 1280 and sliceHeight 736 give lumaSize 942,080; planar chroma then has chromaSize 640 *
        // 368 = 235,520, so V starts at 1,177,600.
        int lumaSize = stride * sliceHeight;
        GLES20.glUseProgram(program);
        // Chroma rows are stride / 2 bytes wide, which need not be a multiple of 4, so rows are
        // read without padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        upload(0, GLES20.GL_LUMINANCE, stride, height, plane(data, 0, stride * height));
        if (semiPlanar) {
            upload(1, GLES20.GL_LUMINANCE_ALPHA, stride / 2, height / 2, plane(data, lumaSize, stride * (height / 2)));
        } else {
            int chromaSize = (stride / 2) * (sliceHeight / 2);
            upload(1, GLES20.GL_LUMINANCE, stride / 2, height / 2, plane(data, lumaSize, (stride / 2) * (height / 2)));
            upload(2, GLES20.GL_LUMINANCE, stride / 2, height / 2, plane(data, lumaSize + chromaSize, (stride / 2) * (height / 2)));
        }
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uY"), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uU"), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uV"), 2);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uSemiPlanar"), semiPlanar ? 1 : 0);
        // Example: width 1272 in a stride of 1280 gives 0.99375, cutting off the 8 padding
        // columns; height needs no scale because exactly height rows are uploaded.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), (float) width / stride, 1f);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        // Each vertex takes 16 bytes, four floats: position is read from float 0 and the texture
        // coordinate from float 2, both with that stride.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
    }

    /** The bytes of one plane, clamped to what the frame holds. */
    public static ByteBuffer plane(ByteBuffer data, int offset, int size) {
        // Works on a duplicate, so data's own position and limit stay as they were. Both ends are
        // clamped to the limit: with limit 1000, offset 900 and size 200 the slice holds 100
        // bytes, which upload then finds too short.
        ByteBuffer plane = data.duplicate();
        int start = Math.min(offset, plane.limit());
        plane.position(start);
        plane.limit(Math.min(start + size, plane.limit()));
        return plane.slice();
    }

    public void upload(int unit, int format, int w, int h, ByteBuffer pixels) {
        // Two bytes per texel for LUMINANCE_ALPHA, one otherwise. A short plane is not uploaded,
        // so its texture keeps its previous image, if any.
        int bytes = w * h * (format == GLES20.GL_LUMINANCE_ALPHA ? 2 : 1);
        if (pixels.remaining() < bytes) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, w, h, 0, format, GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    public void release() {
        GLES20.glDeleteTextures(3, textures, 0);
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
