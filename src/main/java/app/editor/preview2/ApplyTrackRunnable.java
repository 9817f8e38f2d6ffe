package app.editor.preview2;

import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.editor.items.LibraryUnit;

/**
 * Adds a library unit to a track through the undo manager. A TrackScrollTask finishes the add once
 * it completes.
 */
public class ApplyTrackRunnable implements Runnable {
    public final AutoAddHandler owner;
    public final TimelineTrack track;
    public final LibraryUnit item;
    public final boolean scrollFlag;
    public final int index;

    /**
     * @param owner The owning handler
     * @param track The track
     * @param item The target item
     * @param scrollFlag The flag handed on to the add runnable
     * @param index The index
     */
    public ApplyTrackRunnable(
            final AutoAddHandler owner,
            final TimelineTrack track,
            final LibraryUnit item,
            final boolean scrollFlag,
            final int index
    ) {
        this.owner = owner;
        this.track = track;
        this.item = item;
        this.scrollFlag = scrollFlag;
        this.index = index;
    }

    @Override
    public void run() {
        // Only PiP tracks get a slot to scroll to. Other tracks pass -1, and their scroll step
        // does nothing.
        boolean needScrollToTrack = this.track instanceof PipTimelineController;
        int slot = needScrollToTrack ? AutoAddHandler.slotOf(this.owner) : -1;
        TrackScrollTask callback = new TrackScrollTask(this, needScrollToTrack, slot);
        EditorPanel.undoManagerOf(this.owner.editor).addVideoPiP(this.item, this.track, callback, false);
    }
}
