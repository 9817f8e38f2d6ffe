/*
 * Relays a drag event from the timeline scroll view to every track that allows flipping, with x
 * moved from scroll-view coordinates into track coordinates. Each copy is written into a Parcel
 * and rebuilt through DragEvent.CREATOR. The result is true when at least one track handled its
 * copy.
 */
package app.editor.preview2;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Parcel;
import android.view.DragEvent;

import app.clip.fx.TimelineTrack;

import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class DragEventForwarder implements TimelineHorizontalScrollView.DispatchDragListener {
    public final EditorPanel owner;

    public DragEventForwarder(EditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        List<TimelineTrack> targets = new ArrayList<TimelineTrack>();
        for (TimelineTrack t : EditorPanel.tracksOf(owner)) {
            if (t.isFlipAllowed()) {
                targets.add(t);
            }
        }
        // With no eligible track, the event is reported as not handled.
        if (targets.isEmpty()) {
            return false;
        }

        boolean handled = false;
        // All tracks use the first target's left edge, after the empty view before the tracks. For
        // example, event x 300, scroll 1000, empty view 380, track left 20 and header 120 give 780.
        float x = event.getX() + EditorPanel.scrollViewOf(owner).getScrollX() -
                owner.trackStack.preEmptyView.getWidth() - targets.get(0).getTrackView().getLeft() -
                EditorPanel.scrollViewOf(owner).getHeaderWidth();

        // Each track gets a copy of the event, rebuilt through a parcel with x moved into track coordinates.
        for (TimelineTrack t : targets) {
            Parcel eventParcel = Parcel.obtain();
            try {
                eventParcel.writeInt(event.getAction());
                eventParcel.writeFloat(x);
                eventParcel.writeFloat(event.getY());
                // A constant 0 fills the slot between y and the clip-data flag.
                eventParcel.writeInt(0);
                final ClipData clipData = event.getClipData();
                final ClipDescription clipDesp = event.getClipDescription();
                // A 1 or 0 flag comes before each optional part, so the reader knows whether a
                // ClipData or ClipDescription follows.
                if (clipData == null) {
                    eventParcel.writeInt(0);
                } else {
                    eventParcel.writeInt(1);
                    clipData.writeToParcel(eventParcel, 0);
                }
                if (clipDesp == null) {
                    eventParcel.writeInt(0);
                } else {
                    eventParcel.writeInt(1);
                    clipDesp.writeToParcel(eventParcel, 0);
                }
                // The parcel is rewound so CREATOR reads from the first value written rather than
                // from the end of the data.
                eventParcel.setDataPosition(0);
                DragEvent newEvent = DragEvent.CREATOR.createFromParcel(eventParcel);
                // The |= keeps the result true once any track handles its copy, and the remaining
                // tracks still get theirs.
                handled |= t.dispatchDragEvent(EditorPanel.scrollViewOf(owner), newEvent);
            } finally {
                // Recycled in finally so the pooled parcel goes back even when building or
                // dispatching throws.
                eventParcel.recycle();
            }
        }
        return handled;
    }
}
