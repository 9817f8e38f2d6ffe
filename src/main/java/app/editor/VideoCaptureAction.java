/*
 * Event subscriber that opens the camera for video, using the event argument as the request code.
 * Below API 24 it creates an .mp4 capture file, stores its file URI on the activity and passes the
 * camera output URI as EXTRA_OUTPUT. From API 24 on, no output location is given, so the camera
 * app picks one.
 */
package app.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.util.HashMap;
import java.util.Map;

public class VideoCaptureAction extends EventBus.Subscriber {

    public final EditorActivity activity;

    public VideoCaptureAction(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg) {
        startVideoCapture(arg);
    }

    public final void startVideoCapture(Object arg) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            EditorActivity.setVideoUri(activity, Uri.fromFile(EditorActivity.getCaptureFile(".mp4")));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, EditorActivity.getCameraOutputUri(activity));
        }

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // HQ

        try {
            Map<String, String> map = new HashMap<>();
            FlurryAnalytics.logEventWithParams("edit_video_camera", map);
            activity.startActivityForResult(intent, (Integer) arg);
        } catch (ActivityNotFoundException ex) {
            Log.w("EditorActivity", ex);
            EditorActivity.showCaptureError(activity);
        } catch (Throwable e) {
            Log.e("EditorActivity", "e = " + e);
        }
    }
}
