package app.account;

import android.preference.PreferenceManager;

import com.torletro.powerdirector.App;
import com.torletro.wonton.ProductActivation;

import app.iap.IapManager;
import app.iap.ProUtil;

/**
 * The user's standing as the screens ask about it: activation of bundled builds (handed on to
 * ProductActivation, whose key check stays in force) and subscription (handed on to IapManager).
 * "Pending" marks a key accepted for activation outside the server flow, which shows the important
 * announcement instead of the activation dialog.
 */
public final class AccountState {
    private static final String KEY_PENDING = "isActivationPending";

    private AccountState() {
    }

    /** True on builds that must be activated with a product key. */
    public static boolean isBundleBuild() {
        return ProductActivation.isActivationRequired();
    }

    public static boolean isBundled() {
        return isBundleBuild();
    }

    public static boolean isActivationSupported() {
        return isBundleBuild();
    }

    public static boolean isLoginRequired() {
        return isBundleBuild();
    }

    public static boolean isActivationHidden() {
        return !isBundleBuild();
    }

    public static boolean canActivate() {
        return isBundleBuild() && !isActivated();
    }

    public static boolean isActivated() {
        return ProductActivation.isUnlocked();
    }

    public static boolean isActivationVerified() {
        return isActivated();
    }

    public static boolean isSignedIn() {
        return isActivated();
    }

    /** Checks the key with the activation library; only a key it accepts is valid. */
    public static boolean isValidKey(String key) {
        return ProductActivation.validateProductCode(key) >= 0;
    }

    public static void setActivated(boolean activated) {
        if (activated) {
            ProductActivation.markActivated();
        }
    }

    public static void setPending(boolean pending) {
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putBoolean(KEY_PENDING, pending).apply();
    }

    public static boolean needsImportantAnnouncement() {
        return !isActivated() && PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean(KEY_PENDING, false);
    }

    public static boolean isAnnouncementOnly() {
        return needsImportantAnnouncement();
    }

    public static boolean isSubscribed() {
        IapManager iap = IapManager.getInstance();
        return iap != null && iap.hasActiveSubscription();
    }

    public static boolean isVerified() {
        return isSubscribed();
    }

    public static boolean isPaidUser() {
        return ProUtil.canUseProFeatures();
    }

    public static boolean isRestricted() {
        return !isPaidUser();
    }
}
