package app.iap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.AccountHoldDialog;
import app.ui.dialog.ResumePausedSubscriptionDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

/**
 * The subscription's hold state. The last subscription bought is remembered; when billing is
 * ready and that subscription is no longer active, its payment is taken to have failed and the
 * account is on hold until it is active again or the state is reset.
 */
public final class AccountHoldUtil {
    private static final String PREFS = "account_hold";
    private static final String KEY_SKU = "sku";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_STATE = "state";
    private static final String STATE_HOLD = "hold";
    private static final String STATE_GRACE = "grace";

    private AccountHoldUtil() {
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Remembers the subscription just found purchased. */
    public static void saveSku(String token, String sku) {
        prefs().edit().putString(KEY_TOKEN, token).putString(KEY_SKU, sku).apply();
    }

    public static String getSubscriptionSku() {
        return prefs().getString(KEY_SKU, null);
    }

    public static boolean isAccountOnHold() {
        return STATE_HOLD.equals(prefs().getString(KEY_STATE, null));
    }

    public static boolean isInGracePeriod() {
        return STATE_GRACE.equals(prefs().getString(KEY_STATE, null));
    }

    public static void resetAllState() {
        prefs().edit().clear().apply();
    }

    /**
     * Called when billing is ready and no subscription is active. When a subscription was bought
     * before, the account is put on hold and the hold dialog shown; the runnable runs once it is
     * dismissed, and true is returned. Otherwise nothing happens and false is returned.
     */
    public static boolean checkAccountHold(Activity activity, final Runnable runnable) {
        if (getSubscriptionSku() == null) {
            return false;
        }
        prefs().edit().putString(KEY_STATE, STATE_HOLD).apply();
        showAccountHoldDialog(activity, new AsyncCallback<Object, Object>() {
            @Override
            public void onComplete(Object o) {
                runnable.run();
            }

            @Override
            public void onError(Object o) {
                runnable.run();
            }
        });
        return true;
    }

    /** Called while a subscription is active: an account that was on hold is thanked once. */
    public static void showThanksIfNeeded(Activity activity) {
        if (prefs().getString(KEY_STATE, null) == null) {
            return;
        }
        prefs().edit().remove(KEY_STATE).apply();
        Toast.makeText(activity, R.string.subscription_restored_thanks, Toast.LENGTH_LONG).show();
    }

    public static void showAccountHoldDialog(Activity activity, AsyncCallback callback) {
        AccountHoldDialog dialog = new AccountHoldDialog();
        dialog.setListener(callback);
        dialog.show(activity.getFragmentManager(), "AccountHoldDialog");
    }

    public static void showResumeDialog(Activity activity, AsyncCallback callback) {
        ResumePausedSubscriptionDialog dialog = new ResumePausedSubscriptionDialog();
        dialog.setDismissCallback(callback);
        dialog.show(activity.getFragmentManager(), "ResumePausedSubscriptionDialog");
    }
}
