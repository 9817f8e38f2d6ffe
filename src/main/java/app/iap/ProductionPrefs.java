/*
 * Typed accessors for production counters, a failure date and an in-progress flag. They are kept
 * in a PreferenceStore named after the package plus "_preferences", which is the name Android uses
 * for an app's default shared preferences.
 */
package app.iap;

import app.diagnostics.PreferenceStore;

import com.torletro.powerdirector.App;

// Manages preferences for production tracking
public class ProductionPrefs extends PreferenceStore {
    public ProductionPrefs() {
        super(App.getAppContext(), App.getAppContext().getPackageName() + "_preferences");
    }

    public int getProducedCount() {
        // The counts default to 0, and the fail date to 0L, when they were never written.
        return getInt("produced.count", 0);
    }

    public void setProducedCount(int value) {
        putInt2("produced.count", value);
    }

    public int getProducedCountForAd() {
        return getInt("produced.count_for_ad", 0);
    }

    public void setProducedCountForAd(int value) {
        putInt2("produced.count_for_ad", value);
    }

    public long getLatestProduceFailDate() {
        return getLong("latest_produce_fail_date", 0L);
    }

    public void setLatestProduceFailDate(long date) {
        putLong2("latest_produce_fail_date", date);
    }

    public boolean isProductionInProgress() {
        return getBoolean("production.in_progress");
    }

    public void setProductionInProgress(boolean value) {
        putBoolean2("production.in_progress", value);
    }
}
