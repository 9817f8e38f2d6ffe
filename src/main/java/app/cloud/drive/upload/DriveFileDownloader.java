/*
 * Downloads one Drive file on a background thread into the account directory and reports progress
 * and outcome to a callback keyed by the file's MD5 checksum. doInBackground streams the response
 * into a temp file in that directory. It renames the temp file to the remote title only when the
 * copy finishes without a cancel, and the finally block deletes any temp file still left.
 * IOExceptions are stored in lastException instead of being thrown, so the UI-thread callbacks can
 * report them. A cancelled task gets onCancelled, which AsyncTask runs instead of onPostExecute.
 */
package app.cloud.drive.upload;

import android.os.AsyncTask;
import android.util.Log;

import app.render.StorageUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveFileDownloader extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = "d";

    /**
     * Every callback takes the Drive file's MD5 checksum as its key, so the caller can match each
     * event to the file being downloaded.
     */
    public interface DownloadCallback {
        void onProgress(int progress, String key);
        void onError(Exception e, String key);
        void onSuccess(String key, boolean closeAll);
    }

    public File                             file  ;
    public GoogleAccountCredential          credential  ;
    /**
     * Passed unchanged to onSuccess as its closeAll argument; it plays no part in how the file is
     * written.
     */
    public boolean                          overwrite;
    public Exception                        lastException   = null  ;
    /**
     * Last percentage computed in the copy loop, and only while a listener is set; it is written
     * on the worker thread and read through getProgress.
     */
    public int                              progress        = 0     ;
    public DownloadCallback                 listener    ;
    public long                             totalBytes;

    public DriveFileDownloader(File file, GoogleAccountCredential credential, boolean overwrite) {
        this.file       = file;
        this.credential = credential;
        this.overwrite = overwrite;
    }

    public void setListener(DownloadCallback listener) {
        this.listener   = listener;
    }

    /**
     * Resets the listener's progress to 0, and also reports lastException if the background work
     * stored one before the cancel took effect.
     */
    @Override
    public void onCancelled() {
        if (null != listener) {
            listener.onProgress(0, file.getMd5Checksum());
            if (null != lastException)
                listener.onError(lastException, file.getMd5Checksum());
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        HttpResponse                resp        = null;
        java.io.File                localFile   = null;
        try {
            if (file.getDownloadUrl() == null)
                throw new IOException("No download url");

            String                      name        = file.getTitle();
            // The destination path comes from the remote title, so isInsideDir rejects a title
            // such as "../x" whose canonical path would leave the account directory.
            java.io.File tempDir = DriveManager.getInstance().getAccountDir();
            if(!tempDir.exists())
                tempDir.mkdirs();
            java.io.File localDestinationFile = new java.io.File(tempDir, name);
            if (!isInsideDir(tempDir, localDestinationFile))
                throw new IOException("Invalid file name");

            // The bytes go into a uniquely named temp file beside the destination, so a partial
            // copy never appears under the real name.
            localFile = java.io.File.createTempFile("download", null, tempDir);

            HttpTransport               transport   = AndroidHttp.newCompatibleTransport();
            AndroidJsonFactory          jsonFactory = new AndroidJsonFactory();
            Drive service = new Drive.Builder(transport, jsonFactory, credential).setRootUrl(App.getStringRes(R.string.google_drive_root_url)).setApplicationName(App.getStringRes(R.string.app_name)).build();

            resp = service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();

            InputStream                 input       = resp.getContent();
            OutputStream                output      = null;
            totalBytes = file.getFileSize();
            // A reported size of 0 falls back to the response's Content-Length header, if present.
            // That value then drives both the free-space check and the progress percentage.
            if(totalBytes == 0) {
                Long contentLength = resp.getHeaders().getContentLength();
                totalBytes = contentLength != null ? contentLength : 0;
            }
            long freeSize = StorageUtils.getAvailableBytes(localFile.getParentFile().getPath());
            // The size check uses the value settled just above, so an unknown size of 0 does not
            // fail it.
            if(totalBytes > freeSize) {
                throw new IOException("totalBytes > freeSize");
            }
            try {
                output = new ExportFileOutputStream(this, localFile.toString());

                long                bytesRead       = 0;
                byte[]              buffer          = new byte[1024];
                int numRead;
                while((numRead = input.read(buffer)) > 0) {
                    output.write(buffer, 0, numRead);
                    bytesRead += numRead;
                    if (null != listener) {
                        // The float cast keeps long division from turning every partial count into
                        // 0; for example, 512 of 2048 bytes gives (512 / 2048.0) * 100 = 25.
                        progress = (int) ((bytesRead / (float) totalBytes) * 100);
                        listener.onProgress(progress, file.getMd5Checksum());
                    }
                    // The cancel flag is checked after each chunk of up to 1024 bytes, and the
                    // partial temp file is then deleted by the outer finally block.
                    if (isCancelled())
                        break;
                }
            }
            finally {
                if (output != null)
                    output.close();
            }

            // A cancel skips the rename and falls through to return false; otherwise renameTo's
            // own result becomes the task result.
            if (localFile.exists() && !isCancelled()) {
                return localFile.renameTo(localDestinationFile);
            }
        } catch(IOException e) {
            lastException = e;
        }
        finally {
            if (null != resp) try {
                resp.disconnect();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            // After a successful rename the temp path no longer exists, so this only removes what
            // is left of failed or cancelled downloads.
            if (null != localFile && localFile.exists())
                localFile.delete();
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean rst) {

        if (null != listener) {
            // A false result with no stored exception, such as a failed rename, sends no callback
            // at all.
            if(rst)
                listener.onSuccess(file.getMd5Checksum(), overwrite);
            else if (null != lastException && !rst)
                listener.onError(lastException, file.getMd5Checksum());
        }

    }

    public int getProgress() {
        return progress;
    }

    /**
     * Compares canonical paths, which resolve ".." segments; the added separator keeps a sibling
     * such as /data/acc2/x from matching the base /data/acc.
     */
    private static boolean isInsideDir(java.io.File dir, java.io.File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(java.io.File.separator))
            base += java.io.File.separator;
        return target.getCanonicalPath().startsWith(base);
    }
}
