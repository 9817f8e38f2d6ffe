/*
 * Base for single-quad distortion transitions that blend two input textures and average several
 * sub-frame samples per pixel. The constructor builds one plane from the crop and rotation
 * parameters and calls the overridable init(). prepare() turns the frame timestamp into a progress
 * interval and hands it to updateDistortionParameters, which fills the shared progress arrays.
 * drawRenderObj() then binds the program and textures, uploads the sample count and both arrays,
 * calls updateUniforms for subclass extras, and draws. The uploads read what prepare() last
 * computed, so prepare() has to run for a frame before its draw.
 */
package com.torletro.cesar.glfxwrapper;

import android.opengl.GLES20;
import android.util.Log;

import glfx.param.FloatParam;
import glfx.param.UniformTextureBinding;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.gl.render.Plane;
import app.gl.render.QuadRenderer;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class DistortionTransition_SinglePlane extends GLRenderObject
{
    final public static boolean DEBUG_LOG = false;
    final public static String TAG = "DistortionTransition_SinglePlane";
    /**
     * Upper bound on samples for final output; the progress arrays and the shaders' uniform arrays
     * are sized by it, so the lower preview limit fits as well.
     */
    final public static int _MAX_SAMPLE_COUNT_FOR_PRODUCTION = 30;
    final public static int _MAX_SAMPLE_COUNT_FOR_PREVIEW = 10;

    /**
     * Number of leading entries in the progress arrays that are valid for the current frame; only
     * these are uploaded.
     */
    public int m_sampleCount;
    /**
     * Progress at the current frame time and one frame earlier, both within 0..1 after prepare().
     */
    public float m_fProgress;
    public float m_fStartProgress;

    /**
     * Cap on the transition length in microseconds; zero or a negative value means no cap.
     */
    public long m_lMaxTransitionDuration = -1L;
    /**
     * Holds the preview limit until prepare() picks one from the isProduction flag.
     */
    public int mMaxSampleCount = _MAX_SAMPLE_COUNT_FOR_PREVIEW;

    public float[] m_DistortionProgress = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
    public float[] m_TotalProgress = new float[_MAX_SAMPLE_COUNT_FOR_PRODUCTION];
    /**
     * Wrap mode applied to every attached input texture. The shaders here can sample outside 0..1,
     * so it decides what those reads return.
     */
    public int mTextureWrapMode;

    public final static String COMMON_VERTEX = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoords;\n"
            + "uniform mat4 u_MMatrix;\n"
            + "uniform mat4 u_VMatrix;\n"
            + "uniform mat4 u_PMatrix;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = u_PMatrix * u_VMatrix * u_MMatrix * a_position;\n"
            + "    v_texCoords = a_texCoords;\n"
            + "}";

    public DistortionTransition_SinglePlane(Map<String, Object> valueMap)
    {
        super(valueMap);

        // The quad's bounds and rotation are taken from the crop and rotation parameters.
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        builder.setBounds(
                mGLFX.getParameter("cropLeft"),
                mGLFX.getParameter("cropTop"),
                mGLFX.getParameter("cropWidth"),
                mGLFX.getParameter("cropHeight")
        );
        builder.setRotation(
                mGLFX.getParameter("rotateAngleX"),
                mGLFX.getParameter("rotateAngleY"),
                mGLFX.getParameter("rotateAngleZ")
        );
        List<QuadRenderer> shapes = mGLShapeList;
        shapes.add(builder.build());

        // init() is overridable and runs here, before subclass field initializers. Overrides
        // should therefore set only fields that carry no initializer of their own, or the
        // initializer will overwrite them.
        init();
    }

    /**
     * Hook called from drawRenderObj() after the shared uniforms are set, while the program is in
     * use; subclasses upload their own uniforms here.
     */
    public void updateUniforms() {}

    public void init()
    {
        // Set default value
        mTextureWrapMode = GLES20.GL_MIRRORED_REPEAT;
    }

    public int getMaxSampleCount(boolean isProduction)
    {
        return isProduction ? _MAX_SAMPLE_COUNT_FOR_PRODUCTION : _MAX_SAMPLE_COUNT_FOR_PREVIEW;
    }

    public String getVertexShaderCode()
    {
        return COMMON_VERTEX;
    }

    public abstract String getFragmentShaderCode();

    public abstract void updateDistortionParameters(float fStartProgress, float fProgress, float fProgressPerFrame);

    public int getSampleCount(float fStartProgress, float fProgress, float fProgressPerFrame)
    {
        // Scales the sample limit by how much of one frame's progress the interval spans, then
        // rounds to nearest. With limit 10, interval 0.05 and 0.1 per frame, 5.5 truncates to 5; a
        // full frame gives 10. An empty interval, as before the start or after the end, gives 0
        // and is raised to 1.
        int sampleCount = (int) (mMaxSampleCount * (fProgress - fStartProgress) / fProgressPerFrame + 0.5f);
        // Clamping keeps the count within the progress arrays and keeps the shaders' division by
        // the sample count away from zero.
        if (sampleCount > mMaxSampleCount) {
            sampleCount = mMaxSampleCount;
        } else if (sampleCount < 1) {
            sampleCount = 1;
        }
        return sampleCount;
    }

    public static void debugLog(String format, Object... args)
    {
        // DEBUG_LOG is a compile-time false constant, so nothing is logged as written.
        if (DEBUG_LOG) {
            // Locale.US keeps number formatting independent of the device locale.
            Log.d(TAG, String.format(Locale.US, format, args));
        }
    }

    public static void debugError(String format, Object... args)
    {
        // Errors are logged regardless of DEBUG_LOG.
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    public void initGLResources() {}

    public void releaseGLResources() {}

    @Override
    public void init(Map<String, Object> valueMap)
    {
        super.init(valueMap);

        // The GL resource hook runs after the parent's setup; it is empty here so subclasses can
        // fill it.
        initGLResources();
    }

    @Override
    public void prepare(Map<String, Object> valueMap)
    {
        super.prepare(valueMap);

        // Times are in microseconds. Each key must be present, because unboxing a missing value
        // throws NullPointerException.
        long fxStartTime = (long) valueMap.get("startTime");
        long fxEndTime = (long) valueMap.get("endTime");
        long fTimeUs = (long) valueMap.get("timeUs");
        long frameDuration = (long) valueMap.get("frameDurationUs");
        float progressStart = (float) valueMap.get("progressStart");
        float progressEnd = (float) valueMap.get("progressEnd");
        boolean isProductionEffect = (boolean) valueMap.get("isProduction");
        mMaxSampleCount = getMaxSampleCount(isProductionEffect);

        // A percentage parameter, when present, replaces the given progress window with its offset
        // and offset plus range.
        FloatParam FloatParam = (FloatParam) mGLFX.getParameter("IDS_Tr_Param_Percentage_Name");
        if (FloatParam != null) {
            progressStart = FloatParam.getOffset();
            progressEnd = progressStart + FloatParam.getRange();
        }

        long transitionDuration = fxEndTime - fxStartTime;
        float progressRange = progressEnd - progressStart;
        // Extrapolates the full transition span from the part the given times cover. With times 0
        // and 1,000,000 and progress 0.25 to 0.75, each end moves out by 500,000, giving -500,000
        // to 1,500,000. A zero or negative range keeps the given times.
        if (progressRange > 0) {
            fxEndTime += transitionDuration * (1f - progressEnd) / progressRange;
            fxStartTime -= transitionDuration * progressStart / progressRange;
        }
        transitionDuration = fxEndTime - fxStartTime;
        // Trims an over-long span evenly at both ends: a span of 2,000,000 capped to 800,000 moves
        // the start up by 600,000 and sets the end 800,000 later.
        if (m_lMaxTransitionDuration > 0 && transitionDuration > m_lMaxTransitionDuration) {
            long diff = transitionDuration - m_lMaxTransitionDuration;
            fxStartTime += diff / 2;
            fxEndTime = fxStartTime + m_lMaxTransitionDuration;
            transitionDuration = fxEndTime - fxStartTime;
        }
        float progressAfterFrame;
        // Fraction of the transition that one frame covers, e.g. 33,333 over 800,000 microseconds
        // is about 0.042.
        float fProgressPerFrame = frameDuration / (float) transitionDuration;
        // Outside the span, both ends of the interval coincide at 0 or 1, so getSampleCount yields
        // a single sample.
        if (fTimeUs < fxStartTime) {
            progressAfterFrame = 0f;
            m_fStartProgress = progressAfterFrame;
        } else if (fTimeUs > fxEndTime) {
            progressAfterFrame = 1f;
            m_fStartProgress = progressAfterFrame;
        } else {
            progressAfterFrame = (fTimeUs - fxStartTime) / (float) transitionDuration;
            // The interval covers the frame that ends at the current time, clamped so it never
            // starts below 0; the samples spread across it are averaged by the shader.
            m_fStartProgress = progressAfterFrame - fProgressPerFrame;
            if (m_fStartProgress < 0) {
                m_fStartProgress = 0;
            }
        }
        m_fProgress = progressAfterFrame;

        // Subclasses fill m_sampleCount and the progress arrays here for drawRenderObj() to
        // upload.
        updateDistortionParameters(m_fStartProgress, m_fProgress, fProgressPerFrame);
    }

    @Override
    public void release()
    {
        super.release();

        // Subclass GL cleanup runs after the parent's release.
        releaseGLResources();
    }

    @Override
    public void drawRenderObj(Map<String, Object> valueMap)
    {
        final boolean isRendoerToTexture = (boolean) valueMap.get("renderToFBO");
        final String[] OES_name = (String[]) valueMap.get("oesNameList");
        final int[] OES_id = (int[]) valueMap.get("oesTexIDList");
        final String[] FBO_name = (String[]) valueMap.get("fboNameList");
        final int[] FBO_id = (int[]) valueMap.get("fboTexIDList");
        final float[] projectionMatrix = (float[]) valueMap.get("projectionMatrix");
        final float[] viewMatrix = (float[]) valueMap.get("viewMatrix");
        String renderMode = (String) valueMap.get("renderMode");

        // A program id of -1 means no program is available, and the frame draws nothing.
        if(mProgramObject != -1) {

            // Offscreen output is cleared to opaque black first. A renderMode matching neither
            // value leaves the current framebuffer bound.
            if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else if(renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())){
                bindPrimaryFramebuffer();
                GLRenderThread.checkGlError("glBindFramebuffer:0");
            }

            GLRenderThread.setActiveCount(0);

            // The uniform uploads below go to the program in use, so it must be made current
            // first.
            GLES20.glUseProgram(mProgramObject);
            GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);

            for(UniformTextureBinding handler : mHandlerMap.keySet()){
                handler.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler doWork");
            }

            // Begin: Process OES texture
            for(int i=0; i<OES_name.length && i<OES_id.length; i++){
                attachOESTex(mProgramObject, OES_name[i], OES_id[i]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mTextureWrapMode);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mTextureWrapMode);
            }
            // Begin: Process FBO texture
            for(int i=0; i<FBO_name.length && i<FBO_id.length; i++){
                // Same pairing and wrap setting for framebuffer textures.
                attach2DTex(mProgramObject, FBO_name[i], FBO_id[i]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, mTextureWrapMode);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, mTextureWrapMode);
            }

            int projectionMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            // Matrices are uploaded without transposing, so they must be in the column-major order
            // OpenGL uses.
            GLES20.glUniformMatrix4fv(projectionMatrixLoc, 1, false, projectionMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int viewMatrixLoc = GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniformMatrix4fv(viewMatrixLoc, 1, false, viewMatrix, 0);
            GLRenderThread.checkGlError("glUniformMatrix4fv");

            int handle = GLES20.glGetUniformLocation(mProgramObject, "u_sampleCount");
            GLRenderThread.checkGlError("glGetUniformLocation");
            // Must match what updateDistortionParameters filled, because the shaders loop over
            // exactly this many entries.
            GLES20.glUniform1i(handle, m_sampleCount);
            GLRenderThread.checkGlError("glUniform1i");

            handle = GLES20.glGetUniformLocation(mProgramObject, "u_totalProgress");
            GLRenderThread.checkGlError("glGetUniformLocation");
            // Only the first m_sampleCount entries are sent; the shader loop never reads past
            // them.
            GLES20.glUniform1fv(handle, m_sampleCount, m_TotalProgress, 0);
            GLRenderThread.checkGlError("glUniform1fv");

            handle = GLES20.glGetUniformLocation(mProgramObject, "u_distortionProgress");
            GLRenderThread.checkGlError("glGetUniformLocation");
            GLES20.glUniform1fv(handle, m_sampleCount, m_DistortionProgress, 0);
            GLRenderThread.checkGlError("glUniform1fv");

            // Subclass uniforms are set last, while this program is still in use.
            updateUniforms();

            for(QuadRenderer quadRenderer : mGLShapeList) {
                // Every quad is drawn with the same program and uniforms; the constructor adds one
                // plane.
                quadRenderer.drawWithMatrix(mProgramObject, isRendoerToTexture);
                GLRenderThread.checkGlError("draw shape:");
            }
        }
    }

    @Override
    public int loadVertexShader(String OES_function_declare, String extra_header) {

        String vertexShaderString = getVertexShaderCode();

        // Prepending places the header lines ahead of the shader source.
        vertexShaderString = extra_header + vertexShaderString;

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderString);
        // 0 signals a failed compile to the caller.
        if (vertexShader == 0) {
            debugError("loadShaderAndLinkProgram: invalid vertexShaders");
            return 0;
        }

        return vertexShader;
    }

    @Override
    public int loadFragmentShader(String OES_function_declare, String extra_header) {

        String fragmentCode = getFragmentShaderCode();

        // The OES define joins the header, so it precedes the shader's own lines.
        if (mExternalOESTexure) {
            extra_header += "#define INPUT_IS_OES_TEXTURE \n" ;
        }

        fragmentCode = extra_header + fragmentCode;

        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);
        // Returns 0 on failure, the same convention as the vertex path.
        if (fragmentShader == 0) {
            Log.e(TAG, "loadShaderAndLinkProgram: invalid fragmentShader");
            return 0;
        }

        return fragmentShader;
    }
}
