package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.VideoListerActivity;

/** A long press on a produced video starts multiple selection, for deleting several at once. */
public class ItemLongClickListener implements View.OnLongClickListener {
    public final VideoListerActivity activity;

    public ItemLongClickListener(VideoListerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        VideoListerActivity.getSelectionManager(this.activity).multiSelect = true;
        VideoListerActivity.getSelectionManager(this.activity).toggleSelection(v);
        return true;
    }
}
