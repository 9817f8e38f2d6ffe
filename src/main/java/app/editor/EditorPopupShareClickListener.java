package app.editor;

import android.view.View;

import app.project.ui.backup.BackupManager;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.EditorActivity;

public class EditorPopupShareClickListener implements View.OnClickListener {
    public final EditorActivity.SettingsPopup popup;

    public EditorPopupShareClickListener(EditorActivity.SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // Backs up the controller's current timeline, then closes the popup. This assumes
        // getTimelineController is non-null while the popup is showing.
        TimelineEditor timeline = EditorActivity.getTimelineController(popup.editor).getTimelineState();
        BackupManager.backupProject(timeline);
        EditorActivity.getPopupWindow(popup).dismiss();
    }
}
