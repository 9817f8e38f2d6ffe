/*
 * Reacts to network-state notifications whose data is a Boolean. A true value pauses both auto and
 * manual uploads. A false value resumes manual uploads first and then auto uploads.
 */
package app.upload;

import android.util.Log;

import com.torletro.mediacloud.upload.UploadService;

import java.util.Observable;
import java.util.Observer;

public class NetworkStateObserver implements Observer {
    public final UploadService service;

    public NetworkStateObserver(UploadService service) {
        this.service = service;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any other payload, including null, is logged and ignored, so upload state stays as it
        // was.
        if (!(data instanceof Boolean)) {
            Log.w(UploadService.logTag, "Network observer receive update, but data is not Boolean.");
            return;
        }

        Boolean connected = (Boolean) data;

        if (connected) {
            service.pauseUploads(UploadJob.UploadMode.AUTO);
            service.pauseUploads(UploadJob.UploadMode.MANUAL);
        } else {
            service.resumeUploads(UploadJob.UploadMode.MANUAL);
            service.resumeUploads(UploadJob.UploadMode.AUTO);
        }
    }
}
