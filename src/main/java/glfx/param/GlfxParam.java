package glfx.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for effect parameters. index is fixed at construction, and the copy constructor carries
 * over every field.
 */
public abstract class GlfxParam {

    public String name = null;
    public String label = null;
    public GlslType storage = GlslType.NONE;
    public String interpolationName = Interpolation.NONE.toString();
    public float scale = 1.0F;
    /**
     * Parameter code; TextureParam passes TEXTURE's typeCode unless an index is given.
     */
    public final int index;
    public boolean adjustable = false;
    public boolean animated = false;
    public String comment = null;

    /**
     * Default constructor.
     *
     * @param index_ The parameter code.
     */
    public GlfxParam(int index_) {
        index = index_;
    }

    /**
     * Copy constructor.
     *
     * @param param The parameter we will inherit the members from.
     */
    public GlfxParam(GlfxParam param) {

        label = param.label;
        storage = param.storage;
        name = param.name;
        interpolationName = param.interpolationName;
        scale = param.scale;
        index = param.index;
        adjustable = param.adjustable;
        animated = param.animated;
        comment = param.comment;
    }

    /**
     * Create a copy of this parameter.
     *
     * @return A new parameter which is a copy of this one.
     */
    public abstract GlfxParam copy();

    /**
     * Create a binding between a parameter and a usable value to feed into a program.
     *
     * @return The binding.
     */
    public abstract UniformTextureBinding createBinding();

    /**
     * Get the parameter type.
     *
     * @return The type.
     */
    public abstract ParamType getType();

    /**
     * Return a string in a minimal format describing this parameter.
     *
     * @return The string describing the parameter.
     */
    public abstract String describe();

    /**
     * Apply a progress on this param.
     *
     * @param progress The progress value on which we want the parameter to evolve.
     */
    public abstract void applyProgress(float progress);

    /**
     * Describe the children parameters, if any.
     *
     * @param depth Can be used to generate output with a progressive indentation.
     * @return A list of string, each row contains a description of a parameter in the tree.
     */
    public abstract List<String> describeChildren(int depth);

    /**
     * Describe this parameter including children, if any.
     *
     * @param depth Can be used to generate output with a progressive indentation.
     * @return A list of strings describing the parameter.
     */
    public List<String> describeTree(int depth) {

        List<String> result = new ArrayList<>();

        String prefix = "";
        // One dot per level, e.g. depth 3 gives "...".
        for (int i = 0; i < depth; ++i) {
            prefix += ".";
        }

        result.add(prefix + describe() + "\n");

        // Children are described one level deeper; a null list means there are no children and
        // adds nothing.
        List<String> childDescriptions = describeChildren(depth + 1);

        if (childDescriptions != null) {
            result.addAll(childDescriptions);
        }

        return result;
    }

    public void setInterpolationName(String interpolationName_) {

        // null is stored as "NONE", so getInterpolationName never returns null.
        if (interpolationName_ == null) {
            interpolationName = Interpolation.NONE.toString();
        } else {
            interpolationName = interpolationName_;
        }
    }

    public String getInterpolationName() {
        return interpolationName;
    }

    public void setScale(float scale_) {
        scale = scale_;
    }

    /** The effect XML's progress_cycle is this parameter's scale. */
    public void setProgressCycle(float progressCycle_) {
        setScale(progressCycle_);
    }

    /** The effect XML's progress_mode is the interpolation name, as the project files store it. */
    public void setProgressMode(String progressMode_) {
        setInterpolationName(progressMode_);
    }

    /** The effect XML's glsl_name is the uniform name, held as the label. */
    public void setGlslName(String glslName_) {
        setLabel(glslName_);
    }

    public void setGlslType(GlslType glslType_) {
        setStorage(glslType_);
    }

    public void setName(String name_) {
        name = name_;
    }

    public String getLabel() {
        return label;
    }

    public GlslType getStorage() {
        return storage;
    }

    public String getName() {
        return name;
    }

    public boolean isAdjustable() {
        return adjustable;
    }

    public void setAdjustable(boolean adjustable_) {
        adjustable = adjustable_;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated_) {
        animated = animated_;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment_) {
        comment = comment_;
    }

    public void setStorage(GlslType storage_) {
        storage = storage_;
    }

    public int getIndex() {
        return index;
    }

    public void setLabel(String label_) {
        label = label_;
    }

    public enum GlslType {
        NONE,
        UNIFORM;

        /**
         * Only "UNIFORM", in any case, gives UNIFORM; any other text, including null, gives NONE.
         */
        public static GlslType fromName(String s) {
            if ("UNIFORM".equalsIgnoreCase(s)) {
                return UNIFORM;
            }

            return NONE;
        }
    }

    public enum Interpolation {
        NONE,
        STEP,
        LINEAR,
        BEZIER
    }

    public enum ParamType {
        INT("INT", 4),
        COLOR("COLOR", 7),
        COLORPICKER("COLORPICKER", 17),
        /**
         * TEXTURE's code, -2, is the default index passed by TextureParam.
         */
        TEXTURE("TEXTURE", -2),
        FLOAT("FLOAT", 5),
        BOOLEAN("BOOLEAN", 8),
        SELECTION("SELECTION", 3),
        BOUNDINGBOX("BOUNDINGBOX", 13),
        POSITION("POSITION", 15),
        KEYFRAMELIST("KEYFRAMELIST", 16);

        /**
         * BY_NAME is keyed by typeName and BY_CODE by boxed typeCode; both are filled once, after
         * all constants exist.
         */
        public static Map BY_NAME = new HashMap();
        public static Map BY_CODE = new HashMap();

        static {
            for (ParamType s : values()) {
                BY_NAME.put(s.typeName, s);
                BY_CODE.put(s.typeCode, s);
            }
        }

        public final String typeName;
        public final int typeCode;

        ParamType(String typeName_, int typeCode_) {

            typeName = typeName_;
            typeCode = typeCode_;
        }

        /**
         * The lookup is exact and case-sensitive; an unknown name returns null.
         */
        public static ParamType fromName(String name_) {
            return (ParamType) BY_NAME.get(name_);
        }
    }
}
