/*
 * Abstract renderer that compiles one or more shader programs and draws shapes into an FBO, an
 * off-screen FBO or the screen, driven by a per-frame render-object map. The constructor reads
 * four crop parameters from mGLFX and builds a pre-processing plane, which init then scales by the
 * view aspect ratio. initProgram calls the subclass's buildPrograms, usually through the final
 * varargs helper, which fills mProgramObjectList; drawRenderObj calls the subclass's rendering,
 * usually through renderToOutput. Each draw path selects a program, binds an output buffer, passes
 * uniform bindings, textures and both matrices, and then draws. releaseProgramObject deletes every
 * program and nulls the list.
 */
package app.gl.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.GlfxParam;
import glfx.param.UniformTextureBinding;

import java.util.Map;

/**
 * Renders GLRenderObj using common lifecycle. The subclass only need to construct the shader.
 * Renderer can be the initiated with an init datum.
 *
 * GLRenderObject provides the helper functions to perform the GL rendering.
 *
 */
public abstract class GLRenderHandlerFx extends GLRenderObject{

    public static final String TAG = "j";
    /**
     * init compares this field by identity with the shared QuadRenderer.INSTANCE to decide whether
     * the vertices need aspect-ratio scaling.
     */
    public QuadRenderer mPreProcessingShape = QuadRenderer.INSTANCE;

    public float mOrientationAngle = 0;

    public static final boolean DEBUG_LOG = false;
    /**
     * Sentinel for "no single input texture": when passed as textureID, the render paths take
     * their inputs from the map's OES and FBO texture lists instead.
     */
    public static final int INVALID_TEXTURE_ID = -1;

    public static void debugLog(String format, Object... args) {
    }

    /**
     * Forward constructor
     * @param glfx
     */
    public GLRenderHandlerFx(Map<String, Object> glfx){
        // mGLFX, read below, is an inherited field, so the superclass constructor has to run
        // before the crop parameters are fetched.
        super(glfx);
        // == fx specific
        GlfxParam fxCropLeft = mGLFX.getParameter("cropLeft");
        GlfxParam fxCropTop = mGLFX.getParameter("cropTop");
        GlfxParam fxCropWidth = mGLFX.getParameter("cropWidth");
        GlfxParam fxCropHeight = mGLFX.getParameter("cropHeight");
        Plane.PlaneBuilder preProcessingShapeBuilder = new Plane.PlaneBuilder();
        // The plane starts from the identity, and bounds are applied only when
        // Plane.needsTransform reports that the four crop parameters call for them.
        preProcessingShapeBuilder.setUseIdentity(true);
        if (Plane.needsTransform(fxCropLeft, fxCropTop, fxCropWidth,fxCropHeight))
            preProcessingShapeBuilder.setBounds(fxCropLeft, fxCropTop, fxCropWidth, fxCropHeight);
        mPreProcessingShape = preProcessingShapeBuilder.build();
    }

    /**
     * Pairs of vertex and fragment shader arguments passed to buildProgram; the two-argument
     * constructor sets both source fields to empty strings.
     */
    public static final class ShaderSpec {
        public final String vertexShader;
        public final String vertexSource;
        public final String fragmentShader;
        public final String fragmentSource;

        public ShaderSpec(String vertexShader, String fragmentShader) {
            this.vertexShader = vertexShader;
            this.vertexSource = "";
            this.fragmentShader = fragmentShader;
            this.fragmentSource = "";
        }

        public ShaderSpec(String vertexShader, String vertexSource, String fragmentShader, String fragmentSource) {
            this.vertexShader = vertexShader;
            this.vertexSource = vertexSource;
            this.fragmentShader = fragmentShader;
            this.fragmentSource = fragmentSource;
        }
    }

    public int[] mProgramObjectList;

    public abstract void buildPrograms();

