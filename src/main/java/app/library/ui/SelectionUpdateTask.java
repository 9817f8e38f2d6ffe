/*
 * Refreshes the item's row after a color preset change. It resets the frame drawable, then either
 * shows the check icon and hides the status, cancel, progress and download controls (when
 * selected), or hides all five (when not).
 */
package app.library.ui;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class SelectionUpdateTask implements Runnable {
    public final ColorPresetDownloadListener owner;

    public SelectionUpdateTask(ColorPresetDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Nothing happens when the item has no view holder.
        if (owner.item.viewHolder != null) {
            owner.item.viewHolder.frame.setBackground(App.getAppResources().getDrawable(R.drawable.icon_library_thin_item_frame));
            // A null itemHolder counts as not selected.
            if (owner.item.itemHolder != null && owner.item.itemHolder.selected) {
                owner.item.viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                owner.item.viewHolder.checkIcon.setVisibility(View.VISIBLE);
                owner.item.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
                owner.item.viewHolder.progressBar.setVisibility(View.INVISIBLE);
                owner.item.viewHolder.downloadButton.setVisibility(View.INVISIBLE);
            } else {
                // When not selected, every indicator, including the check icon, is set INVISIBLE,
                // which keeps its space in the layout.
                owner.item.viewHolder.statusIcon.setVisibility(View.INVISIBLE);
                owner.item.viewHolder.checkIcon.setVisibility(View.INVISIBLE);
                owner.item.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
                owner.item.viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                owner.item.viewHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
