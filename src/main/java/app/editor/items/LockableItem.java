/*
 * Base for purchasable library items identified by a key, label, SKU and one or more thumbnail
 * locations. Its drawable is fetched from the location at thumbnailIndex, which advanceThumbnail
 * cycles through, and the last fetched image is remembered so createPlaceholder can show it.
 * fetchThumbnail picks an animated or static asset for paths under Effects and loads anything else
 * through Universal Image Loader. A new-item badge depends on a marker in the default
 * SharedPreferences, and availability depends on the activity's lock check for the SKU.
 */
package app.editor.items;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.iap.AssetAnimationLoader;
import app.iap.CancellableTask;

import com.torletro.powerdirector.App;

import java.util.ArrayList;

public class LockableItem extends LibraryUnit {

    public static final String TAG = "d";

    /**
     * Set by each loadDrawable call, so it becomes null again when a fetch fails, and then the
     * inherited placeholder is used.
     */
    public Drawable thumbnail;
    /**
     * Index into thumbnailUrls, kept in range by advanceThumbnail.
     */
    public int thumbnailIndex = 0;
    public String key;
    public String label;
    public String name;
    public ArrayList<String> thumbnailUrls;
    public String sku;
    public String description;
    /**
     * Only stored and returned here; nothing in this class starts or cancels it.
     */
    public CancellableTask task;

    public LockableItem(String title, ArrayList<String> thumbnailUrlList, String key, String label, String sku, String description) {
        super(title, 5000000L);
        this.name = title;
        this.key = key;
        this.label = label;
        this.sku = sku;
        this.thumbnailUrls = thumbnailUrlList;
        this.description = description;
    }

    public void setTask(CancellableTask task) {
        this.task = task;
    }

    public enum LockState {
        NOT_READY,
        LOCK,
        UNLOCK_SUBSCRIBING,
        UNLOCK_PURCHASED,
    }

    @Override
    public Drawable createPlaceholder() {
        if (thumbnail != null) {
            return thumbnail;
        } else {
            return super.createPlaceholder();
        }
    }

    @Override
    public Drawable loadDrawable() {
        // A null or empty list logs an error and returns null without touching the stored
        // thumbnail.
        if (thumbnailUrls == null || thumbnailUrls.size() == 0) {
            Log.e(TAG, "onFetchThumbnail fail. ThumbnailUrlList is null or empty");
            return null;
        }

        // The result is remembered for createPlaceholder even when it is null.
        thumbnail = fetchThumbnail(thumbnailUrls.get(thumbnailIndex));
        return thumbnail;
    }

    public String getLabel() {
        return this.label;
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public int getThumbnailIndex() {
        return this.thumbnailIndex;
    }

    public CancellableTask getTask() {
        return task;
    }

    public ArrayList<String> getThumbnailUrls() {
        return thumbnailUrls;
    }

    public String getSku() {
        return this.sku;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isNewBadgeVisible() {
        // A null or empty key never shows the badge.
        if (StringUtils.isEmpty(key)) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // Only the presence of key + "_isClicked" matters; the stored boolean is never read.
        if (prefs.contains(key + "_isClicked")) {
            return false;
        } else {
            return true;
        }
    }

    public void advanceThumbnail() {
        // Wraps around: with three URLs, index 2 becomes 3 and then 0. A null or empty list resets
        // it to 0.
        thumbnailIndex++;
        if (thumbnailUrls == null || thumbnailUrls.size() == 0) {
            thumbnailIndex = 0;
        } else {
            thumbnailIndex %= thumbnailUrls.size();
        }
        // Drops this item's entry from the inherited drawableCache so the image for the previous
        // index is no longer held under this item's cache key.
        drawableCache.remove(getCacheKey());
    }

    public boolean isAvailable(BaseActivity act) {
        // Without an activity the lock state cannot be checked, so the item is treated as
        // unavailable.
        if (act == null)
            return false;
        return !act.isItemLocked(sku);
    }

    /**
     * Returns null on any failure, a null path included, because every exception is caught and
     * logged.
     */
    public static Drawable fetchThumbnail(String thumbnailPath) {
        Drawable displayThumbnail = null;

        try {
            if (thumbnailPath.startsWith("Effects/Transition/")) {
                String tx_animation_icon = RemoteConfigHelper.getString2("tx_animation_icon");

                // Transition animations can be switched off remotely
                if (!StringUtils.isEmpty(tx_animation_icon)
                        && "false".equals(tx_animation_icon)) {
                    // For example Effects/Transition/Fade/animationThumbnail becomes
                    // Effects/Transition/Fade/thumbnail.png, so the static image is loaded
                    // instead.
                    thumbnailPath = thumbnailPath.replace("animationThumbnail", "thumbnail.png");
                }
            }

            if (thumbnailPath.startsWith("Effects")) {
                // Low memory forces the same static fallback for every Effects path, applied after
                // the remote-config check above.
                if (!AssetAnimationLoader.hasEnoughMemory()) {
                    thumbnailPath = thumbnailPath.replace("animationThumbnail", "thumbnail.png");
                }

                if (AssetAnimationLoader.isAnimationThumbnail(thumbnailPath)) {
                    AnimationDrawable ad = AssetAnimationLoader.loadAnimation(thumbnailPath);
                    displayThumbnail = ad;
                    if (ad != null) {
                        // stop before start restarts the animation from its first frame, since
                        // start alone does nothing while it is already running.
                        ad.stop();
                        ad.start();
                    }
                } else {
                    displayThumbnail = AssetAnimationLoader.loadDrawable(thumbnailPath);
                }
            } else {
                // Synchronous Universal Image Loader call for locations outside the assets, such
                // as URLs; it blocks until the image is loaded or fails.
                Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(thumbnailPath);
                if (bitmap != null) {
                    displayThumbnail = new BitmapDrawable(App.getAppResources(), bitmap);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onFetch Effects Thumbnail error:" + e);
        }

        return displayThumbnail;
    }

    public void setClicked(boolean clicked) {
        if (StringUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // Passing true removes the marker and passing false stores it; each branch checks first so
        // the preferences are only written when the marker's presence changes.
        if (clicked && prefs.contains(key + "_isClicked")) {
            prefs.edit().remove(key + "_isClicked").apply();
        } else if (!clicked && !prefs.contains(key + "_isClicked")) {
            prefs.edit().putBoolean(key + "_isClicked", true).apply();
        }
    }
}
