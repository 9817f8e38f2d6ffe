/*
 * Feeds the volume dialog from the selected timeline clip and writes the dialog's changes back to
 * the editor. Each getter looks up the selected clip again, and returns 0 or false when no clip is
 * selected or the clip is neither video nor music.
 */
package app.editor;

import app.ui.dialog.VolumeDialog;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.EditorActivity;

public class EditorAudioProvider implements VolumeDialog.VolumeController {
    public final EditorActivity activity;

    public EditorAudioProvider(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    // Returns the selected clip only when it carries audio (video or music).
    public final TrackClip getCurrentAudio() {
        TrackClip currentUnit = this.activity.getCurrentUnit();
        // A missing clip and a clip of another type both give null, so callers never get a clip
        // without audio.
        if (currentUnit == null || (!MediaTypeChecks.isVideo(currentUnit.getTimelineClip()) && !MediaTypeChecks.isMusic(currentUnit.getTimelineClip()))) {
            return null;
        }
        return currentUnit;
    }

    @Override
    public long getDuration() {
        TrackClip currentAudio = getCurrentAudio();
        if (currentAudio != null) {
            return currentAudio.getDurationUs();
        }
        return 0;
    }

    @Override
    public int getVolume() {
        TrackClip currentAudio = getCurrentAudio();
        if (currentAudio != null) {
            // The clip stores volume as a factor and the dialog uses percent, e.g. 0.75f * 100
            // rounds to 75.
            return Math.round(currentAudio.getVolume() * 100.0f);
        }
        return 0;
    }

    @Override
    public boolean isMuted() {
        TrackClip currentAudio = getCurrentAudio();
        return currentAudio != null && currentAudio.isMute();
    }

    @Override
    public boolean isFadeInEnabled() {
        TrackClip currentAudio = getCurrentAudio();
        return currentAudio != null && currentAudio.getFadeInDurationUs() > 0;
    }

    @Override
    public boolean isFadeOutEnabled() {
        TrackClip currentAudio = getCurrentAudio();
        return currentAudio != null && currentAudio.getFadeOutDurationUs() > 0;
    }

    @Override
    public void applyVolume(boolean muted, int volume, long fadeInUs, long fadeOutUs) {
        if (EditorActivity.getEditor(this.activity) != null) {
            // Percent is turned back into a factor, e.g. 75 / 100.0f = 0.75f; float division keeps
            // the fraction that integer division would drop. The call is skipped when there is no
            // editor.
            EditorActivity.getEditor(this.activity).updateUnitAudio(muted, volume / 100.0f, fadeInUs, fadeOutUs);
        }
    }
}
