/*
 * Bridges Android's service-binding callbacks to the manager's service reference, which scan and
 * cancel tasks poll through UploadManager.waitForService.
 */
package app.upload;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.torletro.mediacloud.upload.UploadService;

public class UploadConnection implements ServiceConnection {

    public final UploadManager manager;

    public UploadConnection(UploadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        Log.v(UploadManager.getTag(), "[Service]: onServiceConnected");
        // The cast requires the binder to be UploadService's LocalBinder from this process; any
        // other binder type throws ClassCastException.
        UploadService.LocalBinder binder = (UploadService.LocalBinder) service;
        UploadManager.setService(manager, binder.getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg) {
        UploadService s = null;
        UploadManager.setService(manager, s);
    }
}
