/*
 * Zoom listener that tells a timeline marker view to refresh when the scale changes and to
 * reposition when the zoom is reset.
 */
package app.ui.dialog;

import com.torletro.powerdirector.widget.TLMarkerView;

public class MarkerViewListener implements ZoomController.ZoomListener {

    public final TLMarkerView markerView;

    public MarkerViewListener(TLMarkerView markerView) {
        this.markerView = markerView;
    }

    @Override
    public void onScaled(float newScale) {
        TLMarkerView.notifyRefresh(markerView);
    }

    @Override
    public void onReset() {
        TLMarkerView.notifyReposition(markerView);
    }
}
