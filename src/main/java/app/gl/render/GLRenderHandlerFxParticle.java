/*
 * Drawing is delegated to a ParticleSystem; this class only chooses and binds the output
 * framebuffer before each draw. In FBO mode, a texture named u_background0 in either input list
 * becomes the FBO's target, so particles are drawn over that input without a clear. When no such
 * texture is found, the class's own output texture is bound and cleared. getOutFBTexID reports
 * whichever texture was chosen. init stores the view size, creates the FBOs and then starts the
 * pipeline; release hands teardown to the pipeline.
 */
package app.gl.render;

import android.opengl.GLES20;

import app.particle.ParticleSystem;

import java.util.Map;

/**
 * Renders GLRenderObj using common lifecycle. Renderer can be the initiated with an init datum.
 *
 */
public class GLRenderHandlerFxParticle extends GLRenderObject implements ShapeCollection{

    /**
     * Set only in FBO mode; screen-mode draws leave the previous value in place.
     */
    public int outFBTexId;
    public ParticleSystem pipeline = null;

    //== init
    @Override
    public void prepare(Map<String, Object> prepareMap){
    }

    public final void log(String format, Object... args) {
    }

    /**
     * Forward constructor
     * @param glfx
     */
    public GLRenderHandlerFxParticle(Map<String, Object> glfx, ParticleSystem particlePipeline){
        super(glfx);
        log("GLRenderHandlerFxParticle");
        this.pipeline = particlePipeline;
    }

    //== handlers
    @Override
    public void drawRenderObj(Map<String, Object> mapRenderObj) {
        log("drawRenderObj, at thread [" + Thread.currentThread().hashCode() + "]");
        // True only in FBO mode, and passed on to drawParticles.
        boolean tRenderToFBO = false;
        String [] oesNameList = (String[]) mapRenderObj.get("oesNameList");
        int [] texIDList = (int[]) mapRenderObj.get("oesTexIDList");

        String [] fboNameList = (String[]) mapRenderObj.get("fboNameList");
        int [] fboTexIDList = (int[]) mapRenderObj.get("fboTexIDList");
        // == 1.c). get out put FBTexID
        String renderMode = (String) mapRenderObj.get("renderMode");
        if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_FBO.toString())) {
            // == bind output buffer
            log("drawRenderObj, RENDER_TO_FBO, bindFrameBuffer & clear output");
            tRenderToFBO = true;
            boolean bBackgroundFound = false;

            for (int index = 0; index < oesNameList.length && index < texIDList.length; index ++) {
                if (oesNameList[index].equalsIgnoreCase("u_background0")) {
                    bBackgroundFound = true;
                    int [] mTextureId = {texIDList[index]};
                    bindFrameBuffer(mOutFBObj, mTextureId);
                    outFBTexId = texIDList[index];
                    log("drawRenderObj, using input oesTexID %s as OutputFBTexID", texIDList[index]);
                    break;
                }
            }

            // This loop runs even when the OES loop found a match, so a u_background0 entry in the
            // FBO list overrides the OES choice for both the binding and outFBTexId.
            for (int index = 0; index < fboNameList.length && index < fboTexIDList.length; index ++) {
                if (fboNameList[index].equalsIgnoreCase("u_background0")) {
                    bBackgroundFound = true;
                    int [] mTextureId = {fboTexIDList[index]};
                    bindFrameBuffer(mOutFBObj, mTextureId);
                    outFBTexId = fboTexIDList[index];
                    log("drawRenderObj, using input fboTexID %s as OutputFBTexID", fboTexIDList[index]);
                    break;
                }
            }

            // The clear happens only on this path, because clearing a borrowed background texture
            // would erase the input the particles are meant to overlay.
            if (!bBackgroundFound) {
                log("drawRenderObj, using OutFBTexID %s", mOutFBTexID[0]);
                bindFrameBuffer(mOutFBObj, mOutFBTexID);
                outFBTexId = mOutFBTexID[0];
                // && CLEAN the FBO contents
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }

        } else if (renderMode.equals(GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString())) {
            log("drawRenderObj, RENDER_TO_SCREEN, bindPrimaryFramebuffer");
            bindPrimaryFramebuffer();
            GLRenderThread.checkGlError("glBindFramebuffer:0");
        }

        // == finally rendering
        pipeline.drawParticles(tRenderToFBO);
        // Flushes the queued GL commands once the particles are drawn.
        GLES20.glFlush();
        log("drawRenderObj, done");
    }

    @Override
    public int getOutFBTexID() {
        return outFBTexId;
    }

    @Override
    public void init(Map<String, Object> initMap) {
        log("init, " + initMap);
        // Unboxing throws NullPointerException if viewWidth or viewHeight is missing from the map.
        int viewWidth = (Integer) initMap.get("viewWidth");
        int viewHeight = (Integer) initMap.get("viewHeight");
        // The size is stored before initAllFBO and initProgram, and initProgram passes it to
        // pipeline.setSize.
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        initAllFBO();
        initProgram();
        log("init, done");
    }

    @Override
    public void initProgram() {
        log("initProgram");
        pipeline.initRendering();
        pipeline.setSize(mViewWidth, mViewHeight);
        log("initProgram, done");
    }

    @Override
    public void release() {
        log("release, at thread [" + Thread.currentThread().hashCode() + "]");
        // Only the pipeline's rendering resources are released here, through releaseProgramObject.
        releaseProgramObject();
        log("release, done");
    }

    @Override
    public void releaseProgramObject() {
        log("releaseProgramObject");
        pipeline.uninitRendering();
        log("releaseProgramObject, done");
    }
}
