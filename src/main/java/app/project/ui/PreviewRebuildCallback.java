/*
 * Receives the result of opening a project for preview and passes it to the UI thread. A failure
 * posts an OpenProjectFailedRunnable, and success posts a PreviewLoadRunnable with the timeline
 * and its missing files.
 */
package app.project.ui;

import android.app.ProgressDialog;

import app.diagnostics.AsyncCallback;
import app.timeline.TimelineEditor;
import com.torletro.powerdirector.project.PreviewerActivity;

import java.util.ArrayList;

public class PreviewRebuildCallback extends AsyncCallback<TimelineEditor, Exception> {
    public final ProgressDialog progressDialog;
    public final ClipInfo rebuildCallback;
    public final PreviewerActivity.ProjectPreviewer previewListener;

    public PreviewRebuildCallback(PreviewerActivity.ProjectPreviewer previewListener, ProgressDialog progressDialog, ClipInfo rebuildCallback) {
        this.previewListener = previewListener;
        this.progressDialog = progressDialog;
        this.rebuildCallback = rebuildCallback;
    }

    @Override
    public void onError(Exception e) {
        // runOnUiThread runs the runnable at once when already on the UI thread and queues it
        // otherwise, so views are only touched there.
        previewListener.activity.runOnUiThread(new OpenProjectFailedRunnable(this));
    }

    @Override
    public void onComplete(TimelineEditor timeline) {
        // The missing files are collected here, before the thread change, so the runnable receives
        // them together with the timeline.
        ArrayList missingFiles = timeline.getMissingFiles();
        previewListener.activity.runOnUiThread(new PreviewLoadRunnable(this, missingFiles, timeline));
    }
}
