/*
 * Sets the view held by a ProduceProjectTask back to enabled; the task posts this to the main
 * thread when production completes or fails.
 */
package app.core;

import android.view.View;

public class EnableProduceViewRunnable implements Runnable {
    public final ProduceProjectTask task;

    public EnableProduceViewRunnable(ProduceProjectTask aTask) {
        this.task = aTask;
    }

    @Override
    public void run() {
        View view = task.view;
        view.setEnabled(true);
    }
}
