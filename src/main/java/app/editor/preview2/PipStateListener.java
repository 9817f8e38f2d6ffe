/*
 * Turns PipController's committed frame edits into changes on a clip. When the preview task is not
 * on top, onApply wraps a PipApplyAction in a CommandGroup and hands it to
 * EditorPanel.applyEditBatch. Otherwise it writes the values straight into the clip and its
 * timeline unit.
 */
package app.editor.preview2;

import app.editor.EventBus;
import app.timeline.command.CommandGroup;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.timeline.CanvasSettings;
import app.timeline.ClipTransform;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;

public class PipStateListener implements PipController.PipListener {

    public final EditorPanel timeline;
    public final MediaClip2 clip;
    public final TrackClip unit;

    public PipStateListener(EditorPanel timeline, MediaClip2 clip, TrackClip unit) {
        this.timeline = timeline;
        this.clip = clip;
        this.unit = unit;
    }


    @Override
    public void onApply(MediaClip2 _clip, ClipTransform oldTransform, ClipTransform newTransform, CanvasSettings oldColor, CanvasSettings newColor, float oldAlpha, float newAlpha, boolean oldFlipped, boolean newFlipped) {
        MediaClip2 boundClip = clip;

        if (!timeline.editorActivity.isPreviewTaskTop()) {
            final CommandGroup action = new CommandGroup();

            // Passing the new values first makes the action's apply perform the edit and its
            // revert restore the old values.
            action.add(new PipApplyAction(this, _clip, newTransform, newColor, newAlpha, newFlipped, oldTransform, oldColor, oldAlpha, oldFlipped));

            EditorPanel.applyEditBatch(timeline, action);
        } else {
            // update PIP transform directly
            ClipTransform current = _clip.getFirstPip();
            // Changes the clip's existing first-PIP transform in place instead of replacing it.
            current.setPosition(newTransform.getPositionX(), newTransform.getPositionY());
            current.setSize(newTransform.getWidth(), newTransform.getHeight());
            current.setRotation(newTransform.getRotation());

            _clip.setCanvas(newColor);
            _clip.setOpacity(newAlpha);

            // Runs after all the direct writes, so the parameters are built from the new
            // transform, canvas and opacity.
            _clip.buildEffectParameters();

            // 2 marks a flipped unit, the value PipController reads back when comparing flip
            // state.
            unit.setUserRotate(newFlipped ? 2 : 0);

            timeline.editorActivity.updatePanelVisibility();
        }
    }

    @Override
    public void onCancel() {
        TimelineTrack track = EditorPanel.videoTrackOf(timeline);

        // Posts no event when the selected clip's track is a PipTimelineController or when there is none.
        if (track != null && !(track instanceof PipTimelineController))
            EventBus.postEvent(EventBus.EventType.TIMELINE_UNITS_CHANGED);
    }


}
