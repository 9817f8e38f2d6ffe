/*
 * Compiles an effect's vertex and fragment shaders into one program, keeps two framebuffer and
 * texture pairs sized to the view, and draws a list of quad shapes with that program. The calls
 * must come in order: init reads the view size, adds a default plane if no shape was added,
 * stretches the shapes, creates the framebuffers, links the program and builds one binding per
 * uniform parameter. Next, prepare turns the frame time into a progress value and pushes the
 * parameters into their bindings. Then drawRenderObj binds the target, program, bindings, input
 * textures and matrices and draws every shape. Texture units come from a counter held by
 * GLRenderThread that every attach call advances.
 */
package app.gl.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import glfx.param.Effect;
import glfx.param.GlfxParam;
import glfx.param.UniformTextureBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The default shader backend: draws the effect's "vertex" and "fragment" shaders over its shapes.
 * Effect classes extend it and reuse its program, FBO and texture helpers. Parameters stored as
 * uniforms get a binding each, refreshed from the parameters on every prepare.
 */
public class GLRenderObject extends RenderObjectBase implements ShapeCollection {

    public static final String TAG = "GLRenderObject";
    /**
     * loadFragmentShader and buildProgram put this in front of the fragment source when the input
     * is OES, so the shader can test the define; the trailing newline keeps it on a line of its
     * own.
     */
    public static final String OES_DEFINE = "#define INPUT_IS_OES_TEXTURE \n";

    /**
     * If the map has no "mGLFX" entry this is null: initProgram then returns early, mProgramObject
     * stays -1, and drawRenderObj draws nothing.
     */
    public final Effect mGLFX;
    /**
     * Drawn in list order; the shape at index i takes the shape texture at index i, if there is
     * one.
     */
    public final List<QuadRenderer> mGLShapeList = new ArrayList<>();
    /**
     * -1 means no linked program; linkProgram also returns -1 on failure, and drawRenderObj
     * returns at once while this is -1.
     */
    public int mProgramObject = -1;
    /**
     * The insertion order of the LinkedHashMap makes bindings bind in the order their parameters
     * were listed; each value is the parameter the binding was made from.
     */
    public final Map<UniformTextureBinding, GlfxParam> mHandlerMap = new LinkedHashMap<>();
    /** The bindings of the shapes' own textures (parameter textureN for shape N, a title's glyphs). */
    public final List<UniformTextureBinding> mShapeTextures = new ArrayList<>();
    /**
     * Each handle sits in a one-element array so the GL gen and delete calls can write into it and
     * initFBO and releaseFBOBuffer can serve either pair; -1 means not created.
     */
    public int[] mOutFBObj = {-1};
    public int[] mOutFBTexID = {-1};
    public int[] mOffScreenFBObj = {-1};
    public int[] mOffScreenFBTexID = {-1};
    /**
     * Set by init and used for the framebuffer size, the viewport and the aspect stretch in
     * fitShapes.
     */
    public int mViewWidth = 0;
    public int mViewHeight = 0;
    /**
     * Read only while shaders compile, so a change after initProgram has no effect until the
     * program is built again.
     */
    public boolean mExternalOESTexure = false;
    public boolean mAsync = false;
    /**
     * True only when init built the plane itself; updateCrop rebuilds the plane only in that case.
     */
    public boolean mDefaultShape = false;
    public float[] mModelMatrix = new float[16];

