/*
 * Adds progress reporting to AsyncCallback: publishProgress calls onProgress inline when no
 * handler is set, or posts a ProgressRunnable, following the same rules as notifyComplete.
 */
package app.diagnostics;

import android.util.Log;

public abstract class ProgressTask<C, E, P> extends AsyncCallback<C, E> {
    public static final String PROGRESS_TAG = "r";

    public abstract void onProgress(P p);

    public final void publishProgress(P progress) {
        try {
            if (this.handler == null) {
                onProgress(progress);
            } else {
                this.handler.post(new ProgressRunnable(this, progress));
            }
        } catch (Exception e) {
            Log.e(PROGRESS_TAG, "invoke onProgress failed", e);
        }
    }
}
