package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.KenBurnsDialog;
import app.editor.edit.EditState;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;

/**
 * Forwards Ken Burns dialog choices to the editor.
 */
public class EditorKenBurnsListener implements KenBurnsDialog.MotionListener {
    public final EditorActivity activity;

    public EditorKenBurnsListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onMotionSelected(int i, RoiSetting roiSetting) {
        EditorActivity.getEditor(this.activity).applyIndex(i, roiSetting);
    }

    @Override
    public void onEffectApply(RoiSetting roiSetting) {
        // Edit mode becomes KEN_BURNS before the ROI is applied to the current view and clip.
        EditorActivity.setEditMode(this.activity, EditState.EditMode.KEN_BURNS);
        View currentView = this.activity.getCurrentView();
        TrackClip currentUnit = this.activity.getCurrentUnit();
        this.activity.applyRoiSetting(currentView, currentUnit, roiSetting);
    }

    @Override
    public void onMotionApplyAll(int i, RoiSetting roiSetting) {
        View currentView = this.activity.getCurrentView();
        // Apply-all sets the effect first, then the motion for the current view with true.
        EditorActivity.getEditor(this.activity).disableUndo(currentView, roiSetting);
        EditorActivity.getEditor(this.activity).applyUnit(currentView, i, roiSetting, true);
    }
}
