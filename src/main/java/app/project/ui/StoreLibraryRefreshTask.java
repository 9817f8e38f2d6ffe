/*
 * Background step that blocks until the effect manager finishes initializing, then loads the
 * library for the activity's current type. Running it on the main thread would block the UI during
 * that wait.
 */
package app.project.ui;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.effects.loader.EffectManager;

public class StoreLibraryRefreshTask implements Runnable
{
    public final StoreLibraryActivity activity;

    public StoreLibraryRefreshTask(StoreLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EffectManager.awaitInitialization();
        StoreLibraryActivity.loadLibraryFor(activity, StoreLibraryActivity.getLibraryType(activity));
    }
}
