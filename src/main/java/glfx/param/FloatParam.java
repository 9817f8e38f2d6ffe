/*
 * Holds a float shader value plus an offset and range that map it to and from an integer slider
 * scale visualMin..visualMax, and animates it through float keyframes. setVisual and
 * getVisualValue convert between the two scales. Both need the two visual bounds set and the param
 * adjustable, or checkVisualRange throws. applyProgress samples the keyframes to overwrite value,
 * and createBinding hands the param to a FloatUniform, which copies value when it is built or
 * reset.
 */
package glfx.param;

import java.util.List;
import java.util.Locale;

public class FloatParam extends GlfxParam {
    public float range;
    public float offset;
    public float value = 0;
    /**
     * Both bounds stay null until setVisualRange; they are boxed so that "not set" can be told
     * apart from zero.
     */
    public Integer visualMin = null;
    public Integer visualMax = null;

    /**
     * Defaults to range 1, offset 0 and value 0, with the FLOAT type code.
     */
    public FloatParam() {
        this(1.0f, 0f, 0f, ParamType.FLOAT.typeCode);
    }

    public FloatParam(float range, float offset, float value) {
        this(range, offset, value, ParamType.FLOAT.typeCode);
    }

    public FloatParam(float range, float offset, float value, int type) {
        super(type);
        this.range = range;
        this.offset = offset;
        this.value = value;
        this.interpolationName = Interpolation.LINEAR.toString();
        keyframes.clear();
        log(describe());
    }

    /**
     * Copies the scalars and visual bounds and forces LINEAR. Each source keyframe's time and
     * value is then re-added into this param's own list.
     */
    public FloatParam(FloatParam source) {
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
            float srcV = source.keyframes.valueAt(i);
            keyframes.addKeyFrame(t, srcV);
        }
        log(describe());
    }

    @Override
    public GlfxParam copy() {
        return new FloatParam(this);
    }

    /**
     * Although it is declared after the constructors, this field initializer runs once super(...)
     * returns and before the rest of each constructor body, so the constructors can already use
     * the list.
     */
    public KeyFrameList<Float> keyframes = new KeyFrameList<>();

    public void addKeyframe(float time, float value) {
        keyframes.addKeyFrame(time, value);
    }

    @Override
    public List<String> describeChildren(int depth) {
        if (keyframes != null) {
            return keyframes.describe(depth);
        }
        return null;
    }

    public float keyframeValue(int index) {
        return keyframes.valueAt(index);
    }

    public float keyframeTime(int index) {
        return keyframes.keyAt(index);
    }

    /**
     * Throws IllegalStateException unless both bounds are set and isAdjustable() is true.
     */
    public final void checkVisualRange() {
        if (visualMin == null || visualMax == null || !isAdjustable()) {
            throw new IllegalStateException("This GLFX Parameter cannot set visual value. [" + isAdjustable() + "] " + visualMin + " ~ " + visualMax);
        }
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setVisualRange(int min, int max) {
        this.visualMin = min;
        this.visualMax = max;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setVisual(int visualValue) {
        checkVisualRange();
        float v = visualValue - visualMin;
        // Maps visual to value as range * (visual - visualMin) / (visualMax - visualMin) + offset.
        // With range 2, offset -1 and bounds 0..100, visual 75 gives 2 * 75 / 100 - 1 = 0.5. Input
        // outside the bounds is not clamped.
        float c = range * v / (visualMax - visualMin) + offset;
        this.value = c;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public String describe() {
        // A null bound printed with %d comes out as null, so describe works before setVisualRange.
        return String.format(Locale.US,
                "[GLFXParamFloat(%d) %s, value %.4f (offset %.4f, range %.4f), visual %d~%d, adjustable %b",
                this.index, this.name, this.value, this.offset, this.range, this.visualMin, this.visualMax, this.adjustable);
    }

    @Override
    public ParamType getType() {
        return ParamType.FLOAT;
    }

    public int keyframeCount() {
        return keyframes.size();
    }

    public float getOffset() {
        return offset;
    }

    public float getRange() {
        return range;
    }

    public float getValue() {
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
        // The inverse of setVisual, rounded and then clamped to the bounds. Value 0.5 in the setup
        // above gives round(1.5 * 100 / 2) + 0 = 75; value 5 would give 300 and clamp to 100.
        int v = Math.round(((value - offset) * (visualMax - visualMin) / range)) + visualMin;
        return Math.min(visualMax, Math.max(visualMin, v));
    }

    @Override
    public void applyProgress(float progress) {
        // NONE keeps value as last set.
        if (this.getInterpolationName().equals(Interpolation.NONE.toString())) {
            log("setProgress (%.4f), no interpolate", progress);
            return;
        }

        if (keyframes.size() == 0) {
            log("setProgress (%.4f), no keyframe", progress);
            return;
        }

        KeyFrameList<Float>.Sample sample = keyframes.sample(progress);
        float ratio = sample.fraction;
        Float p0 = sample.startValue;
        Float p1 = sample.endValue;
        // When the sample lacks a start or an end, the other keyframe's value is copied unchanged.
        if (p0 == null) {
            this.value = p1;
            log("setProgress (%.4f), using next value %f", progress, this.value);
        }
        else if (p1 == null) {
            this.value = p0;
            log("setProgress (%.4f), using prev value %f", progress, this.value);
        }
        else {
            // A plain float lerp with no rounding: 2 to 4 at fraction 0.25 gives 2.5.
            this.value = p0 + (p1 - p0) * ratio;
            log("setProgress (%.4f), using interpolated value %f (ratio %f)", progress, this.value, ratio);
        }
    }

    @Override
    public UniformTextureBinding createBinding() {
        return new FloatUniform(this, this.getLabel());
    }

    public static void log(String msg, Object... args) {
    }
}
