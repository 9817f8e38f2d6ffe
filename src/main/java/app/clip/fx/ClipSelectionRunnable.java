/*
 * Main-thread step on PipTimelineController after a selection event. If a view is selected and the
 * selection controller rejects the target, onAfterSelect runs unless the target's data is a
 * LibraryUnit. The target's view then becomes the selected view only if it holds a TrackClip whose
 * clip passes isSpecialItem. The target must be a TimelineTrack.TrimState, and also an ItemBase
 * when the first branch runs, or the casts throw.
 */
package app.clip.fx;

import app.iap.ItemBase;
import app.editor.items.LibraryUnit;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

public class ClipSelectionRunnable implements Runnable {
    public final UnitChangeCallback host;
    public final Object target;

    public ClipSelectionRunnable(UnitChangeCallback host, Object target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public void run() {
        if (PipTimelineController.getSelectedView(host.editor) != null) {
            if(!PipTimelineController.getSelectionController(host.editor).isSelectable(target)) {
                ItemBase base = (ItemBase) target;
                if (!(base.getData() instanceof LibraryUnit)) {
                    host.editor.onAfterSelect();
                }
            }
        }

        TimelineTrack.TrimState holder = (TimelineTrack.TrimState) target;
        if (!(holder.getData() instanceof TrackClip)) {
            return;
        }

        TrackClip trackClip = (TrackClip) holder.getData();
        if(!MediaTypeChecks.isSpecialItem(trackClip.getTimelineClip())) {
            return;
        }

        PipTimelineController.setSelectedView(host.editor, holder.getView());
    }
}
