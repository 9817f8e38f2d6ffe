/*
 * Holds an ARGB color as four ints for an effect, with optional keyframes of Color2 values over
 * progress. applyProgress samples the keyframes and blends each channel linearly, truncating to
 * int, or copies one frame when only one side exists. Copies clone every Color2, so the source and
 * the copy do not share keyframe values. The current channels reach the shader through a
 * ColorBinding, which scales them by 1/255.
 */
package glfx.param;

import java.util.List;
import java.util.Locale;

public class ColorParam extends GlfxParam
{
    public int alpha = 0;
    public int red = 0;
    public int green = 0;
    public int blue = 0;
    public KeyFrameList<Color2> keyFrames = new KeyFrameList<Color2>();

    public ColorParam(int alpha, int red, int green, int blue) {
        // The default type code comes from ParamType.COLOR.
        this(alpha, red, green, blue, ParamType.COLOR.typeCode);
    }
    public ColorParam(int alpha, int red, int green, int blue, int typeCode) {
        super(typeCode);

        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;

        // Colors are blended, so LINEAR is the starting mode. NONE freezes the channels.
        this.interpolationName = Interpolation.LINEAR.toString();
        this.keyFrames.clear();

        log(describe());
    }
    public ColorParam(ColorParam source) {
        super(source);

        this.alpha = source.alpha;
        this.red = source.red;
        this.green = source.green;
        this.blue = source.blue;

        this.interpolationName = Interpolation.LINEAR.toString();
        this.keyFrames.clear();
        for (int i = 0; i < source.keyFrames.size(); i++) {
            float k = source.keyFrames.keyAt(i);
            // Each keyframe color is copied because Color2 fields are public and mutable.
            Color2 v = new Color2(source.keyFrames.valueAt(i));
            this.keyFrames.addKeyFrame(k, v);
        }

        log(describe());
    }

    @Override
    public GlfxParam copy() {
        return new ColorParam(this);
    }

    /**
     * The channels are given in ARGB order, the same order the Color2 constructor uses.
     */
    public void addKeyFrame(float key, int alpha, int red, int green, int blue) {
        Color2 v = new Color2(alpha, red, green, blue);
        this.keyFrames.addKeyFrame(key, v);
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
        if (this.getInterpolationName().equals(Interpolation.NONE.toString())) {
            // log does nothing, so these calls only box their arguments.
            log("setProgress(%s, %.4f): Interpolation.NONE", this.name, progress);
            return;
        }
        else if (this.keyFrames.size() == 0) {
            log("setProgress(%s, %.4f): empty mKeyFrameList", this.name, progress);
            return;
        }

        KeyFrameList<Color2>.Sample sample = this.keyFrames.sample(progress);

        float f = sample.fraction;
        Color2 a = sample.startValue;
        Color2 b = sample.endValue;

        // Only the end frame exists, so its channels are copied as they are.
        if (a == null) {
            this.alpha = b.alpha;
            this.red   = b.red;
            this.green = b.green;
            this.blue  = b.blue;
        }
        else if (b == null) {
            this.alpha = a.alpha;
            this.red   = a.red;
            this.green = a.green;
            this.blue  = a.blue;
        }
        else {  // linear interpolation between the two key frames
            // The cast truncates toward zero, so each channel rounds toward the start frame. For
            // example, red 10→20 at f 0.55 gives 10 + (int)5.5 = 15, and 20→10 gives 20 +
            // (int)-5.5 = 15. No clamping is applied, so channels outside 0–255 pass through.
            this.alpha = a.alpha + (int)((b.alpha - a.alpha) * f);
            this.red   = a.red   + (int)((b.red   - a.red  ) * f);
            this.green = a.green + (int)((b.green - a.green) * f);
            this.blue  = a.blue  + (int)((b.blue  - a.blue ) * f);
        }
    }

    /**
     * When keyframes exist and interpolation is not NONE, the next applyProgress overwrites values
     * set here.
     */
    public void setAlpha(int value) {
        this.alpha = value;
    }
    public void setBlue(int value) {
        this.blue = value;
    }
    public void setGreen(int value) {
        this.green = value;
    }
    public void setRed(int value) {
        this.red = value;
    }

    public int getAlpha() {
        return this.alpha;
    }
    public int getBlue() {
        return this.blue;
    }
    public int getGreen() {
        return this.green;
    }
    public Color2 getKeyFrame(int index) {
        return this.keyFrames.valueAt(index);
    }
    public float getKeyFrameTime(int index) {
        return this.keyFrames.keyAt(index);
    }
    public int getKeyFrameCount() {
        return this.keyFrames.size();
    }
    public int getRed() {
        return this.red;
    }
    @Override
    public ParamType getType() {
        return ParamType.COLOR;
    }

    @Override
    public String describe() {
        // The channels print in ARGB order.
        return String.format(Locale.US, "[GLFXParamColor(%d) %s, value (%d, %d, %d, %d), adjustable %b]", this.index, this.name, this.alpha, this.red, this.green, this.blue, this.adjustable);
    }

    @Override
    public UniformTextureBinding createBinding() {
        return new ColorBinding(this, getLabel());
    }

    /**
     * The class is not static, so each Color2 holds a reference to its enclosing ColorParam.
     */
    public class Color2
    {
        public int alpha = 0;
        public int red = 0;
        public int green = 0;
        public int blue = 0;

        public Color2(int alpha, int red, int green, int blue)
        {
            this.alpha = alpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
        public Color2(Color2 source)
        {
            this.alpha = source.alpha;
            this.red = source.red;
            this.green = source.green;
            this.blue = source.blue;
        }

        @Override
        public String toString()
        {
            return String.format(Locale.US, "[Color (A %d, R %d, G %d, B %d)]", this.alpha, this.red, this.green, this.blue);
        }
    }

    /**
     * This does nothing, so the format strings passed in are never rendered.
     */
    public static void log(String format, Object... args) {
        // no-op
    }
}
