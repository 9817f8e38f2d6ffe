/*
 * Builds and draws a batch of textured, colored, rotated quads, one per particle, with OpenGL ES
 * 2.0. Each quad samples its image from its own region of one shared atlas texture. The
 * constructor sizes the vertex and index arrays for maxCount particles and picks the atlas size
 * from the GL limit. loadProgram compiles one of two shader pairs and creates an index buffer
 * object, and bindData fills the arrays from a particle list and queues uploads for bitmaps still
 * waiting. draw runs the queued GL tasks first and then issues one indexed triangle draw, so the
 * constructor and every GL-calling method need a current GL context.
 */
package app.particle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import app.gl.error.GlErrorException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static android.opengl.GLES20.*;

public class ParticleRender {
    public static final String TAG = ParticleRender.class.getSimpleName();

    /**
     * Upper bound on stored particles: the buffers are sized from it, and bindData truncates
     * longer lists to it.
     */
    public int maxCount;
    /**
     * Number of quads written by the last bindData call; draw uses it for both upload size and
     * draw count.
     */
    public int particleCount;
    public FloatBuffer vertexBuffer;
    public CharBuffer indexBuffer;
    public boolean additiveAlpha;

    /**
     * Interleaved vertices of 9 floats each, with x,y,z at 0-2, u,v at 3-4 and r,g,b,a at 5-8, and
     * 4 vertices per particle; for example, maxCount 100 gives 3600 floats.
     */
    public float[] vertexData;
    /**
     * Six indices per particle form two triangles. They are 16-bit values drawn as
     * GL_UNSIGNED_SHORT, so vertex numbers fit only while 4 * maxCount stays at or below 65536.
     */
    public char[] indexData;

    /**
     * Atlas size in texels, used to turn bitmap offsets and sizes into 0..1 texture coordinates.
     */
    public int textureWidth;
    public int textureHeight;

    public int programId;
    public int textureUniformLocation;
    public int positionLocation;
    public int texCoordLocation;
    public int colorLocation;

    /**
     * -1 means no texture, and draw then skips binding one.
     */
    public int textureId = -1;
    public int indexBufferId;

    /**
     * GL work handed in by queueTask; draw runs it in FIFO order before drawing.
     */
    public final Queue<Runnable> taskQueue;

    public ParticleRender(int maxCount) {
        logDebug("ParticleRender, max count %d", maxCount);
        this.maxCount = maxCount;

        vertexData = new float[this.maxCount * 4 * 9];
        // Direct buffer in native byte order, which GL can read from, at 4 bytes per float; the
        // next buffer uses 2 bytes per char.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        indexData = new char[this.maxCount * 6];
        indexBuffer = ByteBuffer.allocateDirect(indexData.length * 2).order(ByteOrder.nativeOrder()).asCharBuffer();

        taskQueue = new ConcurrentLinkedQueue<>();

        int[] textureMaxSize = new int[1];
        // The GL limit is capped at 2048, so a limit of 4096 gives 2048 and one of 1024 gives
        // 1024; the height starts equal, making the atlas square.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textureMaxSize, 0);
        this.textureWidth = textureMaxSize[0] < 2048 ? textureMaxSize[0] : 2048;
        this.textureHeight = textureWidth;
        logDebug("Set texture size as %d, (Max %d)", textureWidth, textureMaxSize[0]);
    }

    public void releaseTexture() {
        logDebug("releaseTexture, texture id %d", textureId);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        // Resetting to -1 makes draw stop binding the deleted name.
        textureId = -1;
    }

    /**
     * Keeps the width and scales the height by h/w with integer division, so width 2048 with w=16
     * and h=9 gives 1152; w of zero throws ArithmeticException.
     */
    public void updateTextureRatio(int w, int h) {
        textureHeight = textureWidth * h / w;
        logDebug("updateTextureRatio, ratio %d:%d, size %dx%d", w, h, textureWidth, textureHeight);
    }

    public void queueTextureInit() {
        // The texture is created later, when draw drains the queue.
        queueTask(new TextureCreateTask(this));
    }

