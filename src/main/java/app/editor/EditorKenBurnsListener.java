/*
 * Applies the Ken Burns dialog's choices to the editor. A single motion goes to applyIndex, the
 * effect step opens a preview runnable, and apply-all goes through applyUnit.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.KenBurnsDialog;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;

public class EditorKenBurnsListener implements KenBurnsDialog.MotionListener {
    public final EditorActivity activity;

    public EditorKenBurnsListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onMotionSelected(int motionType, RoiSetting roiSetting) {
        EditorActivity.getEditor(this.activity).applyIndex(motionType, roiSetting);
    }

    @Override
    public void onEffectApply(RoiSetting roiSetting) {
        // The Ken Burns step opens on the current view and clip, starting from the chosen ROI.
        View currentView = this.activity.getCurrentView();
        TrackClip currentUnit = this.activity.getCurrentUnit();
        new EditorActivityPreviewRunnable(this.activity, currentView, currentUnit, roiSetting).run();
    }

    @Override
    public void onMotionApplyAll(int motionType, RoiSetting roiSetting) {
        View currentView = this.activity.getCurrentView();
        // disableUndo runs first with the same view and ROI. applyUnit then gets true as its last
        // argument, which a single motion choice never passes.
        EditorActivity.getEditor(this.activity).disableUndo(currentView, roiSetting);
        EditorActivity.getEditor(this.activity).applyUnit(currentView, motionType, roiSetting, true);
    }
}
