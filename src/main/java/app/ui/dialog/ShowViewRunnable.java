/*
 * Wraps a WaitingCursorDialog so that showing its loading panel can be deferred. Changing
 * visibility is view work and must run on the UI thread.
 */
package app.ui.dialog;

import android.view.View;

public class ShowViewRunnable implements Runnable {
    public final WaitingCursorDialog owner;

    public ShowViewRunnable(WaitingCursorDialog waitingCursorDialog) {
        this.owner = waitingCursorDialog;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Makes the waiting view visible when run.
        WaitingCursorDialog.getLoadingPanel(this.owner).setVisibility(View.VISIBLE);
    }
}
