/*
 * Stores five-float keyframes, where first is a progress position and the other four are values;
 * addKeyframe keeps them in ascending progress order. keyframeAt reads a keyframe for any
 * progress: it copies the first or last entry outside the list and, for LINER, blends the four
 * values between the two neighbours. applyProgress does nothing and createBinding gives no
 * uniform, so callers query keyframeAt directly.
 */
package glfx.param;

import java.util.ArrayList;
import java.util.List;

public class KeyframeListParam extends GlfxParam {

    public enum KeyframeCurve {
        LINER,
        BEZIER,
    }

    /**
     * The order holds only while entries go in through addKeyframe, because the list is public and
     * can be changed directly.
     */
    public List<FloatVector5> keyframes = new ArrayList<>();
    public KeyframeCurve interpolation = KeyframeCurve.LINER;

    public KeyframeListParam() {
        super(ParamType.KEYFRAMELIST.typeCode);
    }

    /**
     * Each entry goes through a new FloatVector5, so the two lists share no entry objects; the
     * source order is kept as is.
     */
    public KeyframeListParam(KeyframeListParam source) {
        super(source);
        this.interpolation = source.interpolation;

        for (int i = 0; i < source.keyframes.size(); i++) {
            FloatVector5 kf = new FloatVector5(source.keyframes.get(i));
            this.keyframes.add(kf);
        }
    }

    @Override
    public KeyframeListParam copy() {
        return new KeyframeListParam(this);
    }

    public void addKeyframe(FloatVector5 kf) {
        // j = The last index whose progress is earlier than new keyframe
        for (int j = keyframes.size() - 1; j >= 0; j--) {
            FloatVector5 jKf = keyframes.get(j);
            // The strict > puts a new keyframe ahead of existing ones with the same progress:
            // adding 0.5 to [0.2, 0.5] gives [0.2, new 0.5, old 0.5]. An empty list, or a progress
            // not above any entry, puts it at index 0.
            if (kf.first > jKf.first) {
                keyframes.add(j + 1, kf);
                return;
            }
        }
        keyframes.add(0, kf);
    }

    public void clearKeyframes() {
        if (keyframes != null) {
            keyframes.clear();
        }
    }

    public FloatVector5 keyframeAt(float progress) {
        FloatVector5 kf = null;

        int n = keyframes.size();
        if (n <= 0) {
            return null;
        }

        FloatVector5 prev = keyframes.get(0);               // Default as the first KF
        FloatVector5 next = null;
        for (int i = 0; i < n; i++) {
            next = keyframes.get(i);
            if (next.first >= progress) {
                if (i == 0) {   // Target progress is more leftward than the first KF? Default as the first KF
                    kf = new FloatVector5(next);
                }
                else {
                    // Here prev.first < progress <= next.first because the loop already passed
                    // prev, so on a sorted list the divisor is positive. With (0, 10) and (1, 20),
                    // progress 0.25 gives ratio 0.25 and second 12.5; the result's first is the
                    // requested progress.
                    float ratio = (progress - prev.first) / (next.first - prev.first);
                    if (interpolation == KeyframeCurve.LINER) {
                        kf = new FloatVector5(progress,
                                prev.second + (next.second - prev.second) * ratio,
                                prev.third + (next.third - prev.third) * ratio,
                                prev.fourth + (next.fourth - prev.fourth) * ratio,
                                prev.fifth + (next.fifth - prev.fifth) * ratio);
                    }
                    else if (interpolation == KeyframeCurve.BEZIER) {
                        // Bezier curves are not interpolated
                    }
                }
                break;
            }
            prev = next;
        }

        // kf is null here when progress lies past the last keyframe, which is then copied. With
        // BEZIER between keyframes, next.first >= progress, so null is returned.
        if (kf == null) {
            kf = (next.first < progress) ? new FloatVector5(next) : kf;
        }
        return kf;
    }

    @Override
    public List<String> describeChildren(int depth) {
        return null;
    }

    @Override
    public List<String> describeTree(int depth) {
        // Builds a header line and then one line per keyframe, each indented by depth dots.
        List<String> tree = new ArrayList<>();
        String d = "";
        for (int i = 0; i < depth; i++) d += ".";

        tree.add(d + "[GLFXParamKeyframeList(" + this.index + ") " + name + "]\n");
        for (int i = 0; i < keyframes.size(); i++) {
            FloatVector5 kf = keyframes.get(i);
            tree.add("\n" + d +
                    ".<Keyframe " + i +
                    ", progress " + kf.first +
                    ", value " + kf.second + ", " + kf.third + ", " + kf.fourth + ", " + kf.fifth +
                    ">\n");
        }
        return tree;
    }

    @Override
    public String describe() {
        return "[GLFXParamKeyframeList(" + this.index + ") " + name + "]";
    }

    @Override
    public void applyProgress(float progress) {

    }

    @Override
    public ParamType getType() {
        return ParamType.KEYFRAMELIST;
    }

    @Override
    public UniformTextureBinding createBinding() {
        // Returns null because this param has no shader binding.
        return null;
    }
}
