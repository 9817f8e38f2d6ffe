/*
 * Forwards one Effect's per-frame work to a backend, choosing that backend in the Effect-only
 * constructor from the effect's name and foreign class. The lifecycle methods initRenderObj,
 * prepareRenderObj, predrawRenderObj and drawRenderObj each pack their arguments into a
 * string-keyed map and hand it to the backend. GLResourceManager writes the visibility and
 * render-mode fields on each prepare pass and walks the two child lists recursively. applyCrop
 * turns a crop rectangle into four uniform parameters on the effect and then asks the backend to
 * update its crop.
 */
package app.gl.render;

import android.graphics.RectF;
import android.util.Log;

import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;
import glfx.param.OesTexture;

import app.particle.ParticleGlfxProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pairs an Effect with the RenderObjectBase backend that does the GL work. Also holds this
 * object's time window, progress range, render mode, media inputs and two lists of child objects.
 * Several GLRenderObj instances can share one backend; GLResourceManager.createObj does this.
 */
public class GLRenderObj implements RenderObjTag, RectCallback {

    public static final String TAG = "u";
    public final Effect effect;
    public final RenderObjectBase backend;
    /**
     * Overwritten by GLResourceManager.prepareObj whenever the object is inside its time window;
     * drawRenderObj sends it to the backend as the enum name.
     */
    public RenderMode renderMode = RenderMode.RENDER_TO_SCREEN;
    public long startTime = 0L;
    /**
     * Long.MAX_VALUE, so by default the window has no upper bound and only startTime can hide the
     * object.
     */
    public long endTime = 9223372036854775807L;
    public boolean visible = true;
    public boolean bypass = false;
    /**
     * Progress bounds are forwarded unchanged to the backend in prepareRenderObj; setProgress
     * pushes them down to subObjs.
     */
    public float progressStart = 0.0f;
    public float progressEnd = 1.0f;
    public String texName = "u_texture0";
    /**
     * Order matters: initRenderObj labels entry i as "u_texture" + i, and prepareRenderObj reports
     * only entry 0's size as the media size.
     */
    public final ArrayList<OesTexture> mediaHandlers = new ArrayList();
    /**
     * GLResourceManager prepares these children with isToParent false, so they get RENDER_TO_FBO
     * unless a screen slot is still open.
     */
    public final ArrayList<GLRenderObj> subObjs = new ArrayList();
    /**
     * GLResourceManager prepares these children with isToParent true, so a visible one that does
     * not take the screen gets RENDER_TO_PARENT.
     */
    public final ArrayList<GLRenderObj> singleFbObjs = new ArrayList();
    public GLRenderObj parent = null;
    /**
     * Optional hook, called in prepareRenderObj before backend.prepare with the frame's position
     * inside the time window as a fraction.
     */
    public app.media.render.FrameDrawer callback = null;

