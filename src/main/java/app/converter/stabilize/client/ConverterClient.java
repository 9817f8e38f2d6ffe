package app.converter.stabilize.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import app.diagnostics.ProgressTask;
import app.converter.stabilize.VideoConverterInterface;
import app.converter.stabilize.VideoConverterListener;
import app.converter.stabilize.model.ConverterFiles;
import app.converter.stabilize.model.ConverterRequest;

import com.torletro.service.VideoConverterService;

import java.lang.ref.WeakReference;

/**
 * The client to send conversion request to conversion service over cross process
 * communication. A progress callback is given to receive updated values of
 * conversion progress in percentage or final results.
 * @see VideoConverterInterface
 * @see VideoConverterListener
 */
public class ConverterClient {
    /** The tag to be used in log interfaces. */
    public static final String TAG = "c.d.l.a.f";
    /** The service interface to be bound with client. */
    public VideoConverterInterface service;
    /** Indicates if proxy of a client is bound or not. */
    public boolean bound = false;
    /** Indicates if the connection is registered with bindService. */
    private boolean registered = false;
    /** The connection to establish between this proxy and remote service. */
    public final ServiceConnection connection = new BindingConnection(this);
    /**
     * The hosting activity to process conversion request. A weak reference is
     * used instead of strong one to prevent holding a reference to activity
     * context or any other retained object which may cause memory leak.
     */
    public final WeakReference<Activity> activity;
    /** The root folder name on external storage to put converted files. */
    public final String folder;
    /** The sub folder name on external storage to put converted files. */
    public final String subFolder;

    /**
     * Obtains a new client instance.
     * @param activity The hosting activity to process conversion request.
     * @param folder The root folder name on external storage to put converted
     *        files.
     * @param subFolder The sub folder name on external storage to put converted
     *        files.
     */
    public ConverterClient(Activity activity, String folder, String subFolder) {
        // Only a weak reference is kept. Every use checks get() for null and skips the work once
        // the activity is collected.
        this.activity = new WeakReference<Activity>(activity);
        this.folder = folder;
        this.subFolder = subFolder;
    }

    /** Stores the bound service interface of the specified client. */
    public static VideoConverterInterface setService(ConverterClient client, VideoConverterInterface service) {
        client.service = service;
        return service;
    }

    /** Stores the binding state of the specified client. */
    public static boolean setBound(ConverterClient client, boolean bound) {
        client.bound = bound;
        return bound;
    }

    /** Gets the hosting activity reference of the specified client. */
    public static WeakReference getActivity(ConverterClient client) {
        return client.activity;
    }

    /** Gets the tag to be used in log interfaces. */
    public static String getTag() {
        return TAG;
    }

    /**
     * Establishes connection to conversion service.
     * @see #connection
     */
    public void bind() {
        /*
         * To use the connection reference later for unbindService(), we should
         * register the connection here.
         */
        Activity activity = this.activity.get();
        // bindService works asynchronously: bound stays false until
        // BindingConnection.onServiceConnected runs. Nothing happens when the activity is gone.
        // The folder is created before binding, and its null result when storage is unmounted is
        // ignored.
        if (activity != null) {
            ConverterFiles.ensureFolder(folder, subFolder);
            activity.bindService(new Intent(activity, VideoConverterService.class) , connection, Context.BIND_AUTO_CREATE);
            registered = true;
        }
    }

    /**
     * Sends a request to stabilize the specified video and gets notification when
     * operation succeeds or fails.
     * @param request The request to convert with the original video filename,
     *        identifier, etc.
     * @param callback The progress callback implementation to publish the
     *        progress and get notification.
     */
    public void startConversion(ConverterRequest request, ProgressTask<String, Integer, Integer> callback) {
        // A call made while unbound is dropped without any callback, unlike transcode, which
        // reports an error.
        if (bound) {
            /*
             * The binding parameter service IBinder is a proxy instance of
             * Binder#asInterface(IBinder) to communicate across different
             * processes.
             */
            try {
                // Each request gets its own UiCallbackRelay wrapping the given task. A
                // RemoteException calls notifyError directly on the calling thread rather than
                // posting it to the UI thread.
                service.convertVideo(request, createCallback(callback));
            } catch (RemoteException e) {
                /* Report task failure with unspecific error message. */
                callback.notifyError(41473);
            }
        }
    }

    /**
     * Sends the request to the service's stabilizeVideo entry point. Like startConversion, it does
     * nothing while unbound.
     */
    public void resumeConversion(ConverterRequest request, ProgressTask<String, Integer, Integer> callback) {
        if (bound) {
            /*
             * The binding parameter service IBinder is a proxy instance of
             * Binder#asInterface(IBinder) to communicate across different
             * processes.
             */
            try {
                service.stabilizeVideo(request, createCallback(callback));
            } catch (RemoteException e) {
                /* Report task failure with unspecific error message. */
                callback.notifyError(41473);
            }
        }
    }

    /**
     * Sends a request to transcode the specified media file and obtains
     * notification when conversion succeeds or fails.
     * @param request The request to convert with the original video filename,
     *        identifier, etc.
     * @param callback The progress callback implementation to publish the
     *        progress and get notification.
     */
    public void transcode(ConverterRequest request, ProgressTask<String, Integer, Integer> callback) {
        // Unlike the other request methods, an unbound client here reports the same error code as
        // a failed remote call.
        if (bound) {
            /*
             * The binding parameter service IBinder is a proxy instance of
             * Binder#asInterface(IBinder) to communicate across different
             * processes.
             */
            try {
                service.transcodeMedia(request, createCallback(callback));
            } catch (RemoteException e) {
                /* Report task failure with unspecific error message. */
                callback.notifyError(41473);
            }
        } else {
            /* Declare internal failure. */
            callback.notifyError(41473);
        }
    }

    /** Disconnects connection of service bound with client. */
    public void unbind() {
        if (bound || registered) {
            // The cancel is sent before unbindService, while the interface can still reach the
            // service.
            stopConversion();
            /*
             * The connection is hold when binding service and unbinding a
             * connection without corresponding to the connection originally
             * registered may cause system exceptions. It's important to unbind
             * the exact same connection which is used to bind the service.
             */
            Activity activity = this.activity.get();
            if (activity != null) {
                activity.unbindService(connection);
            }
            // unbindService does not invoke onServiceDisconnected, so the fields are cleared here
            // directly.
            service = null;
            bound = false;
            registered = false;
        }
    }

    /** Cancels the current request of conversion. */
    public void stopConversion()  {
        if (bound) {
            try {
                // A failed cancel is only logged, and callers get no signal.
                service.cancel();
            } catch (RemoteException e) {
                Log.e(getTag(), "Cannot stop video conversion.", e);
            }
        }
    }

    /** Gets a progress callback to publish the progress and get notification. */
    public final VideoConverterListener createCallback(ProgressTask<String, Integer, Integer> nextCallback) {
        // Wraps the task in a binder stub that posts each event to the activity UI thread.
        return new UiCallbackRelay(this, nextCallback);
    }
}
