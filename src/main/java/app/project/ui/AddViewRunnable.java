package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.VideoListerActivity;

/** Adds a produced video's row to the list, on the UI thread. */
public class AddViewRunnable implements Runnable {
    public final VideoListerActivity activity;
    public final View view;

    public AddViewRunnable(VideoListerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        VideoListerActivity.getVideoListLayout(this.activity).addView(this.view);
    }
}
