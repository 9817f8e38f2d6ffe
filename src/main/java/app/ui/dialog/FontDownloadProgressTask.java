/*
 * Runnable that sets the download progress bar of the owner's font item to the value captured at
 * construction. The item view is looked up only when the task runs, so it acts on whichever
 * fontItem the owner holds at that moment.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ProgressBar;

import com.torletro.powerdirector.DRA140414_02.R;

public class FontDownloadProgressTask implements Runnable {

    private final CloudFontDownloadListener owner;
    private final int progress;

    FontDownloadProgressTask(CloudFontDownloadListener owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        View item = owner.owner.fontItem.itemView;
        ProgressBar progressBar = (ProgressBar) item.findViewById(R.id.progress_bar_download);
        progressBar.setProgress(progress);
    }

}
