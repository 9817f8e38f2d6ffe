package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;

import app.iap.TemplateParser;
import app.effect.adjust.BitmapApplyTask;
import app.effect.adjust.BitmapSetTask;
import app.effect.adjust.ParamApplyTask;
import app.effect.adjust.ParamCommitTask;
import app.effect.adjust.ParamDeleteTask;
import app.effect.adjust.ParamEditTask;
import app.effect.adjust.ParamRefreshTask;
import app.effect.adjust.ValueUpdateTask;
import glfx.param.Effect;
import app.effects.loader.EffectManager;
import app.gl.render.ForeignRenderObject;
import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.RenderObjectBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts the renderer and forwards setter calls to the GL thread; the callbacks stored here are
 * read by the renderer while it draws, on the GL thread, so a slow callback delays that frame.
 */
public class EffectAdjustView extends GLSurfaceView {
    /**
     * Created in initView during construction; the shown code never reassigns it, so every setter
     * and accessor reaches the same renderer.
     */
    public EffectRenderer renderer;
    /**
     * In the shown code its one use is in onSurfaceChanged, which passes it a
     * FileNotFoundException when a color preset's script file is missing; while null, such errors
     * are dropped.
     */
    public ErrorCallback errorCallback;
    /**
     * Null turns the chroma key callback off; when set, it runs at each frame upload while the
     * current effect is a chroma key, from both onDrawFrame and drawFrame.
     */
    public ChromaKeyCallback chromaKeyCallback;

    /**
     * Used when the view is inflated from layout XML; initView runs here, so the renderer exists
     * before any setter can queue work.
     */
    public EffectAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Static reader taking the view explicitly; the inner renderer reads the callbacks through the
     * matching accessors below.
     */
    public static EffectRenderer getRenderer(EffectAdjustView view) {
        return view.renderer;
    }

    public static ErrorCallback getErrorCallback(EffectAdjustView view) {
        return view.errorCallback;
    }

    public static ChromaKeyCallback getChromaKeyCallback(EffectAdjustView view) {
        return view.chromaKeyCallback;
    }

    public static void logFormatted(String format, Object... args) {
        // Debug logging is a no-op.
    }

    /**
     * Array-taking twin of logFormatted; every log call in the renderer goes through here, so all
     * of them do nothing, although each call site still builds its boxed argument array.
     */
    public static void logMessage(String format, Object[] args) {
        logFormatted(format, args);
    }

    /**
     * Reads the renderer's volatile flag directly from the calling thread rather than through
     * queueEvent.
     */
    public boolean isDrawOriginal() {
        return this.renderer.isDrawOriginal();
    }

