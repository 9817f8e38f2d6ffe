/*
 * Click handler for the voice-over button. It does nothing while the activity is busy, and stops
 * an active recording or preview if one is running. Otherwise it starts recording at the playhead:
 * on the selected audio track at once, or after a dialog listing the two tracks, whose
 * AudioTrackClickListener reuses the same start time, anchor view and max time.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.ProduceSettingsDialog2;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.util.ArrayList;

public class VoiceOverClickListener implements View.OnClickListener {

    public final EditorActivity activity;

    public VoiceOverClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (EditorActivity.getBusyFlag(activity)) {
            return;
        }

        if (EditorActivity.isRecording(activity)) {
            EditorActivity.stopRecording(activity);
        } else if (EditorActivity.isPreviewing(activity)) {
            EditorActivity.stopPreview(activity);
        } else {
            long startTime = activity.getCurrentPosition();
            long maxTime = EditorActivity.getTimelineEditor(activity).getLatestEndTime();

            // Requires room of 1000000 past the playhead. With maxTime 5000000, a start at 4200000
            // gives 5200000 >= maxTime, so the toast shows and nothing records.
            if (Math.max(0L, startTime + 1000000L) >= maxTime) {
                App.showShortToast(R.string.text_message_cannot_start_voice_over);

                return;
            }

            View currentView = activity.getCurrentView();
            TrackClip segment = activity.getCurrentUnit();
            int audioId = EditorActivity.getEditor(activity).getSelectedAudioId();

            if (audioId == TimelineEditor.getAudioId(0) || audioId == TimelineEditor.getAudioId(1)) {
                long endTime = maxTime;

                // Inside the current clip, recording stops at the clip's end, capped by maxTime. A
                // clip ending at 3000000, with start 1000000 and maxTime 8000000, gives endTime
                // 3000000.
                if (segment != null && startTime < segment.getEndUs()) {
                    endTime = Math.min(maxTime, segment.getEndUs());
                }

                activity.startVoiceRecording(currentView, startTime, endTime, audioId);
            } else {
                activity.dismissToolbarIfShown();

                ArrayList<ProduceSettingsDialog2.SettingOption> settings = new ArrayList<>();
                settings.add(new ProduceSettingsDialog2.SettingOption(App.getStringRes(R.string.audio_track_1), null, TimelineEditor.getAudioId(0), false, true));
                settings.add(new ProduceSettingsDialog2.SettingOption(App.getStringRes(R.string.audio_track_2), null, TimelineEditor.getAudioId(1), false, true));

                ProduceSettingsDialog2 fragment = new ProduceSettingsDialog2();
                fragment.setTitle(activity.getString(R.string.please_select_an_audio_track));
                fragment.setOptions(settings);
                fragment.setSettingType(ProduceSettingsDialog2.SettingType.VOICE_RECORD);
                // This path ends at maxTime, because AudioTrackClickListener does not look at the
                // current clip.
                fragment.setPositiveListener(new AudioTrackClickListener(this, maxTime, currentView, startTime));
                fragment.show(activity.getFragmentManager(), "SettingsDetailsDialogFragment");
            }
        }
    }
}
