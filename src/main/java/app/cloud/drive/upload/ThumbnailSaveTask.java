/*
 * Writes a bitmap to the given file as JPEG at quality 80 on a background thread; on an
 * IOException the error is logged and any partial file is deleted.
 */
package app.cloud.drive.upload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailSaveTask extends AsyncTask<Void, Void, Void> {
    public final DriveManager exportTask;

    public final File file;

    public final Bitmap bitmap;

    public ThumbnailSaveTask(DriveManager driveManager, File webpFile, Bitmap webpBitmap) {
        this.exportTask = driveManager;
        this.file = webpFile;
        this.bitmap = webpBitmap;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            FileOutputStream fos = new FileOutputStream(this.file);
            // With a null bitmap the stream is still opened and closed, leaving an empty file.
            if (this.bitmap != null) {
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            fos.close();
        } catch (IOException e) {
            Log.e(DriveManager.getTag(), "getThumbnailBitmap error occurs" + e);
            if (this.file.exists()) {
                this.file.delete();
            }
        }
        return null;
    }
}
