/*
 * Click handler for a PIP clip view. It resets the editor panel's drag flag and attaches the
 * selection controller to the view. When the clip has effects, it selects one of them and sets the
 * activity's ready state to false. Views whose unit is null are ignored.
 */
package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip2;

import com.torletro.powerdirector.EditorActivity;

public class FxClipSelectListener extends PipTimelineController.SelectClickListener {
    public final PipTimelineController editor;

    public FxClipSelectListener(PipTimelineController editor) {
        editor.super();

        this.editor = editor;
    }

    @Override
    public void onSelected(View view) {
        MediaClip2 clip = (MediaClip2) TimelineTrack.getUnit(view);

        if (clip == null) return;

        EditorPanel panel = editor.sessionRef.get();
        if (panel != null) {
            panel.resetDragFlag();
        }
        PipTimelineController.getSelectionController(editor).attach(view);
        EffectWrapper[] effects = clip.getFxArray();
        if (effects.length > 0) {
            // Find first fx that is not a skin smooth effect, else take the first one
            EffectWrapper firstEffect = effects[0];
            // With effects [skin smooth, fx A], fx A is chosen; if no entry is a non-skin-smooth
            // fx, effects[0] stays selected.
            for (EffectWrapper item : effects) {
                if (!item.isPrivateSkinSmooth() && item.effect.isFx()) {
                    firstEffect = item;
                    break;
                }
            }
            PipTimelineController.getSelectionController(editor).select(firstEffect);
            EditorActivity activity = editor.activityRef.get();
            if (activity != null) {
                activity.setReadyState(false);
            }
        }
    }
}
