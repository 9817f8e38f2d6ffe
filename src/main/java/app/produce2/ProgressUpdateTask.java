/*
 * Main-thread step that passes export progress to the dialog listener under the saving label.
 */
package app.produce2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProgressUpdateTask implements Runnable {
    public final ProgressListener listener;
    public final int progress;

    public ProgressUpdateTask(ProgressListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        // With a cloud upload, saving fills only the first half of the bar: 80 becomes 40 and 75
        // becomes 37 by integer division.
        if (listener.panel.uploadToCloud) {
            listener.panel.listener.onProgress(
                    App.getStringRes(R.string.progress_saving), progress / 2);
        } else {
            listener.panel.listener.onProgress(
                    App.getStringRes(R.string.progress_saving), progress);
        }
    }
}
