/*
 * Receives the result of a project load and moves all follow-up work to the UI thread. On success,
 * LoadProjectTask gets the project and its missing-file list. On failure, OpenProjectFailedTask2
 * shows a toast. Both tasks read this object's activity, progress dialog and clip info.
 */
package app.editor;

import android.app.ProgressDialog;

import com.torletro.powerdirector.EditorActivity;

import java.util.ArrayList;

import app.diagnostics.AsyncCallback;
import app.project.ui.ClipInfo;
import app.timeline.TimelineEditor;

public class LoadProjectCallback2 extends AsyncCallback<TimelineEditor, Exception> {
    public final EditorActivity activity;
    public final ProgressDialog dialog;
    public final ClipInfo clipInfo;

    public LoadProjectCallback2(EditorActivity editorActivity, ProgressDialog progressDialog, ClipInfo clipInfo) {
        this.activity = editorActivity;
        this.dialog = progressDialog;
        this.clipInfo = clipInfo;
    }

    @Override
    public void onComplete(TimelineEditor timelineEditor) {
        // The missing-file list is read before the hop to the UI thread, so LoadProjectTask
        // receives it ready to use.
        ArrayList clips = timelineEditor.getMissingFiles();
        this.activity.runOnUiThread(new LoadProjectTask(this, timelineEditor, clips));
    }

    @Override
    public void onError(Exception exc) {
        this.activity.runOnUiThread(new OpenProjectFailedTask2(this));
    }
}
