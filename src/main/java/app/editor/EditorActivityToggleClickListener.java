/*
 * Play/pause click handler for the editor preview. A playing preview is paused.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityToggleClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public EditorActivityToggleClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean playing = EditorActivity.isPreviewPlaying(activity);
        if (playing) {
            EditorActivity.pausePreview(activity);
        } else {
            // When the preview is not playing, popTaskWith is called with no follow-up task.
            EditorActivity.popTaskWith(activity, null);
        }
    }
}
