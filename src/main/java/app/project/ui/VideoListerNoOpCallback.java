/*
 * Ad load callback whose failure and loaded handlers both do nothing. The activity it holds is
 * never read.
 */
package app.project.ui;

import ad.facebook.AdController;
import com.torletro.powerdirector.project.VideoListerActivity;

public class VideoListerNoOpCallback implements AdController.LoadCallback {
    public final VideoListerActivity activity;

    public VideoListerNoOpCallback(VideoListerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onLoaded() {
    }
}
