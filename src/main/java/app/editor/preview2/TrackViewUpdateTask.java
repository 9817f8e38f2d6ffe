package app.editor.preview2;

import android.view.View;

import app.editor.items.LibraryUnit;

public class TrackViewUpdateTask implements Runnable {
    public final TimelineController editor;
    public final LibraryUnit unit;
    public final long startTime;
    public final long endTime;

    public TrackViewUpdateTask(TimelineController editor, LibraryUnit unit, long startTime, long endTime) {
        this.editor = editor;
        this.unit = unit;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        // With no audio track selected, the one at index 0 is selected first, so
        // updateFadeDuration has a target.
        if (TimelineController.audioTrackOf(editor) == null) {
            TimelineController.setSelectedAudioTrack(editor, TimelineController.getAudioTrackAt(editor, 0));
        }
        View focused = TimelineController.audioTrackOf(editor).updateFadeDuration(unit, startTime, endTime);
        // Scrolls to the view returned by the fade update, at startTime.
        TimelineController.seekView(editor, focused, startTime);
    }
}
