/*
 * Holds a rectangle, given as four float edges, for an effect, with optional keyframes of
 * BoundingBox values over progress. applyProgress samples the keyframes and blends each edge
 * linearly, or copies one frame when only one side exists. Copies clone every keyframe box, so the
 * source and the copy never share a mutable box. The current edges reach the shader through a
 * BoundingBoxBinding.
 */
package glfx.param;

import java.util.List;
import java.util.Locale;

public class BoundingBoxParam extends GlfxParam
{
    public float bottom= 0f;
    public float right = 0f;
    public float top   = 0f;
    public float left  = 0f;
    public KeyFrameList<BoundingBox> keyFrames = new KeyFrameList<BoundingBox>();

    public BoundingBoxParam(float bottom, float right, float top, float left, int typeCode) {
        super(typeCode);
        this.bottom = bottom;
        this.right = right;
        this.top = top;
        this.left = left;

        // Boxes are interpolated, so LINEAR is the starting mode. Setting NONE elsewhere freezes
        // the edges.
        this.interpolationName = Interpolation.LINEAR.toString();
        this.keyFrames.clear();

        log(describe());
    }
    public BoundingBoxParam(BoundingBoxParam source) {
        super(source);
        this.bottom = source.bottom;
        this.right = source.right;
        this.top = source.top;
        this.left = source.left;

        this.interpolationName = Interpolation.LINEAR.toString();
        this.keyFrames.clear();
        for (int i = 0; i < source.keyFrames.size(); i++) {
            float k = source.keyFrames.keyAt(i);
            // Each box is copied because BoundingBox fields are public and mutable.
            BoundingBox v = new BoundingBox(source.keyFrames.valueAt(i));
            this.keyFrames.addKeyFrame(k, v);
        }

        log(describe());
    }

    @Override
    public GlfxParam copy() {
        return new BoundingBoxParam(this);
    }

    /**
     * The argument order (bottom, right, top, left) differs from the BoundingBox constructor
     * (left, top, right, bottom). The arguments are passed by name, so each edge lands in its
     * matching field.
     */
    public void addKeyFrame(float key, float bottom, float right, float top, float left) {
        BoundingBox v = new BoundingBox(left, top, right, bottom);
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
            return;
        }
        else if (this.keyFrames.size() == 0) {
            return;
        }

        KeyFrameList<BoundingBox>.Sample sample = this.keyFrames.sample(progress);

        // f is the position between the start and end frames, used as the blend weight below.
        float f = sample.fraction;
        BoundingBox a = sample.startValue;
        BoundingBox b = sample.endValue;

        // Only the end frame exists, so its edges are taken as they are.
        if (a == null) {
            this.top    = b.top;
            this.right  = b.right;
            this.bottom = b.bottom;
            this.left   = b.left;
        }
        else if (b == null) {
            this.top    = a.top;
            this.right  = a.right;
            this.bottom = a.bottom;
            this.left   = a.left;
        }
        else {  // linear interpolation between the two key frames
            // Example: a.top 0.2, b.top 0.6, f 0.25 gives 0.2 + 0.4 × 0.25 = 0.3.
            this.top    = a.top    + (b.top    - a.top   ) * f;
            this.right  = a.right  + (b.right  - a.right ) * f;
            this.bottom = a.bottom + (b.bottom - a.bottom) * f;
            this.left   = a.left   + (b.left   - a.left  ) * f;
        }
    }

    /**
     * When keyframes exist and interpolation is not NONE, the next applyProgress overwrites values
     * set here.
     */
    public void setBottom(float bottom) {
        this.bottom = bottom;
    }
    public void setLeft(float left) {
        this.left = left;
    }
    public void setRight(float right) {
        this.right = right;
    }
    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return this.bottom;
    }
    public float getLeft() {
        return this.left;
    }
    public float getRight() {
        return this.right;
    }
    public float getTop() {
        return this.top;
    }
    public BoundingBox getKeyFrame(int index) {
        return this.keyFrames.valueAt(index);
    }
    public float getKeyFrameTime(int index) {
        return this.keyFrames.keyAt(index);
    }
    public int getKeyFrameCount() {
        return this.keyFrames.size();
    }
    @Override
    public ParamType getType() {
        return ParamType.BOUNDINGBOX;
    }

    @Override
    public String describe() {
        // The edges print in the order left, top, right, bottom, unlike the binding's upload
        // order.
        return String.format(Locale.US, "[GLFXParamBoundingBox(%d) %s, value (%.4f, %.4f) ~ (%.4f, %.4f), adjustable %b]", this.index, this.name, this.left, this.top, this.right, this.bottom, this.adjustable);
    }

    @Override
    public UniformTextureBinding createBinding() {
        return new BoundingBoxBinding(this, this.getLabel());
    }

    /**
     * The class is not static, so each box holds a reference to the BoundingBoxParam that created
     * it. Creating one needs an enclosing instance.
     */
    public class BoundingBox
    {
        public float left  = 0f;
        public float top   = 0f;
        public float right = 0f;
        public float bottom= 0f;

        public BoundingBox(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
        public BoundingBox(BoundingBox source) {
            this.left = source.left;
            this.top = source.top;
            this.right = source.right;
            this.bottom = source.bottom;
        }

        @Override
        public String toString()
        {
            return String.format(Locale.US, "[BoundingBox (L %f, T %f) ~ (R %f, B %f)]", this.left, this.top, this.right, this.bottom);
        }
    }

    /**
     * This does nothing, so describe() output is built and then discarded.
     */
    public static void log(String format, Object... args) {
        // no-op
    }
}
