/*
 * Sets the view held by a SaveProjectTask back to enabled; the task posts this to the main thread
 * when saving ends.
 */
package app.core;

import android.view.View;

public class EnableViewRunnable implements Runnable {
    public final SaveProjectTask task;

    public EnableViewRunnable(SaveProjectTask aTask) {
        this.task = aTask;
    }

    @Override
    public void run() {
        View view = task.view;
        view.setEnabled(true);
    }
}
