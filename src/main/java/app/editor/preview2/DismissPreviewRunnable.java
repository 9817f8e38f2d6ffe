/*
 * Main-thread runnable posted when preparation fails: hides the error handler's view with GONE and
 * dismisses its progress HUD.
 */
package app.editor.preview2;

import android.view.View;

public class DismissPreviewRunnable implements Runnable {
    public final PrepareErrorHandler task;

    public DismissPreviewRunnable(PrepareErrorHandler task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.view.setVisibility(View.GONE);
        task.dialog.dismiss();
    }
}
