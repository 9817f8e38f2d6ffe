/*
 * Runnable that repeats LibraryAdapter.hideWaitingCursor through the static accessors: it removes
 * any pending delayed runnable, clears the handler, then stops and hides the cursor.
 */
package app.library.ui;

import android.view.View;

public class WaitingCursorHider implements Runnable {
    public final LibraryAdapter owner;

    public WaitingCursorHider(LibraryAdapter owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        // The runnable is removed before the handler is cleared, so it cannot fire later.
        if (LibraryAdapter.getHandler(owner) != null) {
            LibraryAdapter.getHandler(owner).removeCallbacks(LibraryAdapter.getDelayedRunnable(owner));
            LibraryAdapter.setHandler(owner, null);
        }
        LibraryAdapter.getWaitingCursor(owner).clearAnimation();
        LibraryAdapter.getWaitingCursor(owner).setVisibility(View.INVISIBLE);
    }
}
