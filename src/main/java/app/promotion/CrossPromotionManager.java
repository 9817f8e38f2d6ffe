/*
 * Chooses which sibling app to cross-promote and whether to show that promotion this time, keeping
 * a shown count per app in preferences. getPriorityApp walks a priority list, taken from remote
 * tag configuration or the built-in order, and returns the first uninstalled app whose count is
 * under its limit from getPromoteLimit. When every app has used its quota, it resets all counts
 * and starts over. shouldShowCrossPromote requires such an app and then rolls a random percentage,
 * and callers report each promotion they show through markPromoted. getPriorityApp, and so
 * hasPriorityApp, can write to the store.
 */
package app.promotion;

import app.diagnostics.PreferenceStore;
import app.diagnostics.StringUtils;
import app.tagmanager.TagContainerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 優先推薦順序
 */
public class CrossPromotionManager {
    /**
     * Eagerly created instance that getInstance and PromotionFacade hand out, so the counts are
     * shared by everyone who uses it.
     */
    public static final CrossPromotionManager INSTANCE = new CrossPromotionManager();
    /**
     * Per-app shown counts keyed by app code, compared with limits in getPriorityApp and raised by
     * markPromoted.
     */
    public final CrossPromotionStore store = new CrossPromotionStore();

    /**
     * 安裝後就不推
     * PMP 最多顯示 2 次
     * YCP 最多顯示 2 次
     * PHD 最多顯示 3 次
     * ACD 最多顯示 5 次
     */
    public final List<PromotionFacade.PromotionApp> priorityApps = Collections.unmodifiableList(Arrays.asList(
            PromotionFacade.PromotionApp.ACTION_DIRECTOR,
            PromotionFacade.PromotionApp.YOUCAM_PERFECT,
            PromotionFacade.PromotionApp.PHOTO_DIRECTOR,
            PromotionFacade.PromotionApp.YOUCAM_PERFECT,
            PromotionFacade.PromotionApp.POWER_MEDIA_PLAYER,
            PromotionFacade.PromotionApp.YOUCAM_FUN,
            PromotionFacade.PromotionApp.YOUCAM_NAILS,
            PromotionFacade.PromotionApp.U,
            PromotionFacade.PromotionApp.U_SCANNER
    ));

    public static CrossPromotionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the app to promote next, or null when every listed app is installed.
     */
    public PromotionFacade.PromotionApp getPriorityApp() {
        // Works on a copy of the default order, replaced below only when the remote list yields at
        // least one known code.
        List<PromotionFacade.PromotionApp> priorityApps = new ArrayList<>(this.priorityApps);
        try {
            // Comma-separated app codes matched case-insensitively by fromCode, with unknown or
            // empty entries dropped; e.g. "ycp,XYZ,acd" gives YOUCAM_PERFECT then ACTION_DIRECTOR.
            // An exception here leaves the default order in place.
            String priorityListString = TagContainerManager.getString("ADs_ad_produce_dialog_cross_promote_priority_list");
            if (!StringUtils.isEmpty(priorityListString)) {
                List<PromotionFacade.PromotionApp> priorityAppsFromGtm = new ArrayList<>();
                String[] splitPriorityList = priorityListString.split(",");
                for (String prior : splitPriorityList) {
                    PromotionFacade.PromotionApp app = PromotionFacade.PromotionApp.fromCode(prior);
                    if (app != null) {
                        priorityAppsFromGtm.add(app);
                    }
                }
                // If nothing matched, the default list is kept rather than promoting nothing.
                if (priorityAppsFromGtm.size() > 0) {
                    priorityApps = priorityAppsFromGtm;
                }
            }
        } catch (Exception ignored) {
        }

        PromotionFacade.PromotionApp priorityApp = null;
        for (int i = 0; i < priorityApps.size(); ++i) {
            PromotionFacade.PromotionApp app = priorityApps.get(i);
            if (app.isInstalled()) {
                continue;
            }
            int promoteCount = store.getPromoteCount(app);
            int promoteLimit = getPromoteLimit(app);
            int promoteCountMax = promoteLimit;
            // An app listed more than once gets its limit once more for each earlier occurrence
            for (int j = i - 1; j >= 0; --j) {
                if (app == priorityApps.get(j)) {
                    promoteCountMax += promoteLimit;
                }
            }
            // With the default order and a YCP limit of 2, the first YCP entry allows counts 0 and
            // 1 and the second allows counts up to 3. So at count 2, YCP is chosen again only
            // after PHOTO_DIRECTOR has used its quota.
            if (promoteCount < promoteCountMax) {
                priorityApp = app;
                break;
            }
        }
        // Reached when each uninstalled listed app has used its quota, or when every listed app is
        // installed.
        if (priorityApp == null && priorityApps.size() > 0) {
            // Round-robin promotion
            for (PromotionFacade.PromotionApp app : PromotionFacade.PromotionApp.values()) {
                // Counts for every enum value are zeroed, not just the listed ones, so the cycle
                // restarts from the top. This also happens when all listed apps are installed, and
                // null is still returned then.
                store.setPromoteCount(app, 0);
            }
            for (PromotionFacade.PromotionApp app : priorityApps) {
                if (!app.isInstalled()) {
                    priorityApp = app;
                    break;
                }
            }
        }
        return priorityApp;
    }

