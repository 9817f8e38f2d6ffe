/*
 * Turns each event bus message into a recording status and hands it to AudioRecordErrorTask on the
 * main thread.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import app.iap.VoiceRecorder;

public class AudioRecorderStatusHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public AudioRecorderStatusHandler(EditorActivity activity, EventBus.EventType type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object message) {
        // A null message becomes UNKNOWN, which later shows the general recording error. Any
        // non-null message must be a RecordingStatus, or the cast throws.
        VoiceRecorder.RecordingStatus error = (message != null)
                ? (VoiceRecorder.RecordingStatus) message
                : VoiceRecorder.RecordingStatus.UNKNOWN;
        App.runOnMainThread(new AudioRecordErrorTask(this, error));
    }
}
