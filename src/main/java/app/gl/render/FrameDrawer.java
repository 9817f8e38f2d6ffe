/*
 * Draws one GL texture over the whole viewport as a quad turned a quarter turn, using a small GLES
 * 2.0 shader program built at construction. The constructor fills an interleaved vertex buffer and
 * calls initProgram, which compiles and links the shaders through createProgram and loadShader and
 * then looks up the two attribute locations. drawFrame reuses that program, those handles and that
 * buffer on every call. All GL calls need a GL context current on the calling thread, and most
 * steps are followed by checkGlError, which turns a pending GL error into a RuntimeException.
 */
package app.gl.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A helper class that draws a texture as a full-viewport frame.
 */
public class FrameDrawer {

    /**
     * Must run on a thread with a current GL context, because initProgram compiles shaders. The
     * vertex buffer is filled before initProgram runs.
     */
    public FrameDrawer(int width, int height) {
        log("FrameRotate " + width + "x" + height);

        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length
                * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vertexData).position(0);

        this.width = width;
        this.height = height;

        initProgram();
    }


    /**
     * Clears to opaque black, then draws the quad as a four-vertex triangle strip into a viewport
     * of width by height. The strip is two triangles, whose corners run bottom-left, bottom-right,
     * top-left, top-right in clip space. glFinish blocks until the GPU has finished the draw.
     */
    public void drawFrame(int texId) {
        checkGlError("drawFrame start");

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(program);
        checkGlError("glUseProgram");

        // The fragment shader never sets sTexture, so the sampler keeps its default of unit 0, and
        // that is why the texture is bound on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        checkGlError("glBindTexture sourceTexture");

        // With a client-side Buffer, glVertexAttribPointer starts reading at the buffer's current
        // position. Position 0 therefore points at X, and position 3 below skips X, Y and Z to
        // reach U. Both attributes use a stride of 5 floats, which is 20 bytes.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 5 * FLOAT_SIZE_BYTES, vertexBuffer);
        checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        checkGlError("glEnableVertexAttribArray maPositionHandle");

        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 5 * FLOAT_SIZE_BYTES, vertexBuffer);
        checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle");

        GLES20.glViewport(0, 0, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        GLES20.glFinish();
    }


    /**
     * Throws a RuntimeException if the program can't be built or if either attribute name is
     * missing from the linked program. Otherwise it stores the program and both attribute handles
     * in fields for drawFrame to use.
     */
    public final void initProgram() {
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            throw new RuntimeException("failed creating program");
        }

        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        if (positionHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aPosition");
        }

        texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        checkGlError("glGetAttribLocation aTextureCoord");
        if (texCoordHandle == -1) {
            throw new RuntimeException("Could not get attrib location for aTextureCoord");
        }
    }


    /**
     * Returns the shader handle, or 0 when compilation fails, after deleting the failed shader.
     * The compile log is read before the delete because it can't be read afterwards.
     */
    public final int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            log("Could not compile shader " + shaderType + ":");
            log(" " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }


    /**
     * Returns 0 if either shader fails to compile or if linking fails. A program that fails to
     * link is deleted before 0 is returned, so callers only need to test for 0.
     */
    public final int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        checkGlError("loadVertexShader");
        if (vertexShader == 0) {
            return 0;
        }

        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        checkGlError("loadFragmentShader");
        if (pixelShader == 0) {
            return 0;
        }

        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        if (program == 0) {
            log("Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader (Vertex)");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader (Fragment)");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            log("Could not link program: ");
            log(GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }


    /**
     * Reads a single GL error flag and throws if it is set. The op label goes into the exception
     * message so the failing step can be identified.
     */
    public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            log(op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Callers still build their concatenated message strings before this empty body runs.
     */
    public final void log(String message) {
        // Logging is disabled.
    }

    /**
     * A direct buffer in native byte order, because GL reads vertex data straight from native
     * memory.
     */
    public FloatBuffer vertexBuffer;
    public int width, height;
    public int program;
    public int positionHandle;
    public int texCoordHandle;

    private static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Each vertex holds 5 floats. Moving along screen x changes V and moving along screen y
     * changes U, so the texture appears rotated a quarter turn. For example, (-1, -1) samples (0,
     * 1) and (1, -1) samples (0, 0).
     */
    public final float[] vertexData = {
            // X, Y, Z, U, V
            -1.0f, -1.0f, 0, 0.f, 1.f,
            1.0f, -1.0f, 0, 0.f, 0.f,
            -1.0f, 1.0f, 0, 1.f, 1.f,
            1.0f, 1.0f, 0, 1.f, 0.f,
    };

    /**
     * The attribute names aPosition and aTextureCoord must match the lookups in initProgram, or
     * initProgram throws. aTextureCoord receives only 2 components, so z and w take the GL
     * defaults of 0 and 1.
     */
    private static final String VERTEX_SHADER =
            "precision mediump float;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "  gl_Position = aPosition;\n" +
                    "  vTextureCoord = aTextureCoord.xy;\n" +
                    "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";

}
