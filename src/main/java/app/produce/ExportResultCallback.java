/*
 * Receives the produced file and either shares it at once or parks it on the activity for a later
 * step, depending on which panel type started the export.
 */
package app.produce;

import android.net.Uri;

import app.produce2.ProduceDialogBase;
import app.produce2.SharePanel;
import app.produce2.FacebookProduceDialog;
import app.produce2.YoutubePanel;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ExportResultCallback extends ProduceActivity.ProduceCallback {
    public final ExportStartRunnable owner;

    public ExportResultCallback(ExportStartRunnable owner, final ProduceDialogBase format) {
        // Qualified superclass constructor call: ProduceCallback is an inner class of
        // ProduceActivity, so the activity is supplied as its enclosing instance.
        owner.activity.super(format);
        this.owner = owner;
    }

    @Override
    public void onFileReady(String filePath, Uri fileUri) {
        super.onFileReady(filePath, fileUri);

        // A null URI leaves the pending share fields untouched. SharePanel shares now and clears
        // any parked share; FacebookProduceDialog and YoutubePanel store the panel and URI instead
        // of sharing.
        if (fileUri != null) {
            if (owner.format instanceof SharePanel) {
                owner.activity.shareVideo(fileUri, owner.format);
                owner.activity.pendingSharePanel = null;
                owner.activity.pendingShareUri = null;
            } else if (owner.format instanceof FacebookProduceDialog || owner.format instanceof YoutubePanel) {
                owner.activity.pendingSharePanel = owner.format;
                owner.activity.pendingShareUri = fileUri;
            }
        }
    }
}