    /**
     * The client version has to be set before setRenderer, which GLSurfaceView enforces;
     * RENDERMODE_WHEN_DIRTY means onDrawFrame runs after requestRender or surface events, not
     * continuously.
     */
    public final void initView() {
        setEGLContextClientVersion(2);
        this.renderer = new EffectRenderer();
        setRenderer(this.renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Implemented by the view's owner; mediaWidth and mediaHeight always equal the passed bitmap's
     * size, because the crop is taken with the frame's own width and height.
     */
    public interface ChromaKeyCallback {
        void onChromaKeyFrame(Bitmap bitmap, int mediaWidth, int mediaHeight);
    }

    /**
     * Implemented by the view's owner and invoked on the GL thread from onSurfaceChanged.
     */
    public interface ErrorCallback {
        void onError(Exception ex);
    }

    /**
     * The GLSurfaceView callbacks run on the GL thread; drawOriginal is the one volatile field,
     * matching setDrawOriginalAsDefault writing it straight from the caller's thread. Each effect
     * slot is a triple of Effect, render object and dirty flag: the Effect survives surface loss,
     * the render object is rebuilt from it, and the dirty flag asks the next draw to call init
     * with the current view size.
     */
    public class EffectRenderer implements GLSurfaceView.Renderer {
        public final String logTag = EffectRenderer.class.getSimpleName();
        /**
         * Last surface size from onSurfaceChanged, zero before it; used as the aspect target for
         * padding and as an init and draw parameter.
         */
        public int viewWidth;
        public int viewHeight;
        /**
         * Size of the unpadded frame bitmap, set at each frame upload and passed to every stage of
         * the chain as mediaWidth and mediaHeight.
         */
        public int mediaWidth;
        public int mediaHeight;
        /**
         * Size of the unpadded background bitmap, set by drawBackground and passed to the
         * background object in place of the frame size.
         */
        public int backgroundWidth;
        public int backgroundHeight;
        public GLRenderObj.RenderMode renderMode = GLRenderObj.RenderMode.RENDER_TO_SCREEN;
        /**
         * Filled in onSurfaceChanged and handed by reference to every drawRenderObj call.
         */
        public float[] viewMatrix = new float[16];
        public float[] projectionMatrix = new float[16];
        /**
         * Single-element arrays because glGenTextures and glDeleteTextures work on int arrays; -1
         * means no texture yet, and the same array is passed as fboTexIDList.
         */
        public int[] frameTexIds = {-1};
        public int[] backgroundTexIds = {-1};
        /**
         * Latest bitmap set from outside; the renderer only reads its pixels, at the next upload
         * after frameDirty is set.
         */
        public Bitmap frameBitmap = null;
        /**
         * Set by setFrameBitmap, onSurfaceCreated and a resize, cleared after upload; an upload
         * needs both this flag and a non-null frameBitmap.
         */
        public boolean frameDirty = false;
        public Bitmap backgroundBitmap = null;
        public boolean backgroundDirty = false;
        /**
         * Main effect; its render object is the first stage of the chain and has to exist for
         * onDrawFrame to draw anything.
         */
        public Effect effect = null;
        public RenderObjectBase effectRenderObj = null;
        public boolean effectDirty = false;
        public Effect colorPresetEffect = null;
        public RenderObjectBase colorPresetRenderObj = null;
        public boolean colorPresetDirty = false;
        public Effect whiteBalanceEffect = null;
        public RenderObjectBase whiteBalanceRenderObj = null;
        public boolean whiteBalanceDirty = false;
        public Effect sharpnessEffect = null;
        public RenderObjectBase sharpnessRenderObj = null;
        public boolean sharpnessDirty = false;
        public Effect hueEffect = null;
        public RenderObjectBase hueRenderObj = null;
        public boolean hueDirty = false;
        public Effect defaultEffect = null;
        /**
         * Built from defaultEffect by setupDefaultChromaKey; it draws the chroma key background
         * and also the plain frame in draw-original mode.
         */
        public RenderObjectBase backgroundRenderObj = null;
        /**
         * Separate from backgroundDirty: this one asks for init of backgroundRenderObj, while
         * backgroundDirty asks for a re-upload of the background bitmap.
         */
        public boolean backgroundRenderDirty = false;
        public Effect kenBurnEffect = null;
        public RenderObjectBase kenBurnRenderObj = null;
        public boolean kenBurnDirty = false;
        /**
         * Written from the caller's thread by setDrawOriginalAsDefault and read at the top of
         * every onDrawFrame, hence volatile.
         */
        public volatile boolean drawOriginal = false;
        public void setDrawOriginal(boolean drawOriginal) {
            this.drawOriginal = drawOriginal;
        }

        public boolean isDrawOriginal() {
            return this.drawOriginal;
        }

        /**
         * Null-tolerant release for the paths that replace or drop objects; callers still null the
         * field themselves afterward.
         */
        private void releaseRenderObj(RenderObjectBase obj) {
            if (obj != null) {
                obj.release();
            }
        }

        /**
         * Builds the render object for the chroma key background from the effect found under the
         * given pair of names. The old object is released first and backgroundRenderDirty set, so
         * the new one gets init on the next draw that uses it. If the lookup returns null or
         * reflection fails, backgroundRenderObj stays null, and both drawBackground and drawFrame
         * then skip their draw calls.
         */
        public void setupDefaultChromaKey() {
            releaseRenderObj(this.backgroundRenderObj);
            this.backgroundRenderObj = null;
            this.backgroundRenderDirty = true;
            // The lookup result replaces defaultEffect even when null, in which case the slot
            // stays empty and dirty.
            this.defaultEffect = EffectManager.getEffect("private_", "Default");
            if (this.defaultEffect == null) {
                return;
            }
            // The effect reaches the render object's constructor under the key mGLFX; every update
            // method builds the same one-entry map.
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("mGLFX", this.defaultEffect);
            // Three ways to build: a foreign class marked local is instantiated by reflection
            // through its constructor taking a Map; a foreign class not marked local gets
            // ForeignRenderObject; no foreign class gets GLRenderObject. The reflection route
            // catches any exception, logs it and leaves the field null.
            Class foreignClass = this.defaultEffect.getForeignClass();
            if (foreignClass != null) {
                if (this.defaultEffect.isLocalEffect()) {
                    Class[] paramTypes = new Class[]{Map.class};

                    try {
                        this.backgroundRenderObj = (RenderObjectBase) foreignClass.getConstructor(paramTypes).newInstance(new Object[]{hashMap});
                    } catch (Exception e) {
                        Log.e(this.logTag, e.toString());
                    }
                } else {
                    this.backgroundRenderObj = new ForeignRenderObject(hashMap);
                }
            } else {
                this.backgroundRenderObj = new GLRenderObject(hashMap);
            }
            // Reached with null when reflection failed, so setIsOESInput is skipped and the slot
            // stays empty.
            if (this.backgroundRenderObj == null) {
                return;
            }
            // Inputs here are 2D textures uploaded from bitmaps, and draws pass empty OES name and
            // id lists, so each built object is told its input is not OES.
            this.backgroundRenderObj.setIsOESInput(false);
        }

        /**
         * Replaces the ken burn slot with an object built by the same three routes as
         * setupDefaultChromaKey; passing null empties the slot, so on the next draw the chain ends
         * one stage earlier and that stage draws to the screen instead.
         */
        public void updateKenBurnEffect(Effect effect) {
            this.kenBurnRenderObj = null;
            // Dirty is set even for a null effect; onDrawFrame only inits when an object exists,
            // so the flag simply waits.
            this.kenBurnDirty = true;
            this.kenBurnEffect = effect;
            if (this.kenBurnEffect == null) {
                return;
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("mGLFX", this.kenBurnEffect);
            Class foreignClass = this.kenBurnEffect.getForeignClass();
            if (foreignClass != null) {
                if (this.kenBurnEffect.isLocalEffect()) {
                    Class[] paramTypes = new Class[]{Map.class};

                    try {
                        this.kenBurnRenderObj = (RenderObjectBase) foreignClass.getConstructor(paramTypes).newInstance(new Object[]{hashMap});
                    } catch (Exception e) {
                        Log.e(this.logTag, e.toString());
                    }
                } else {
                    this.kenBurnRenderObj = new ForeignRenderObject(hashMap);
                }
            } else {
                this.kenBurnRenderObj = new GLRenderObject(hashMap);
            }
            if (this.kenBurnRenderObj == null) {
                return;
            }
            this.kenBurnRenderObj.setIsOESInput(false);
        }

        /**
         * Same build for the sharpness slot, which sits between white balance and ken burn in the
         * chain; a reflection failure here goes to printStackTrace instead of the class's log tag.
         */
        public void updateSharpnessEffect(Effect effect) {
            this.sharpnessRenderObj = null;
            this.sharpnessDirty = true;
            this.sharpnessEffect = effect;
            if (this.sharpnessEffect == null) {
                return;
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("mGLFX", this.sharpnessEffect);
            Class foreignClass = this.sharpnessEffect.getForeignClass();
            if (foreignClass != null) {
                if (this.sharpnessEffect.isLocalEffect()) {
                    Class[] paramTypes = new Class[]{Map.class};

                    try {
                        this.sharpnessRenderObj = (RenderObjectBase) foreignClass.getConstructor(paramTypes).newInstance(new Object[]{hashMap});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    this.sharpnessRenderObj = new ForeignRenderObject(hashMap);
                }
            } else {
                this.sharpnessRenderObj = new GLRenderObject(hashMap);
            }
            if (this.sharpnessRenderObj == null) {
                return;
            }
            this.sharpnessRenderObj.setIsOESInput(false);
        }

        /**
         * Same build for the white balance slot, which sits between color preset and sharpness in
         * the chain.
         */
        public void updateWhiteBalanceEffect(Effect effect) {
            this.whiteBalanceRenderObj = null;
            this.whiteBalanceDirty = true;
            this.whiteBalanceEffect = effect;
            if (this.whiteBalanceEffect == null) {
                return;
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("mGLFX", this.whiteBalanceEffect);
            Class foreignClass = this.whiteBalanceEffect.getForeignClass();
            if (foreignClass != null) {
                if (this.whiteBalanceEffect.isLocalEffect()) {
                    Class[] paramTypes = new Class[]{Map.class};

                    try {
                        this.whiteBalanceRenderObj = (RenderObjectBase) foreignClass.getConstructor(paramTypes).newInstance(new Object[]{hashMap});
                    } catch (Exception e) {
                        Log.e(this.logTag, e.toString());
                    }
                } else {
                    this.whiteBalanceRenderObj = new ForeignRenderObject(hashMap);
                }
            } else {
                this.whiteBalanceRenderObj = new GLRenderObject(hashMap);
            }
            if (this.whiteBalanceRenderObj == null) {
                return;
            }
            this.whiteBalanceRenderObj.setIsOESInput(false);
        }

        /**
         * Runs on the GL thread for each requested render. The frame texture is uploaded and dirty
         * objects are inited with the current view size before anything draws; then the buffers
         * are cleared, the chroma key background is drawn if needed, each present object gets
         * predrawRenderObj, and the chain draws main effect, hue, color preset, white balance,
         * sharpness and ken burn in that fixed order. Each stage but the last present one renders
         * to a framebuffer and hands its output texture id to the next.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            // Draw-original mode skips the chain and draws the frame through the default
            // background object; any pending init for chain objects waits until this mode is off
            // again.
            if (this.drawOriginal) {
                drawFrame(gl);
                logMessage("onDrawFrame, draw original", new Object[0]);
                return;
            }
            logMessage("onDrawFrame, view size %dx%d", new Object[]{Integer.valueOf(this.viewWidth), Integer.valueOf(this.viewHeight)});
            // A null frameBitmap leaves frameDirty set, so the upload happens once a bitmap
            // arrives.
            if (this.frameDirty && this.frameBitmap != null) {
                this.mediaWidth = this.frameBitmap.getWidth();
                this.mediaHeight = this.frameBitmap.getHeight();
                int width = this.mediaWidth;
                int height = this.mediaHeight;
                int scaledWidth = width;
                int scaledHeight = height;
                float offsetX = 0.0f;
                float offsetY = 0.0f;
                // Pad the frame to the view's aspect ratio, keeping it centered.
                float ratio = (float) width / height / ((float) this.viewWidth / this.viewHeight);
                // Example: a 1920x1080 frame in a 1080x1080 view gives ratio 1.7778, so
                // scaledHeight = 1920 and offsetY = 420, centering the frame in a 1920x1920
                // bitmap. A 1080x1920 frame in a 1920x1080 view gives ratio 0.3164, so scaledWidth
                // = 3413 and offsetX = 1166.5. Equal aspect ratios keep the frame's own size.
                if (ratio > 1.0f) {
                    scaledHeight = (int) (height * ratio);
                    offsetY = (scaledHeight - height) / 2.0f;
                } else if (ratio < 1.0f) {
                    scaledWidth = (int) (width / ratio);
                    offsetX = (scaledWidth - width) / 2.0f;
                }
                Matrix matrix = new Matrix();
                matrix.setTranslate(offsetX, offsetY);
                // Padded copy at the scaled size; the frame is drawn into it at the offsets with
                // bitmap filtering, and only this copy is uploaded.
                Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scaledBitmap);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(this.frameBitmap, matrix, paint);
                // The callback gets a separate bitmap because scaledBitmap is recycled right after
                // upload. It and the sizes passed are the frame's alone, without the padding.
                // The callback runs on the GL thread, inside the draw.
                if (this.effect != null && this.effect.isChromaKey() && getChromaKeyCallback(EffectAdjustView.this) != null) {
                    getChromaKeyCallback(EffectAdjustView.this).onChromaKeyFrame(Bitmap.createBitmap(scaledBitmap, (int) offsetX, (int) offsetY, width, height), this.mediaWidth, this.mediaHeight);
                }
                // Deletes the previous frame texture before generating a new one, so repeated
                // uploads keep one frame texture alive rather than adding one per upload.
                if (this.frameTexIds[0] != -1) {
                    GLES20.glDeleteTextures(1, this.frameTexIds, 0);
                }
                GLES20.glGenTextures(1, this.frameTexIds, 0);
                GLES20.glBindTexture(3553, this.frameTexIds[0]);
                GLES20.glTexParameteri(3553, 10242, 33071);
                GLES20.glTexParameteri(3553, 10243, 33071);
                GLES20.glTexParameteri(3553, 10240, 9729);
                GLES20.glTexParameteri(3553, 10241, 9729);
                // Uploads the padded copy into the newly bound texture at level 0; the copy is
                // recycled right after, since GL now holds the pixels.
                GLUtils.texImage2D(3553, 0, 6408, scaledBitmap, 0);
                scaledBitmap.recycle();
                this.frameDirty = false;
            }
            // Dirty objects get init here with the current view size and async set to false, on
            // the GL thread, just before their first draw; this block and the five below do the
            // same for each slot.
            if (this.effectDirty && this.effectRenderObj != null) {
                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.effectRenderObj.init(initParams);
                this.effectDirty = false;
            }
            if (this.colorPresetDirty && this.colorPresetRenderObj != null) {

                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.colorPresetRenderObj.init(initParams);
                this.colorPresetDirty = false;
            }
            if (this.whiteBalanceDirty && this.whiteBalanceRenderObj != null) {

                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.whiteBalanceRenderObj.init(initParams);
                this.whiteBalanceDirty = false;
            }
            if (this.sharpnessDirty && this.sharpnessRenderObj != null) {

                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.sharpnessRenderObj.init(initParams);
                this.sharpnessDirty = false;
            }
            if (this.hueDirty && this.hueRenderObj != null) {

                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.hueRenderObj.init(initParams);
                this.hueDirty = false;
            }
            if (this.kenBurnDirty && this.kenBurnRenderObj != null) {

                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.kenBurnRenderObj.init(initParams);
                this.kenBurnDirty = false;
            }
            // Nothing is drawn until both a frame texture and a main effect object exist; the
            // other slots never draw on their own. The init steps above have already run and
            // cleared their flags.
            if (this.frameTexIds[0] < 0 || this.effectRenderObj == null) {
                return;
            }
            // resetHandler belongs to GLRenderObject, so other object types skip this call.
            if (this.effectRenderObj instanceof GLRenderObject) {
                ((GLRenderObject) this.effectRenderObj).resetHandler();
            }
            // Clears to opaque black before the frame's first draw.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(16384 | 256);
            // With a chroma key effect the background bitmap is drawn to the screen before the
            // chain runs; drawBackground clears again itself before drawing.
            if (this.effect.isChromaKey()) {
                drawBackground(gl);
                logMessage("onDrawFrame, draw background", new Object[0]);
            }
            // Every present object is predrawn with the view size before any of them draws.
            this.effectRenderObj.predrawRenderObj(this.viewWidth, this.viewHeight);
            if (hueRenderObj != null) {
                hueRenderObj.predrawRenderObj(viewWidth, viewHeight);
            }
            if (colorPresetRenderObj != null) {
                colorPresetRenderObj.predrawRenderObj(viewWidth, viewHeight);
            }
            if (whiteBalanceRenderObj != null) {
                whiteBalanceRenderObj.predrawRenderObj(viewWidth, viewHeight);
            }
            if (sharpnessRenderObj != null) {
                sharpnessRenderObj.predrawRenderObj(viewWidth, viewHeight);
            }
            if (kenBurnRenderObj != null) {
                kenBurnRenderObj.predrawRenderObj(viewWidth, viewHeight);
            }
            // The timing puts the preview at timeUs 500000, halfway between startTime 0 and
            // endTime 1000000, with progress fixed from 0 to 1. isFirst is true only for the main
            // effect, and only the main effect gets frameDurationUs.
            HashMap<String, Object> params = new HashMap<>();
            params.put("startTime", Long.valueOf(0));
            params.put("endTime", Long.valueOf(1000000));
            params.put("timeUs", Long.valueOf(500000));
            params.put("frameDurationUs", Long.valueOf(33000));
            params.put("viewWidth", Integer.valueOf(this.viewWidth));
            params.put("viewHeight", Integer.valueOf(this.viewHeight));
            params.put("mediaWidth", Integer.valueOf(this.mediaWidth));
            params.put("mediaHeight", Integer.valueOf(this.mediaHeight));
            params.put("isFirst", true);
            params.put("isToParent", false);
            params.put("progressStart", 0.0f);
            params.put("progressEnd", 1.0f);
            this.effectRenderObj.prepare(params);

            // Render to an FBO while further effects follow in the chain.
            boolean isRenderLUT = false;
            // Worked case: with only the main effect and sharpness present, the main effect
            // renders to a framebuffer and sharpness, finding no ken burn object, draws to the
            // screen; with the main effect alone, it draws straight to the screen.
            if (hueRenderObj != null || colorPresetRenderObj != null || whiteBalanceRenderObj != null || sharpnessRenderObj != null || kenBurnRenderObj != null) {
                isRenderLUT = true;
            }
            params.clear();
            params.put("renderToFBO", isRenderLUT);
            params.put("oesNameList", new String[0]);
            params.put("oesTexIDList", new int[0]);
            params.put("fboNameList", new String[]{"u_texture0"});
            // The main effect samples the uploaded frame texture under the name u_texture0; later
            // stages get the previous stage's output id under the same name.
            params.put("fboTexIDList", frameTexIds);
            params.put("projectionMatrix", projectionMatrix);
            params.put("viewMatrix", viewMatrix);
            params.put("renderMode", (isRenderLUT ? GLRenderObj.RenderMode.RENDER_TO_FBO : GLRenderObj.RenderMode.RENDER_TO_SCREEN).toString());
            effectRenderObj.drawRenderObj(params);
            // Output texture of this stage's framebuffer pass, read by the next stage; when this
            // stage drew to the screen, no later stage reads it.
            int outputTexId = effectRenderObj.getOutFBTexID();
            logMessage("onDrawFrame, draw fx %s, render to FBO %b", new Object[]{effect.getName(), isRenderLUT});
            // Hue runs second and renders to a framebuffer only if color preset, white balance,
            // sharpness or ken burn follows.
            if (hueRenderObj != null) {
                params.clear();
                params.put("startTime", (long) 0);
                params.put("endTime", (long) 1000000);
                params.put("timeUs", (long) 500000);
                params.put("viewWidth", viewWidth);
                params.put("viewHeight", viewHeight);
                params.put("mediaWidth", mediaWidth);
                params.put("mediaHeight", mediaHeight);
                params.put("isFirst", false);
                params.put("isToParent", false);
                params.put("progressStart", 0.0f);
                params.put("progressEnd", 1.0f);
                hueRenderObj.prepare(params);
                isRenderLUT = false;
                if (!(colorPresetRenderObj == null && whiteBalanceRenderObj == null && sharpnessRenderObj == null && kenBurnRenderObj == null)) {
                    isRenderLUT = true;
                }
                params.clear();
                params.put("renderToFBO", isRenderLUT);
                params.put("oesNameList", new String[0]);
                params.put("oesTexIDList", new int[0]);
                params.put("fboNameList", new String[]{"u_texture0"});
                // Input is the previous stage's output texture, wrapped in a new one-element
                // array.
                params.put("fboTexIDList", new int[]{outputTexId});
                params.put("projectionMatrix", projectionMatrix);
                params.put("viewMatrix", viewMatrix);
                params.put("renderMode", (isRenderLUT ? GLRenderObj.RenderMode.RENDER_TO_FBO : GLRenderObj.RenderMode.RENDER_TO_SCREEN).toString());
                hueRenderObj.drawRenderObj(params);
                outputTexId = hueRenderObj.getOutFBTexID();
                logMessage("onDrawFrame, draw hue fx %s", new Object[]{hueEffect.getName()});
            }
            // Color preset runs third and renders to a framebuffer only if white balance,
            // sharpness or ken burn follows.
            if (colorPresetRenderObj != null) {
                params.clear();
                params.put("startTime", (long) 0);
                params.put("endTime", (long) 1000000);
                params.put("timeUs", (long) 500000);
                params.put("viewWidth", viewWidth);
                params.put("viewHeight", viewHeight);
                params.put("mediaWidth", mediaWidth);
                params.put("mediaHeight", mediaHeight);
                params.put("isFirst", false);
                params.put("isToParent", false);
                params.put("progressStart", 0.0f);
                params.put("progressEnd", 1.0f);
                colorPresetRenderObj.prepare(params);
                isRenderLUT = false;
                if (!(whiteBalanceRenderObj == null && sharpnessRenderObj == null && kenBurnRenderObj == null)) {
                    isRenderLUT = true;
                }
                params.clear();
                params.put("renderToFBO", isRenderLUT);
                params.put("oesNameList", new String[0]);
                params.put("oesTexIDList", new int[0]);
                params.put("fboNameList", new String[]{"u_texture0"});
                params.put("fboTexIDList", new int[]{outputTexId});
                params.put("projectionMatrix", projectionMatrix);
                params.put("viewMatrix", viewMatrix);
                params.put("renderMode", (isRenderLUT ? GLRenderObj.RenderMode.RENDER_TO_FBO : GLRenderObj.RenderMode.RENDER_TO_SCREEN).toString());
                colorPresetRenderObj.drawRenderObj(params);
                outputTexId = colorPresetRenderObj.getOutFBTexID();
                logMessage("onDrawFrame, draw colorPreset fx %s", new Object[]{colorPresetEffect.getName()});
            }
            // White balance runs fourth and renders to a framebuffer only if sharpness or ken burn
            // follows.
            if (whiteBalanceRenderObj != null) {
                params.clear();
                params.put("startTime", (long) 0);
                params.put("endTime", (long) 1000000);
                params.put("timeUs", (long) 500000);
                params.put("viewWidth", viewWidth);
                params.put("viewHeight", viewHeight);
                params.put("mediaWidth", mediaWidth);
                params.put("mediaHeight", mediaHeight);
                params.put("isFirst", false);
                params.put("isToParent", false);
                params.put("progressStart", 0.0f);
                params.put("progressEnd", 1.0f);
                whiteBalanceRenderObj.prepare(params);
                isRenderLUT = false;
                if (!(sharpnessRenderObj == null && kenBurnRenderObj == null)) {
                    isRenderLUT = true;
                }
                params.clear();
                params.put("renderToFBO", isRenderLUT);
                params.put("oesNameList", new String[0]);
                params.put("oesTexIDList", new int[0]);
                params.put("fboNameList", new String[]{"u_texture0"});
                params.put("fboTexIDList", new int[]{outputTexId});
                params.put("projectionMatrix", projectionMatrix);
                params.put("viewMatrix", viewMatrix);
                params.put("renderMode", (isRenderLUT ? GLRenderObj.RenderMode.RENDER_TO_FBO : GLRenderObj.RenderMode.RENDER_TO_SCREEN).toString());
                whiteBalanceRenderObj.drawRenderObj(params);
                outputTexId = whiteBalanceRenderObj.getOutFBTexID();
                logMessage("onDrawFrame, draw whiteBalance fx %s", new Object[]{whiteBalanceEffect.getName()});
            }
            // Sharpness runs fifth and renders to a framebuffer only if ken burn follows.
            if (sharpnessRenderObj != null) {
                params.clear();
                params.put("startTime", (long) 0);
                params.put("endTime", (long) 1000000);
                params.put("timeUs", (long) 500000);
                params.put("viewWidth", viewWidth);
                params.put("viewHeight", viewHeight);
                params.put("mediaWidth", mediaWidth);
                params.put("mediaHeight", mediaHeight);
                params.put("isFirst", false);
                params.put("isToParent", false);
                params.put("progressStart", 0.0f);
                params.put("progressEnd", 1.0f);
                sharpnessRenderObj.prepare(params);
                isRenderLUT = false;
                if (kenBurnRenderObj != null) {
                    isRenderLUT = true;
                }
                params.clear();
                params.put("renderToFBO", isRenderLUT);
                params.put("oesNameList", new String[0]);
                params.put("oesTexIDList", new int[0]);
                params.put("fboNameList", new String[]{"u_texture0"});
                params.put("fboTexIDList", new int[]{outputTexId});
                params.put("projectionMatrix", projectionMatrix);
                params.put("viewMatrix", viewMatrix);
                params.put("renderMode", (isRenderLUT ? GLRenderObj.RenderMode.RENDER_TO_FBO : GLRenderObj.RenderMode.RENDER_TO_SCREEN).toString());
                sharpnessRenderObj.drawRenderObj(params);
                outputTexId = sharpnessRenderObj.getOutFBTexID();
                logMessage("onDrawFrame, draw sharpness fx %s", new Object[]{this.sharpnessEffect.getName()});
            }
            // Ken burn, when present, is always the last stage and always draws to the screen, so
            // its output id is not read.
            if (kenBurnRenderObj != null) {
                params.clear();
                params.put("startTime", (long) 0);
                params.put("endTime", (long) 1000000);
                params.put("timeUs", (long) 500000);
                params.put("viewWidth", viewWidth);
                params.put("viewHeight", viewHeight);
                params.put("mediaWidth", mediaWidth);
                params.put("mediaHeight", mediaHeight);
                params.put("isFirst", false);
                params.put("isToParent", false);
                params.put("progressStart", 0.0f);
                params.put("progressEnd", 1.0f);
                kenBurnRenderObj.prepare(params);
                params.clear();
                params.put("renderToFBO", false);
                params.put("oesNameList", new String[0]);
                params.put("oesTexIDList", new int[0]);
                params.put("fboNameList", new String[]{"u_texture0"});
                params.put("fboTexIDList", new int[]{outputTexId});
                params.put("projectionMatrix", projectionMatrix);
                params.put("viewMatrix", viewMatrix);
                params.put("renderMode", GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString());
                // The GLES state switched on here, with the blend function set beside it, applies
                // to the ken burn draw alone and is switched off right after, so the next frame's
                // stages start without it.
                GLES20.glEnable(3042);
                GLES20.glBlendFunc(1, 771);
                kenBurnRenderObj.drawRenderObj(params);
                GLES20.glDisable(3042);
                logMessage("onDrawFrame, draw kenBurn fx %s", new Object[]{kenBurnEffect.getName()});
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Runs after onSurfaceCreated and on each resize. A changed size releases every render
            // object and marks all objects and both textures dirty, since their init took the old
            // size; an unchanged size keeps the objects, which after onSurfaceCreated are already
            // null. Either way the size, matrices and viewport are reset, and each slot whose
            // object is null but whose Effect is set is rebuilt.
            if (this.viewWidth != width || this.viewHeight != height) {
                releaseRenderObj(this.effectRenderObj);
                releaseRenderObj(this.colorPresetRenderObj);
                releaseRenderObj(this.whiteBalanceRenderObj);
                releaseRenderObj(this.sharpnessRenderObj);
                releaseRenderObj(this.hueRenderObj);
                releaseRenderObj(this.kenBurnRenderObj);
                releaseRenderObj(this.backgroundRenderObj);
                this.frameDirty = true;
                this.backgroundDirty = true;
                this.effectRenderObj = null;
                this.effectDirty = true;
                this.colorPresetRenderObj = null;
                this.colorPresetDirty = true;
                this.whiteBalanceRenderObj = null;
                this.whiteBalanceDirty = true;
                this.sharpnessRenderObj = null;
                this.sharpnessDirty = true;
                this.hueRenderObj = null;
                this.hueDirty = true;
                this.kenBurnRenderObj = null;
                this.kenBurnDirty = true;
                this.backgroundRenderObj = null;
                this.backgroundRenderDirty = true;
            }
            this.viewWidth = width;
            this.viewHeight = height;
            // Camera at z = 2 looking at the origin with y up.
            android.opengl.Matrix.setLookAtM(this.viewMatrix, 0, 0.0f, 0.0f, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
            // The near plane at 1.99999 spans -1 to 1, so at z = 0, two units from the eye, the
            // visible half-width is 2 / 1.99999 ≈ 1.000005 and a square from -1 to 1 at z = 0
            // fills the viewport almost exactly; the far plane is at 10.
            android.opengl.Matrix.frustumM(this.projectionMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, 1.99999f, 10.0f);
            GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
            // Rebuilding the main effect also rebuilds the chroma key background object when the
            // effect is a chroma key.
            if (this.effectRenderObj == null && this.effect != null) {
                updateEffect(this.effect);
            }
            if (this.colorPresetRenderObj == null && this.colorPresetEffect != null) {
                // A color preset with a script location is rebuilt only if that file exists under
                // the template temp directory; a null location skips the check.
                String scriptLocation = this.colorPresetEffect.getScriptLocation();
                if (scriptLocation == null) {
                    updateColorPresetEffect(this.colorPresetEffect);
                } else {
                    scriptLocation = TemplateParser.getTempDir() + File.separator + scriptLocation;
                    if (new File(scriptLocation).exists()) {
                        updateColorPresetEffect(this.colorPresetEffect);
                    } else {
                        if (getErrorCallback(EffectAdjustView.this) != null) {
                            // The error carries the full missing path as its message and is
                            // delivered on the GL thread; with no callback set it is dropped.
                            getErrorCallback(EffectAdjustView.this).onError(new FileNotFoundException(scriptLocation));
                        }
                        // Passing null also clears colorPresetEffect, so the missing preset is not
                        // retried on later surface changes and the chain runs without it.
                        updateColorPresetEffect(null);
                    }
                }
            }
            // The remaining slots are rebuilt without any file check.
            if (this.whiteBalanceRenderObj == null && this.whiteBalanceEffect != null) {
                updateWhiteBalanceEffect(this.whiteBalanceEffect);
            }
            if (this.sharpnessRenderObj == null && this.sharpnessEffect != null) {
                updateSharpnessEffect(this.sharpnessEffect);
            }
            if (this.hueRenderObj == null && this.hueEffect != null) {
                updateHueEffect(this.hueEffect);
            }
            if (this.kenBurnRenderObj == null && this.kenBurnEffect != null) {
                updateKenBurnEffect(this.kenBurnEffect);
            }
        }

        /**
         * A new surface comes with a new GL context, so every render object reference is dropped
         * and every dirty flag set; onSurfaceChanged, which GLSurfaceView calls next, rebuilds the
         * objects from the stored effects.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Resetting the background id to -1 lets the next background upload generate a texture
            // without a delete call first.
            this.backgroundTexIds[0] = -1;
            this.frameDirty = true;
            this.backgroundDirty = true;
            this.effectRenderObj = null;
            this.effectDirty = true;
            this.colorPresetRenderObj = null;
            this.colorPresetDirty = true;
            this.whiteBalanceRenderObj = null;
            this.whiteBalanceDirty = true;
            this.sharpnessRenderObj = null;
            this.sharpnessDirty = true;
            this.hueRenderObj = null;
            this.hueDirty = true;
            this.kenBurnRenderObj = null;
            this.kenBurnDirty = true;
            this.backgroundRenderObj = null;
            this.backgroundRenderDirty = true;
        }

        /**
         * Stores the background and marks it for upload, which happens inside drawBackground, and
         * that runs only for chroma key effects.
         */
        public void setBackgroundBitmap(Bitmap bitmap) {
            this.backgroundBitmap = bitmap;
            this.backgroundDirty = true;
        }

        /**
         * Stores the frame and marks it for upload at the next onDrawFrame or drawFrame.
         */
        public void setFrameBitmap(Bitmap bitmap) {
            this.frameBitmap = bitmap;
            this.frameDirty = true;
        }

        /**
         * This builds the object the same way as updateEffect. Like updateEffect and unlike the
         * other update methods, it releases the previous object before dropping it.
         */
        public void updateColorPresetEffect(Effect effect) {
            if (this.colorPresetRenderObj != null) {
                this.colorPresetRenderObj.release();
            }
            this.colorPresetRenderObj = null;
            this.colorPresetDirty = true;
            this.colorPresetEffect = effect;
            // Null empties the slot; onSurfaceChanged uses this when the preset's script file is
            // missing.
            if (this.colorPresetEffect == null) {
                return;
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("mGLFX", this.colorPresetEffect);
            Class foreignClass = this.colorPresetEffect.getForeignClass();
            if (foreignClass != null) {
                if (this.colorPresetEffect.isLocalEffect()) {
                    Class[] paramTypes = new Class[]{Map.class};

                    try {
                        this.colorPresetRenderObj = (RenderObjectBase) foreignClass.getConstructor(paramTypes).newInstance(new Object[]{hashMap});
                    } catch (Exception e) {
                        Log.e(this.logTag, e.toString());
                    }
                } else {
                    this.colorPresetRenderObj = new ForeignRenderObject(hashMap);
                }
            } else {
                this.colorPresetRenderObj = new GLRenderObject(hashMap);
            }
            if (this.colorPresetRenderObj == null) {
                return;
            }
            this.colorPresetRenderObj.setIsOESInput(false);
        }

        /**
         * Replaces the main effect. The old object is released and dirty set so the new one gets
         * init at the next draw. A null effect leaves effectRenderObj null, which stops
         * onDrawFrame from drawing. If building fails, effect stays set while the object is null,
         * so the next onSurfaceChanged tries the build again.
         */
        public void updateEffect(Effect effect) {
            releaseRenderObj(this.effectRenderObj);
            this.effectRenderObj = null;
            this.effectDirty = true;
            this.effect = effect;
            if (this.effect == null) {
                return;
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("mGLFX", this.effect);
            Class foreignClass = this.effect.getForeignClass();
            if (foreignClass != null) {
                if (this.effect.isLocalEffect()) {
                    Class[] paramTypes = new Class[]{Map.class};

                    try {
                        this.effectRenderObj = (RenderObjectBase) foreignClass.getConstructor(paramTypes).newInstance(new Object[]{hashMap});
                    } catch (Exception e) {
                        Log.e(this.logTag, e.toString());
                    }
                } else {
                    this.effectRenderObj = new ForeignRenderObject(hashMap);
                }
            } else {
                this.effectRenderObj = new GLRenderObject(hashMap);
            }
            if (this.effectRenderObj == null) {
                return;
            }
            this.effectRenderObj.setIsOESInput(false);
            // A chroma key effect also needs the background object, so it is rebuilt each time
            // such an effect is set; switching to a non-chroma effect leaves the old background
            // object in place, skipped by onDrawFrame but still used by drawFrame.
            if (this.effect.isChromaKey()) {
                setupDefaultChromaKey();
            }
        }

        /**
         * Same build for the hue slot, which runs right after the main effect; like sharpness, a
         * reflection failure goes to printStackTrace.
         */
        public void updateHueEffect(Effect effect) {
            this.hueRenderObj = null;
            this.hueDirty = true;
            this.hueEffect = effect;
            if (this.hueEffect == null) {
                return;
            }
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("mGLFX", this.hueEffect);
            Class foreignClass = this.hueEffect.getForeignClass();
            if (foreignClass != null) {
                if (this.hueEffect.isLocalEffect()) {
                    Class[] paramTypes = new Class[]{Map.class};

                    try {
                        this.hueRenderObj = (RenderObjectBase) foreignClass.getConstructor(paramTypes).newInstance(new Object[]{hashMap});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    this.hueRenderObj = new ForeignRenderObject(hashMap);
                }
            } else {
                this.hueRenderObj = new GLRenderObject(hashMap);
            }
            if (this.hueRenderObj == null) {
                return;
            }
            this.hueRenderObj.setIsOESInput(false);
        }

        /**
         * Draws the chroma key background to the screen: uploads the background bitmap when dirty,
         * padded like the frame, inits the background object when needed, then draws it with the
         * background texture and size. It returns without drawing when no background texture or
         * object exists.
         */
        public final void drawBackground(GL10 gl) {

            if (this.backgroundDirty && this.backgroundBitmap != null) {
                this.backgroundWidth = this.backgroundBitmap.getWidth();
                this.backgroundHeight = this.backgroundBitmap.getHeight();
                int width = this.backgroundWidth;
                int height = this.backgroundHeight;
                int scaledWidth = width;
                int scaledHeight = height;
                float offsetX = 0.0f;
                float offsetY = 0.0f;
                // Pad the background to the view's aspect ratio, keeping it centered.
                float ratio = (float) width / height / ((float) this.viewWidth / this.viewHeight);
                // Same padding as the frame: a 1000x500 background in a 1000x1000 view gives ratio
                // 2, scaledHeight 1000 and offsetY 250.
                if (ratio > 1.0f) {
                    scaledHeight = (int) (height * ratio);
                    offsetY = (scaledHeight - height) / 2.0f;
                } else if (ratio < 1.0f) {
                    scaledWidth = (int) (width / ratio);
                    offsetX = (scaledWidth - width) / 2.0f;
                }
                Matrix matrix = new Matrix();
                matrix.setTranslate(offsetX, offsetY);
                Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scaledBitmap);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(this.backgroundBitmap, matrix, paint);
                // As with the frame, the old texture is deleted before a new id is generated;
                // after onSurfaceCreated the id is -1 and the delete is skipped.
                if (this.backgroundTexIds[0] != -1) {
                    GLES20.glDeleteTextures(1, this.backgroundTexIds, 0);
                }
                GLES20.glGenTextures(1, this.backgroundTexIds, 0);
                GLES20.glBindTexture(3553, this.backgroundTexIds[0]);
                GLES20.glTexParameteri(3553, 10242, 33071);
                GLES20.glTexParameteri(3553, 10243, 33071);
                GLES20.glTexParameteri(3553, 10240, 9729);
                GLES20.glTexParameteri(3553, 10241, 9729);
                GLUtils.texImage2D(3553, 0, 6408, scaledBitmap, 0);
                scaledBitmap.recycle();
                this.backgroundDirty = false;
            }
            if (this.backgroundRenderDirty && this.backgroundRenderObj != null) {

                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.backgroundRenderObj.init(initParams);
                this.backgroundRenderDirty = false;
            }
            if (this.backgroundTexIds[0] < 0 || this.backgroundRenderObj == null) {
                return;
            }
            if (this.backgroundRenderObj instanceof GLRenderObject) {
                ((GLRenderObject) this.backgroundRenderObj).resetHandler();
            }
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            // Clears again, so whatever was drawn before this call is gone before the background
            // draws.
            GLES20.glClear(16384 | 256);
            this.backgroundRenderObj.predrawRenderObj(this.viewWidth, this.viewHeight);
            HashMap<String, Object> params = new HashMap<>();
            params.put("startTime", Long.valueOf(0));
            params.put("endTime", Long.valueOf(1000000));
            params.put("timeUs", Long.valueOf(500000));
            params.put("viewWidth", Integer.valueOf(this.viewWidth));
            params.put("viewHeight", Integer.valueOf(this.viewHeight));
            // The background object gets the background's own size as media size, not the frame's.
            params.put("mediaWidth", Integer.valueOf(this.backgroundWidth));
            params.put("mediaHeight", Integer.valueOf(this.backgroundHeight));
            params.put("isFirst", true);
            params.put("isToParent", false);
            params.put("progressStart", 0.0f);
            params.put("progressEnd", 1.0f);
            this.backgroundRenderObj.prepare(params);
            params.clear();
            // The background always draws straight to the screen; the chain in onDrawFrame draws
            // after it.
            params.put("renderToFBO", false);
            params.put("oesNameList", new String[0]);
            params.put("oesTexIDList", new int[0]);
            params.put("fboNameList", new String[]{"u_texture0"});
            params.put("fboTexIDList", this.backgroundTexIds);
            params.put("projectionMatrix", this.projectionMatrix);
            params.put("viewMatrix", this.viewMatrix);
            params.put("renderMode", GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString());
            this.backgroundRenderObj.drawRenderObj(params);
        }

        /**
         * Draw-original path: uploads the frame as onDrawFrame does, chroma key callback included,
         * then draws it through the default background object straight to the screen. Without that
         * object nothing is drawn; the shown code builds it only in setupDefaultChromaKey, reached
         * when updateEffect sets a chroma key effect or by a direct call.
         */
        public final void drawFrame(GL10 gl) {

            // Uploading here clears frameDirty, so once drawOriginal is turned off onDrawFrame
            // reuses this texture instead of uploading again.
            if (this.frameDirty && this.frameBitmap != null) {
                this.mediaWidth = this.frameBitmap.getWidth();
                this.mediaHeight = this.frameBitmap.getHeight();
                int width = this.mediaWidth;
                int height = this.mediaHeight;
                int scaledWidth = width;
                int scaledHeight = height;
                float offsetX = 0.0f;
                float offsetY = 0.0f;
                // Pad the frame to the view's aspect ratio, keeping it centered.
                float ratio = (float) width / height / ((float) this.viewWidth / this.viewHeight);
                if (ratio > 1.0f) {
                    scaledHeight = (int) (height * ratio);
                    offsetY = (scaledHeight - height) / 2.0f;
                } else if (ratio < 1.0f) {
                    scaledWidth = (int) (width / ratio);
                    offsetX = (scaledWidth - width) / 2.0f;
                }
                Matrix matrix = new Matrix();
                matrix.setTranslate(offsetX, offsetY);
                Bitmap scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(scaledBitmap);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(this.frameBitmap, matrix, paint);
                if (this.effect != null && this.effect.isChromaKey() && getChromaKeyCallback(EffectAdjustView.this) != null) {
                    getChromaKeyCallback(EffectAdjustView.this).onChromaKeyFrame(Bitmap.createBitmap(scaledBitmap, (int) offsetX, (int) offsetY, width, height), this.mediaWidth, this.mediaHeight);
                }
                if (this.frameTexIds[0] != -1) {
                    GLES20.glDeleteTextures(1, this.frameTexIds, 0);
                }
                GLES20.glGenTextures(1, this.frameTexIds, 0);
                GLES20.glBindTexture(3553, this.frameTexIds[0]);
                GLES20.glTexParameteri(3553, 10242, 33071);
                GLES20.glTexParameteri(3553, 10243, 33071);
                GLES20.glTexParameteri(3553, 10240, 9729);
                GLES20.glTexParameteri(3553, 10241, 9729);
                GLUtils.texImage2D(3553, 0, 6408, scaledBitmap, 0);
                scaledBitmap.recycle();
                this.frameDirty = false;
            }
            // Only the background object's init happens here; dirty chain objects wait for
            // onDrawFrame.
            if (this.backgroundRenderDirty && this.backgroundRenderObj != null) {

                Map<String, Object> initParams = new HashMap<>();
                initParams.put("viewWidth", Integer.valueOf(this.viewWidth));
                initParams.put("viewHeight", Integer.valueOf(this.viewHeight));
                initParams.put("async", false);
                this.backgroundRenderObj.init(initParams);
                this.backgroundRenderDirty = false;
            }
            // Needs the frame texture rather than a background texture, because the frame is what
            // this path draws.
            if (this.frameTexIds[0] < 0 || this.backgroundRenderObj == null) {
                return;
            }
            if (this.backgroundRenderObj instanceof GLRenderObject) {
                ((GLRenderObject) this.backgroundRenderObj).resetHandler();
            }
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(16384 | 256);
            this.backgroundRenderObj.predrawRenderObj(this.viewWidth, this.viewHeight);
            HashMap<String, Object> params = new HashMap<>();
            params.put("startTime", Long.valueOf(0));
            params.put("endTime", Long.valueOf(1000000));
            params.put("timeUs", Long.valueOf(500000));
            params.put("viewWidth", Integer.valueOf(this.viewWidth));
            params.put("viewHeight", Integer.valueOf(this.viewHeight));
            params.put("mediaWidth", Integer.valueOf(this.mediaWidth));
            params.put("mediaHeight", Integer.valueOf(this.mediaHeight));
            params.put("isFirst", true);
            params.put("isToParent", false);
            params.put("progressStart", 0.0f);
            params.put("progressEnd", 1.0f);
            this.backgroundRenderObj.prepare(params);
            params.clear();
            params.put("renderToFBO", false);
            params.put("oesNameList", new String[0]);
            params.put("oesTexIDList", new int[0]);
            params.put("fboNameList", new String[]{"u_texture0"});
            // The frame texture is fed to the default object in place of a background texture.
            params.put("fboTexIDList", this.frameTexIds);
            params.put("projectionMatrix", this.projectionMatrix);
            params.put("viewMatrix", this.viewMatrix);
            params.put("renderMode", GLRenderObj.RenderMode.RENDER_TO_SCREEN.toString());
            this.backgroundRenderObj.drawRenderObj(params);
        }
    }

    /**
     * Like the effect and frame setters below, this wraps the value in a task and queues it with
     * queueEvent, which runs it on the GL thread; the call returns without waiting for it.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        queueEvent(new BitmapSetTask(this, bitmap));
    }


    /**
     * Stores the error callback directly, not through queueEvent; onSurfaceChanged reads it on the
     * GL thread.
     */
    public void setPreviewCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Stored directly; the GL thread reads it at the next frame upload.
     */
    public void setChromaKeyCallback(ChromaKeyCallback chromaKeyCallback) {
        this.chromaKeyCallback = chromaKeyCallback;
    }

    /**
     * Writes the renderer's volatile flag directly instead of queueing it; the new mode shows at
     * the next draw.
     */
    public void setDrawOriginalAsDefault(boolean drawOriginal) {
        this.renderer.setDrawOriginal(drawOriginal);
    }

    /**
     * Queues the new frame in a task for the GL thread.
     */
    public void setSourceFrame(Bitmap frameBitmap) {
        queueEvent(new BitmapApplyTask(this, frameBitmap));
    }

    /**
     * Queues the main effect for the GL thread; each slot below has its own task type taking the
     * view and the effect.
     */
    public void setEffect(Effect effect) {
        queueEvent(new ValueUpdateTask(this, effect));
    }

    public void setSharpnessEffect(Effect effect) {
        queueEvent(new ParamEditTask(this, effect));
    }

    public void setWhiteBalanceEffect(Effect effect) {
        queueEvent(new ParamRefreshTask(this, effect));
    }

    public void setKenBurnEffect(Effect effect) {
        queueEvent(new ParamDeleteTask(this, effect));
    }

    public void setColorPresetEffect(Effect effect) {
        queueEvent(new ParamApplyTask(this, effect));
    }

    public void setHueEffect(Effect effect) {
        queueEvent(new ParamCommitTask(this, effect));
    }
}
