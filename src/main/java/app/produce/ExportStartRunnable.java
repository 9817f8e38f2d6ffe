package app.produce;

import app.produce2.ProduceDialogBase;
import app.task.TaskManager.ProduceTask;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ExportStartRunnable implements Runnable {
    public final ProduceActivity activity;
    public final ProduceDialogBase format;

    public ExportStartRunnable(ProduceActivity activity, ProduceDialogBase format) {
        this.activity = activity;
        this.format = format;
    }

    @Override
    public void run() {
        // The previous produce task is cleared first.
        ProduceActivity.setProduceTask(activity, (ProduceTask)null);
        // An existing regular file is only rescanned, not produced again. A missing path or a
        // directory starts a new produce.
        if (ProduceActivity.getOutputFile(activity).exists() && ProduceActivity.getOutputFile(activity).isFile()) {
            ProduceActivity.scanOutputFile(activity, new MediaScanFinishedListener(this));
        } else {
            ProduceActivity.startProduce(activity, new ExportResultCallback(this, format));
        }
    }
}