    public GLRenderObject(Map<String, Object> params) {
        super(params);
        mGLFX = (Effect) params.get("mGLFX");
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    public static void debugLog(String format, Object... args) {
    }

    /** A plane over the crop rectangle, turned by the rotation parameters. */
    public final QuadRenderer buildDefaultShape() {
        Plane.PlaneBuilder builder = new Plane.PlaneBuilder();
        if (mGLFX != null) {
            builder.setBounds(mGLFX.getParameter("cropLeft"), mGLFX.getParameter("cropTop"),
                    mGLFX.getParameter("cropWidth"), mGLFX.getParameter("cropHeight"));
            builder.setRotation(mGLFX.getParameter("rotateAngleX"), mGLFX.getParameter("rotateAngleY"),
                    mGLFX.getParameter("rotateAngleZ"));
        }
        return builder.build();
    }

    @Override
    public void init(Map<String, Object> initMap) {
        mViewWidth = (Integer) initMap.get("viewWidth");
        mViewHeight = (Integer) initMap.get("viewHeight");
        Object async = initMap.get("async");
        // A missing "async" entry counts as false.
        mAsync = async != null && (Boolean) async;
        // An effect class can add its own shapes before init; only an empty list gets the default
        // plane.
        if (mGLShapeList.isEmpty()) {
            mGLShapeList.add(buildDefaultShape());
            mDefaultShape = true;
        }
        // mViewWidth and mViewHeight are set above because fitShapes and initAllFBO both read
        // them; initFBO keeps a pair it already has, so a later init with a new size keeps the old
        // framebuffer size.
        fitShapes();
        initAllFBO();
        initProgram();
        createHandlers();
    }

    /** Stretches the shapes' x to the view's aspect ratio, which the projection spans. */
    public final void fitShapes() {
        // A zero height would divide by zero, so the shapes are left unscaled.
        if (mViewHeight == 0) {
            return;
        }
        float[] scale = new float[16];
        Matrix.setIdentityM(scale, 0);
        // A 1920 by 1080 view gives an x scale of about 1.78 and a y scale of 1.
        Matrix.scaleM(scale, 0, (float) mViewWidth / (float) mViewHeight, 1f, 1f);
        for (QuadRenderer shape : mGLShapeList) {
            // The shared instance has no vertices of its own.
            if (shape != QuadRenderer.INSTANCE) {
                // The vertices are reset before each scale, so fitShapes can run again from
                // updateCrop.
                shape.resetVertices();
                shape.modifyVertices(scale);
            }
        }
    }

    public final void createHandlers() {
        // Running this again replaces every binding rather than adding to the old ones.
        releaseHandlers();
        if (mGLFX == null) {
            return;
        }
        for (GlfxParam param : mGLFX.getParameters()) {
            if (param.getStorage() == GlfxParam.GlslType.UNIFORM) {
                UniformTextureBinding binding = param.createBinding();
                binding.createTexture(mAsync);
                mHandlerMap.put(binding, param);
                // Names must run texture0, texture1 and so on in parameter order: parameters
                // texture0 and texture2 give only texture0 as a shape texture, because texture2 is
                // checked against texture1.
                if (("texture" + mShapeTextures.size()).equals(param.getName())) {
                    mShapeTextures.add(binding);
                }
            }
        }
    }

    public final void releaseHandlers() {
        for (UniformTextureBinding binding : mHandlerMap.keySet()) {
            binding.release();
        }
        mHandlerMap.clear();
        // Both are cleared together, so mShapeTextures holds only keys of mHandlerMap.
        mShapeTextures.clear();
    }

    /** Takes the parameters' current values into their bindings. */
    public void resetHandler() {
        for (UniformTextureBinding binding : mHandlerMap.keySet()) {
            binding.reset();
        }
    }

    /**
     * Maps the frame time into the object's progress range and moves every parameter along its
     * key frames to that progress.
     */
    @Override
    public void prepare(Map<String, Object> prepareMap) {
        if (mGLFX == null) {
            return;
        }
        // Each entry must be present as a Long or unboxing throws; GLRenderObj.prepareRenderObj
        // supplies all of them.
        long start = (Long) prepareMap.get("startTime");
        long end = (Long) prepareMap.get("endTime");
        long time = (Long) prepareMap.get("timeUs");
        float progressStart = (Float) prepareMap.get("progressStart");
        float progressEnd = (Float) prepareMap.get("progressEnd");
        // With start 1000000, end 3000000 and time 2500000 the progress is 0.75; progressStart 0.2
        // and progressEnd 0.6 then give 0.2 + 0.75 * 0.4 = 0.5. Equal start and end give 0, and
        // the value is not clamped when the time lies outside the window.
        float progress = (end == start) ? 0f : (float) (time - start) / (float) (end - start);
        progress = progressStart + progress * (progressEnd - progressStart);
        for (GlfxParam param : mGLFX.getParameters()) {
            param.applyProgress(progress);
        }
        // Runs after every parameter has moved, so the bindings take this frame's values.
        resetHandler();
    }

    @Override
    public void drawRenderObj(Map<String, Object> drawMap) {
        if (mProgramObject == -1) {
            return;
        }
        boolean renderToFBO = (Boolean) drawMap.get("renderToFBO");
        String[] oesNameList = (String[]) drawMap.get("oesNameList");
        int[] oesTexIDList = (int[]) drawMap.get("oesTexIDList");
        String[] fboNameList = (String[]) drawMap.get("fboNameList");
        int[] fboTexIDList = (int[]) drawMap.get("fboTexIDList");
        String renderMode = (String) drawMap.get("renderMode");
        // RENDER_TO_PARENT matches neither branch, so drawing goes to whatever framebuffer is
        // already bound.
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            bindFrameBuffer(mOutFBObj, mOutFBTexID);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            bindPrimaryFramebuffer();
        }
        // Texture units are counted from zero for this draw; every binding and attach below takes
        // the next free unit.
        GLRenderThread.setActiveCount(0);
        GLES20.glUseProgram(mProgramObject);
        GLRenderThread.checkGlError("glUseProgram: obj.getProgramObject=%d", mProgramObject);
        for (UniformTextureBinding binding : mHandlerMap.keySet()) {
            // Shape textures are skipped here and bound one shape at a time below.
            if (!mShapeTextures.contains(binding)) {
                binding.bindToProgram(mProgramObject);
                GLRenderThread.checkGlError("Handler bindToProgram");
            }
        }
        // Names and ids are paired only up to the shorter array; extra entries are ignored.
        for (int i = 0; i < oesNameList.length && i < oesTexIDList.length; i++) {
            attachOESTex(mProgramObject, oesNameList[i], oesTexIDList[i]);
        }
        for (int i = 0; i < fboNameList.length && i < fboTexIDList.length; i++) {
            attach2DTex(mProgramObject, fboNameList[i], fboTexIDList[i]);
        }
        // A uniform the program does not declare has location -1, and GLES ignores a glUniform
        // call at -1.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgramObject, "u_PMatrix"), 1, false,
                (float[]) drawMap.get("projectionMatrix"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgramObject, "u_VMatrix"), 1, false,
                (float[]) drawMap.get("viewMatrix"), 0);
        GLRenderThread.checkGlError("glUniformMatrix4fv");
        // The count is read after all the other textures are attached, so every shape texture
        // shares the first free unit.
        int unit = GLRenderThread.getActiveCount();
        // Shapes with their own textures (a title's glyphs) blend over what is drawn under them,
        // so their transparent parts keep it, as particles do (ParticleRender.draw).
        boolean blend = !mShapeTextures.isEmpty();
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Colour is drawn over with source alpha, while destination alpha becomes the sum of
            // source and destination alpha.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        }
        for (int i = 0; i < mGLShapeList.size(); i++) {
            // A shape with its own texture draws with it alone, each on the same unit.
            if (i < mShapeTextures.size()) {
                GLRenderThread.setActiveCount(unit);
                mShapeTextures.get(i).bindToProgram(mProgramObject);
            }
            mGLShapeList.get(i).drawWithMatrix(mProgramObject, renderToFBO);
            GLRenderThread.checkGlError("draw shape:");
        }
        // Blending is turned off again so later draws start without it.
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    @Override
    public void release() {
        releaseHandlers();
        releaseProgramObject();
        releaseAllFBO();
    }