    public void queueTask(Runnable resourceTask) {
        taskQueue.add(resourceTask);
    }

    /**
     * Copies the bitmap into the bound atlas with its top-left corner at (x, y), then throws
     * GlErrorException if GL reports an error.
     */
    public void loadSubTexture(Bitmap bitmap, int x, int y) {
        logDebug("loadSubTexture, texture id %d, offset %d, %d, bitmap recycled %b", textureId, x, y, bitmap.isRecycled());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, x, y, bitmap);
        checkGlError("loadSubTexture");
    }

    /**
     * The lock stops two drainers from racing between isEmpty and poll, where the loser would get
     * null. Tasks added while draining also run in this same pass.
     */
    public final void runPendingTasks() {
        synchronized (taskQueue) {
            while (!taskQueue.isEmpty()) taskQueue.poll().run();
        }
    }

    public void unloadProgram() {
        logDebug("unloadProgram");
        // Zero means no program, so the guard avoids deleting twice.
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    public void loadProgram(boolean isBitmapWhiteBackground, boolean isAdditiveAlpha) {
        logDebug("loadProgram, bReplaceAlpha %b, bAdditiveAlpha %b", isBitmapWhiteBackground, isAdditiveAlpha);

        // Stored for draw, which picks the blend function from it.
        this.additiveAlpha = isAdditiveAlpha;

        // Both fragment shaders divide texel rgb by alpha before tinting by the vertex color. The
        // white-background variant also replaces output alpha with texel red times vertex alpha,
        // so white areas become opaque and black areas become transparent.
        if (isBitmapWhiteBackground) {
            programId = createProgram(
                    "" +
                            "precision mediump float;" +
                            "attribute vec4 a_Position;" +
                            "attribute vec4 a_Color;" +
                            "attribute vec2 a_TextureCoordinate;" +
                            "varying vec4 v_Color;" +
                            "varying vec2 v_TextureCoordinate;" +
                            "void main()" +
                            "{" +
                            "gl_Position = a_Position;" +
                            "gl_Position.w = 1.0;" +
                            "v_TextureCoordinate = a_TextureCoordinate;" +
                            "v_Color = a_Color;" +
                            "}",
                    "" +
                            "precision mediump float;" +
                            "uniform sampler2D inputImageTexture;" +
                            "varying highp vec2 v_TextureCoordinate;" +
                            "varying vec4 v_Color;" +
                            "void main()" +
                            "{" +
                            "vec4 tex = texture2D(inputImageTexture, v_TextureCoordinate);" +
                            "if(tex.a>0.0)" +
                            "{" +
                            "tex.r/=tex.a;" +
                            "tex.g/=tex.a;" +
                            "tex.b/=tex.a;" +
                            "}" +
                            "gl_FragColor = v_Color * tex;" +
                            "gl_FragColor.a = tex.r * v_Color.a;" +
                            "}"
            );
        } else {
            programId = createProgram(
                    "" +
                            "precision mediump float;" +
                            "attribute vec4 a_Position;" +
                            "attribute vec4 a_Color;" +
                            "attribute vec2 a_TextureCoordinate;" +
                            "varying vec4 v_Color;" +
                            "varying vec2 v_TextureCoordinate;" +
                            "void main()" +
                            "{" +
                            "gl_Position = a_Position;" +
                            "gl_Position.w = 1.0;" +
                            "v_TextureCoordinate = a_TextureCoordinate;" +
                            "v_Color = a_Color;" +
                            "}",
                    "" +
                            "precision mediump float;" +
                            "uniform sampler2D inputImageTexture;" +
                            "varying highp vec2 v_TextureCoordinate;" +
                            "varying vec4 v_Color;" +
                            "void main()" +
                            "{" +
                            "vec4 tex = texture2D(inputImageTexture, v_TextureCoordinate);" +
                            "if(tex.a>0.0)" +
                            "{" +
                            "tex.r/=tex.a;" +
                            "tex.g/=tex.a;" +
                            "tex.b/=tex.a;" +
                            "}" +
                            "gl_FragColor = v_Color * tex;" +
                            "}"
            );
        }

        // Locations are looked up by the names used in both shader pairs, so they stay valid for
        // either program.
        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinate");
        colorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
        textureUniformLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");

        int[] temp = new int[1];
        // A new element buffer is generated on each call; draw re-uploads the indices into it
        // every frame.
        glGenBuffers(1, temp, 0);
        this.indexBufferId = temp[0];
    }

    /**
     * Returns the shader name, or 0 after logging the compiler's info log if compilation failed.
     */
    public final int loadShader(String source, int type) {
        int[] compiled = new int[1];

        int shaderObject = glCreateShader(type);
        glShaderSource(shaderObject, source);
        glCompileShader(shaderObject);
        glGetShaderiv(shaderObject, GL_COMPILE_STATUS, compiled, 0);

        if (compiled[0] == 0) {
            logError("Load Shader Failed : %s", glGetShaderInfoLog(shaderObject));
            return 0;
        } else {
            return shaderObject;
        }
    }

    /**
     * Returns 0 if either shader fails or linking fails. After a successful link the shaders are
     * deleted, which only flags them, since the program still holds them attached.
     */
    public final int createProgram(String vertexShaderCode, String fragmentShaderCode) {
        int[] linked = new int[1];

        int vertexShaderId = loadShader(vertexShaderCode, GL_VERTEX_SHADER);
        if (vertexShaderId == 0) {
            logError("Load Program, Vertex Shader Failed");
            return 0;
        }
        int fragShaderId = loadShader(fragmentShaderCode, GL_FRAGMENT_SHADER);
        if (fragShaderId == 0) {
            logError("Load Program, Fragment Shader Failed");
            return 0;
        }

        int programObjectId = glCreateProgram();
        glAttachShader(programObjectId, vertexShaderId);
        glAttachShader(programObjectId, fragShaderId);
        glLinkProgram(programObjectId);
        glGetProgramiv(programObjectId, GL_LINK_STATUS, linked, 0);

        if (linked[0] <= 0) {
            logError("Load Program, Linking Failed");
            return 0;
        }

        glDeleteShader(vertexShaderId);
        glDeleteShader(fragShaderId);

        return programObjectId;
    }

    /**
     * Positions are fractions of width and height, and sizes are percentages of them. flipY
     * chooses which clip-space edge y=0 maps to.
     */
    public void bindData(List<Particle> particles, List<LazyBitmap> bitmap, float width, float height, boolean flipY) {
        logInfo("bindData, particle count %d, size %fx%f", particles.size(), width, height);
        logInfo("          resource count %d", bitmap.size());

        particleCount = particles.size();
        if (particleCount > maxCount)
            particleCount = maxCount;

        // Unit quad corners in the order (-.5,-.5), (.5,-.5), (.5,.5), (-.5,.5). After a quad's 4
        // vertices are written, offsets -4..-1 point back to corners 0..3, giving triangles
        // (0,1,2) and (2,3,0).
        float[] rectX = {-0.5f, 0.5f, 0.5f, -0.5f};
        float[] rectY = {-0.5f, -0.5f, 0.5f, 0.5f};
        float[] texX = {0.0f, 1.0f, 1.0f, 0.0f};
        float[] texY = {0.0f, 0.0f, 1.0f, 1.0f};
        int[] offsetIndex = {-4, -3, -2, -2, -1, -4};
        // With positionY 0, flipY gives (0 - 0.5) * 2 = -1, the bottom of clip space, while -2
        // gives +1, the top.
        float scaleY = flipY ? 2 : -2;

        int currentVBufferIndex = 0;
        for (int i = 0; i < particleCount; i++) {
            Particle particle = particles.get(i);
            Point3 position = particle.getPosition();
            int color = particle.getColor();

            float colorR = (float) Color.red(color) / 255;
            float colorG = (float) Color.green(color) / 255;
            float colorB = (float) Color.blue(color) / 255;
            float colorA = (float) Color.alpha(color) / 255;

            // size is the width in percent of the surface width. rotation, when positive, is the
            // height in percent of the surface height; otherwise the height comes from the
            // bitmap's aspect ratio.
            float particleSizeX = particle.size;
            float particleSizeY = particle.rotation;

            int resourceIndex = particle.animationIndex;
            // animationIndex must be a valid index into the bitmap list, or get throws.
            LazyBitmap b = bitmap.get(resourceIndex);
            // The state is moved to Loading so later passes skip this branch for the bitmap unless
            // its state returns to Waiting. A null bitmap queues nothing but still leaves Loading
            // set.
            if (LazyBitmap.LoadState.Waiting == b.getState()) {
                b.setState(LazyBitmap.LoadState.Loading);
                logInfo("  Waiting for resource %s", b.getName());

                Bitmap frameBitmap = b.getBitmap();
                int offsetX = b.getOffsetX();
                int offsetY = b.getOffsetY();
                logInfo("  Animation index %d, offset %d, %d", resourceIndex, offsetX, offsetY);
                if (frameBitmap != null)
                    queueTask(new BitmapLoadTask(this, frameBitmap, offsetX, offsetY, b));
            }

            float b_width = b.getWidth();
            float b_height = b.getHeight();
            // The region is inset by one texel on each side. With offset 100, width 50 and atlas
            // 2048, u runs from 101/2048 to 101/2048 + 48/2048 = 149/2048.
            float b_tex_x = (float) b.getOffsetX() / textureWidth;
            float b_tex_y = (float) b.getOffsetY() / textureHeight;
            float b_tex_width = (float) 1 / textureWidth;
            float b_tex_height = (float) 1 / textureHeight;

            b_tex_x += b_tex_width;
            b_tex_y += b_tex_height;
            b_tex_width = b_width / textureWidth - b_tex_width * 2;
            b_tex_height = b_height / textureHeight - b_tex_height * 2;

            float particleWidth;
            float particleHeight;
            // Size 10 on a 1080-wide surface gives 108. A 200x100 bitmap then gets height 54,
            // while a 100x200 bitmap gets height 108 and width 54, so the longer side always takes
            // the percentage.
            if (particleSizeY > 0) {
                particleWidth = particleSizeX * width / 100;
                particleHeight = particleSizeY * height / 100;
            } else {
                particleWidth = particleSizeX * width / 100;
                if (b_width > b_height) {
                    particleHeight = particleWidth * b_height / b_width;
                } else {
                    particleHeight = particleWidth;
                    particleWidth = particleHeight * b_width / b_height;
                }
            }

            // angle is in radians. The corner rotation below turns positive angles clockwise when
            // y points up: at 90 degrees, corner (1,0) becomes (0,-1).
            float angle = particle.angle;
            float rx = (float) Math.cos(angle);
            float ry = (float) Math.sin(angle);

            logInfo("  particle %d, position (%f, %f, %f), rotationAngle %f", i, position.x, position.y, position.z, (angle * 180) / Math.PI);
            logInfo("               size %fx%f -> %fx%f, color 0x%08X (%f, %f, %f, %f)", particle.size, particle.rotation, particleWidth, particleHeight, color, colorA, colorR, colorG, colorB);
            logInfo("               resource %s, offset (%d, %d), size %dx%d, texture at (%f, %f), size %fx%f", b.getName(), b.getOffsetX(), b.getOffsetY(), b.getWidth(), b.getHeight(), b_tex_x, b_tex_y, b_tex_width, b_tex_height);

            // Offsets are added in surface units and then mapped to -1..1. For example, x 0.5 on
            // width 1080 with offset 0 gives (540/1080 - 0.5) * 2 = 0. z is always written as 0,
            // and the vertex shader forces w to 1.
            float positionX = position.x * width;
            float positionY = position.y * height;
            for (int o = 0; o < 4; o++) {
                int vi = currentVBufferIndex * 9;
                float x = rectX[o] * particleWidth;
                float y = rectY[o] * particleHeight;

                float xs = x * rx + y * ry;
                float ys = x * -ry + y * rx;

                vertexData[vi] = ((xs + positionX) / width - 0.5f) * 2;
                vertexData[vi + 1] = ((ys + positionY) / height - 0.5f) * scaleY;
                vertexData[vi + 2] = 0;

                vertexData[vi + 3] = b_tex_x + texX[o] * b_tex_width;
                vertexData[vi + 4] = b_tex_y + texY[o] * b_tex_height;

                vertexData[vi + 5] = colorR;
                vertexData[vi + 6] = colorG;
                vertexData[vi + 7] = colorB;
                vertexData[vi + 8] = colorA;

                currentVBufferIndex++;
            }

            // currentVBufferIndex now points just past this quad's 4 vertices, which is what the
            // negative offsets are relative to.
            int vi2 = i * 6;
            for (int o = 0; o < 6; o++)
                indexData[vi2 + o] = (char) (currentVBufferIndex + offsetIndex[o]);
        }

        // Only the filled part is copied, and the position is reset to 0 so draw reads from the
        // start.
        vertexBuffer.position(0);
        vertexBuffer.put(vertexData, 0, particleCount * 9 * 4);
        vertexBuffer.position(0);

        indexBuffer.position(0);
        indexBuffer.put(indexData, 0, particleCount * 6);
        indexBuffer.position(0);

        logInfo("bindData, done");
    }

    public void draw() {
        logDebug("draw, Particle Texture %d", textureId);

        // Queued texture creation and bitmap uploads run here, before the atlas is sampled.
        runPendingTasks();

        // Remembers whether blending was on, so the end of draw can restore that.
        boolean hasAlphaTest = glIsEnabled(GL_BLEND);

        glEnable(GL_BLEND);
        // Additive mode adds src * alpha to the destination. Otherwise color uses normal alpha
        // blending while alpha uses (ONE, ONE), so destination alpha sums.
        if (additiveAlpha)
            glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        else
            glBlendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ONE);

        glUseProgram(programId);

        if (textureId != -1) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, textureId);
            glUniform1i(textureUniformLocation, 0);
        }

        // All three attributes share one 36-byte stride. The buffer position sets each one's
        // starting float: 0 for position, 3 for texture coordinates and 5 for color.
        vertexBuffer.position(0);
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 4 * 9, vertexBuffer);
        glEnableVertexAttribArray(positionLocation);

        vertexBuffer.position(3);
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 4 * 9, vertexBuffer);
        glEnableVertexAttribArray(texCoordLocation);

        vertexBuffer.position(5);
        glVertexAttribPointer(colorLocation, 4, GL_FLOAT, false, 4 * 9, vertexBuffer);
        glEnableVertexAttribArray(colorLocation);

        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        indexBuffer.position(0);
        // particleCount * 6 indices at 2 bytes each are uploaded every frame. glDrawElements then
        // reads from offset 0 of the bound element buffer.
        glBufferData(GL_ELEMENT_ARRAY_BUFFER, particleCount * 6 * 2, indexBuffer, GL_STATIC_DRAW);

        glDrawElements(GL_TRIANGLES, particleCount * 6, GL_UNSIGNED_SHORT, 0);

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        glDisableVertexAttribArray(colorLocation);

        // The blend function is reset to standard alpha blending whatever it was before; only the
        // enabled flag is restored.
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        if (!hasAlphaTest)
            glDisable(GL_BLEND);

        logDebug("draw, done");
    }

    public final void logError(String fmt, Object... args) {
        // Formats with the default locale, unlike checkGlError.
        Log.e(getTag(), String.format(fmt, args));
    }

    // Informational logging is disabled in this build.
    public final void logInfo(String fmt, Object... args) {
    }

    // Debug logging is disabled in this build.
    public final void logDebug(String fmt, Object... args) {
    }

    public final String getTag() {
        // The hash code tells instances apart in the log.
        return TAG + " [" + hashCode() + "] ";
    }

    public static void checkGlError(String format, Object... args) {
        // glGetError returns one pending flag per call, so each check reads at most one error and
        // throws with a message formatted in the US locale.
        int error = GLES20.glGetError();
        if (error == GLES20.GL_NO_ERROR) {
            return;
        }
        throw new GlErrorException(String.format(Locale.US, format, args), error);
    }

    public int getTextureWidth() {
        return textureWidth;
    }

}
