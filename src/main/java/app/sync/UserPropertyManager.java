package app.sync;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torletro.powerdirector.App;

/**
 * Hands the stored user group, subscription plan and price to the analytics user properties, so
 * events after a purchase carry them.
 */
public class UserPropertyManager {
    private static final UserPropertyManager INSTANCE = new UserPropertyManager();

    public static UserPropertyManager getInstance() {
        return INSTANCE;
    }

    public void updateUserProperties() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(App.getAppContext());
        analytics.setUserProperty("UserType", App.getSubscriptionType(""));
        analytics.setUserProperty("SubscriptionPeriod", App.getSubscriptionPlan(""));
    }
}
