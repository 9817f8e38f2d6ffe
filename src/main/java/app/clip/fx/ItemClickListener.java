/*
 * Handles a selection on a PiP track item in a fixed order. It first resolves the item's unit from
 * the view. It then clears the editor session's drag flag, selects the view and binds the clip's
 * skin smooth effect. Last, it sets the activity's ready state to false.
 */
package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip2;

import com.torletro.powerdirector.EditorActivity;

/**
 * Click listener for PiP track items: selects the clicked view and binds the
 * clip's skin smooth effect to the selection controller.
 */
public class ItemClickListener extends PipTimelineController.SelectClickListener {
    public ItemClickListener(PipTimelineController controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onSelected(View v) {
        // The cast throws ClassCastException when the view's unit is not a MediaClip2. A view with
        // no unit returns before anything changes.
        final MediaClip2 clip        = (MediaClip2) TimelineTrack.getUnit(v);
        if (clip == null)
            return;

        // When the session reference yields null, only the drag flag reset is skipped; selection
        // and binding still run.
        final EditorPanel session = controller.sessionRef.get();
        if (session != null) {
            session.resetDragFlag();
        }

        PipTimelineController.getSelectionController(controller).selectView(v);

        EffectWrapper target = clip.getSkinSmoothEffect();

        PipTimelineController.getSelectionController(controller).bindEffect(target);
        // When the activity reference yields null, the ready state is simply left unchanged.
        final EditorActivity activity = controller.activityRef.get();
        if (activity != null) {
            activity.setReadyState(false);
        }


    }

    public final PipTimelineController controller;

}
