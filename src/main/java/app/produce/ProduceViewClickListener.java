/*
 * Closes the finished-produce dialog, then opens the produced video in a viewer app.
 */
package app.produce;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceViewClickListener implements View.OnClickListener {
    public final ProduceActivity activity;

    public ProduceViewClickListener(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity's dialog click handling runs first, with the same view, before the viewer
        // is opened.
        activity.dialogClickListener.onClick(v);
        activity.progressValue = 0;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The file opened is the internal output file unless external storage is selected, in
        // which case it is the external output file; both are typed as video/mp4.
        if (!activity.isExternalStorageSelected()) {
            intent.setDataAndType(Uri.fromFile(activity.outputFile), "video/mp4");
        } else {
            intent.setDataAndType(Uri.fromFile(activity.externalOutputFile), "video/mp4");
        }

        // If no app can view the video, the ActivityNotFoundException is caught and nothing more
        // happens.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
