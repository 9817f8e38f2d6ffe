/*
 * Resets a sound-clip row to its not-downloaded state after a failed download, with the download
 * button shown and progress back at zero, then shows a toast.
 */
package app.library.ui;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class NetworkErrorRunnable implements Runnable {
    public final SoundClipDownloadCallback holder;

    public NetworkErrorRunnable(SoundClipDownloadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.viewHolder.downloadButton.setVisibility(View.VISIBLE);
        holder.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
        holder.viewHolder.addButton.setVisibility(View.INVISIBLE);
        holder.viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
        holder.viewHolder.downloadProgress.setProgress(0);
        // Being offline takes precedence; any other failure is reported as a failed server
        // connection.
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.network_connect_to_server_fail);
        }
    }
}