    /**
     * The primary spec lands at index 0 and extras follow in order, so two extras give an array of
     * length 3. The index and nodeProgram arguments of the other methods are positions in this
     * array.
     */
    public final void buildPrograms(ShaderSpec primaryShaders, ShaderSpec... extraShaders) {
        mProgramObjectList = new int[extraShaders.length + 1];
        mProgramObjectList[0] = buildProgram(primaryShaders.vertexShader, primaryShaders.vertexSource, primaryShaders.fragmentShader, primaryShaders.fragmentSource);
        int index = 1;
        for (ShaderSpec extra : extraShaders) {
            mProgramObjectList[index++] = buildProgram(extra.vertexShader, extra.vertexSource, extra.fragmentShader, extra.fragmentSource);
        }
    }

    //== handlers
    @Override
    public void drawRenderObj(Map<String, Object> renderObj) {
        rendering(renderObj);
    }

    /**
     * Binds the off-screen FBO, clears it to opaque black and resets GLRenderThread's active
     * count. It returns the off-screen texture ID so a caller can sample this pass's result in a
     * later pass.
     */
    private int bindOffScreenFBO() {
        debugLog("bindOffScreenFBO %s", this);
        bindFrameBuffer(mOffScreenFBObj, mOffScreenFBTexID);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLRenderThread.setActiveCount(0);
        return mOffScreenFBTexID[0];
    }

    @Override
    public void initProgram() {
        // Without a GLFX, no programs are built and mProgramObjectList stays as it was.
        if (mGLFX == null) {
            Log.e("GLRenderHandlerFx", "[" + TAG + "] initGLRendererObj: null GLFX");
            return;
        }
        debugLog("initGLRendererObj: %s", mGLFX.getName());
        buildPrograms();
    }

    public void passParametersToProgram(int index) {
        // Every uniform binding kept as a key of mHandlerMap is bound to the selected program, and
        // the GL error state is checked after each one.
        for (UniformTextureBinding binding : mHandlerMap.keySet()) {
            binding.bindToProgram(mProgramObjectList[index]);
            GLRenderThread.checkGlError("Handler doWork");
        }
    }

    public void passOESTexturesToProgram(int index, String[] oesTexNameList, int[] oesTexIDList) {
        // Stops at the shorter of the two arrays, so 3 names with 2 IDs attach only the first two
        // textures.
        for(int i = 0; i < oesTexNameList.length && i < oesTexIDList.length; i ++) {
            attachOESTex(mProgramObjectList[index], oesTexNameList[i], oesTexIDList[i]);
        }
    }

    public void pass2DTexturesToProgram(int index, String[] fboTexNameList, int[] fboTexIDList) {
        for(int i = 0; i < fboTexNameList.length && i < fboTexIDList.length; i ++) {
            attach2DTex(mProgramObjectList[index], fboTexNameList[i], fboTexIDList[i]);
        }
    }

