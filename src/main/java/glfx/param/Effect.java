/*
 * Describes one effect: its identity strings, Android resources and asset folder, an optional
 * render class, and a map of parameters keyed by name that keeps insertion order. The copy
 * constructor and clone/copy give each parameter its own copy(), so animating a copy's parameters
 * leaves the source untouched. The other fields stay shared references. Shader source and the
 * thumbnail are read from assets under mFilePath, shaders through ShaderLoader's cache. The is*
 * predicates classify the effect by exact name, prefix or category.
 */
package glfx.param;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import app.diagnostics.IoUtils;
import app.gl.render.RenderObjectBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class Effect implements Cloneable
{
    public static final String TAG = "a";
    public static final boolean DEBUG = false;

    public String mName = null;
    public String mID = null;
    public String mCategory = null;
    public String mPackageName = null;
    public String mPackageDir = null;
    public String mFilePath = null;
    public String mFolderId = null;
    public String mSupportMode = null;
    public String mScriptLocation = null;
    public boolean mIsSkip = false;
	public Class<? extends RenderObjectBase> mForeignClass = null;
    /**
     * Final, so locality is fixed at construction and shared by every copy.
     */
    public final boolean mIsLocal;
    public Resources mResources = null;
    /**
     * Insertion order matters: getParameter(int), getParameterList and detailedInformation all
     * walk entries in the order they were added.
     */
    public LinkedHashMap<String, GlfxParam> mParameterList = new LinkedHashMap<String, GlfxParam>();

    public Effect(String name, String id, String category, String packageName, String packageDir, Resources resources, Class<? extends RenderObjectBase> foreignClass, String filePath, String folderId, String supportMode, boolean isLocal) {
        this.mName = name;
        this.mID = id;
        this.mCategory = category;
        this.mPackageName = packageName;
        this.mPackageDir = packageDir;
        this.mResources = resources;
        this.mForeignClass = foreignClass;
        this.mFilePath = filePath;
        this.mFolderId = folderId;
        this.mSupportMode = supportMode;
        this.mIsLocal = isLocal;
    }
    /**
     * Same as the constructor above, plus the script location.
     */
    public Effect(String name, String id, String category, String packageName, String packageDir, Resources resources, Class<? extends RenderObjectBase> foreignClass, String filePath, String folderId, String supportMode, boolean isLocal, String scriptLocation) {
        this(name, id, category, packageName, packageDir, resources, foreignClass, filePath, folderId, supportMode, isLocal);
        this.mScriptLocation = scriptLocation;
    }
    public Effect(Effect source) {
        // Chains to the 12-argument constructor so the script location is carried over too.
        this(source.mName, source.mID, source.mCategory, source.mPackageName, source.mPackageDir, source.mResources, source.mForeignClass, source.mFilePath, source.mFolderId, source.mSupportMode, source.mIsLocal, source.mScriptLocation);

        for (GlfxParam param : source.mParameterList.values()) {
            // Copies are re-keyed by their own getName(), matching how addParameter keys entries.
            this.mParameterList.put(param.getName(), param.copy());
        }
    }

    /**
     * Null is ignored. A parameter whose name already exists replaces the old entry but keeps the
     * old entry's position in the order.
     */
    public void addParameter(GlfxParam parameter) {
        if (parameter == null) {
            return;
        }
        this.mParameterList.containsKey(parameter.getName());
        this.mParameterList.put(parameter.getName(), parameter);
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, including the map reference. The map must be
        // replaced before parameters are copied, or the clone and the source would share one map.
        Effect clone = (Effect)super.clone();

        clone.mParameterList = new LinkedHashMap<String, GlfxParam>();
        for (GlfxParam param : this.mParameterList.values()) {
            clone.mParameterList.put(param.getName(), param.copy());
        }

        return clone;
    }
    /**
     * Effect implements Cloneable, so super.clone does not throw here, and the null fallback is
     * never reached in practice.
     */
    public Effect copy() {
        Effect result = null;
        try {
            result = (Effect)clone();
        }
        catch (CloneNotSupportedException e) {}
        return result;
    }
    public List<String> detailedInformation(int depth) {
        List<String> lines = new ArrayList<String>();

        // The prefix has one dot per depth level. For example, depth 2 gives "..", and parameters
        // are described one level deeper.
        String prefix = "";
        for (int i = 0; i < depth; i++) {
            prefix += ".";
        }

        lines.add(prefix + "[GLFX " + this.hashCode() + ", " + this.getName() + "]");

        Collection<GlfxParam> parameterList = this.getParameters();
        if (parameterList != null) {
            lines.add(prefix + "-Parameter count " + parameterList.size() + "\n");

            for (GlfxParam param : parameterList) {
                lines.addAll(param.describeTree(depth + 1));
            }
        }
        else {
            lines.add(prefix + "No parameters\n");
        }

        lines.add(prefix + "[GLFX " + this.hashCode() + ", end]\n");

        return lines;
    }
    /**
     * Returns a new list in insertion order. Changing the list does not change the map, but the
     * parameters inside are the live objects.
     */
    public List<GlfxParam> getAdjustableParameters() {
        List<GlfxParam> list = new ArrayList<GlfxParam>();
        for (GlfxParam param : this.mParameterList.values()) {
            if (param.isAdjustable()) {
                list.add(param);
            }
        }
        return list;
    }
    public String getCategory() {
        return this.mCategory;
    }
    public String getFilePath() {
        return this.mFilePath;
    }
    public String getFolderId() {
        return this.mFolderId;
    }
    public Class<? extends RenderObjectBase> getForeignClass() {
        return this.mForeignClass;
    }
    /**
     * Reads the asset at mFilePath/fileName through ShaderLoader. On a read failure it gets
     * whatever text was read, often empty, rather than an exception.
     */
    public String getFragmentShaderCode(String fileName) {
        return ShaderLoader.readAsset(this.mResources, this.mFilePath + File.separator + fileName);
    }
    public String getID() {
        return mID;
    }
    /**
     * Looks up a string resource named after mName in mPackageName. An id of 0 means no such
     * resource, so the raw name is returned.
     */
    public String getLocalizedName() {
        if (mResources == null) {
            return mName;
        }

        int id = mResources.getIdentifier(mName, "string", mPackageName);
        if (id == 0) {
            return mName;
        }

        return mResources.getString(id);
    }
    public String getName() {
        return this.mName;
    }
    public String getPackageDir() {
        return this.mPackageDir;
    }
    public String getPackageName() {
        return this.mPackageName;
    }
    public GlfxParam getParameter(String name) {
        return this.mParameterList.get(name);
    }
    /**
     * Builds a fresh array on every call, so each lookup costs time linear in the parameter count.
     * An index out of range throws ArrayIndexOutOfBoundsException.
     */
    public GlfxParam getParameter(int index) {
        return mParameterList.values().toArray(new GlfxParam[]{})[index];
    }
    /**
     * Returns a snapshot of the names in insertion order. Later additions are not reflected.
     */
    public List<String> getParameterList() {
        return new ArrayList<String>(this.mParameterList.keySet());
    }
    public int getParameterSize() {
        return this.mParameterList.size();
    }
    /**
     * Returns the map's live view, which changes as parameters are added.
     */
    public Collection<GlfxParam> getParameters() {
        return this.mParameterList.values();
    }
    public Resources getResources() {
        return this.mResources;
    }
    public String getScriptLocation() {
        return this.mScriptLocation;
    }
    public String getSupportMode() {
        return this.mSupportMode;
    }
    /**
     * Loads thumbnail.png from the effect's asset folder. A missing or unreadable file gives null.
     * A null mResources is not checked here and throws NullPointerException.
     */
    public Drawable getThumbnailDrawable() {
        Drawable d = null;
        InputStream is = null;
        try {
            is = mResources.getAssets().open(mFilePath + File.separator + "thumbnail.png");
            d = Drawable.createFromStream(is, null);
        } catch (IOException e) {
        } finally {
            // Closing runs in finally, so the stream is released on both success and failure.
            IoUtils.close(is);
        }
        return d;
    }
    public String getVertexShaderCode(String fileName) {
        return ShaderLoader.readAsset(this.mResources, this.mFilePath + File.separator + fileName);
    }
    /**
     * Matches are exact and case-sensitive. Calling equals on the literal makes a null mName give
     * false.
     */
    public boolean isChromaKey() {
        return "ChromaKey".equals(mName);
    }
    public boolean isColorAdj() {
        return ("ColorAdj".equals(mName));
    }
    public boolean isDistortion() {
        // The prefix tests guard against null before calling startsWith.
        return mName != null && !mName.isEmpty() && mName.startsWith("Distortion_");
    }
    public boolean isFx() {
        return ("Fx".equals(mCategory));
    }
    public boolean isGlitch() {
        return mName != null && !mName.isEmpty() && mName.startsWith("Glitch_");
    }
    public boolean isHue() {
        return "Hue".equals(mName);
    }
    public boolean isLocalEffect() {
        return mIsLocal;
    }
    public boolean isPrivate() {
        return ("private_".equals(mCategory));
    }
    public boolean isSepia() {
        return "Sepia".equals(mName);
    }
    public boolean isSharpness() {
        return "Sharpness".equals(mName);
    }
    public boolean isSkinSmooth() {
        return "SkinSmooth".equals(mName);
    }
    public boolean isSkip() {
        return this.mIsSkip;
    }
    public boolean isWhip() {
        return mName != null && !mName.isEmpty() && mName.startsWith("Whip_");
    }
    /**
     * White balance is identified by the name "ColorTemperature".
     */
    public boolean isWhiteBalance() {
        return "ColorTemperature".equals(mName);
    }
    public void setScriptLocation(String scriptLocation) {
        this.mScriptLocation = scriptLocation;
    }
    /**
     * Only records the flag; nothing shown here reads it except isSkip.
     */
    public void setSkip(boolean isSkip) {
        this.mIsSkip = isSkip;
    }
}
