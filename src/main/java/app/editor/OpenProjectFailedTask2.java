/*
 * UI step after a failed project load. It shows a short toast naming the project file, then closes
 * the loading dialog.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class OpenProjectFailedTask2 implements Runnable {
    public final LoadProjectCallback2 loadTask;

    public OpenProjectFailedTask2(LoadProjectCallback2 loadProjectCallback2) {
        this.loadTask = loadProjectCallback2;
    }

    @Override
    public void run() {
        Object[] formatArgs = new Object[1];
        // Without clip info, the toast says unknown instead of a file name.
        formatArgs[0] = this.loadTask.clipInfo == null ? "unknown" : this.loadTask.clipInfo.getFilename();
        App.showShortToastFormatted(R.string.open_project_failed, formatArgs);
        // A failed dismiss is swallowed, so the toast has already been shown either way.
        try {
            this.loadTask.dialog.dismiss();
        } catch (Exception unused) {
        }
    }
}
