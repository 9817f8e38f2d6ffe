/*
 * Click handler for a VpTrack clip view. It resets the panel drag flag, attaches the active effect
 * selector to the view, selects the clip's skin smooth effect and sets the activity's ready state
 * to false. Views with no unit are ignored.
 */
package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.timeline.Clip;
import app.timeline.EffectWrapper;

import com.torletro.powerdirector.EditorActivity;

public class VideoClipSelectListener extends VpTrack.EffectClickListener {
    public final VpTrack editor;

    public VideoClipSelectListener(VpTrack editor) {
        editor.super();

        this.editor = editor;
    }

    @Override
    public void onSelected(View view) {
        Clip clip = (Clip) TimelineTrack.getUnit(view);

        if (clip == null) return;

        EditorPanel panel = editor.sessionRef.get();
        if (panel != null) panel.resetDragFlag();

        VpTrack.getActiveEffect(editor).attach(view);
        EffectWrapper selectEffect = clip.getSkinSmoothEffect();
        VpTrack.getActiveEffect(editor).select(selectEffect);
        EditorActivity activity = editor.activityRef.get();
        if (activity != null) activity.setReadyState(false);
    }
}
