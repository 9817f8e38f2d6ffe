/*
 * On each notification, stores NetworkUtils.isCellularAllowed in the service's cellularAllowed
 * field. It then resumes automatic uploads when that is true and pauses them when false. Manual
 * uploads are untouched.
 */
package app.upload;

import app.cloud.api.net.NetworkUtils;

import com.torletro.mediacloud.upload.UploadService;

import java.util.Observable;
import java.util.Observer;

public class WifiPolicyObserver implements Observer {
    public final UploadService service;

    public WifiPolicyObserver(UploadService service) {
        this.service = service;
    }

    @Override
    public void update(Observable observable, Object data) {
        service.cellularAllowed = NetworkUtils.isCellularAllowed(service.getApplicationContext());
        if (service.cellularAllowed) {
            service.resumeUploads(UploadJob.UploadMode.AUTO);
        } else {
            service.pauseUploads(UploadJob.UploadMode.AUTO);
        }

    }
}
