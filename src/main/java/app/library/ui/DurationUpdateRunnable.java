/*
 * Switches a sound-clip row from downloading to ready: the add button is shown, progress and
 * download controls are hidden, and the duration text is set.
 */
package app.library.ui;

import android.view.View;

import app.editor.items.SoundClipUnit;
import app.diagnostics.StringUtils;

public class DurationUpdateRunnable implements Runnable {
    public final SoundClipDownloadCallback holder;

    public DurationUpdateRunnable(SoundClipDownloadCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.viewHolder.addButton.setVisibility(View.VISIBLE);
        holder.viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
        holder.viewHolder.downloadProgress.setProgress(100);
        holder.viewHolder.downloadButton.setVisibility(View.INVISIBLE);
        holder.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
        // getDuration() is divided by 1000, then raised to at least 1000 before formatting; e.g.
        // 250000 becomes 250 and then 1000.
        long duration = ((SoundClipUnit) holder.task.item)
                .getDuration() / 1000;

        if (duration < 1000) {
            duration = 1000;
        }
        holder.viewHolder.durationView.setText(StringUtils.formatDuration(duration));
        // In silent mode the finished task is handed back to the fragment's download queue.
        if (holder.silent) {
            SoundClipLibraryFragment.accessEnqueueDownload(holder.host, holder.task);
        }
    }
}
