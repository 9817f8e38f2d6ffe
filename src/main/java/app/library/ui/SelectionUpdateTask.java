package app.library.ui;

import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Resets the thin item frame and hides the cancel button, download button, progress bar and
 * unselected mark. selectedMark shows only for a selected item.
 */
public class SelectionUpdateTask implements Runnable {
    public final ColorPresetDownloadListener owner;

    public SelectionUpdateTask(ColorPresetDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Nothing to update while no holder is bound.
        if (owner.library.libraryHolder != null) {
            owner.library.libraryHolder.frame.setBackground(App.getAppResources().getDrawable(R.drawable.icon_library_thin_item_frame));
            // A null itemHolder counts as not selected.
            if (owner.library.itemHolder != null && owner.library.itemHolder.selected) {
                owner.library.libraryHolder.unselectedMark.setVisibility(View.INVISIBLE);
                owner.library.libraryHolder.selectedMark.setVisibility(View.VISIBLE);
                owner.library.libraryHolder.cancelButton.setVisibility(View.INVISIBLE);
                owner.library.libraryHolder.progressBar.setVisibility(View.INVISIBLE);
                owner.library.libraryHolder.downloadButton.setVisibility(View.INVISIBLE);
            } else {
                owner.library.libraryHolder.unselectedMark.setVisibility(View.INVISIBLE);
                owner.library.libraryHolder.selectedMark.setVisibility(View.INVISIBLE);
                owner.library.libraryHolder.cancelButton.setVisibility(View.INVISIBLE);
                owner.library.libraryHolder.downloadButton.setVisibility(View.INVISIBLE);
                owner.library.libraryHolder.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
