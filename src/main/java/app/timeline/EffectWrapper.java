/*
 * Wraps one effect for timeline storage under the glfx key and answers category questions about
 * it, each answering false when no effect is held. copy() and clone() duplicate the wrapped effect
 * too, so a copy can be edited without changing the original, and copy() turns a clone failure
 * into null. isSkinSmoothNeutral reports whether a private skin-smooth effect has every adjustable
 * parameter at zero.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;
import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.GlfxParam;

import java.util.List;

/** Wrapper around an effect, used for multiple purposes */
public class EffectWrapper implements Cloneable {
    
    @SerializedName("glfx")
    public Effect effect;
    
    public EffectWrapper(Effect effect) {
        this.effect = effect;
    }

    public EffectWrapper copy () {
        try {
            return (EffectWrapper) clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public boolean isChromaKey() {
        if (isEmpty()) return false;
        return effect.isChromaKey();
    }
    
    public boolean isFx() {
        if (isEmpty()) return false;
        return effect.isFx();
    }
    
    public boolean isPrivateColorAdj() {
        if (isEmpty()) return false;
        return effect.isPrivate() && effect.isColorAdj();
    }

    public boolean isPrivateSharpness() {
        if (isEmpty()) return false;
        return effect.isPrivate() && effect.isSharpness();
    }

    public boolean isPrivateSkinSmooth() {
        if (isEmpty()) return false;
        return effect.isPrivate() && effect.isSkinSmooth();
    }

    public boolean isEmpty() {
        return effect == null;
    }

    public boolean isSkinSmoothNeutral() {
        if (isPrivateSkinSmooth()) {
            boolean isNeutral = true;
            List<GlfxParam> p = effect.getAdjustableParameters();
            for (GlfxParam fp : p) {
                // Each adjustable parameter is cast to FloatParam, and the first nonzero value
                // ends the scan. For example, values 0 and 0.3 give false, while an empty
                // parameter list counts as neutral. A wrapper that is not private skin-smooth is
                // never neutral.
                if (((FloatParam) fp).getValue() != 0) {
                    isNeutral = false;
                    break;
                }
            }
            return isNeutral;
        }
        return false;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        EffectWrapper wrapper = (EffectWrapper) super.clone();
        if(effect !=null)
            wrapper.effect = effect.copy();
        return wrapper;
    }
}
