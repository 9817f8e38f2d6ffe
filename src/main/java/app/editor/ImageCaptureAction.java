/*
 * Event subscriber that opens the camera for a still photo, using the event argument as the
 * request code. A new .jpg capture file's URI is stored on the activity before launch. If no
 * camera app is found, this is logged and reported through the activity's capture error.
 */
package app.editor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import app.iap.AppIntents;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.EditorActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageCaptureAction extends EventBus.Subscriber {

    public final EditorActivity activity;

    public ImageCaptureAction(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg) {
        startImageCapture(arg);
    }

    public final void startImageCapture(Object arg) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File imageFile = EditorActivity.getCaptureFile(".jpg");

        EditorActivity.setVideoUri(activity, Uri.fromFile(imageFile));
        Uri outPutUri;
        // Above API 23 the output URI comes from AppIntents.getFileUri on the file. At API 23 and
        // below it comes from the activity's camera output URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            outPutUri = AppIntents.getFileUri(imageFile);
        else
            outPutUri = EditorActivity.getCameraOutputUri(activity);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);

        try {
            Map<String, String> map = new HashMap<>();
            FlurryAnalytics.logEventWithParams("edit_photo_camera", map);
            // The argument must be an Integer, and the capture result returns to the activity
            // under that request code.
            activity.startActivityForResult(intent, (Integer) arg);
        } catch (ActivityNotFoundException ex) {
            Log.w("EditorActivity", ex);
            EditorActivity.showCaptureError(activity);
        }
    }
}
