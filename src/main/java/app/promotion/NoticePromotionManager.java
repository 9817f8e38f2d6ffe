/*
 * Decides which uninstalled app a notice should promote, driven by remote flags and a time window
 * kept in preferences. getPromoteApp requires the enabled flag and an unexpired window, then
 * returns the first uninstalled app in the remote item list. hasPendingPromote additionally
 * requires that the app has not yet been flagged. recordPromote flags the app and restarts the
 * window from now. isPromoteEnabled clears the flags, and an expired date, whenever the feature is
 * off.
 */
package app.promotion;

import app.diagnostics.PreferenceStore;
import app.diagnostics.StringUtils;
import app.tagmanager.TagContainerManager;

import java.util.concurrent.TimeUnit;

public class NoticePromotionManager {
    public static final NoticePromotionManager INSTANCE = new NoticePromotionManager();
    public final NoticePromotionStore store = new NoticePromotionStore();

    public static NoticePromotionManager getInstance() {
        return INSTANCE;
    }

    public static String[] getPromoteItems() {
        String allowList = TagContainerManager.getString("notice_promote_item");
        if (StringUtils.isEmpty(allowList)) {
            return new String[0];
        }
        // The character class splits on commas, pipes, semicolons and spaces; a run of separators
        // yields empty items, which fromCode turns into null.
        return allowList.split("[,|;| |]");
    }

    public final long getExpiryMillis() {
        long days = TagContainerManager.getLong("notice_promote_duration");
        // With no stored date, the default is the current time, so the window counts from now; a
        // stored date T with a duration of 7 expires at T plus seven days.
        return store.getPromoteDate() + TimeUnit.DAYS.toMillis(days);
    }

    public final boolean isPromoteEnabled() {
        boolean enabled = TagContainerManager.getBoolean("notice_promote_enabled");
        if (!enabled) {
            // Flags are wiped on each disabled check, so a later enabled period starts with no app
            // flagged.
            if (store.hasPromoteDate() && getExpiryMillis() < System.currentTimeMillis()) {
                store.clearPromoteDate();
            }
            for (PromotionFacade.PromotionApp promotionApp : PromotionFacade.PromotionApp.values()) {
                store.clearPromoted(promotionApp);
            }
        }
        return enabled;
    }

    public PromotionFacade.PromotionApp getPromoteApp() {
        if (!isPromoteEnabled()) {
            return null;
        }
        if (getExpiryMillis() < System.currentTimeMillis()) {
            return null;
        }
        String[] promoteItems = getPromoteItems();
        for (String promoteItem : promoteItems) {
            PromotionFacade.PromotionApp promotionApp = PromotionFacade.PromotionApp.fromCode(promoteItem);
            if (promotionApp != null && !promotionApp.isInstalled()) {
                return promotionApp;
            }
        }
        return null;
    }

    /**
     * @return true: 有推件
     */
    public boolean hasPendingPromote() {
        PromotionFacade.PromotionApp promoteApp = getPromoteApp();
        return promoteApp != null && !store.isPromoted(promoteApp);
    }

    public void markPromoteShown() {
        recordPromote(getPromoteApp());
    }

    public void recordPromote(PromotionFacade.PromotionApp app) {
        if (app == null) {
            return;
        }
        if (!store.isPromoted(app)) {
            store.setPromoted(app);
        }
        // The date is refreshed on every call, even for an app that is already flagged, which
        // pushes the expiry further out.
        store.setPromoteDate(System.currentTimeMillis());
    }


    /**
     * 產品推件紀錄功能
     * clear promotion data when expired, and record current promoted app.
     */
    private static class NoticePromotionStore extends PreferenceStore {
        // Flag to indicate the app has been promoted.
        public boolean isPromoted(PromotionFacade.PromotionApp app) {
            // The presence of the key, not its stored value, marks an app as promoted.
            return contains("key.promotion." + app.code);
        }

        public void clearPromoted(PromotionFacade.PromotionApp app) {
            remove("key.promotion." + app.code);
        }

        public void setPromoted(PromotionFacade.PromotionApp app) {
            putBoolean("key.promotion." + app.code, true);
        }

        // Timestamp of the last promotion.
        public void clearPromoteDate() {
            remove("key.promotion.date");
        }

        public void setPromoteDate(long unixTime) {
            putLong("key.promotion.date", unixTime);
        }

        public long getPromoteDate() {
            return getLong("key.promotion.date", System.currentTimeMillis());
        }

        public boolean hasPromoteDate() {
            return contains("key.promotion.date");
        }

    }
}