    public boolean shouldShowCrossPromote() {
        if (!hasPriorityApp()) {
            return false;
        }
        // A remote value of 0 falls back to 10 percent.
        int randomPercent = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_random_percent");
        if (randomPercent == 0) {
            randomPercent = 10;
        }
        // The truncated roll is 0 to 99, so a percent of 10 passes on 0 to 9, about one call in
        // ten; 100 or more always passes.
        return ((int) (Math.random() * 100) < randomPercent);
    }

    public final boolean hasPriorityApp() {
        return getPriorityApp() != null;
    }

    /**
     * Callers pass the app they actually showed; this extra count is what moves getPriorityApp on
     * once the limit is hit.
     */
    public void markPromoted(PromotionFacade.PromotionApp priorityApp) {
        store.incrementPromoteCount(priorityApp);
    }

    /**
     * Each app's limit comes from its own remote key, where 0 means unset and selects a default,
     * e.g. 3 for PHOTO_DIRECTOR.
     */
    public final int getPromoteLimit(PromotionFacade.PromotionApp app) {
        switch (app) {
            case YOUCAM_NAILS:
                int promoImageCountYCN = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_ycn_count");
                return promoImageCountYCN == 0 ? 2 : promoImageCountYCN;
            case YOUCAM_MAKEUP:
                int promoImageCountYMK = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_ymk_count");
                return promoImageCountYMK == 0 ? 2 : promoImageCountYMK;
            case YOUCAM_FUN:
                int promoImageCountYCF = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_ycf_count");
                return promoImageCountYCF == 0 ? 5 : promoImageCountYCF;
            case YOUCAM_PERFECT:
                int promoImageCount = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_ycp_count");
                return promoImageCount == 0 ? 2 : promoImageCount;
            case POWER_MEDIA_PLAYER:
                int promoVideoCount = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_pmp_count");
                return promoVideoCount == 0 ? 2 : promoVideoCount;
            case PHOTO_DIRECTOR:
                int promotePHDCount = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_phd_count");
                return promotePHDCount == 0 ? 3 : promotePHDCount;
            case ACTION_DIRECTOR:
                int promoteACDCount = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_acd_count");
                return promoteACDCount == 0 ? 5 : promoteACDCount;
            case U:
                int promoteUCount = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_u_count");
                return promoteUCount == 0 ? 5 : promoteUCount;
            case U_SCANNER:
                int promoteUSCount = TagContainerManager.getInt("ADs_ad_produce_dialog_cross_promote_u_scanner_count");
                return promoteUSCount == 0 ? 5 : promoteUSCount;
        }
        // Every enum constant has a case above; this return only satisfies the compiler for a
        // switch without default.
        return 0;
    }

    /**
     * Counts live under "promote_count_" plus the app code, so a changed code starts again from
     * whatever the store returns for a new key.
     */
    private static class CrossPromotionStore extends PreferenceStore {
        public void setPromoteCount(PromotionFacade.PromotionApp app, int value) {
            putInt("promote_count_" + app.code, value);
        }

        public int getPromoteCount(PromotionFacade.PromotionApp app) {
            return getInt("promote_count_" + app.code);
        }

        public void incrementPromoteCount(PromotionFacade.PromotionApp app) {
            setPromoteCount(app, getPromoteCount(app) + 1);
        }
    }
}