    public void passProjectionMatrixToProgram(int index, float[] pMatrix) {
        // == pass shape projectionMatrix
        int uPMatrixHandle = GLES20.glGetUniformLocation(mProgramObjectList[index], "u_PMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        // One 4x4 matrix is uploaded with transpose false, as OpenGL ES 2.0 requires.
        GLES20.glUniformMatrix4fv(uPMatrixHandle, 1, false, pMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
    }

    public void passViewingMatrixToProgram(int index, float[] vMatrix) {
        int uVMatrixHandle = GLES20.glGetUniformLocation(mProgramObjectList[index], "u_VMatrix");
        GLRenderThread.checkGlError("glGetUniformLocation");
        GLES20.glUniformMatrix4fv(uVMatrixHandle, 1, false, vMatrix, 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
    }

    @Override
    public void releaseProgramObject() {
        // The null check makes a second release a no-op. Zero handles are skipped, and nulling the
        // list afterwards keeps the same programs from being deleted twice.
        if (mProgramObjectList == null)
            return;
        for (int programObject : mProgramObjectList) {
            if (programObject != 0) {
                debugLog("releaseResource: ProgramObject=%d", programObject);
                GLES20.glDeleteProgram(programObject);
            }
        }
        mProgramObjectList = null;
    }

    public void drawShape(int nodeIndex, int nodeProgram, boolean bWithProjectionMatrix) {
        // nodeIndex picks the shape and nodeProgram picks the program, independently of each
        // other.
        mGLShapeList.get(nodeIndex).drawWithMatrix(mProgramObjectList[nodeProgram], bWithProjectionMatrix);
        GLRenderThread.checkGlError("draw shape:");
    }

    @Override
    public void init(Map<String, Object> initMap) {
        super.init(initMap);
        // Only a plane built by the constructor is rescaled. The x axis is scaled by width/height,
        // so a 1920x1080 view gives 1.777. A zero height produces Infinity through float division
        // rather than an exception.
        if (mPreProcessingShape != QuadRenderer.INSTANCE) {
            float aspectRatio = (float) mViewWidth / (float) mViewHeight;
            float[] mirrorMatrix = new float[16];
            Matrix.setIdentityM(mirrorMatrix, 0);
            Matrix.scaleM(mirrorMatrix, 0, aspectRatio, 1.0f, 1.0f);
            // The vertices are reset before modifyVertices, so the scale applies to freshly reset
            // vertices.
            mPreProcessingShape.resetVertices();
            mPreProcessingShape.modifyVertices(mirrorMatrix);
        }

    }

    public abstract void rendering(Map<String, Object> mapRenderObj);

    public void rendering(Map<String, Object> mapRenderObj, int nodeIndex, int nodeProgram) {
        // Passing INVALID_TEXTURE_ID makes renderToOutput read its input textures from the map's
        // lists.
        renderToOutput(mapRenderObj, nodeIndex, nodeProgram, INVALID_TEXTURE_ID);
    }

    public void renderToOutput(Map<String, Object> mapRenderObj, int nodeIndex, int nodeProgram, int textureID) {
        debugLog("renderToOutput %s", this);
        // Returns without drawing if the program slot holds -1, there are no shapes, or nodeIndex
        // is past the end of mGLShapeList.
        if (mProgramObjectList[nodeProgram] == INVALID_TEXTURE_ID || mGLShapeList.isEmpty() || (nodeIndex >= mGLShapeList.size())) {
            return;
        }

        // == 2.
        GLES20.glUseProgram(mProgramObjectList[nodeProgram]);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObjectList[nodeProgram]);

        // Binding the output comes before any texture is attached, because bindOutputBuffer resets
        // GLRenderThread's active count.
        bindOutputBuffer(mapRenderObj);

        // == pass shape textures_binding
        passParametersToProgram(nodeProgram);

        // == pass textures
        if (textureID != INVALID_TEXTURE_ID) {
            // A single explicit texture is always bound under the sampler name u_texture0.
            String textureNameList [] = new String[]{"u_texture0"};
            int textureIDList [] = new int[]{textureID};
            pass2DTexturesToProgram(nodeProgram, textureNameList, textureIDList);
        } else {
            String [] oesNameList = (String[]) mapRenderObj.get("oesNameList");
            int [] oesTexIDList = (int[]) mapRenderObj.get("oesTexIDList");
            passOESTexturesToProgram(nodeProgram, oesNameList, oesTexIDList);
            String [] fboNameList = (String[]) mapRenderObj.get("fboNameList");
            int [] fboTexIDList = (int[]) mapRenderObj.get("fboTexIDList");
            pass2DTexturesToProgram(nodeProgram, fboNameList, fboTexIDList);
        }

        // == pass shape projectionMatrix
        float pMatrix[] = (float[]) mapRenderObj.get("projectionMatrix"); // Do use the shared projectionMatrix
        passProjectionMatrixToProgram(nodeProgram, pMatrix);
        float vMatrix[] = (float[]) mapRenderObj.get("viewMatrix"); // Do use the shared viewMatrix
        passViewingMatrixToProgram(nodeProgram, vMatrix);

        // == 3. onDraw
        drawShape(nodeIndex, nodeProgram, (Boolean) mapRenderObj.get("renderToFBO"));
    }

    public void bindOutputBuffer(Map<String, Object> mapRenderObj) {
        // renderMode is compared with the RenderMode enum's string form. Any other value binds
        // nothing but still resets the active count, and a null value throws NullPointerException.
        String renderMode = (String) mapRenderObj.get("renderMode");
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            debugLog("bindOutputBuffer %s, RENDER_TO_FBO", this);
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            // && CLEAN the FBO contents
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            debugLog("bindOutputBuffer %s, RENDER_TO_SCREEN", this);
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }

        // == Reset texture id
        GLRenderThread.setActiveCount(0);
    }

    /**
     * The QuadRenderer parameter shadows the mPreProcessingShape field. This variant draws into
     * the off-screen FBO, takes the view matrix from GLRenderThread.sViewMatrix instead of the
     * map, and always draws with the projection matrix. It returns the off-screen texture ID, or
     * -1 when the guard fails.
     */
    public int renderTextureToOffScreenFBO(Map<String, Object> mapRenderObj, QuadRenderer mPreProcessingShape, int index, int textureID) {
        int offObjIndex = -1;
        if (mProgramObjectList[index] == INVALID_TEXTURE_ID || mGLShapeList.isEmpty() || (mPreProcessingShape == null)) {
            return offObjIndex;
        }

        // == 2.
        GLES20.glUseProgram(mProgramObjectList[index]);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObjectList[index]);

        // Renders into the off-screen FBO's own texture and samples textureID when it is valid.
        offObjIndex = bindOffScreenFBO();

        // == pass shape textures_binding
        passParametersToProgram(index);

        // == pass textures
        if (textureID != INVALID_TEXTURE_ID) {
            String[] textureNameList = new String[]{"u_texture0"};
            int[] textureIDList = new int[]{textureID};
            pass2DTexturesToProgram(index, textureNameList, textureIDList);
        } else {
            String[] oesNameList = (String[]) mapRenderObj.get("oesNameList");
            int[] oesTexIDList = (int[]) mapRenderObj.get("oesTexIDList");
            passOESTexturesToProgram(index, oesNameList, oesTexIDList);
            String[] fboNameList = (String[]) mapRenderObj.get("fboNameList");
            int[] fboTexIDList = (int[]) mapRenderObj.get("fboTexIDList");
            pass2DTexturesToProgram(index, fboNameList, fboTexIDList);
        }

        // == pass shape projectionMatrix
        float pMatrix[] = (float[]) mapRenderObj.get("projectionMatrix"); // Do use the shared projectionMatrix
        passProjectionMatrixToProgram(index, pMatrix);
        float vMatrix[] = GLRenderThread.sViewMatrix;
        passViewingMatrixToProgram(index, vMatrix);

        // == 3. onDraw
        mPreProcessingShape.drawWithMatrix(mProgramObjectList[index], true);
        GLRenderThread.checkGlError("draw shape:");
        return offObjIndex;
    }

