/*
 * Runnable that collectKey posts 125 ms after a key burst starts; it dispatches the collected keys
 * for the captured activity.
 */
package app.editor;

import android.app.Activity;

public class ProcessKeysRunnable implements Runnable {

    public final Activity activity;

    public ProcessKeysRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HotKeyHandler.processPendingKeys(activity);
    }
}
