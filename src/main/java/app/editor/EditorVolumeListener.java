/*
 * Connects the audio mixing dialog to the editor's per-track volumes. It reads one track's volume
 * by id and writes back a map from track id to volume.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;

import app.ui.dialog.AudioMixingDialog;

public class EditorVolumeListener implements AudioMixingDialog.VolumeListener {
    public final EditorActivity activity;

    public EditorVolumeListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public float getVolume(int trackId) {
        // With no editor, the dialog reads 0.0f for every track, and any changes are dropped.
        if (EditorActivity.getEditor(this.activity) == null) {
            return 0.0f;
        }
        return EditorActivity.getEditor(this.activity).getTimelineState().getTrackVolume(trackId);
    }

    @Override
    public void onVolumesChanged(HashMap<Integer, Float> volumes) {
        if (EditorActivity.getEditor(this.activity) == null) {
            return;
        }
        EditorActivity.getEditor(this.activity).applyTrackVolumes(volumes);
    }
}