    @Override
    public int getOutFBTexID() {
        // -1 before initAllFBO and again after release.
        return mOutFBTexID[0];
    }

    @Override
    public void setIsOESInput(boolean isOESInput) {
        mExternalOESTexure = isOESInput;
    }

    /** The default shape follows the crop parameters; effect classes keep their own shapes. */
    @Override
    public void updateCrop() {
        if (mDefaultShape) {
            mGLShapeList.clear();
            mGLShapeList.add(buildDefaultShape());
            // The new plane needs the aspect stretch again.
            fitShapes();
        }
    }

    @Override
    public ShapeCollection asShapeModifier() {
        // A shape added through this after init is not stretched until fitShapes runs again.
        return this;
    }

    @Override
    public void addShape(QuadRenderer shape) {
        mGLShapeList.add(shape);
    }

    @Override
    public int shapeCount() {
        return mGLShapeList.size();
    }

    @Override
    public QuadRenderer shapeAt(int index) {
        return mGLShapeList.get(index);
    }

    // ---- programs

    public void initProgram() {
        if (mGLFX == null) {
            return;
        }
        // Empty headers pass the effect's shader code through unchanged.
        int vertexShader = loadVertexShader("", "");
        int fragmentShader = loadFragmentShader("", "");
        mProgramObject = linkProgram(vertexShader, fragmentShader);
    }

    /** Compiles header + the effect's "vertex" shader; 0 on failure. */
    public int loadVertexShader(String oesDeclare, String header) {
        return loadShader(GLES20.GL_VERTEX_SHADER, header + mGLFX.getVertexShaderCode("vertex"));
    }

