/*
 * Forwards ZoomController events to a TLContentTrackView: onScaled calls notifyLayoutChildren
 * without passing the factor, and onReset calls notifyScaleChildren.
 */
package app.ui.dialog;

import com.torletro.powerdirector.widget.TLContentTrackView;

public class TrackViewZoomListener implements ZoomController.ZoomListener {
    public final TLContentTrackView trackView;

    public TrackViewZoomListener(TLContentTrackView trackView) {
        this.trackView = trackView;
    }

    @Override
    public void onScaled(float scaleFactor) {
        TLContentTrackView.notifyLayoutChildren(this.trackView);
    }

    @Override
    public void onReset() {
        TLContentTrackView.notifyScaleChildren(this.trackView);
    }
}
