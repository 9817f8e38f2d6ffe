/*
 * Controls a promotion in the project list, using remote flags and rates plus a show count,
 * version code and is-new flag stored per projectKey. refreshInstance runs first and resets the
 * show count when the remote revision advances or the feature is off. shouldShowPromote then rolls
 * a random chance that is high while the show count is under the active limit and low afterwards.
 * Callers raise the count through incrementShowCount and track a campaign's first display with
 * setPromoteNew and isNewPromote.
 */
package app.promotion;

import android.util.Log;

import app.diagnostics.PreferenceStore;
import app.diagnostics.StringUtils;
import app.tagmanager.TagContainerManager;

import com.torletro.powerdirector.App;

public class ProjectPromotionManager {
    public static final String TAG = "f";

    /**
     * Fallbacks used when the matching remote setting reads 0; rates are percentages compared with
     * a roll of 0 to 99.
     */
    public int defaultShowCount = 20;
    public int activeShowRate = 50; // 50%
    public int baseShowRate = 5; // 5%
    public static final ProjectPromotionManager INSTANCE = new ProjectPromotionManager();
    public final ProjectPromotionStore store = new ProjectPromotionStore();
    public String projectKey = "ACD_PROJECT";

    public static ProjectPromotionManager refreshInstance() {
        int newVersionCode = App.getVersionCode();
        int svnRevision = TagContainerManager.getInt("project_promote_svn_revision");
        ProjectPromotionManager instance = INSTANCE;
        int oldVersionCode = instance.store.getVersionCode(instance.projectKey);
        // Taking the smaller value means a remote revision above this build's version code takes
        // effect only once the app is updated. For example, stored 100, app 120 and remote 110
        // give 110, which is stored and resets the count.
        int versionCode = Math.min(newVersionCode, svnRevision);
        if (oldVersionCode < versionCode) {
            instance.store.setVersionCode(instance.projectKey, versionCode);
            instance.store.resetShowCount(instance.projectKey);
        }
        // While the feature is disabled, the count is zeroed on every refresh, so the next enabled
        // period starts with the active rate.
        if (!instance.isPromoteEnabled() && !StringUtils.isEmpty(instance.projectKey)) {
            Log.d(TAG, "reset promote count");
            instance.store.resetShowCount(instance.projectKey);
        }
        return INSTANCE;
    }

    public final boolean isPromoteEnabled() {
        return TagContainerManager.getBoolean("project_promote_enabled");
    }

    // 大量宣傳期間的顯示次數，大量宣傳結束後，重置次數
    public final int getActiveShowLimit() {
        int activeShowLimit = TagContainerManager.getInt("project_promote_active_show_count");
        return activeShowLimit == 0 ? defaultShowCount : activeShowLimit;
    }

    public final int getShowCount() {
        return store.getShowCount(projectKey);
    }

    public boolean shouldShowPromote() {
        if (!isPromoteEnabled()) {
            return false;
        }
        // Promotion stops only once all three apps are installed; one missing app is enough to
        // continue.
        if (PromotionFacade.PromotionApp.U.isInstalled() && PromotionFacade.PromotionApp.U_SCANNER.isInstalled() && PromotionFacade.PromotionApp.ACTION_DIRECTOR.isInstalled()) {
            return false;
        }

        int activeShowRate = TagContainerManager.getInt("project_promote_active_show_rate");
        int baseShowRate = TagContainerManager.getInt("project_promote_base_show_rate");
        if (activeShowRate == 0) {
            activeShowRate = this.activeShowRate;
        }
        if (baseShowRate == 0) {
            baseShowRate = this.baseShowRate;
        }
        // With the default values, count 5 against a limit of 20 gives a 50 percent chance, and
        // count 20 gives 5 percent.
        return ((int) (Math.random() * 100) < (isShowLimitReached() ? activeShowRate : baseShowRate));
    }

    public boolean hasCallToActionType() {
        return !StringUtils.isEmpty(TagContainerManager.getString("project_promote_call_to_action_type"));
    }

    /**
     * Unlike hasCallToActionType, this always returns a non-empty value by falling back to "A".
     */
    public String getCallToActionType() {
        String callToActionType = TagContainerManager.getString("project_promote_call_to_action_type");
        return StringUtils.isEmpty(callToActionType) ? "A" : callToActionType;
    }

    public String getCallToActionTitle() {
        String title = TagContainerManager.getString("project_promote_call_to_action_title");
        return StringUtils.isEmpty(title) ? "A" : title;
    }

    // True while the show count is still below the active show limit
    public final boolean isShowLimitReached() {
        return getShowCount() < getActiveShowLimit();
    }

    /**
     * Callers must invoke this after each display; otherwise the count stays under the limit and
     * the active rate keeps applying.
     */
    public void incrementShowCount() {
        store.incrementShowCount(projectKey);
    }

    /**
     * 儲存推件是否為新的推件活動
     */
    public void setPromoteNew(boolean isNew) {
        store.setNew(projectKey, isNew);
    }

    /**
     * 在推件期間第一次顯示，為推件新活動
     * @return true 為新推件活動
     */
    public boolean isNewPromote() {
        return store.isNew(projectKey);
    }

    /**
     * Keys end with projectKey, so each project key keeps its own count, version code and is-new
     * flag.
     */
    private static class ProjectPromotionStore extends PreferenceStore {
        public void setShowCount(String projectKey, int count) {
            putInt("project_list_promote_count_" + projectKey, count);
        }

        public void setVersionCode(String projectKey, int versionCode) {
            putInt("project_list_promote_version_code_" + projectKey, versionCode);
        }

        public boolean isNew(String projectKey) {
            // An absent key counts as new, so this reports true until setPromoteNew stores a
            // value.
            if (!contains("project_list_promote_is_new" + projectKey)) {
                return true;
            }
            return getBoolean("project_list_promote_is_new" + projectKey);
        }

        public void setNew(String projectKey, boolean hasShownPromote) {
            putBoolean("project_list_promote_is_new" + projectKey, hasShownPromote);
        }

        public int getShowCount(String projectKey) {
            return getInt("project_list_promote_count_" + projectKey);
        }

        public int getVersionCode(String projectKey) {
            return getInt("project_list_promote_version_code_" + projectKey);
        }

        public void incrementShowCount(String projectKey) {
            setShowCount(projectKey, getShowCount(projectKey) + 1);
        }

        public void resetShowCount(String projectKey) {
            setShowCount(projectKey, 0);
        }

    }
}
