package app.clip.fx;

import android.view.View;

public class ViewSelectRunnable implements Runnable {
    public final ViewSelectCallback owner;
    public final Object view;

    public ViewSelectRunnable(ViewSelectCallback owner, Object view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        // Payloads that are not Views, including null, are dropped; a clip view gets its stabilizer marker.
        if (view instanceof View) VpTrack.addStabilizeEffectOf(owner.controller, (View) view);
    }
}