    public boolean isBypass() {
        return this.bypass;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    /**
     * Used by GLResourceManager.createObj when a backend for this exact Effect instance already
     * exists, so the new wrapper shares it.
     */
    public GLRenderObj(Effect effect, RenderObjectBase backend) {
        this.effect = effect;
        this.backend = backend;
    }

    /**
     * Chooses the backend by a case-insensitive match on the effect name, then by the effect's
     * foreign class; every backend receives a map holding the effect under "mGLFX".
     */
    public GLRenderObj(Effect effect) {
        RenderObjectBase backend;
        this.effect = effect;
        Map<String, Object> kwargs = new HashMap();
        kwargs.put("mGLFX", this.effect);
        // An effect named ParticleGLFX must also be a ParticleGlfxProgram, or the cast throws
        // ClassCastException.
        if (effect.getName().equalsIgnoreCase("ParticleGLFX")) {
            backend = new GLRenderHandlerFxParticle(kwargs, ((ParticleGlfxProgram) effect).getManager());
        } else if (effect.getName().equalsIgnoreCase("StabilizerGLFX")) {
            backend = new StabilizerRenderObj(kwargs);
        } else {
            backend = null;
            if (effect.getForeignClass() != null) {
                if (this.effect.isLocalEffect()) {
                    Class<?>[] clss = new Class[]{Map.class};
                    try {
                        // The foreign class needs a public constructor taking a single Map; any
                        // reflection failure is logged and backend stays null, which release() and
                        // GLResourceManager.releaseObj check.
                        backend = (RenderObjectBase) this.effect.getForeignClass().getConstructor(clss).newInstance(new Object[]{kwargs});
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    backend = new ForeignRenderObject(kwargs);
                }
            } else {
                log("GLRendererObj without FX class!");
                backend = new GLRenderObject(kwargs);
            }
        }
        this.backend = backend;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long time) {
        this.endTime = time;
    }

    public Effect getEffect() {
        return this.effect;
    }

    public RenderObjectBase getBackend() {
        return this.backend;
    }

    public RenderMode getRenderMode() {
        return this.renderMode;
    }

    public String getTexName() {
        return this.texName;
    }

    public void setTexName(String texName) {
        this.texName = texName;
    }

    public Integer getOutFBTexId() {
        return this.backend.getOutFBTexID();
    }

    public GLRenderObj getParent() {
        return this.parent;
    }

    public ArrayList<GLRenderObj> getSingleFbObjs() {
        return this.singleFbObjs;
    }

    public ArrayList<GLRenderObj> getSubObjs() {
        return this.subObjs;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns a new list selected by isUseFrameBufferTexture. The two tests exclude each other, so
     * with both flags true each handler appears once in the original order, and with both false
     * the list is empty.
     */
    public ArrayList<OesTexture> getMediaHandlers(boolean forActivity, boolean forFbo) {
        ArrayList<OesTexture> handlers = new ArrayList();
        Iterator it = this.mediaHandlers.iterator();
        while (it.hasNext()) {
            OesTexture oesHandler = (OesTexture) it.next();
            if (forActivity && !oesHandler.isUseFrameBufferTexture()) {
                handlers.add(oesHandler);
            }
            if (forFbo && oesHandler.isUseFrameBufferTexture()) {
                handlers.add(oesHandler);
            }
        }
        return handlers;
    }

    public void clearMediaHandlers() {
        this.mediaHandlers.clear();
    }

    /**
     * A null handler is dropped rather than stored, so indices and labels stay contiguous.
     */
    public void addMediaHandler(OesTexture oesHandler) {
        if (oesHandler == null) {
            log("addMediaHandler: oesHandler is null");
        } else {
            this.mediaHandlers.add(oesHandler);
        }
    }

    /**
     * The parent link is set before the child is appended; null is ignored.
     */
    public void addSubRenderObj(GLRenderObj obj) {
        if (obj == null) {
            log("addSubRendererObj: obj is null");
            return;
        }
        logFormat("addSubRendererObj %s, add %s", this, obj);
        obj.setParent(this);
        this.subObjs.add(obj);
    }

    public void addSingleFbRenderObj(GLRenderObj obj) {
        if (obj == null) {
            log("addSingleFBRendererObj: obj is null");
            return;
        }
        logFormat("addSingleFBRendererObj %s, add %s", this, obj);
        obj.setParent(this);
        this.singleFbObjs.add(obj);
    }

    public final void setParent(GLRenderObj obj) {
        this.parent = obj;
    }

    /**
     * Called by GLResourceManager.initObj only after all children are initialised.
     */
    public void initRenderObj(int deviceWidth, int deviceHeight, boolean isEditing) {
        long startTime = System.currentTimeMillis();
        Map<String, Object> kwargs = new HashMap();
        kwargs.put("viewWidth", Integer.valueOf(deviceWidth));
        kwargs.put("viewHeight", Integer.valueOf(deviceHeight));
        kwargs.put("async", Boolean.valueOf(isEditing));
        // The hint is sent only for PInPEffect and counts subObjs alone; singleFbObjs do not set
        // it.
        if (this.effect.getName().equalsIgnoreCase("PInPEffect") && this.subObjs.size() > 0) {
            kwargs.put("hasSubRenderObj", Boolean.valueOf(true));
        }
        this.backend.init(kwargs);
        // Labels are assigned after backend.init; with three handlers they become u_texture0,
        // u_texture1 and u_texture2.
        for (int i = 0; i < this.mediaHandlers.size(); i++) {
            ((OesTexture) this.mediaHandlers.get(i)).setLabel("u_texture" + i);
        }
        logFormat("COST init %s: %d", this.effect.getName(), Long.valueOf(System.currentTimeMillis() - startTime));
    }

    /**
     * GLResourceManager passes the object's own start and end times as the program window.
     */
    public void prepareRenderObj(long renderProgStartTimeUs, long renderProgEndTimeUs, long frameTimeUs, long outputFrameTimeDuration, int outWidth, int outHeight, boolean renderToScreen, boolean renderToRendererObj, boolean isProduction) {
        long startTime = System.currentTimeMillis();
        Map<String, Object> kwargs = new HashMap(11);
        kwargs.put("startTime", Long.valueOf(renderProgStartTimeUs));
        kwargs.put("endTime", Long.valueOf(renderProgEndTimeUs));
        kwargs.put("timeUs", Long.valueOf(frameTimeUs));
        kwargs.put("frameDurationUs", Long.valueOf(outputFrameTimeDuration));
        kwargs.put("viewWidth", Integer.valueOf(outWidth));
        kwargs.put("viewHeight", Integer.valueOf(outHeight));
        // The backend sees renderToScreen under the key "isFirst" and renderToRendererObj under
        // "isToParent".
        kwargs.put("isFirst", Boolean.valueOf(renderToScreen));
        kwargs.put("isToParent", Boolean.valueOf(renderToRendererObj));
        kwargs.put("progressStart", Float.valueOf(this.progressStart));
        kwargs.put("progressEnd", Float.valueOf(this.progressEnd));
        kwargs.put("isProduction", Boolean.valueOf(isProduction));
        if (!this.mediaHandlers.isEmpty()) {
            OesTexture oesTexture = (OesTexture) this.mediaHandlers.get(0);
            kwargs.put("mediaWidth", Integer.valueOf(oesTexture.getTextureWidth()));
            kwargs.put("mediaHeight", Integer.valueOf(oesTexture.getTextureHeight()));
        }
        if (this.callback != null) {
            // Fraction of the window elapsed: with a window of 0 to 2,000,000 µs and a frame at
            // 500,000 µs, draw receives 0.25.
            this.callback.draw(outWidth, outHeight, this, ((float) (frameTimeUs - renderProgStartTimeUs)) / ((float) (renderProgEndTimeUs - renderProgStartTimeUs)));
        }
        this.backend.prepare(kwargs);
        logFormat("COST prepare %s: %d", this, Long.valueOf(System.currentTimeMillis() - startTime));
    }

    /**
     * The four texture arrays and both matrices are passed through as given; only renderToFBO and
     * the current render mode are added.
     */
    public void drawRenderObj(boolean renderToFBO, String[] oesNameList, int[] oesTexIDList, String[] fboNameList, int[] fboTexIDList, float[] projectionMatrix, float[] viewMatrix) {
        Map<String, Object> kwargs = new HashMap(8);
        kwargs.put("renderToFBO", Boolean.valueOf(renderToFBO));
        kwargs.put("oesNameList", oesNameList);
        kwargs.put("oesTexIDList", oesTexIDList);
        kwargs.put("fboNameList", fboNameList);
        kwargs.put("fboTexIDList", fboTexIDList);
        kwargs.put("projectionMatrix", projectionMatrix);
        kwargs.put("viewMatrix", viewMatrix);
        kwargs.put("renderMode", this.renderMode.toString());
        long startTime = System.currentTimeMillis();
        this.backend.drawRenderObj(kwargs);
        logFormat("drawRenderObj %s: COST %d", this, Long.valueOf(System.currentTimeMillis() - startTime));
    }

    @Override
    public String toString() {
        // GLRenderObj does not override hashCode, so the number is Object's identity hash and
        // tells apart wrappers that share a backend.
        return "[GLRenderObj " + hashCode() + ", " + this.effect.getName() + "]";
    }

    /**
     * The backend may be shared between wrappers; GLResourceManager.releaseObj calls this only
     * after the reference count reaches zero or when the effect is not in its map.
     */
    public void release() {
        if (this.backend != null) {
            this.backend.release();
        }
    }

    /**
     * Recurses through subObjs only; singleFbObjs keep their own range.
     */
    public void setProgress(float start, float end) {
        this.progressStart = start;
        this.progressEnd = end;
        Iterator it = this.subObjs.iterator();
        while (it.hasNext()) {
            ((GLRenderObj) it.next()).setProgress(start, end);
        }
    }

    public void setOesInput(boolean oes) {
        this.backend.setIsOESInput(oes);
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public void setCallback(app.media.render.FrameDrawer callback) {
        this.callback = callback;
    }

    public ShapeCollection getShapeModifier() {
        return this.backend.asShapeModifier();
    }

    /**
     * Each media texture is prepared before the backend predraws, so the backend works with
     * textures already set up for this frame.
     */
    public void predrawRenderObj(int outWidth, int outHeight) {
        Iterator it = this.mediaHandlers.iterator();
        while (it.hasNext()) {
            ((OesTexture) it.next()).prepare();
        }
        this.backend.predrawRenderObj(outWidth, outHeight);
    }

    /**
     * RectCallback entry point; the rectangle goes straight to applyCrop.
     */
    @Override
    public void accept(RectF rect) {
        applyCrop(rect);
    }

    /**
     * Left and top are used as given, and width and height are differences: rect (0.1, 0.2, 0.6,
     * 0.9) yields width 0.5 and height 0.7. All four are added as uniforms before
     * backend.updateCrop runs.
     */
    public final void applyCrop(RectF rect) {
        GlfxParam paramCropLeft = new FloatParam(1.0f, 0.0f, rect.left);
        paramCropLeft.setStorage(GlfxParam.GlslType.UNIFORM);
        paramCropLeft.setLabel("u_texCroptLeft");
        paramCropLeft.setName("cropLeft");
        this.effect.addParameter(paramCropLeft);
        GlfxParam paramCropTop = new FloatParam(1.0f, 0.0f, rect.top);
        paramCropTop.setStorage(GlfxParam.GlslType.UNIFORM);
        paramCropTop.setLabel("u_texCropTop");
        paramCropTop.setName("cropTop");
        this.effect.addParameter(paramCropTop);
        GlfxParam paramCropWidth = new FloatParam(1.0f, 0.0f, rect.right - rect.left);
        paramCropWidth.setStorage(GlfxParam.GlslType.UNIFORM);
        paramCropWidth.setLabel("u_texCropWidth");
        paramCropWidth.setName("cropWidth");
        this.effect.addParameter(paramCropWidth);
        GlfxParam paramCropHeight = new FloatParam(1.0f, 0.0f, rect.bottom - rect.top);
        paramCropHeight.setStorage(GlfxParam.GlslType.UNIFORM);
        paramCropHeight.setLabel("u_texCropHeight");
        paramCropHeight.setName("cropHeight");
        this.effect.addParameter(paramCropHeight);
        this.backend.updateCrop();
    }

    // Logging is disabled.
    public static void log(String msg) {
    }

    // Logging is disabled.
    public static void logFormat(String format, Object... args) {
    }


    /**
     * GLResourceManager.prepareObj picks the mode: screen for the first visible object in a chain,
     * parent for a singleFbObjs child, otherwise FBO.
     */
    public static enum RenderMode {
        RENDER_TO_FBO,
        RENDER_TO_SCREEN,
        RENDER_TO_PARENT;

        private RenderMode() {
        }
    }
}
