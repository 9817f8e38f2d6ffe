package app.ui.dialog;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for a draw in landscape, then unregisters itself and shows the ad.
 */
public class OrientationDrawListener2 implements ViewTreeObserver.OnDrawListener {
    public final LeaveAppDialog owner;

    public OrientationDrawListener2(LeaveAppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDraw() {
        if (owner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Any IllegalStateException is swallowed, which also skips clearing the listener and
            // showing the ad.
            try {
                // The observer refuses a removal while it dispatches the draw, so it is posted.
                final View content = LeaveAppDialog.getContentView(owner);
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        content.getViewTreeObserver().removeOnDrawListener(OrientationDrawListener2.this);
                    }
                });
                LeaveAppDialog.setDrawListener(owner, null);
                LeaveAppDialog.loadAd(owner);
            } catch (IllegalStateException ignored) {}
        }
    }
}
