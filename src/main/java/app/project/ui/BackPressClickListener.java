/*
 * Click listener that sends a view click to the activity's back-press handling, so the button
 * takes the same path as the Back key.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.VideoListerActivity;

public class BackPressClickListener implements View.OnClickListener {
    public final VideoListerActivity activity;

    public BackPressClickListener(VideoListerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
