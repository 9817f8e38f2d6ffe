/*
 * Updates an audio unit's fade span on the editor's selected audio track, then seeks to the view
 * that updateFadeDuration returns, at the start time. When no audio track is selected, the track
 * at index 0 is selected first so the update has a track to work on.
 */
package app.editor.preview2;

import android.view.View;

import app.editor.items.LibraryUnit;

public class TrackViewUpdateTask implements Runnable {
    public final EditorPanel editor;
    public final LibraryUnit unit;
    public final long startTime;
    public final long endTime;

    public TrackViewUpdateTask(EditorPanel editor, LibraryUnit unit, long startTime, long endTime) {
        this.editor = editor;
        this.unit = unit;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        if (EditorPanel.audioTrackOf(editor) == null) {
            EditorPanel.setSelectedAudioTrack(editor, EditorPanel.getAudioTrackAt(editor, 0));
        }
        View focused = EditorPanel.audioTrackOf(editor).updateFadeDuration(unit, startTime, endTime);
        EditorPanel.seekView(editor, focused, startTime);
    }
}
