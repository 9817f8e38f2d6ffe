/*
 * Implements DragHost for the handlers by reading the owning TimelineDragListener through its
 * static accessors, so the track, the shared drag offset, the unit handler and the mode reset all
 * come from that one listener. Adding a library unit or a track clip is delegated to the unit
 * handler against the listener's track, with the result reported to the given callback.
 */
package app.timeline.dragdrop;

import app.clip.fx.TimelineTrack;
import app.diagnostics.AsyncCallback;
import app.editor.items.LibraryUnit;
import app.timeline.TrackClip;

class DragHostAdapter implements TimelineDragHandler.DragHost {
    private final TimelineDragListener dragListener;

    DragHostAdapter(final TimelineDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public void addLibraryUnit(final LibraryUnit unit, AsyncCallback<LibraryUnit, Void> onComplete) {
        TimelineDragListener.getScope(dragListener).addVideoPiP(unit, TimelineDragListener.getTimeline(dragListener), onComplete, true);
    }

    @Override
    public TimelineTrack getTrack() {
        return TimelineDragListener.getTimeline(dragListener);
    }

    @Override
    public DragOffset getDragOffset() {
        return TimelineDragListener.getDragState(dragListener);
    }

    @Override
    public void addTrackClip(final TrackClip source, AsyncCallback<TrackClip, Void> onComplete) {
        TimelineDragListener.getScope(dragListener).addPipIfAllowed(source, TimelineDragListener.getTimeline(dragListener), onComplete);
    }

    @Override
    public void resetMode() {
        TimelineDragListener.resetMode(dragListener);
    }
}
