package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.VideoListerActivity;

import java.io.File;

/** The preview button of a selected produced video plays it in the previewer. */
public class PreviewClickListener implements View.OnClickListener {
    public final VideoListerActivity activity;
    public final File videoFile;

    public PreviewClickListener(VideoListerActivity activity, File videoFile) {
        this.activity = activity;
        this.videoFile = videoFile;
    }

    @Override
    public void onClick(View v) {
        this.activity.startPreview(this.videoFile.getAbsolutePath());
    }
}
