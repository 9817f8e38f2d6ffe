/*
 * Main-thread runnable posted once preparation succeeds: hides the success handler's view with
 * GONE and dismisses its progress HUD.
 */
package app.editor.preview2;

import android.view.View;

public class DismissLoadingRunnable implements Runnable {
    public final PrepareSuccessHandler task;

    public DismissLoadingRunnable(PrepareSuccessHandler task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.view.setVisibility(View.GONE);
        task.dialog.dismiss();
    }
}
