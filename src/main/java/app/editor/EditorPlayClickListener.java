/*
 * Play button handler. It always pauses playback first, then schedules a delayed action for the
 * play button id with a delay of 200, but only when the timeline holds clips; an empty timeline
 * stays paused.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class EditorPlayClickListener implements View.OnClickListener {
    public final EditorActivity activity;

    public EditorPlayClickListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onClick(View view) {
        EditorActivity.pausePlayback(this.activity);
        if (EditorActivity.getEditor(this.activity).getTimelineState().hasClips()) {
            EditorActivity.postDelayedIndex(this.activity, R.id.btn_play, 200);
        }
    }
}
