/*
 * Describes a particle effect stored in a folder. loadDrawable decodes its preview image from
 * folder/fileName, and getTitleTemplatePath points at TitleTemplate.xml in the same folder. A
 * marker file named by checkedFileName in that folder holds the checked state on disk: setChecked
 * adds or removes it, and needsCheck reports whether it is absent. Removal callbacks log an
 * analytics event typed "particle".
 */
package app.editor.items;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.editor.BaseActivity;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ParticleUnit extends LibraryUnit implements ItemUtils.ItemListener {
    public static final String TAG = "m";
    /**
     * Static and mutable, so changing it moves the marker name for every particle at once.
     */
    public static String checkedFileName = "checked.tmp";
    public final boolean builtIn;
    public String folder;
    public String fileName;
    public String resourceName;

    public ParticleUnit(boolean builtIn, String folder, String fileName, String displayName, String resourceName) {
        // The display name becomes the title.
        super(displayName, 5000000);
        this.folder = folder;
        this.fileName = fileName;
        this.builtIn = builtIn;
        this.resourceName = resourceName;
    }

    /**
     * setChecked(true) deletes the marker, so needsCheck returns true. setChecked(false) creates
     * it, so needsCheck returns false. Repeated calls change nothing, and a failed create is only
     * logged.
     */
    public void setChecked(boolean checked) {
        File checkedFile = new File(folder + File.separator + checkedFileName);
        if (checked) {
            if (checkedFile.exists()) {
                checkedFile.delete();
            }
        } else if (!checkedFile.exists()) {
            try {
                checkedFile.createNewFile();
            } catch (IOException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    @Override
    public void onItemsAdded(Object[] names) {

    }

    /**
     * Reads only names[0], so the array must not be empty.
     */
    @Override
    public void onItemsRemoved(Object[] names) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "particle");
        params.put("name", names[0].toString());
        FlurryAnalytics.logEventWithParams("edit_add", params);
    }

    /**
     * Drawable.createFromPath returns null when the file is missing or cannot be decoded.
     */
    @Override
    public Drawable loadDrawable() {
        return Drawable.createFromPath(folder + "/" + fileName);
    }

    @Override
    public Drawable getDisplayDrawable() {
        return getCachedDrawable();
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Built from the current folder on each call, so reassigning folder moves this path too.
     */
    public String getTitleTemplatePath() {
        return folder + File.separator + "TitleTemplate.xml";
    }

    public boolean needsCheck() {
        File checkedFile = new File(folder + File.separator + checkedFileName);
        return !checkedFile.exists();
    }

    /**
     * A null parent always counts as unavailable. Otherwise the answer is whether resourceName is
     * still locked (the scan lists the particle only when it is not).
     */
    public boolean isAvailable(BaseActivity parent) {
        if (parent == null) return false;
        return parent.isItemLocked(resourceName);
    }
}
