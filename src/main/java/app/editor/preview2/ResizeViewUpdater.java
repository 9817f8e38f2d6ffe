/*
 * Places the host's resizable overlay over its current clip: it computes the bounds, sets the
 * rectangle with the first pip rotation and then shows the view. Nothing happens when the host has
 * no clip.
 */
package app.editor.preview2;

import android.graphics.Rect;
import android.view.View;

import app.timeline.ClipTransform;

public class ResizeViewUpdater implements Runnable {
    public final PipController host;

    public ResizeViewUpdater(PipController host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        if (PipController.getClip(host) == null) return;
        Rect r = host.computeBounds(PipController.getClip(host));
        ClipTransform info = PipController.getClip(host).getFirstPip();
        // A null rotation is treated as 0 degrees.
        int rotation = (info.getRotation() != null ? info.getRotation() : 0);
        // Snapping is switched off only while the rectangle is placed in code, and switched back
        // on right after.
        host.resizableView.setSnapSwitch(false);
        host.resizableView.setRectAt(r.left, r.top, r.width(), r.height(), rotation);
        host.resizableView.setSnapSwitch(true);
        host.resizableView.setVisibility(View.VISIBLE);
    }
}
