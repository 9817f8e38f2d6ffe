package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.VideoListerActivity;

/** A tap on a produced video selects it, or clears its selection. */
public class ItemClickListener implements View.OnClickListener {
    public final VideoListerActivity activity;

    public ItemClickListener(VideoListerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VideoListerActivity.getSelectionManager(this.activity).toggleSelection(v);
    }
}
