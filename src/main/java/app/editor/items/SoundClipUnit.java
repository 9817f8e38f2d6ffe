/*
 * Models a sound clip stored under one of two download roots chosen by category. Category 0 maps
 * to bgmRoot and 1 to dzRoot; any other value yields null files, an empty sound key and no
 * placeholder. File paths are built as root/folder/fileBase followed by the extension or ".tmp".
 * loadClipInfo reads stream, duration and name from the file when isValidClip accepts it. A
 * per-clip "new" flag lives in default SharedPreferences under a key built from category, folder
 * and clip id. ClipCategoryUnit keeps a similar flag per category, and the MusicClipUnit singleton
 * is the get-more entry that compares a stored version with getBgmType.
 */
package app.editor.items;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import app.core.ActionPreferences;
import app.download.task.DownloadTask;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.iap.MediaFiles;
import app.library.ui.SoundClipLibraryFragment;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundClipUnit extends LibraryUnit implements ItemUtils.ItemListener {
    public static final String bgmRoot = App.getDirectorZoneBgmDir();
    public static final String dzRoot = App.getDirectorZoneDir();
    public static final String TAG = SoundClipUnit.class.getSimpleName();
    /**
     * Both states are loaded once when the class initializes and shared by all clips;
     * createPlaceholder copies one per call.
     */
    public static Drawable.ConstantState categoryMaskState =
            androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.bgm_clip_category_mask).getConstantState();
    public static Drawable.ConstantState clipIconState =
            androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.sound_clip_d_n).getConstantState();
    public int category;
    public String categoryName;
    public String folder;
    public String fileBase;
    public String sourcePath;
    public String displayName;
    public String extension;
    public boolean newFlag;
    /**
     * Kept apart from the inherited duration. getDuration returns this field, and setLength and
     * loadClipInfo update it.
     */
    public long length;
    public String tags;
    public String subtitle;
    public int sortOrder;
    public boolean valid;
    public String clipName;
    /**
     * Null until setClipInfo, which is what hasClipInfo tests.
     */
    public DownloadTask clipInfo;

    public SoundClipUnit(int category, String categoryName, String folder, String fileBase, String sourcePath, String displayName, String extension, boolean newFlag, long length, String tags, String subtitle, int sortOrder) {
        super(null, length);
        this.category = category;
        this.categoryName = categoryName;
        this.folder = folder;
        this.fileBase = fileBase;
        this.sourcePath = sourcePath;
        this.displayName = displayName;
        this.extension = extension;
        this.newFlag = newFlag;
        this.length = length;
        this.tags = tags;
        this.subtitle = subtitle;
        this.sortOrder = sortOrder;
    }

    public static MusicClipUnit getMusicUnit() {
        return MusicClipUnit.INSTANCE;
    }

    /**
     * The extension is appended as is, so it must include its dot. Folder "f1", base "clip" and
     * extension ".mp3" give bgmRoot/f1/clip.mp3.
     */
    public File getClipFile() {
        if (isBgm()) {
            return new File(bgmRoot + File.separator
                    + getFolder() + File.separator + getFileBase() + this.extension);
        } else if (isDz()) {
            return new File(dzRoot + File.separator
                    + getFolder() + File.separator + getFileBase() + this.extension);
        }
        return null;
    }

    public boolean isBgm() {
        return this.category == 0;
    }

    public boolean isDz() {
        return 1 == this.category;
    }

    // A clip file whose content starts with "<html>" is not treated as valid.
    public boolean isValidClip() {
        File clipFile = getClipFile();
        if (!clipFile.exists()) {
            return false;
        }
        try {
            FileReader reader = null;
            try {
                reader = new FileReader(clipFile);
                // A single read fills at most ten chars. A file shorter than six chars leaves '\0'
                // in the unread slots, so the test fails and the clip counts as valid.
                char[] content = new char[10];
                reader.read(content);
                return !(content[0] == '<'
                        && content[1] == 'h'
                        && content[2] == 't'
                        && content[3] == 'm'
                        && content[4] == 'l'
                        && content[5] == '>');
            } finally {
                // Closed in finally, so the reader is released even if read throws.
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.toString());
            return false;
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
            return false;
        }
    }

    /**
     * With no stored flag, a missing file answers true without storing anything. An existing file
     * stores false first, so from then on the stored value decides.
     */
    public boolean isNewClip() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

        if (!preferences.contains(getNewFlagKey())) {
            File clipFile = getClipFile();
            if (clipFile == null || !clipFile.exists()) {
                return true;
            } else {
                // apply updates the in-memory preferences at once, so getBoolean below already
                // returns false.
                saveNewFlag(false);
            }
        }

        return preferences.getBoolean(getNewFlagKey(), true);
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public void onItemsAdded(Object[] names) {

    }

    /**
     * The type becomes "bgm_sound_clip", "dz_sound_clip", or just "sound_clip" for any other
     * category; only names[0] is read.
     */
    @Override
    public void onItemsRemoved(Object[] names) {
        String source = isBgm() ? "bgm_" : isDz() ? "dz_" : "";

        Map<String, String> params = new HashMap<>();
        params.put("type", source + "sound_clip");
        params.put("name", names[0].toString());

        FlurryAnalytics.logEventWithParams("edit_add", params);
    }

    /**
     * Category 0 gets the mask, category 1 gets the clip icon, and any other category gets null.
     */
    @Override
    public Drawable createPlaceholder() {
        if (isBgm()) {
            return categoryMaskState.newDrawable(App.getAppResources());
        } else if (isDz()) {
            return clipIconState.newDrawable(App.getAppResources());
        }
        return null;
    }

    @Override
    public Drawable loadDrawable() {
        return null;
    }

    @Override
    public long getDuration() {
        return this.length;
    }

    /**
     * A file that passes isValidClip is probed as audio, and its stream presence, duration and
     * name replace valid, length and clipName.
     */
    public void loadClipInfo() {
        if (isValidClip()) {
            MediaFiles.MediaFileInfo mediaFileInfo = MediaFiles.getMediaInfo(getClipFile(), MediaFiles.MediaFileType.AUDIO);

            valid = mediaFileInfo.hasStream();
            setLength(mediaFileInfo.duration);
            this.clipName = mediaFileInfo.getName();
        } else {
            this.valid = true;
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getFolder() {
        return folder;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public final String getSoundKey() {
        if (isBgm()) {
            return "BGM_sound";
        } else if (isDz()) {
            return "DZ_sound";
        }
        return "";
    }

    public File getFolderFile() {
        if (isBgm()) {
            return new File(bgmRoot + File.separator + getFolder());
        } else if (isDz()) {
            return new File(dzRoot + File.separator + getFolder());
        } else {
            return null;
        }
    }

    /**
     * The temp file sits beside the clip, e.g. bgmRoot/f1/clip.tmp, which keeps it in the same
     * folder.
     */
    public File getTempFile() {
        if (isBgm()) {
            return new File(bgmRoot + File.separator
                    + getFolder() + File.separator + getFileBase() + ".tmp");
        } else if (isDz()) {
            return new File(dzRoot + File.separator
                    + getFolder() + File.separator + getFileBase() + ".tmp");
        } else {
            return null;
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public DownloadTask getClipInfo() {
        return clipInfo;
    }

    public boolean hasClipInfo() {
        return clipInfo != null;
    }

    public final String getNewFlagKey() {
        // The clip id is the last path segment up to its first dot. With sourcePath
        // ".../a/123.mp3", category 0 and folder "f1" the key is
        // "BGM_sound_category_f1_clipId_123_isNew". Without a "/" the whole path is used.
        int index = sourcePath.lastIndexOf("/");
        String clipId = sourcePath.substring(index + 1).split("\\.")[0];
        return getSoundKey() + "_category_" + getFolder() + "_clipId_" + clipId + "_isNew";
    }

    public boolean isValid() {
        return valid;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTags() {
        return tags;
    }

    public String getClipName() {
        return this.clipName;
    }

    public String getFileBase() {
        return fileBase;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setClipInfo(DownloadTask clipInfo) {
        this.clipInfo = clipInfo;
    }

    /**
     * Writes under the same key that isNewClip reads.
     */
    public void saveNewFlag(boolean isNewFlag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        preferences.edit().putBoolean(getNewFlagKey(), isNewFlag).apply();
    }

    public static class ClipCategoryUnit extends LibraryUnit {
        public int category;
        public String name;
        public String categoryId;
        public int iconRes;

        /**
         * The type becomes category, and name is stored both as the title and as name.
         */
        public ClipCategoryUnit(int type, String name, String id, int iconRes) {
            super(name, 0);
            this.category = type;
            this.name = name;
            this.categoryId = id;
            this.iconRes = iconRes;
        }

        public void setNewFlag(boolean isNewFlag) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            preferences.edit().putBoolean(getNewFlagKey(), isNewFlag).apply();
        }

        @Override
        public Drawable loadDrawable() {
            return androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), iconRes);
        }

        public String getName() {
            return name;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public final String getSoundKey() {
            if (isBgm()) {
                return "BGM_sound";
            } else if (isDz()) {
                return "DZ_sound";
            }
            return "";
        }

        /**
         * Keyed by category id alone, e.g. "DZ_sound_category_7_isNew" for category 1 and id "7",
         * so it never collides with a per-clip key.
         */
        public final String getNewFlagKey() {
            return getSoundKey() + "_category_" + getCategoryId() + "_isNew";
        }

        public boolean isBgm() {
            return this.category == 0;
        }

        public boolean isDz() {
            return 1 == this.category;
        }

        /**
         * An absent key counts as new and is not written back.
         */
        public boolean isNewFlag() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            if (!preferences.contains(getNewFlagKey())) {
                return true;
            } else {
                return preferences.getBoolean(getNewFlagKey(), true);
            }
        }
    }

    public static class MusicClipUnit extends AnimatableUnit {
        /**
         * Shared instance returned by SoundClipUnit.getMusicUnit.
         */
        public static final MusicClipUnit INSTANCE = new MusicClipUnit();
        public static AnimationDrawable moreIcon =
                (AnimationDrawable) androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.animation_icon_get_more);

        public MusicClipUnit() {
            super(null, 0);
        }

        @Override
        public String getTitle() {
            return App.getStringRes(R.string.btn_music_sound_clip);
        }

        /**
         * moreIcon is one static AnimationDrawable handed out on every call while animation is
         * enabled. Otherwise a fresh download icon is returned.
         */
        @Override
        public Drawable loadDrawable() {
            return isAnimationEnabled() ? moreIcon :
                    androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.icon_btn_sticker_download);
        }

        /**
         * Returns the icon directly, skipping the shared drawable cache.
         */
        @Override
        public Drawable getDisplayDrawable() {
            return loadDrawable();
        }

        public final String getPrefix() {
            return "music_sound_clip";
        }

        public final void resetSettings() {
            ActionPreferences appVersionStore = new ActionPreferences();
            appVersionStore.soundNew.set(false);
            appVersionStore.refreshSoundDate();
        }

        public final String getVersionKey() {
            return getPrefix() + "_version";
        }

        /**
         * True when no version has been stored yet, or when getBgmType() exceeds the stored value;
         * stored 2 against type 3 gives true.
         */
        public boolean needsUpdate() {
            if (!hasVersionKey()) {
                return true;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            return SoundClipLibraryFragment.getBgmType() > preferences.getInt(getVersionKey(), 0);
        }

        public boolean hasVersionKey() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            if (preferences != null) {
                return preferences.contains(getVersionKey());
            }
            return false;
        }

        /**
         * Stores the current getBgmType, so needsUpdate stays false until that type rises. It then
         * runs resetSettings.
         */
        public void storeVersion() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

            int bgmType = SoundClipLibraryFragment.getBgmType();
            preferences.edit().putInt(getVersionKey(), bgmType).apply();

            resetSettings();
        }
    }
}
