package app.produce;

import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.produce.ProduceActivity;

/**
 * A runnable that carries out a produce dialog's pending action when run. A null task makes it do
 * nothing.
 */
public class ProduceTaskRunnable implements Runnable {
    public final ProduceActivity activity;
    public final ProduceDialogBase task;

    public ProduceTaskRunnable(ProduceActivity activity, ProduceDialogBase task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        if (task != null) {
            task.runPendingAction();
        }
    }
}