    /** Compiles header + the OES define for OES input + the effect's "fragment" shader. */
    public int loadFragmentShader(String oesDeclare, String header) {
        return loadShader(GLES20.GL_FRAGMENT_SHADER,
                header + (mExternalOESTexure ? OES_DEFINE : "") + mGLFX.getFragmentShaderCode("fragment"));
    }

    public int buildProgram(String vertexName, String fragmentName) {
        return buildProgram(vertexName, "", fragmentName, "");
    }

    /**
     * An empty source reads the named shader from the effect's folder. Returns -1 when a shader
     * does not compile or the program does not link.
     */
    public int buildProgram(String vertexName, String vertexSource, String fragmentName, String fragmentSource) {
        // A null or empty source reads the named shader through the effect.
        String vertexCode = (vertexSource == null || vertexSource.isEmpty())
                ? mGLFX.getVertexShaderCode(vertexName) : vertexSource;
        String fragmentCode = (fragmentSource == null || fragmentSource.isEmpty())
                ? mGLFX.getFragmentShaderCode(fragmentName) : fragmentSource;
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                (mExternalOESTexure ? OES_DEFINE : "") + fragmentCode);
        return linkProgram(vertexShader, fragmentShader);
    }

    /** Returns 0 after deleting the shader if compilation fails. */
    public int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // glCreateShader returns 0 on error.
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Links the two shaders, which are deleted afterwards; -1 on failure. */
    public int linkProgram(int vertexShader, int fragmentShader) {
        // If either shader failed, both are deleted; GL ignores deleting shader 0.
        if (vertexShader == 0 || fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return -1;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting shaders that are attached only flags them; GL frees them when the program is
        // deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return -1;
        }
        return program;
    }

    public void releaseProgramObject() {
        if (mProgramObject != -1) {
            GLES20.glDeleteProgram(mProgramObject);
            mProgramObject = -1;
        }
    }

    // ---- framebuffers and textures

    public void initAllFBO() {
        initFBO(mOutFBObj, mOutFBTexID, mViewWidth, mViewHeight);
        initFBO(mOffScreenFBObj, mOffScreenFBTexID, mViewWidth, mViewHeight);
    }

    public void releaseAllFBO() {
        releaseFBOBuffer(mOutFBObj, mOutFBTexID);
        releaseFBOBuffer(mOffScreenFBObj, mOffScreenFBTexID);
    }

    /** An RGBA texture of width x height attached to a new framebuffer; an existing pair is kept. */
    public void initFBO(int[] frameBuffer, int[] texture, int width, int height) {
        // An existing pair is kept, so calling this twice creates nothing new.
        if (frameBuffer[0] != -1) {
            return;
        }
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Null data allocates storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 needs clamp-to-edge, with no mipmaps, for a texture whose size is not a power
        // of two to be complete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        // Framebuffer 0 is bound again so creating the framebuffer leaves the default target
        // current.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLRenderThread.checkGlError("initFBO %dx%d", width, height);
    }

    public void releaseFBOBuffer(int[] frameBuffer, int[] texture) {
        // Setting both handles back to -1 lets initFBO create them again and makes a second
        // release do nothing.
        if (texture[0] != -1) {
            GLES20.glDeleteTextures(1, texture, 0);
            texture[0] = -1;
        }
        if (frameBuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            frameBuffer[0] = -1;
        }
    }

    /** Binds the framebuffer with texture as its colour target, over the whole view. */
    public void bindFrameBuffer(int[] frameBuffer, int[] texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // The texture is attached on every bind, so the framebuffer draws into the pair's own
        // texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture[0], 0);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        GLRenderThread.checkGlError("bindFrameBuffer %d", frameBuffer[0]);
    }

    public void bindPrimaryFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
    }

    public void attachOESTex(int program, String name, int texture) {
        attachTexture(program, name, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
    }

    public void attach2DTex(int program, String name, int texture) {
        attachTexture(program, name, GLES20.GL_TEXTURE_2D, texture);
    }

    /** Takes the thread's next texture unit for the sampler. */
    public final void attachTexture(int program, String name, int target, int texture) {
        // With the counter at 2 the sampler gets GL_TEXTURE2 and the counter moves to 3.
        int unit = GLRenderThread.getActiveCount();
        GLRenderThread.setActiveCount(unit + 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
        GLRenderThread.checkGlError("attach texture %s", name);
    }
}
