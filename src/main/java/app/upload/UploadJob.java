/*
 * Declares the runnable upload unit, the two modes that uploads are grouped by, and per-file
 * progress, completion and error callbacks.
 */
package app.upload;

public interface UploadJob extends Runnable {

    enum UploadMode {
        MANUAL,
        AUTO
    }

    interface UploadListener {
        void onProgress(String filePath, UploadMode mode, float progress);
        void onComplete(String filePath, UploadMode mode);
        void onError(String filePath, UploadMode mode, Exception ex);
    }

}
