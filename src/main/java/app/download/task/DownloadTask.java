/*
 * Downloads one URI into a local file on the thread that calls run, streaming the response body
 * through a 64 KB buffer and reporting the running byte count to the callback after every chunk.
 * HTTPS connections get a TlsSocketFactory, so they use only the protocols that factory enables.
 * Another thread may call cancel at any time: the loop checks the shared flag before each read,
 * and the outer finally deletes the file once the flag is set. Errors, non-200 responses and
 * exceptions thrown by the callback itself all end in callback.error.
 */
package app.download.task;

import android.util.Log;

import app.network.LongPair;
import app.network.NetworkManager;
import app.net.fonts.ApiError;
import app.net.fonts.ApiTask;
import app.util.ProgressCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask extends ApiTask {

    public static final String LOG_TAG = "a";

    public final NetworkManager manager;

    public URI uri;

    public final File file;

    public Callback callback;

    /**
     * Written by cancel from another thread and read by run, which is why it is atomic rather than
     * a plain boolean.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Null until the first chunk is written, then replaced by a new pair after each write.
     */
    public LongPair progress;

    public DownloadTask(NetworkManager manager, URI uri, File file, Callback callback) {
        this.manager = manager;
        this.uri = uri;
        this.file = file;
        this.callback = callback;
        this.progress = null;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;

        try {
            Log.d(LOG_TAG, "run");
            URL url = uri.toURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");

            String scheme = uri.getScheme();
            // The cast is valid only for https URLs, hence the scheme check; if the factory
            // constructor throws, control goes to the catch below.
            if ("https".equals(scheme)) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(new TlsSocketFactory());
            }

            // Any code other than 200, such as 404, goes to the else branch without opening the
            // file.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server sends no length, so the second value in each progress
                // pair can be -1.
                int total = connection.getContentLength();
                int totalRead = 0;

                InputStream inputStream = null;
                FileOutputStream fileOutput = null;
                BufferedOutputStream bufferedOutput = null;

                try {
                    // opens input stream from the HTTP connection
                    inputStream = connection.getInputStream();

                    // opens an output stream to save into file
                    int bufferSize = 64 * 1024;
                    byte[] buffer = new byte[bufferSize];

                    fileOutput = new FileOutputStream(file);
                    bufferedOutput = new BufferedOutputStream(fileOutput);

                    int n;
                    do {
                        // Because the flag is checked before every read, a cancel takes effect
                        // within one buffer's worth of data.
                        if (cancelled.get()) {
                            Log.d(LOG_TAG, "call mCallback.cancel()");
                            callback.onCancel(null);
                            // streams get closed and the partial file deleted on the way out
                            return;
                        }

                        n = inputStream.read(buffer);
                        if (n < 0) {
                            break;
                        }

                        bufferedOutput.write(buffer, 0, n);

                        // For a 100000-byte body read as 65536 and then 34464 bytes, this reports
                        // (65536, 100000) and then (100000, 100000).
                        totalRead += n;
                        this.progress = new LongPair(totalRead, total);
                        callback.onProgress(this.progress);
                    } while (n > 0);
                } finally {
                    // The nested finally closes fileOutput and inputStream even if flushing
                    // bufferedOutput throws.
                    try {
                        if (bufferedOutput != null) {
                            bufferedOutput.close();
                        }
                    } finally {
                        if (fileOutput != null) {
                            fileOutput.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }

                Log.d(LOG_TAG, "call mCallback.complete()");
                // This runs only after the streams are closed, so the file is complete on disk; if
                // a cancel arrives after the last read, the outer finally still deletes it.
                this.callback.onResult(file);
            } else {
                callback.error(new ApiError(null, new Exception("Response code: " + responseCode)));
            }

        // some other exceptions
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
            // Also runs when a callback throws, so a failure inside onResult deletes the finished
            // file and reports error.
            file.delete();
            callback.error(new ApiError(null, e));
        } finally {
            // close the connection
            if (connection != null) {
                connection.disconnect();
            }

            if (cancelled.get()) {
                file.delete();
            }

            Log.d(LOG_TAG, "finally");
        }
    }

    /**
     * Only sets the flag, so a read that is blocked on the network delays the cancel until it
     * returns.
     */
    public void cancel() {
        Log.d(LOG_TAG, "cancel task");
        cancelled.set(true);
    }

    public LongPair getProgress() {
        return this.progress;
    }

    /**
     * Routes the base task's error hook to the same callback that run uses.
     */
    @Override
    public void onError(ApiError apiError) {
        callback.error(apiError);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback extends ProgressCallback<File, ApiError, Void, LongPair> {}

}
