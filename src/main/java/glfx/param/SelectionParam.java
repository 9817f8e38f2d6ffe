/*
 * Keeps an index into a fixed array of option strings and sets it from integer keyframes. The
 * constructor clamps the initial index through setIndex. The copy constructor and applyProgress
 * assign indexes without clamping, so keyframe values must already be valid indexes for describe
 * and getSelectedOption to work. createBinding sends the index itself, not the option text,
 * through a SelectionUniform.
 */
package glfx.param;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Chooses one entry of options by selectedIndex. It steps between keyframes and never blends.
 */
public class SelectionParam extends GlfxParam {
    /**
     * final fixes only the reference; getOptions returns this same array, so callers can change
     * its entries.
     */
    public final String[] options;
    public int selectedIndex = 0;
    public KeyFrameList<Integer> keyframes = new KeyFrameList<>();

    /**
     * options must not be empty: describe here reads options[selectedIndex], and an empty array
     * throws ArrayIndexOutOfBoundsException whatever setIndex picks.
     */
    public SelectionParam(int initialIndex, String[] options, int type) {
        super(type);
        this.options = options;
        this.setIndex(initialIndex);
        this.interpolationName = Interpolation.STEP.toString();        // Selection type is always Step
        keyframes.clear();
        log(describe());
    }

    public SelectionParam(SelectionParam source) {
        super(source);
        // Arrays.copyOf copies the array but shares its strings. selectedIndex is taken as is, without
        // clamping.
        this.options = Arrays.copyOf(source.options, source.options.length);
        this.selectedIndex = source.selectedIndex;
        this.interpolationName = Interpolation.STEP.toString();        // Selection type is always Step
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
        return new SelectionParam(this);
    }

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

    /**
     * Clamps into 0..options.length - 1: with three options, 5 becomes 2 and -1 becomes 0.
     */
    public void setIndex(int index) {
        if (index >= options.length) {
            this.selectedIndex = options.length - 1;
        } else if (index < 0) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = index;
        }
    }

    @Override
    public String describe() {
        return String.format(Locale.US,
                "[GLFXParamSelection(%d) %s, value %d(%s), adjustable %b]",
                index, name, selectedIndex, options[selectedIndex], adjustable);
    }

    @Override
    public ParamType getType() {
        return ParamType.SELECTION;
    }

    public String[] getOptions() {
        return options;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int keyframeCount() {
        return keyframes.size();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if a keyframe or a copied source left selectedIndex
     * out of range.
     */
    public String getSelectedOption() {
        return options[selectedIndex];
    }

    @Override
    public void applyProgress(float progress) {
        // NONE leaves selectedIndex as last set.
        if (this.getInterpolationName().equals(Interpolation.NONE.toString())) {
            log("setProgress (%.4f), no interpolate", progress);
            return;
        }

        if (keyframes.size() == 0) {
            log("setProgress (%.4f), no keyframe", progress);
            return;
        }

        KeyFrameList<Integer>.Sample sample = keyframes.sample(progress);
        Integer p0 = sample.startValue;
        Integer p1 = sample.endValue;
        if (p0 == null) {
            log("setProgress (%.4f), use next %d (null prev)", progress, p1);
            // Keyframe values go in directly, without the clamping in setIndex.
            this.selectedIndex = p1;
        }
        else if (p1 == null) {
            log("setProgress (%.4f), use prev %d (null next)", progress, p0);
            this.selectedIndex = p0;
        }
        else {
            // When both sides are present the start index wins and fraction is never read, which
            // gives the step behaviour.
            log("setProgress (%.4f), use prev %d", progress, p0);
            this.selectedIndex = p0;
        }
    }

    @Override
    public UniformTextureBinding createBinding() {
        return new SelectionUniform(this, this.getLabel());
    }

    public static void log(String msg, Object... args) {
    }
}
