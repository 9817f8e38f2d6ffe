/*
 * Holds an integer shader value whose fixed offset and range map it onto an integer visual scale,
 * and animates it through integer keyframes. setVisual and getVisualValue convert between value
 * and visual scale, and rely on setVisualRange having set both bounds. applyProgress samples the
 * keyframes into value with truncating blends, and createBinding wraps the param in an IntUniform.
 */
package glfx.param;

import java.util.List;
import java.util.Locale;

public class IntParam extends GlfxParam {
    /**
     * range and offset are final: only a constructor sets them, and there are no setters.
     */
    public final int range;
    public final int offset;
    public int value = 0;
    public Integer visualMin = null;
    public Integer visualMax = null;

    public IntParam() {
        this(1, 0, 0, ParamType.INT.typeCode);
    }

    public IntParam(int range, int offset, int value, int type) {
        super(type);
        this.range = range;
        this.offset = offset;
        this.value = value;
        this.interpolationName = Interpolation.LINEAR.toString();
        keyframes.clear();
        log(describe());
    }

    /**
     * Carries over the visual bounds, forces LINEAR and re-adds the source keyframes one by one
     * into this param's list.
     */
    public IntParam(IntParam source) {
        super(source);
        this.range = source.range;
        this.offset = source.offset;
        this.value = source.value;
        this.visualMin = source.visualMin;
        this.visualMax = source.visualMax;
        this.interpolationName = Interpolation.LINEAR.toString();
        this.keyframes.clear();
        for (int i = 0; i < source.keyframes.size(); i++) {
            float t = source.keyframes.keyAt(i);
            int srcV = source.keyframes.valueAt(i);
            keyframes.addKeyFrame(t, srcV);
        }
        log(describe());
    }

    @Override
    public GlfxParam copy() {
        return new IntParam(this);
    }

    /**
     * This initializer runs before each constructor body continues past super(...), so the
     * constructors above already see a list.
     */
    public KeyFrameList<Integer> keyframes = new KeyFrameList<>();

    public void addKeyframe(float time, int value) {
        keyframes.addKeyFrame(time, value);
    }

    @Override
    public List<String> describeChildren(int depth) {
        if (keyframes != null) {
            return keyframes.describe(depth);
        }
        return null;
    }

    public int keyframeValue(int index) {
        return keyframes.valueAt(index);
    }

    public float keyframeTime(int index) {
        return keyframes.keyAt(index);
    }

    // Int parameters do not validate the visual range
    public final void checkVisualRange() {
    }

    public void setVisualRange(int min, int max) {
        this.visualMin = min;
        this.visualMax = max;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Both bounds must be set, since unboxing a null visualMin or visualMax throws
     * NullPointerException. The result is round(range * (visual - visualMin) / (visualMax -
     * visualMin)) + offset; with range 10, offset 5 and bounds 0..100, visual 33 gives round(3.3)
     * + 5 = 8.
     */
    public void setVisual(int visualValue) {
        checkVisualRange();
        float v = visualValue - visualMin;
        float c = v * range / (visualMax - visualMin);
        this.value = Math.round(c) + offset;
    }

    @Override
    public String describe() {
        return String.format(Locale.US,
                "[GLFXParamInt(%d) %s, value %d (offset %d, range %d), visual %d~%d, adjustable %b",
                this.index, this.name, this.value, this.offset, this.range, this.visualMin, this.visualMax, this.adjustable);
    }

    @Override
    public ParamType getType() {
        return ParamType.INT;
    }

    public int keyframeCount() {
        return keyframes.size();
    }

    public int getOffset() {
        return offset;
    }

    public int getRange() {
        return range;
    }

    public int getValue() {
        return value;
    }

    public int getVisualMax() {
        checkVisualRange();
        return visualMax;
    }

    public int getVisualMin() {
        checkVisualRange();
        return visualMin;
    }

    public int getVisualValue() {
        checkVisualRange();
        // The 1f forces float math so the division does not truncate. Value 8 in the setup above
        // gives round(3 * 100 / 10) = 30, so a round trip from 33 lands on 30 because of the
        // rounding in setVisual.
        int v = Math.round(((value - offset) * 1f * (visualMax - visualMin) / range)) + visualMin;
        return Math.min(visualMax, Math.max(visualMin, v));
    }

    @Override
    public UniformTextureBinding createBinding() {
        return new IntUniform(this, this.getLabel());
    }

    @Override
    public void applyProgress(float progress) {
        if (this.getInterpolationName().equals(Interpolation.NONE.toString())) {
            return;
        }

        if (keyframes.size() == 0) {
            return;
        }

        KeyFrameList<Integer>.Sample sample = keyframes.sample(progress);
        float ratio = sample.fraction;
        Integer p0 = sample.startValue;
        Integer p1 = sample.endValue;
        // A missing side of the sample takes the other keyframe's value, unboxed on assignment.
        if (p0 == null) {
            this.value = p1;
        }
        else if (p1 == null) {
            this.value = p0;
        }
        else {
            // (int) truncates toward zero: 0 to 10 at fraction 0.35 gives 3, and 10 to 0 gives 10
            // + (int)(-3.5) = 7.
            this.value = p0 + (int)((p1 - p0) * ratio);
        }
    }

    public static void log(String msg, Object... args) {
    }
}
