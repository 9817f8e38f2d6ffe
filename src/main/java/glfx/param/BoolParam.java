/*
 * Holds a boolean effect parameter plus an optional list of keyframes keyed by float progress.
 * applyProgress samples that list and steps the current value to the start keyframe's value, never
 * blending. The copy constructor and copy() rebuild the keyframe list entry by entry.
 * createBinding hands the current value to a BoolParamBinding for upload as a shader uniform.
 */
package glfx.param;

import java.util.List;
import java.util.Locale;

public class BoolParam extends GlfxParam
{
    public boolean value = false;
    public KeyFrameList<Boolean> keyFrames = new KeyFrameList<Boolean>();

    public BoolParam(boolean value) {
        // The default type code comes from ParamType.BOOLEAN.
        this(value, ParamType.BOOLEAN.typeCode);
    }
    public BoolParam(boolean value, int typeCode) {
        super(typeCode);

        this.value = value;

        // Booleans cannot be blended, so interpolation is set to STEP. applyProgress only tests
        // for NONE, so any other name still samples keyframes.
        this.interpolationName = Interpolation.STEP.toString();
        this.keyFrames.clear();

        log(describe());
    }
    public BoolParam(BoolParam source) {
        super(source);

        this.value = source.value;

        this.interpolationName = Interpolation.STEP.toString();
        this.keyFrames.clear();
        // Each frame is re-added to this instance's own list, so frames added to the copy later do
        // not appear in the source's list.
        for (int i = 0; i < source.keyFrames.size(); i++) {
            float key = source.keyFrames.keyAt(i);
            boolean value = source.keyFrames.valueAt(i);
            this.keyFrames.addKeyFrame(key, value);
        }

        log(describe());
    }

    @Override
    public GlfxParam copy() {
        return new BoolParam(this);
    }

    public void addKeyFrame(float key, boolean value) {
        this.keyFrames.addKeyFrame(key, value);
    }
    @Override
    public List<String> describeChildren(int depth) {
        List<String> lines = null;
        if (this.keyFrames != null) {
            lines = this.keyFrames.describe(depth);
        }
        return lines;
    }
    @Override
    public void applyProgress(float progress) {
        // With NONE or no keyframes, the value stays whatever the constructor or setValue last
        // stored.
        if (this.getInterpolationName().equals(Interpolation.NONE.toString())) {
            return;
        }
        else if (this.keyFrames.size() == 0) {
            return;
        }

        // Either side of the sample may be null, and the branches below handle each case.
        KeyFrameList<Boolean>.Sample sample = this.keyFrames.sample(progress);

        Boolean a = sample.startValue;
        Boolean b = sample.endValue;

        if (a == null) {
            this.value = b;
        }
        else if (b == null) {
            this.value = a;
        }
        else {
            this.value = a;
        }
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public float getKeyFrameTime(int index) {
        return this.keyFrames.keyAt(index);
    }
    public boolean getValue() {
        return this.value;
    }
    public boolean getKeyFrameValue(int index) {
        return this.keyFrames.valueAt(index);
    }
    public int getKeyFrameCount() {
        return this.keyFrames.size();
    }
    @Override
    public ParamType getType() {
        return ParamType.BOOLEAN;
    }

    @Override
    public String describe() {
        return String.format(Locale.US, "[GLFXParamBool(%d) %s, value %b, adjustable %b]", this.index, this.name, this.value, this.adjustable);
    }

    @Override
    public UniformTextureBinding createBinding() {
        return new BoolParamBinding(this, this.getLabel());
    }

    /**
     * This does nothing, so the describe() calls in the constructors only build a string.
     */
    public static void log(String format, Object... args) {
        // no-op
    }
}
