package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * A Runnable that asks the editor timeline controller of its activity to stop the preview.
 */
public class EditorLayoutRunnable implements Runnable {
    public final EditorActivity activity;

    public EditorLayoutRunnable(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A timeline controller must exist when this runs; it is not checked for null.
        EditorActivity.getTimelineController(activity).stopPreview();
    }
}
