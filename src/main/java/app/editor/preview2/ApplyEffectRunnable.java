package app.editor.preview2;

import app.clip.fx.TimelineTrack;
import app.editor.items.LibraryUnit;

/**
 * Puts the unit on the track and then ends the add on the owning handler.
 */
public class ApplyEffectRunnable implements Runnable {
    public final AutoAddHandler owner;
    public final boolean withIndex;
    public final TimelineTrack track;
    public final LibraryUnit unit;
    public final int index;

    /**
     * @param owner The owning handler
     * @param withIndex Whether the unit is inserted at the given index
     * @param track The track
     * @param unit The unit
     * @param index The index
     */
    public ApplyEffectRunnable(
            final AutoAddHandler owner,
            final boolean withIndex,
            final TimelineTrack track,
            final LibraryUnit unit,
            final int index
    ) {
        this.owner = owner;
        this.withIndex = withIndex;
        this.track = track;
        this.unit = unit;
        this.index = index;
    }

    @Override
    public void run() {
        // With withIndex set, the unit is inserted at index. Otherwise it is appended and index is
        // not used.
        if (this.withIndex) {
            this.track.insertUnit(this.unit, this.index);
        } else {
            this.track.appendUnit(this.unit, -1);
        }
        AutoAddHandler.finishAdd(this.owner);
    }
}
