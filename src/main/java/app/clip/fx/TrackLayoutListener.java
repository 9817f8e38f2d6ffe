/*
 * Sets drag and drop values once, from the first layout that has a positive height. It passes that
 * height to setDragIndex and then unregisters itself. If a dummy item view is in the track, it
 * measures that view's thumbnail host for setDropIndex and then removes the dummy.
 */
package app.clip.fx;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class TrackLayoutListener implements View.OnLayoutChangeListener {
    public TrackLayoutListener(PipTimelineController controller) {
        this.controller = controller;
    }

    @Override
    public void onLayoutChange(View v,
                               int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // initialize drag & drop margin only once
        final int h = bottom - top;
        // Layouts with zero height change nothing and leave the listener registered for a later
        // layout.
        if (h > 0) {
            PipTimelineController.setDragIndex(controller, h);
            v.removeOnLayoutChangeListener(this);
            // no need to use dummy item view
            final View dummy = controller.contentLayout.findViewById(R.id.track_dummy_item_view);
            if (dummy != null) {
                final View child = dummy.findViewById(R.id.item_view_thumbnail_host);
                if (child != null) {
                    // The child's height must be read here, before the dummy is removed from the
                    // layout.
                    PipTimelineController.setDropIndex(controller, child.getHeight());
                }
                // The dummy is removed even when it holds no thumbnail host, and in that case
                // setDropIndex is never called.
                controller.contentLayout.removeView(dummy);
            }
        }
    }

    public final PipTimelineController controller;
}
