/*
 * On each notification, recomputes whether uploads may run over the current connection and stores
 * the answer in the service's uploadAllowed field. It then resumes or pauses automatic uploads to
 * match and leaves manual uploads alone.
 */
package app.upload;

import app.cloud.api.net.NetworkUtils;

import com.torletro.mediacloud.upload.UploadService;

import java.util.Observable;
import java.util.Observer;

public class CellularPolicyObserver implements Observer {
    public final UploadService service;

    public CellularPolicyObserver(UploadService service) {
        this.service = service;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Wi-Fi, or having no mobile link, allows uploads. Example: Wi-Fi off and mobile on gives
        // false || false = false, so auto uploads pause.
        service.uploadAllowed = NetworkUtils.isWifiConnected(service.getApplicationContext()) ||
                !NetworkUtils.isMobileConnected(service.getApplicationContext());
        if (service.uploadAllowed) {
            service.resumeUploads(UploadJob.UploadMode.AUTO);
        } else {
            service.pauseUploads(UploadJob.UploadMode.AUTO);
        }
    }
}
