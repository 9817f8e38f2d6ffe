package app.produce2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Shows the saving step as finished on the main thread once the export finishes.
 */
public class ProgressDoneTask implements Runnable {
    public final ProgressListener listener;

    public ProgressDoneTask(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The saving step ends at its full share of the bar (half of it before a cloud upload).
        listener.panel.listener.onProgress(App.getStringRes(R.string.progress_saving), listener.panel.uploadToCloud ? 50 : 100);
    }
}
