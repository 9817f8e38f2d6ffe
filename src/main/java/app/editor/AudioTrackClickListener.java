/*
 * Positive-button listener for the audio-track chooser that starts voice recording on the chosen
 * track, from the captured start time through the captured max time, anchored to the captured
 * view.
 */
package app.editor;

import android.content.DialogInterface;
import android.view.View;

import app.timeline.TimelineEditor;

import com.torletro.powerdirector.EditorActivity;

public class AudioTrackClickListener implements DialogInterface.OnClickListener {

    public final VoiceOverClickListener owner;
    public final long maxTime;
    public final View anchorView;
    public final long startTime;

    public AudioTrackClickListener(VoiceOverClickListener owner, long maxTime, View anchorView, long startTime) {
        this.owner = owner;
        this.maxTime = maxTime;
        this.anchorView = anchorView;
        this.startTime = startTime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any id other than the two audio track ids is ignored, so no recording starts.
        if (which == TimelineEditor.getAudioId(0) || which == TimelineEditor.getAudioId(1)) {
            long endTime = maxTime;
            owner.activity.startVoiceRecording(anchorView, startTime, endTime, which);
        }
    }
}
