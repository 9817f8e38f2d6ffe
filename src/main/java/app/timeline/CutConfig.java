/*
 * Holds a cut setting: an enabled flag and a level that defaults to 50. Only the level takes part
 * in equality and hashing, and copy gives a separate instance.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

public class CutConfig implements Cloneable {

    public boolean enabled = false;

    @SerializedName("cutLevel")
    public int cutLevel = 50;

    public void setCutLevel(int cutLevel) {
        this.cutLevel = cutLevel;
    }

    public CutConfig copy() {
        try {
            return (CutConfig)clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /** Back to the default level. */
    public void reset() {
        // Leaves enabled untouched; only the level returns to 50.
        cutLevel = 50;
    }

    public int getCutLevel() {
        return cutLevel;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isNoCut() {
        return cutLevel == 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument counts as equal when the level is 0, so an absent config and a no-cut
        // config compare the same; enabled is never compared.
        if (o == null && isNoCut())
            return true;
        else if (!(o instanceof CutConfig))
            return false;
        else {
            CutConfig other = (CutConfig) o;
            return this.cutLevel == other.cutLevel;
        }
    }

    @Override
    public int hashCode() {
        return cutLevel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static boolean configEquals(CutConfig config1, CutConfig config2) {
        // Checked from both sides, so null versus a level-0 config is true whichever argument is
        // the null one.
        return (config1 == null && config2 == null) ||
                (config1 != null && config1.equals(config2)) ||
                (config2 != null && config2.equals(config1));
    }
}
