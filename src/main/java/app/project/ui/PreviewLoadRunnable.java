/*
 * Finishes opening a project in the previewer. When nothing is pending it loads the timeline and
 * passes on the project name. It then either schedules a follow-up task after 150 ms on the
 * activity's handler or, with no handler, dismisses the progress dialog and reports the pending
 * items.
 */
package app.project.ui;

import app.timeline.TimelineEditor;

import com.torletro.powerdirector.project.PreviewerActivity;

import java.util.ArrayList;

/**
 * Open project and activity
 */
public class PreviewLoadRunnable implements Runnable {

    public final PreviewRebuildCallback parent;
    public final ArrayList pendingItems;
    public final TimelineEditor project;

    public PreviewLoadRunnable(PreviewRebuildCallback parent, ArrayList pendingItems, TimelineEditor project) {
        this.parent = parent;
        this.pendingItems = pendingItems;
        this.project = project;
    }

    public void run() {
        // A null list and an empty list are treated the same.
        if (pendingItems == null || pendingItems.isEmpty()) {
            PreviewerActivity.loadTimeline(parent.previewListener.activity, project);
            PreviewerActivity.acknowledge(parent.previewListener, project.getProjectName());
        }

        // Without a handler nothing can be scheduled, so the dialog is closed here and the run
        // ends.
        if (PreviewerActivity.getHandler(parent.previewListener.activity) == null) {
            parent.progressDialog.dismiss();
            PreviewerActivity.reportMissingClips(parent.previewListener, pendingItems, project);
            return;
        } else {
            PreviewerActivity.getHandler(parent.previewListener.activity).postDelayed(new PreviewExportTask(this), 150);
        }
    }
}
