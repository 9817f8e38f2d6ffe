package app.ui.dialog;

import android.content.res.Configuration;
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
            // Any IllegalStateException from unregistering is swallowed, which also skips clearing
            // the listener and showing the ad.
            try {
                LeaveAppDialog.getContentView(owner).getViewTreeObserver().removeOnDrawListener(this);
                LeaveAppDialog.setDrawListener(owner, null);
                LeaveAppDialog.loadAd(owner);
            } catch (IllegalStateException ignored) {}
        }
    }
}
