/*
 * Confirm action of a preview dialog. It loads the given timeline into the previewer's activity
 * and then dismisses the dialog.
 */
package app.project.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;
import app.timeline.TimelineEditor;
import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewDownloadClickListener implements View.OnClickListener {
    public final TimelineEditor timeline;
    public final PreviewerActivity.ProjectPreviewer previewer; public final ConfirmDialog dialog;

    public PreviewDownloadClickListener(PreviewerActivity.ProjectPreviewer previewer, TimelineEditor timeline, ConfirmDialog dialog) {
        this.previewer = previewer;
        this.timeline = timeline;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PreviewerActivity.loadTimeline(previewer.activity, timeline);
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved, where a plain dismiss would throw.
        dialog.dismissAllowingStateLoss();
    }
}
