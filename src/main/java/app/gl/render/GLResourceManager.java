/*
 * Creates, prepares and destroys GLRenderObj trees, and shares one backend per Effect instance
 * through a reference count. The identity map makes that sharing follow object identity, not
 * equals, so two equal but distinct Effect objects get separate backends. init, prepare and
 * destroy walk each object's subObjs and singleFbObjs recursively. prepareObj also decides
 * visibility from the time window and assigns each visible object its render mode. releaseObj
 * frees a backend only when its count drops to zero.
 */
package app.gl.render;

import android.util.Log;

import glfx.param.Effect;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class GLResourceManager {
    public static final String TAG = "y";
    /**
     * The map is synchronized, and its public list methods also lock this manager.
     */
    public final Map<Effect, RenderObjectBase> objMap = Collections.synchronizedMap(new IdentityHashMap());

    public static void clearObj(GLRenderObj obj) {
        obj.clearMediaHandlers();
    }

    /**
     * Drops the cached entries without releasing their backends; objects destroyed afterwards hit
     * the not-in-map branch of releaseObj and release their backend directly.
     */
    public synchronized void release() {
        log("release");
        if (!this.objMap.isEmpty()) {
            Log.w(TAG, "Map is not empty with size[" + this.objMap.size() + "]! Better destroy all objects before clear the Map.");
            this.objMap.clear();
        }
    }

    /**
     * The first call for an Effect builds the backend; later calls wrap the same backend in a new
     * GLRenderObj. The count goes up on every call.
     */
    public synchronized GLRenderObj createObj(Effect GLFX) {
        GLRenderObj GLRendererObjFx;
        int refCount;
        long startTime = System.currentTimeMillis();
        RenderObjectBase GLRendererObjWraper = (RenderObjectBase) this.objMap.get(GLFX);
        if (GLRendererObjWraper != null) {
            GLRendererObjFx = new GLRenderObj(GLFX, GLRendererObjWraper);
        } else {
            GLRendererObjFx = new GLRenderObj(GLFX);
            GLRendererObjWraper = GLRendererObjFx.getBackend();
            this.objMap.put(GLFX, GLRendererObjWraper);
        }
        // Incremented for both new and reused backends, so each createObj needs one matching
        // destroy.
        refCount = GLRendererObjWraper.incRefCount();
        log("createRenderObj: time:%dms %s refCount=%d", Long.valueOf(System.currentTimeMillis() - startTime), GLRendererObjFx.getEffect().getName(), Integer.valueOf(refCount));
        return GLRendererObjFx;
    }

    public synchronized void initList(List<GLRenderObj> glRendererObjList, int deviceWidth, int deviceHeight, boolean isEditing) {
        long startTime = System.currentTimeMillis();
        for (GLRenderObj obj : glRendererObjList) {
            initObj(obj, deviceWidth, deviceHeight, isEditing);
        }
        log("initGLRendererObjList: time:%dms", Long.valueOf(System.currentTimeMillis() - startTime));
    }

    /**
     * Post-order: subObjs first, then singleFbObjs, then the object itself, so children are
     * initialised before their parent.
     */
    public final void initObj(GLRenderObj obj, int deviceWidth, int deviceHeight, boolean isEditing) {
        if (obj == null) {
            Log.w(TAG, "initGLRendererObj: obj == null");
            return;
        }
        for (GLRenderObj subObj : obj.getSubObjs()) {
            initObj(subObj, deviceWidth, deviceHeight, isEditing);
        }
        for (GLRenderObj singleFBSubObj : obj.getSingleFbObjs()) {
            initObj(singleFBSubObj, deviceWidth, deviceHeight, isEditing);
        }
        obj.initRenderObj(deviceWidth, deviceHeight, isEditing);
    }

    public synchronized void prepareList(List<GLRenderObj> glRendererObjList, long absRenderTimeUs, long frameTimeDuration, boolean renderToScreen, boolean renderToRendererObj, int outWidth, int outHeight, boolean isProduction) {
        if (glRendererObjList == null) {
            Log.w(TAG, "prepareRenderObjList: glRendererObjList == null");
            return;
        }
        long startTime = System.currentTimeMillis();
        for (GLRenderObj obj : glRendererObjList) {
            prepareObj(obj, absRenderTimeUs, frameTimeDuration, renderToScreen, renderToRendererObj, outWidth, outHeight, isProduction);
        }
        logDebug("prepareRenderObjList: time:%dms", Long.valueOf(System.currentTimeMillis() - startTime));
    }

    /**
     * Children are prepared even when this object is hidden.
     */
    public final void prepareObj(GLRenderObj obj, long absRenderTimeUs, long frameTimeDuration, boolean renderToScreen, boolean renderToRendererObj, int outWidth, int outHeight, boolean isProduction) {
        if (obj == null) {
            Log.w(TAG, "prepareRenderObj: obj == null");
            return;
        }
        // Equivalent to absRenderTimeUs > endTime, so both bounds are inclusive: with a window of
        // 1000 to 5000, a time of 5000 is visible and 5001 is hidden.
        if (absRenderTimeUs < obj.getStartTime() || ((absRenderTimeUs > obj.getEndTime() ? 1 : (absRenderTimeUs == obj.getEndTime() ? 0 : -1)) > 0)) {
            obj.setVisible(false);
            logDebug("prepareRenderObj: DISABLED time=%d, start=%d, end=%d, glfx=%s", Long.valueOf(absRenderTimeUs), Long.valueOf(obj.getStartTime()), Long.valueOf(obj.getEndTime()), obj.getEffect().getName());
        } else {
            obj.setVisible(true);
            obj.prepareRenderObj(obj.getStartTime(), obj.getEndTime(), absRenderTimeUs, frameTimeDuration, outWidth, outHeight, renderToScreen, renderToRendererObj, isProduction);
            if (renderToScreen) {
                obj.setRenderMode(GLRenderObj.RenderMode.RENDER_TO_SCREEN);
                // Clearing the local copy means only this object takes the screen within its own
                // subtree; siblings in prepareList still receive the caller's original value.
                renderToScreen = false;
            } else if (renderToRendererObj) {
                obj.setRenderMode(GLRenderObj.RenderMode.RENDER_TO_PARENT);
            } else {
                obj.setRenderMode(GLRenderObj.RenderMode.RENDER_TO_FBO);
            }
            logDebug("prepareRenderObj: ENABLED time=%d, start=%d, end=%d, glfx=%s", Long.valueOf(absRenderTimeUs), Long.valueOf(obj.getStartTime()), Long.valueOf(obj.getEndTime()), obj.getEffect().getName());
        }
        prepareList(obj.getSubObjs(), absRenderTimeUs, frameTimeDuration, renderToScreen, false, outWidth, outHeight, isProduction);
        // Passing true here makes visible single-FB children render to their parent unless the
        // screen slot is still open.
        prepareList(obj.getSingleFbObjs(), absRenderTimeUs, frameTimeDuration, renderToScreen, true, outWidth, outHeight, isProduction);
    }

    public synchronized void destroyList(List<GLRenderObj> glRendererObjList) {
        long startTime = System.currentTimeMillis();
        for (GLRenderObj obj : glRendererObjList) {
            destroyObj(obj);
        }
        log("destroyGLRendererObjList: time: %dms", Long.valueOf(System.currentTimeMillis() - startTime));
    }

    /**
     * Order: clear media, destroy and empty both child lists, then drop this object's backend
     * reference.
     */
    public final void destroyObj(GLRenderObj obj) {
        if (obj == null) {
            Log.w(TAG, "destroyGLRendererObj: obj == null");
            return;
        }
        clearObj(obj);
        destroyObjs(obj.getSubObjs());
        destroyObjs(obj.getSingleFbObjs());
        releaseObj(obj);
        logDebug("destroyGLRendererObj: %s", obj.getEffect().getName());
    }

    public final void destroyObjs(List<GLRenderObj> glRendererObjList) {
        for (GLRenderObj obj : glRendererObjList) {
            destroyObj(obj);
        }
        glRendererObjList.clear();
    }

    /**
     * Two createObj calls for one Effect give a count of 2: the first release drops it to 1 and
     * keeps the backend, the second reaches 0, removes the map entry and releases.
     */
    public final void releaseObj(GLRenderObj obj) {
        if (obj.getBackend() == null) {
            Log.e(TAG, "GLRendererObjFx is null");
            return;
        }
        int refCount = obj.getBackend().decRefCount();
        if (this.objMap.containsKey(obj.getEffect())) {
            if (refCount > 0) {
                log("releaseGLRendererObjWraper: %s is still in use", obj.getEffect().getName());
                return;
            } else {
                log("releaseGLRendererObjWraper: %s is ready to release", obj.getEffect().getName());
                this.objMap.remove(obj.getEffect());
            }
        } else {
            // An entry missing from the map (for example after release()) still falls through to
            // obj.release().
            Log.w(TAG, "destroyGLRendererObj: GLRendererObjWraper not in mFXObjMap! Please destroy all GLRenderObj before GLResourceManager.release()");
        }
        obj.release();
    }

    // Logging is disabled.
    public static void log(String format, Object... args) {
    }

    // Logging is disabled.
    public static void logDebug(String format, Object... args) {
    }
}

/*
管理渲染时的资源
1, 提供了创建,销毁渲染对象的方法
 */
