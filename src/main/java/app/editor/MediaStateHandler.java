/*
 * Handles selection change events for the editor. It tells the trim controller about the new
 * selection, updates the unit index the controller tracks and posts a UI refresh. Unless a tab
 * switch is in progress, it also shows a track hint for the message.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.clip.fx.TimelineTrack;

public class MediaStateHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public MediaStateHandler(EditorActivity activity, EventBus.EventType type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object message) {
        // This is read before onSelectionChanged records the message, so it compares the message
        // against the previous selection.
        boolean isNewSelection = EditorActivity.getTrimController(activity).isDifferentSelection(message);
        EditorActivity.getTrimController(activity).onSelectionChanged(message);
        updateMediaPanel(message, isNewSelection);
        refreshView(message, isNewSelection);

        // During a tab switch only the hint is skipped; the controller and panel updates above
        // still run.
        if (activity.isTabSwitching) {
            return;
        }
        activity.showTrackHint(message);
    }

    public final void refreshView(Object message, boolean isNewSelection) {
        activity.postToUi(null);
    }

    public final void updateMediaPanel(Object message, boolean isNewSelection) {
        // Only a TrimState that can trim on at least one side, on a trimmable unit, selects the
        // clip track index. Every other message, including null, clears the pending index.
        if ((message instanceof TimelineTrack.TrimState)
                && (((TimelineTrack.TrimState)message).canTrimLeft() || ((TimelineTrack.TrimState)message).canTrimRight())) {
            if (EditorActivity.getTrimController(activity).isTrimmableUnit()) {
                int selectedUnitIndex = activity.editorPanel.findClipTrackIndex();
                EditorActivity.getTrimController(activity).selectUnitIndex(selectedUnitIndex, isNewSelection);
            } else {
                EditorActivity.getTrimController(activity).clearPendingIndex(null);
            }
        } else {
            EditorActivity.getTrimController(activity).clearPendingIndex(null);
        }
    }
}
