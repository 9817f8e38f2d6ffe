package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * Forwards an integer argument to the associated activity's state-index handler.
 */
public class EditorIntRunnable implements Runnable {
    public final EditorActivity.VoiceRecordListener owner;
    public final int value;

    public EditorIntRunnable(EditorActivity.VoiceRecordListener owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        // The value is fixed at construction, so later changes where this was posted do not affect
        // it.
        owner.activity.setAudioLevel(value);
    }
}
