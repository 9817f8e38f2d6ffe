/*
 * Holds a 2D position as floats x and y, defaulting to (0.5, 0.5), and animates it through
 * keyframes of inner PositionKeyframe pairs keyed by time. applyProgress samples the keyframe list
 * and overwrites x and y with one keyframe or a blend of two. createBinding hands the param to a
 * Vec2Uniform, which copies x and y when it is built or reset.
 */
package glfx.param;

import java.util.List;
import java.util.Locale;

public class PositionParam extends GlfxParam {
    public float x = 0;
    public float y = 0;
    public KeyFrameList<PositionKeyframe> keyframes = new KeyFrameList<>();

    /**
     * This is a non-static inner class, so every keyframe holds a reference to the PositionParam
     * that built it; copying creates new ones under the copy.
     */
    public class PositionKeyframe {
        public float x = 0;
        public float y = 0;

        public PositionKeyframe(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public PositionKeyframe(PositionKeyframe source) {
            this.x = source.x;
            this.y = source.y;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[Postion (X %f, Y %f)]", x, y);
        }
    }

    public PositionParam() {
        this(0.5f, 0.5f, ParamType.POSITION.typeCode);
    }

    public PositionParam(float x, float y, int type) {
        super(type);
        this.x = x;
        this.y = y;
        this.interpolationName = Interpolation.LINEAR.toString();
        keyframes.clear();
        log(describe());
    }

    /**
     * Copies x and y and forces LINEAR. It then re-adds a new PositionKeyframe for each source
     * entry at that entry's time, so the copy shares no keyframe objects with the source.
     */
    public PositionParam(PositionParam source) {
        super(source);
        this.x = source.x;
        this.y = source.y;
        this.interpolationName = Interpolation.LINEAR.toString();
        this.keyframes.clear();
        for (int i = 0; i < source.keyframes.size(); i++) {
            float t = source.keyframes.keyAt(i);
            PositionKeyframe srcV = source.keyframes.valueAt(i);
            PositionKeyframe v = new PositionKeyframe(srcV);
            keyframes.addKeyFrame(t, v);
        }
        log(describe());
    }

    @Override
    public GlfxParam copy() {
        return new PositionParam(this);
    }


    /**
     * Placement at time is left to KeyFrameList.addKeyFrame.
     */
    public void addKeyframe(float time, float x, float y) {
        PositionKeyframe kf = new PositionKeyframe(x, y);
        keyframes.addKeyFrame(time, kf);
    }

    @Override
    public List<String> describeChildren(int depth) {
        if (keyframes != null) {
            return keyframes.describe(depth);
        }
        return null;
    }

    public PositionKeyframe keyframeAt(int index) {
        return keyframes.valueAt(index);
    }

    public float keyframeTime(int index) {
        return keyframes.keyAt(index);
    }

    /**
     * The setters store coordinates as given, with no range check.
     */
    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String describe() {
        return String.format(Locale.US,
                "[GLFXParamPosition(%d) %s, value (%.4f, %.4f), adjustable %b]",
                index, name, x, y, adjustable);
    }

    @Override
    public ParamType getType() {
        return ParamType.POSITION;
    }

    public int keyframeCount() {
        return keyframes.size();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public UniformTextureBinding createBinding() {
        return new Vec2Uniform(this, this.getLabel());
    }

    @Override
    public void applyProgress(float progress) {
        // NONE keeps x and y as last set.
        if (this.getInterpolationName().equals(Interpolation.NONE.toString())) {
            log("setProgress(%s, %.4f): Interpolation.NONE", this.name, progress);
            return;
        }

        // With no keyframes the static position stands.
        if (keyframes.size() == 0) {
            log("setProgress(%s, %.4f): empty mKeyFrameList", this.name, progress);
            return;
        }

        KeyFrameList<PositionKeyframe>.Sample sample = keyframes.sample(progress);
        float ratio = sample.fraction;
        PositionKeyframe p0 = sample.startValue;
        PositionKeyframe p1 = sample.endValue;

        // When the sample lacks a start or an end, the other keyframe's coordinates are copied
        // without blending.
        if (p0 == null) {
            this.x = p1.x;
            this.y = p1.y;
        } else if (p1 == null) {
            this.x = p0.x;
            this.y = p0.y;
        } else {
            // A float lerp on each axis with no rounding: x from 0.2 to 0.6 at fraction 0.5 gives
            // 0.4.
            this.x = p0.x + (p1.x - p0.x) * ratio;
            this.y = p0.y + (p1.y - p0.y) * ratio;
        }
    }

    public static void log(String msg, Object... args) {
    }
}
