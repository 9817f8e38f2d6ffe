/*
 * Main-thread follow-up to a TrimState event on a VpTrack, posted by ClipEventCallback. If a view
 * is selected and the active effect rejects the target, onAfterSelect runs unless the target's
 * data is a LibraryUnit. Afterwards the target's view becomes the selected view only when it wraps
 * a TrackClip whose clip passes isSpecialItem; otherwise the selection is left as it is.
 */
package app.clip.fx;

import app.iap.ItemBase;
import app.editor.items.LibraryUnit;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

public class ClipUpdateTask implements Runnable {
    public final ClipEventCallback owner;
    public final Object target;

    public ClipUpdateTask(ClipEventCallback owner, Object target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        if (VpTrack.getSelectedView(owner.timeline) != null) {
            if(!VpTrack.getActiveEffect(owner.timeline).isSelectable(target)) {
                ItemBase base = (ItemBase) target;
                if (!(base.getData() instanceof LibraryUnit)) {
                    owner.timeline.onAfterSelect();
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

        VpTrack.setSelectedViewOf(owner.timeline, holder.getView());
    }
}
