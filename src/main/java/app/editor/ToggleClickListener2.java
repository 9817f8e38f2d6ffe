/*
 * Each click either pauses playback while the preview plays, or pops the top task and pushes a new
 * MediaTab step in its place.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class ToggleClickListener2 implements View.OnClickListener {
    public final EditorActivity activity;

    public ToggleClickListener2(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (EditorActivity.isPreviewPlaying(activity)) {
            EditorActivity.pausePlayback(activity);
        } else {
            EditorActivity.popTaskWith(activity, null);
            EditorActivity.pushTaskStep(activity, activity.new MediaTab());
        }
    }
}
