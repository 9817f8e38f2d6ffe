/*
 * Holds process-wide static state for a GDPR consent flow and decides whether a consent screen
 * must be shown. Callers set display fields through the setters, then call checkGdprPolicy, which
 * runs initGdpr. initGdpr loads the shared preferences, starts EU-list and privacy-policy
 * refreshes once their stored next-refresh times have passed, and maps the device region plus the
 * stored accepted and changed flags to a ConsentStatus. A status that needs consent launches
 * GDPRConfirmActivity with the configured extras; otherwise the listener's onProceed runs.
 * acceptGdpr records consent and notifies the listener. Several methods read the static
 * preferences field, so initGdpr must run before them.
 */
package app.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Log;

import com.torletro.clgdpr.GDPRConfirmActivity;

import okhttp3.OkHttpClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GdprManager {
    /**
     * Created when the class loads, so it binds to the Looper of the thread that first touches
     * GdprManager; a thread with no Looper would fail here.
     */
    public static final Handler handler = new Handler();

    public static RefreshCallback callback = null;

    public static OkHttpClient httpClient;

    static {
        // Shared client with 30-second connect and read timeouts, built once in the static
        // initializer and exposed through getHttpClient.
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
        httpClient = builder.build();
    }

    /**
     * Set by updateDebugMode from a marker file or a stored flag, or directly by setDebugMode.
     */
    public static Boolean debugMode = false;
    public static String logPrefix = "***";
    public static GdprListener listener;

    /**
     * Null until initGdpr assigns it; every method that reads it needs initGdpr to have run first.
     */
    public static SharedPreferences preferences;

    /**
     * onAccept runs only from acceptGdpr, always before onProceed; onProceed also runs from
     * checkGdprPolicy when no consent screen is needed.
     */
    public interface GdprListener {
        void onAccept();

        void onProceed();
    }

    public enum Orientation {
        Portrait, Landscape, Auto
    }

    public enum VerticalPosition {
        Top, Middle, Bottom
    }

    public enum ConsentStatus {
        First_Launch, Privacy_Policy_Changed, Privacy_Policy_Checking_Expired, None
    }

    public static Orientation orientation = Orientation.Portrait;
    public static VerticalPosition position = VerticalPosition.Middle;
    public static String productName = "ActionDirector Mobile for Android";
    public static String displayName = null;
    public static String productDescription = null;
    /**
     * Zero means no background is set; checkGdprPolicy passes these ids only when they are above
     * zero.
     */
    public static int portraitBackgroundId = 0;
    public static int landscapeBackgroundId = 0;


    public static void setProductName(final String name) {
        productName = name;
    }

    public static void setDisplayName(final String name) {
        displayName = name;
    }

    public static void setOrientation(final Orientation ori) {
        orientation = ori;
    }

    public static void setPosition(final VerticalPosition pos) {
        position = pos;
    }

    public static void setProductDescription(final String desc) {
        GdprManager.productDescription = desc;
    }

    public static void setLandscapeBackgroundId(final int id) {
        landscapeBackgroundId = id;
    }

    public static void setListener(final GdprListener listener) {
        GdprManager.listener = listener;
    }

    /**
     * pf and the static preferences open the same file name in private mode, so both sets of
     * writes land in one store. preferences must already be set by initGdpr.
     */
    public static void acceptGdpr(final Activity a) {
        final SharedPreferences pf = a.getSharedPreferences(GdprManager.class.getSimpleName(), Context.MODE_PRIVATE);
        pf.edit().putBoolean("CL_IS_GDPR_PRIVACY_POLICY_ACCEPTED", true).apply();
        // Clear GDPR changed flag
        pf.edit().putBoolean("CL_IS_GDPR_PRIVACY_POLICY_CHANGED", false).apply();
        // The last-modified date is stamped only when none is stored yet, using yyyy/MM/dd in the
        // US locale, so later acceptances keep the first stored value.
        if (preferences.getString("CL_PRIVACY_POLICY_LAST_MODIFIED", "").equals("")) {
            preferences.edit().putString("CL_PRIVACY_POLICY_LAST_MODIFIED",
                    new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.US).format(Calendar.getInstance().getTime())).apply();

            Log.d(GdprManager.logPrefix + "[acceptGDPR]", "Update localModified to now: " + preferences.getString("CL_PRIVACY_POLICY_LAST_MODIFIED", ""));
        }
        if (listener != null) {
            listener.onAccept();
            listener.onProceed();
        }
    }

    /**
     * Debug mode is on if a file named CL_GDPR_Debug exists at the external storage root or the
     * stored CL_GDPR_DEBUG_MODE flag is true; the file alone is enough, even when the flag is
     * false.
     */
    public static boolean updateDebugMode(final Context context) {
        final File debugFile = new File(Environment.getExternalStorageDirectory() + File.separator + "CL_GDPR_Debug");
        final SharedPreferences pf = context.getSharedPreferences(GdprManager.class.getSimpleName(), Context.MODE_PRIVATE);
        final boolean hasDebugFlag = pf.getBoolean("CL_GDPR_DEBUG_MODE", false);
        GdprManager.debugMode = debugFile.exists() || hasDebugFlag;
        return GdprManager.debugMode;
    }

    public static void setDebugMode(final boolean enable, final Activity activity) {
        GdprManager.debugMode = enable;
        final SharedPreferences pf = activity.getSharedPreferences(GdprManager.class.getSimpleName(), Context.MODE_PRIVATE);
        // Clearing the three refresh times to zero makes the next initGdpr treat the EU list and
        // privacy policy as due for refresh.
        resetGdprState(activity);
        pf.edit().putBoolean("CL_GDPR_DEBUG_MODE", enable).apply();
        // ExitProcessRunnable runs 100 ms later on the handler, after the apply() calls above have been
        // queued.
        handler.postDelayed(new ExitProcessRunnable(), 100L);
    }

    /**
     * Resets the changed flag and all refresh deadlines but leaves the accepted flag alone, so a
     * user who accepted is still not asked again on first-launch grounds.
     */
    public static void resetGdprState(final Activity activity) {
        final SharedPreferences pf = activity.getSharedPreferences(GdprManager.class.getSimpleName(), Context.MODE_PRIVATE);
        pf.edit().putBoolean("CL_IS_GDPR_PRIVACY_POLICY_CHANGED", false).apply();
        pf.edit().putLong("CL_EU_LIST_NEXT_REFRESH_TIME", 0L).apply();
        pf.edit().putLong("CL_PRIVACY_POLICY_NEXT_REFRESH_TIME", 0L).apply();
        pf.edit().putLong("CL_PRIVACY_POLICY_NEXT_FORCE_REFRESH_TIME", 0L).apply();
    }

    /**
     * A refresh is skipped only when today's midnight is still before the stored deadline and no
     * force is requested; a stored deadline of 0, as written by resetGdprState, always triggers
     * one.
     */
    public static void updateEuListIfNeeded(final boolean forceRefresh) {
        final long euListNextRefreshTime = preferences.getLong("CL_EU_LIST_NEXT_REFRESH_TIME", 0L);
        // Comparing against midnight rather than the current time means a deadline set for any
        // moment today counts as reached from the start of the day.
        if (getToday().getTimeInMillis() < euListNextRefreshTime && !forceRefresh) {
            return;
        }
        Log.d(logPrefix + "[updateEUListIfNeeded]", "Need to refresh EU list");
        new EuCountryListUpdater().start();
    }

    /**
     * Same deadline rule as updateEuListIfNeeded, using CL_PRIVACY_POLICY_NEXT_REFRESH_TIME;
     * forceRefresh is also passed on to the updater.
     */
    public static void updatePrivacyIfNeeded(final String productName, final boolean forceRefresh) {
        final long nextRefreshTime = preferences.getLong("CL_PRIVACY_POLICY_NEXT_REFRESH_TIME", 0L);
        if (getToday().getTimeInMillis() < nextRefreshTime && !forceRefresh) {
            return;
        }
        Log.d(logPrefix + "[updatePrivacyIfNeeded]", "Need to refresh privacy policy");
        new PrivacyPolicyUpdater(productName, forceRefresh).start();
    }

    public static Boolean getDebugMode() {
        return debugMode;
    }

    public static String getLogPrefix() {
        return logPrefix;
    }

    public static boolean isEmptyText(final CharSequence text) {
        return GdprManager.isNullOrEmpty(text);
    }

    /**
     * The literal text null counts as empty, ignoring case, so both "null" and "NULL" return true.
     */
    public static boolean isNullOrEmpty(final CharSequence text) {
        return text == null || text.length() == 0 || "null".equalsIgnoreCase(text.toString());
    }

    /**
     * On Android versions below N the result is always true. From N on, the country is taken from
     * the first entry of the default LocaleList.
     */
    public static boolean isGdprRegion() {
        final boolean preNougat = Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        final String euCountries = preferences.getString("CL_EU_LIST", "");
        final String locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                LocaleList.getDefault().get(0).getCountry() :
                Locale.getDefault().getCountry();
        // Fall back to the built-in EU country list when no list has been stored
        if (!isNullOrEmpty(euCountries)) {
            // contains is a plain substring test on the stored text, so a country code such as DE
            // matches anywhere in it.
            return euCountries.contains(locale) || preNougat;
        }
        // Used only when no list is stored; the same substring test runs against this bracketed
        // list.
        return "[AI,AT,AX,AW,BE,BG,BL,BM,BQ,CW,CY,CZ,DE,DK,EA,EE,ES,FI,FK,FR,GB,GF,GL,GI,GP,GR,HR,HU,IC,IE,IM,IS,IT,KY,LT,LU,LI,LV,MF,MQ,MS,MT,NC,NL,NO,PF,PL,PM,PN,PT,RE,RO,SE,SH,SI,SK,SX,TC,TF,VG,WF,YT]"
                .contains(locale) || preNougat;
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static boolean isPrivacyPolicyUnaccepted() {
        return !preferences.getBoolean("CL_IS_GDPR_PRIVACY_POLICY_ACCEPTED", false);
    }

    public static boolean isPrivacyPolicyChanged() {
        return preferences.getBoolean("CL_IS_GDPR_PRIVACY_POLICY_CHANGED", false);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static Calendar getToday() {
        return getTodayMidnight();
    }

    /**
     * Zeroes hour, minute, second and millisecond in the default time zone, so every call on the
     * same day returns the same instant.
     */
    public static Calendar getTodayMidnight() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static RefreshCallback getCallback() {
        return callback;
    }

    public static Orientation getOrientation() {
        return orientation;
    }

    public static VerticalPosition getPosition() {
        return position;
    }

    /**
     * updateDebugMode opens its own preferences, so it may run first, but preferences must be
     * assigned before the two refresh checks because both read it.
     */
    public static ConsentStatus initGdpr(final Context context, final String productName) {
        updateDebugMode(context);
        preferences = context.getSharedPreferences(GdprManager.class.getSimpleName(), Context.MODE_PRIVATE);
        GdprManager.updateEuListIfNeeded(false); // only update EU list when it is out-of-date
        GdprManager.updatePrivacyIfNeeded(productName, false); // only update privacy data when expired or out-of-date
        // Outside the GDPR region the result is always None. Inside it, a missing acceptance wins
        // over a changed policy: unaccepted returns First_Launch even if the changed flag is set.
        if (GdprManager.isGdprRegion()) {
            if (GdprManager.isPrivacyPolicyUnaccepted()) {
                return ConsentStatus.First_Launch;
            } else if (GdprManager.isPrivacyPolicyChanged()) {
                return ConsentStatus.Privacy_Policy_Changed;
            }
        }
        return ConsentStatus.None;
    }

    public static ConsentStatus checkGdprPolicy(final Activity activity) {
        final ConsentStatus gdprConsentStatus = initGdpr(activity, productName);
        // When a consent screen is needed, the listener is not called here; it is called later
        // from acceptGdpr.
        if (gdprConsentStatus == ConsentStatus.First_Launch ||
                gdprConsentStatus == ConsentStatus.Privacy_Policy_Changed ||
                gdprConsentStatus == ConsentStatus.Privacy_Policy_Checking_Expired) {
            Log.d(GdprManager.logPrefix + "[checkGDPRPolicy]",
                    "Show GDPR Permission at " + gdprConsentStatus);
            final Intent intent = new Intent(activity, GDPRConfirmActivity.class);
            if (!isNullOrEmpty(productName)) {
                intent.putExtra("kDISPLAY_PRODUCT_NAME_FOR_REQUEST", productName);
            }
            if (!isNullOrEmpty(displayName)) {
                intent.putExtra("kDISPLAY_PRODUCT_NAME_FOR_DISPLAY", displayName);
            }
            if (!isNullOrEmpty(productDescription)) {
                intent.putExtra("kDISPLAY_PRODUCT_DESCRIPTION", productDescription);
            }
            // Portrait passes only the portrait id, Landscape only the landscape id, and Auto
            // passes whichever of the two are set.
            switch (orientation) {
                case Portrait:
                    if (portraitBackgroundId > 0) {
                        intent.putExtra("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_PORTRAIT", portraitBackgroundId);
                    }
                    break;
                case Landscape:
                    if (landscapeBackgroundId > 0) {
                        intent.putExtra("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_LANDSCAPE", landscapeBackgroundId);
                    }
                    break;
                case Auto:
                    if (portraitBackgroundId > 0) {
                        intent.putExtra("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_PORTRAIT", portraitBackgroundId);
                    }
                    if (landscapeBackgroundId > 0) {
                        intent.putExtra("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_LANDSCAPE", landscapeBackgroundId);
                    }
                    break;
                default:
                    break;
            }
            // Lets the confirmation screen tell a first acceptance from a re-acceptance after a
            // policy change.
            intent.putExtra("kIS_FIRST_LAUNCH", gdprConsentStatus == ConsentStatus.First_Launch);
            activity.startActivity(intent);
        } else { // proceed directly
            // If the caller is the confirmation activity itself and consent is no longer needed,
            // it closes instead of notifying the listener.
            if (!(activity instanceof GDPRConfirmActivity)) {
                if (GdprManager.listener != null) {
                    listener.onProceed();
                }
                Log.d(GdprManager.logPrefix + "[checkGDPRPolicy]", "DO NOT need to show GDPR Permission");
            } else {
                activity.finish();
            }
        }
        return gdprConsentStatus;
    }

    public interface RefreshCallback {
        void onRefresh(boolean success);
    }
}
