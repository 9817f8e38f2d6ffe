/*
 * Runs on the main thread once AudioRecorderStatusHandler has a recording status. It resets the
 * activity's recording state and then shows one short toast chosen by that status.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import app.iap.VoiceRecorder;

public class AudioRecordErrorTask implements Runnable {
    public final AudioRecorderStatusHandler owner;
    public final VoiceRecorder.RecordingStatus error;

    public AudioRecordErrorTask(AudioRecorderStatusHandler owner, VoiceRecorder.RecordingStatus error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.activity.resetRecordingState();
        // INVALID_OPERATION gets the audio recorder setup error message. Every other status,
        // including UNKNOWN, gets the general recording error message.
        switch (error) {
            case INVALID_OPERATION:
                App.showShortToast(R.string.text_message_error_setup_audio_recorder);
                break;
            default:
                App.showShortToast(R.string.text_message_error_recording_audio);
                break;
        }
    }
}