    /**
     * Same off-screen pass as the overload above, but it always reads both texture lists from the
     * map and has no single-texture option.
     */
    public int renderTextureToOffScreenFBO(Map<String, Object> mapRenderObj, QuadRenderer mPreProcessingShape, int index) {
        debugLog("renderTextureToOffScreenFBO %s", this);
        int offObjIndex = -1;
        if (mProgramObjectList[index] == INVALID_TEXTURE_ID || mGLShapeList.isEmpty() || (mPreProcessingShape == null)) {
            return offObjIndex;
        }

        // == 2.
        GLES20.glUseProgram(mProgramObjectList[index]);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObjectList[index]);

        offObjIndex = bindOffScreenFBO();

        // == pass shape textures_binding
        passParametersToProgram(index);

        // == pass textures
        String [] oesNameList = (String[]) mapRenderObj.get("oesNameList");
        int [] oesTexIDList = (int[]) mapRenderObj.get("oesTexIDList");
        passOESTexturesToProgram(index, oesNameList, oesTexIDList);

        String [] fboNameList = (String[]) mapRenderObj.get("fboNameList");
        int [] fboTexIDList = (int[]) mapRenderObj.get("fboTexIDList");
        pass2DTexturesToProgram(index, fboNameList, fboTexIDList);


        // == pass shape projectionMatrix
        float pMatrix[] = (float[]) mapRenderObj.get("projectionMatrix"); // Do use the shared projectionMatrix
        passProjectionMatrixToProgram(index, pMatrix);
        float vMatrix[] = GLRenderThread.sViewMatrix;
        passViewingMatrixToProgram(index, vMatrix);

        // == 3. onDraw
        mPreProcessingShape.drawWithMatrix(mProgramObjectList[index], true);
        GLRenderThread.checkGlError("draw shape:");
        return offObjIndex;
    }
}
