/*
 * Forwards opacity changes from the opacity panel to the editor's track. If the track is not
 * active, it first selects the clip's track and opens the picture-in-picture editor for the clip.
 */
package app.editor.preview2;

import app.timeline.MediaClip2;
import app.timeline.TrackClip;

public class ValueChangeListener implements OpacityControlPanel.OpacityCallback {

    public final EditorPanel owner;
    public final TrackClip clip;
    public final MediaClip2 effect;

    public ValueChangeListener(EditorPanel owner, TrackClip clip, MediaClip2 effect) {
        this.owner = owner;
        this.clip = clip;
        this.effect = effect;
    }

    @Override
    public void onOpacityChanged(float value, boolean fromUser) {
        // This activation runs before setClipAlpha, so the alpha is always set on an active track.
        if (!EditorPanel.findTrack(owner).isActive()) {
            owner.editorActivity.setEffectByIndex(owner.findClipTrackIndex());
            owner.openPipEditor(clip);
        }
        // fromUser is passed through unchanged, so the track can tell user changes from other
        // ones.
        EditorPanel.findTrack(owner).setClipAlpha(effect, value, fromUser);
    }
}
