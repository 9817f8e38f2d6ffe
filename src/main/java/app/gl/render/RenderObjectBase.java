package app.gl.render;

import java.util.Map;

/**
 * The GL backend of one effect. GLRenderObj passes its work in maps: init gets the view size,
 * prepare the time window of the frame, drawRenderObj the input textures and matrices. Several
 * GLRenderObj may share one backend; GLResourceManager counts them with inc/decRefCount.
 */
public abstract class RenderObjectBase {

    public int mRefCount = 0;

    public RenderObjectBase(Map<String, Object> params) {
    }

    public abstract void init(Map<String, Object> initMap);

    public abstract void prepare(Map<String, Object> prepareMap);

    public abstract void drawRenderObj(Map<String, Object> drawMap);

    public abstract void release();

    public abstract int getOutFBTexID();

    public void predrawRenderObj(int outWidth, int outHeight) {
    }

    public void setIsOESInput(boolean isOESInput) {
    }

    public void updateCrop() {
    }

    /**
     * The shapes of this backend, or null when it has none to modify.
     */
    public ShapeCollection asShapeModifier() {
        return null;
    }

    /**
     * @return the count after the increment
     */
    public synchronized int incRefCount() {
        return ++mRefCount;
    }

    /**
     * @return the count after the decrement
     */
    public synchronized int decRefCount() {
        return --mRefCount;
    }
}
