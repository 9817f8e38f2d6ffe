package app.produce;

import android.net.Uri;

import app.produce2.ProduceDialogBase;
import app.produce2.SharePanel;
import app.produce2.UploadDialog;
import app.produce2.UploadPanel;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ExportResultCallback extends ProduceActivity.ProduceCallback {
    public final ExportStartRunnable owner;

    /**
     * ProduceCallback is an inner class of ProduceActivity, so the super call must name the
     * enclosing activity.
     */
    public ExportResultCallback(ExportStartRunnable owner, final ProduceDialogBase format) {
        owner.activity.super(format, null);
        this.owner = owner;
    }

    @Override
    public void onFileReady(String filePath, Uri fileUri) {
        super.onFileReady(filePath, fileUri);

        // A null URI gets only the base handling. Share panels take the URI now and clear any
        // pending upload. Upload dialogs and panels store panel and URI as pending. Other formats
        // take neither path.
        if (fileUri != null) {
            if (owner.format instanceof SharePanel) {
                ProduceActivity.onOutputUriReady(owner.activity, fileUri, owner.format);
                ProduceActivity.setPendingUploadPanel(owner.activity, null);
                ProduceActivity.setPendingUploadUri(owner.activity, (Uri)null);
            } else if (owner.format instanceof UploadDialog || owner.format instanceof UploadPanel) {
                ProduceActivity.setPendingUploadPanel(owner.activity, owner.format);
                ProduceActivity.setPendingUploadUri(owner.activity, fileUri);
            }
        }
    }
}
