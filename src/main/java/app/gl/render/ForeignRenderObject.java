package app.gl.render;

import android.util.Log;

import glfx.param.Effect;

import java.util.Map;

/**
 * Backend of an effect whose class comes from a plug-in dex. The plug-in's class is built with
 * the same map and every call is handed on to it; if it cannot be built, the failure is logged
 * and the object draws nothing.
 */
public class ForeignRenderObject extends RenderObjectBase {

    public static final String TAG = "ForeignRenderObject";
    public final RenderObjectBase delegate;

    public ForeignRenderObject(Map<String, Object> params) {
        super(params);
        RenderObjectBase instance = null;
        Effect effect = (Effect) params.get("mGLFX");
        try {
            instance = effect.getForeignClass().getConstructor(Map.class).newInstance(params);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        delegate = instance;
    }

    @Override
    public void init(Map<String, Object> initMap) {
        if (delegate != null) {
            delegate.init(initMap);
        }
    }

    @Override
    public void prepare(Map<String, Object> prepareMap) {
        if (delegate != null) {
            delegate.prepare(prepareMap);
        }
    }

    @Override
    public void drawRenderObj(Map<String, Object> drawMap) {
        if (delegate != null) {
            delegate.drawRenderObj(drawMap);
        }
    }

    @Override
    public void predrawRenderObj(int outWidth, int outHeight) {
        if (delegate != null) {
            delegate.predrawRenderObj(outWidth, outHeight);
        }
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public int getOutFBTexID() {
        return (delegate != null) ? delegate.getOutFBTexID() : -1;
    }

    @Override
    public void setIsOESInput(boolean isOESInput) {
        if (delegate != null) {
            delegate.setIsOESInput(isOESInput);
        }
    }

    @Override
    public void updateCrop() {
        if (delegate != null) {
            delegate.updateCrop();
        }
    }

    @Override
    public ShapeCollection asShapeModifier() {
        return (delegate != null) ? delegate.asShapeModifier() : null;
    }
}
