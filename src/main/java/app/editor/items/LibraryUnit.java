/*
 * Serves as the base for editor library items. Each unit supplies loadDrawable. getCachedDrawable
 * wraps that call in an AsyncDrawable with a placeholder and stores it in one LRU cache shared by
 * every unit. Entries are keyed by getCacheKey, so a unit seen again under the same key reuses its
 * drawable instead of loading anew, and clearCache empties the cache for all units. AnimatableUnit
 * adds a flag that, together with a tag-manager string, decides whether the get-more icon
 * animates.
 */
package app.editor.items;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.diagnostics.StringUtils;
import app.iap.TrimmableLruCache;
import app.library.ui.LibraryAdapter;
import app.tagmanager.TagContainerManager;
import app.ui.dialog.AsyncDrawable;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.concurrent.Callable;

public abstract class LibraryUnit {

    /**
     * One shared ColorDrawable state. The default createPlaceholder makes a new copy from it on
     * each call.
     */
    public static final Drawable.ConstantState placeholderState = new ColorDrawable().getConstantState();
    /**
     * Static, so it holds drawables from every subclass. Two units that produce the same key get
     * the same AsyncDrawable.
     */
    public static final TrimmableLruCache<String, AsyncDrawable> drawableCache = new TrimmableLruCache<>(96, "D-Cache");

    public static AnimationDrawable getMoreIcon =
            (AnimationDrawable) androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.animation_icon_get_more);

    public final String title;
    /**
     * Built in the field initializer with this unit, but loadDrawable runs only when call() is
     * invoked, not during construction.
     */
    public final Callable<Drawable> loader = new DrawableLoader(this);
    public final long duration;

    public LibraryUnit(String title, long duration) {
        this.title = title;
        this.duration = duration;
    }

    public static void clearCache() {
        drawableCache.evictAll();
    }

    // Returns the cached drawable for this unit, or starts loading a new one behind a placeholder.
    public final AsyncDrawable getCachedDrawable() {
        final String key = getCacheKey();

        // On a hit the stored object is returned after runPending, so callers share one drawable
        // per key.
        AsyncDrawable drawable = drawableCache.get(key);
        if (drawable != null) {
            drawable.runPending();
            return drawable;
        }

        // On a miss the new drawable is stored before it is returned, so the next call with this
        // key hits.
        drawable = AsyncDrawable.fromCallable(loader, createPlaceholder());
        drawableCache.put(key, drawable);

        return drawable;
    }

    /**
     * The class hash keeps equal identities from different subclasses apart; identity "1a2b" with
     * class hash 0x3c gives "1a2b@3c".
     */
    public String getCacheKey() {
        return getIdentity() + "@" + Integer.toHexString(
                System.identityHashCode(getClass()));
    }

    public String getTitle() {
        return title;
    }

    public abstract Drawable loadDrawable();

    public Drawable createPlaceholder() {
        return placeholderState.newDrawable(App.getAppResources());
    }

    public long getDuration() {
        return duration;
    }

    /**
     * By default this is the instance's identity hash, so every object gets its own cache entry
     * unless a subclass overrides it.
     */
    public String getIdentity() {
        return Integer.toHexString(System.identityHashCode(this));
    }

    public Drawable getDisplayDrawable() {
        return getCachedDrawable();
    }

    @Override
    public final String toString() {
        return getTitle();
    }

    public interface ActionHandler {
        void onAction(LibraryAdapter adapter);
    }

    public abstract static class AnimatableUnit extends LibraryUnit {
        public boolean animated = false;

        public AnimatableUnit(String title, long duration) {
            super(title, duration);
        }

        public void setAnimated(boolean animated) {
            this.animated = animated;
        }

        public boolean isAnimationEnabled() {
            // Unanimated units are never animated. An animated unit animates when the tag value is
            // empty or anything but "false": "false" gives false, while "true" or no value gives
            // true.
            if (!animated) {
                return false;
            } else {
                String isEnabled = TagContainerManager.getString("isEnableGetMoreButtonAnimationIcon");
                return StringUtils.isEmpty((CharSequence) isEnabled) || !isEnabled.equals("false");
            }
        }

        /**
         * Ignores the animated flag and is true only when the tag value is non-empty.
         */
        public boolean hasAnimationIcon() {
            String isEnabled = TagContainerManager.getString("isEnableGetMoreButtonAnimationIcon");
            return !StringUtils.isEmpty((CharSequence) isEnabled);
        }
    }
}
