/*
 * Holds an ARGB color as four ints and animates it through ColorKeyframe objects keyed by a float
 * time. applyProgress samples the keyframe list and overwrites alpha, red, green and blue with one
 * keyframe's color or a blend of two. createBinding wraps the param in a ColorUniform, which
 * copies the channels when it is built and on reset. Progress must therefore be applied before the
 * uniform is built or reset for the new color to reach the shader. copy builds a param with its
 * own ColorKeyframe objects.
 */
package glfx.param;

import java.util.List;
import java.util.Locale;

public class ColorParam2 extends GlfxParam {
    public int alpha = 0;
    public int red = 0;
    public int green = 0;
    public int blue = 0;
    /**
     * Keyframe colors stored by time. keyframeAt and keyframeTime read them by position, and
     * applyProgress samples them.
     */
    public KeyFrameList<ColorKeyframe> keyframes = new KeyFrameList<>();

    /**
     * This is a non-static inner class, so each keyframe keeps a reference to the ColorParam2 that
     * created it; the copy constructor makes new ones under the new param.
     */
    public class ColorKeyframe {
        public int alpha = 0;
        public int red = 0;
        public int green = 0;
        public int blue = 0;

        public ColorKeyframe(int alpha, int red, int green, int blue) {
            this.alpha = alpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        /**
         * Copies the four channels field by field, so edits to the copy leave the source keyframe
         * untouched.
         */
        public ColorKeyframe(ColorKeyframe source) {
            this.alpha = source.alpha;
            this.red = source.red;
            this.green = source.green;
            this.blue = source.blue;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "[Color (A %d, R %d, G %d, B %d)]", alpha, red, green, blue);
        }
    }

    /**
     * Used by copy(): copies the current channels and sets interpolation to LINEAR whatever the
     * source had. It then re-adds every source keyframe at its time as a new ColorKeyframe, so the
     * two params share no keyframe objects.
     */
    public ColorParam2(ColorParam2 source) {
        super(source);
        this.alpha = source.alpha;
        this.red = source.red;
        this.green = source.green;
        this.blue = source.blue;
        this.interpolationName = GlfxParam.Interpolation.LINEAR.toString();
        // Empties the list made by the field initializer, then refills it by index from the source
        // list.
        keyframes.clear();
        for (int i = 0; i < source.keyframes.size(); i++) {
            float t = source.keyframes.keyAt(i);
            ColorKeyframe srcV = source.keyframes.valueAt(i);
            ColorKeyframe v = new ColorKeyframe(srcV);
            keyframes.addKeyFrame(t, v);
        }
        log(describe());
    }

    @Override
    public GlfxParam copy() {
        return new ColorParam2(this);
    }


    /**
     * type goes to the GlfxParam constructor; the channels are stored as given, interpolation
     * starts as LINEAR and there are no keyframes.
     */
    public ColorParam2(int alpha, int red, int green, int blue, int type) {
        super(type);
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.interpolationName = GlfxParam.Interpolation.LINEAR.toString();
        keyframes.clear();
        log(describe());
    }

    /**
     * Placement at time, and what happens when a keyframe already exists at that time, are left to
     * KeyFrameList.addKeyFrame.
     */
    public void addKeyframe(float time, int alpha, int red, int green, int blue) {
        ColorKeyframe kf = new ColorKeyframe(alpha, red, green, blue);
        keyframes.addKeyFrame(time, kf);
    }

    @Override
    public List<String> describeChildren(int depth) {
        if (keyframes != null) {
            return keyframes.describe(depth);
        }
        return null;
    }

    public ColorKeyframe keyframeAt(int index) {
        return keyframes.valueAt(index);
    }

    public float keyframeTime(int index) {
        return keyframes.keyAt(index);
    }

    /**
     * None of the channel setters check the range, so values outside 0..255 are kept and give
     * components outside 0..1 once ColorUniform divides by 255.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public String describe() {
        return String.format(Locale.US,
                "[GLFXParamColorPicker(%d) %s, value (%d, %d, %d, %d), adjustable %b]",
                index, name, alpha, red, green, blue, adjustable);
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setRed(int red) {
        this.red = red;
    }

    @Override
    public ParamType getType() {
        return ParamType.COLORPICKER;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getBlue() {
        return blue;
    }

    public int getGreen() {
        return green;
    }

    public int keyframeCount() {
        return keyframes.size();
    }

    public int getRed() {
        return red;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    @Override
    public void applyProgress(float progress) {
        // NONE leaves the current channels as they are, so colors from the setters or from an
        // earlier progress stay in effect.
        if (this.getInterpolationName().equals(Interpolation.NONE.toString())) {
            log("setProgress(%s, %.4f): Interpolation.NONE", this.name, progress);
            return;
        }

        // With no keyframes the static color is kept.
        if (keyframes.size() == 0) {
            log("setProgress(%s, %.4f): empty mKeyFrameList", this.name, progress);
            return;
        }

        KeyFrameList<ColorKeyframe>.Sample sample = keyframes.sample(progress);
        float ratio = sample.fraction;
        ColorKeyframe p0 = sample.startValue;
        ColorKeyframe p1 = sample.endValue;

        // When the sample has no start keyframe, the end keyframe's color is copied without
        // blending; the next branch mirrors this for a missing end.
        if (p0 == null) {
            this.alpha = p1.alpha;
            this.red = p1.red;
            this.green = p1.green;
            this.blue = p1.blue;
        } else if (p1 == null) {
            this.alpha = p0.alpha;
            this.red = p0.red;
            this.green = p0.green;
            this.blue = p0.blue;
        } else {
            // Each channel is start + (end - start) * fraction, cast to int, which truncates
            // toward zero. Red 0 to 255 at 0.5 gives 127, while red 255 to 0 at 0.5 gives 255 +
            // (int)(-127.5) = 128.
            this.alpha = p0.alpha + (int) ((p1.alpha - p0.alpha) * ratio);
            this.red = p0.red + (int) ((p1.red - p0.red) * ratio);
            this.green = p0.green + (int) ((p1.green - p0.green) * ratio);
            this.blue = p0.blue + (int) ((p1.blue - p0.blue) * ratio);
        }
    }

    @Override
    public UniformTextureBinding createBinding() {
        // The label becomes the uniform name.
        return new ColorUniform(this, this.getLabel());
    }

    public static void log(String msg, Object... args) {
    }

}
