/*
 * Shows a toast naming the project's file, or "unknown" when no clip info is held, then dismisses
 * the progress dialog kept in the shared state.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

/**
 * failed callback of open project activity
 */
public class OpenProjectFailedRunnable implements Runnable {

    public final PreviewRebuildCallback state;

    public OpenProjectFailedRunnable(PreviewRebuildCallback state) {
        this.state = state;
    }

    public void run() {
        ClipInfo clipProject = state.rebuildCallback;
        String name = clipProject != null ? clipProject.getFilename() : "unknown";
        App.showShortToastFormatted(R.string.open_project_failed, name);
        state.progressDialog.dismiss();
    }
}
