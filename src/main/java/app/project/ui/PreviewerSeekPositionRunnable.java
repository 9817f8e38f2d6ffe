/*
 * Main-thread step that seeks the previewer to the value carried by a seek event.
 */
package app.project.ui;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerSeekPositionRunnable implements Runnable
{
    public final Object value;
    public final PreviewerSeekCallback holder;

    public PreviewerSeekPositionRunnable(PreviewerSeekCallback subscriber, Object value) {
        this.holder = subscriber;
        this.value = value;
    }

    @Override
    public void run() {
        // Only a Long is used as the position. Any other type, and null, turns the event into a
        // no-op instead of a ClassCastException.
        if (value instanceof Long) {
            PreviewerActivity.seekTo(holder.previewerHolder, (Long) value);
        }
    }
}
